/*
 * Lays out RecyclerView items in rows. Each item goes to the right of the previous one, and starts
 * a new row below the tallest item of the current row when it would cross the right padding edge.
 * Every layout pass places all items from position 0 with no scrolling, so every adapter item is
 * created and measured each time.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：条目从左到右排列，放不下时换行
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView size itself from the laid-out children, so a wrap_content height fits
        // all rows.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scraps the attached views so each position is fetched and laid out again from the top.
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int itemWidth = getDecoratedMeasuredWidth(view);
            int itemHeight = getDecoratedMeasuredHeight(view);
            // An item at the start of a row never wraps, so an item wider than the row sits alone
            // and overflows. For example, with width 300, no padding and widths 120, 120, 120, the
            // third item would start at 240 and end at 360, which is past 300, so it moves to a
            // new row.
            if (left + itemWidth > right && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight);
            left += itemWidth;
            lineHeight = Math.max(lineHeight, itemHeight);
        }
    }
}
