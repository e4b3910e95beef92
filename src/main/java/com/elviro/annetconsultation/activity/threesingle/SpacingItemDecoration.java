/*
 * Gives every RecyclerView item a 1-pixel inset on all four sides, so neighbouring grid cells end
 * up 2 pixels apart.
 */
package com.elviro.annetconsultation.activity.threesingle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格条目四周留 1px 间隔
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(1, 1, 1, 1);
    }
}
