/*
 * Gives every RecyclerView item a gap below it. The item at adapter position 0 also gets a gap
 * above it, so the first row is spaced from the list's top edge.
 */
package com.elviro.annetconsultation.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.tools.DialogUtils;

/**
 * 条目之间留 8dp 间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space = DialogUtils.dip2px(8);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns NO_POSITION (-1) for a view that is being removed, so
        // such a view gets only the bottom gap.
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? space : 0, 0, space);
    }
}
