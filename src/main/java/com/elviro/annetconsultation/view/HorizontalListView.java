/*
 * Lays adapter items out in a single row with no view recycling. Every data change discards all
 * children and asks the adapter for each view afresh, wiring its click to performItemClick with
 * the position and item id. Each child is measured at its natural width and at most the list's
 * height. Layout places the children edge to edge from x 0, and selection is not supported.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：子项从左到右排开，点击交给 OnItemClickListener，scrollTo(x) 横向滚动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its changes stop rebuilding this view; a null
        // adapter leaves the row empty.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    private void fillViews() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                // convertView is always null, so each rebuild creates new views; position is
                // copied into a final local for the click lambda.
                View child = adapter.getView(i, null, this);
                child.setOnClickListener(v -> performItemClick(v, position, adapter.getItemId(position)));
                addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is left unspecified so each child reports its natural width, while its height is
        // capped at this view's measured height.
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children sit side by side from the left: widths 100 and 80 give spans 0–100 and 100–180.
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void scrollTo(int x) {
        // Only a negative x is corrected, to 0, and the vertical scroll is always 0.
        super.scrollTo(Math.max(0, x), 0);
    }
}
