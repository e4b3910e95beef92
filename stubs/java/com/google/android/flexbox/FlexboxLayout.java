/*
 * Stand-in for Google's FlexboxLayout (not served by Maven Central): lays its children out in rows from the start,
 * wrapping to a new row when a child no longer fits, each row's children centred on the row's height.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike FlexboxLayout, which applies its direction, wrap, alignment, justification and divider
 * settings, this stub keeps none of them: it always lays children out in wrapping rows from the
 * left, each centred on its row's height.
 */
public class FlexboxLayout extends ViewGroup {
    public static final int SHOW_DIVIDER_BEGINNING = 1;
    public static final int SHOW_DIVIDER_MIDDLE = 1 << 1;

    public FlexboxLayout(Context context) {
        super(context);
    }

    public void setAlignContent(int alignContent) {
    }

    public void setAlignItems(int alignItems) {
    }

    public void setFlexDirection(int flexDirection) {
    }

    public void setFlexWrap(int flexWrap) {
    }

    public void setJustifyContent(int justifyContent) {
    }

    public void setShowDivider(int dividerMode) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), rowHeight = 0, rowStart = 0;
        for (int i = 0; i <= getChildCount(); i++) {
            View child = i < getChildCount() ? getChildAt(i) : null;
            int w = 0, h = 0;
            if (child != null) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
            if (child == null || (x > 0 && x + w > maxWidth)) {
                int cx = getPaddingLeft();
                for (int j = rowStart; j < i; j++) {
                    View c = getChildAt(j);
                    LayoutParams lp = (LayoutParams) c.getLayoutParams();
                    int top = y + (rowHeight - c.getMeasuredHeight() - lp.topMargin - lp.bottomMargin) / 2 + lp.topMargin;
                    c.layout(cx + lp.leftMargin, top, cx + lp.leftMargin + c.getMeasuredWidth(), top + c.getMeasuredHeight());
                    cx += c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }
                y += rowHeight;
                x = 0;
                rowHeight = 0;
                rowStart = i;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the width and height are kept, so the margins of a MarginLayoutParams are dropped,
     * whereas FlexboxLayout copies them.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
