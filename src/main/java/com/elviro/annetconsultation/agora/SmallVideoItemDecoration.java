/*
 * Adds a 4-pixel gap on each side of every tile, so neighbouring tiles end up 8 pixels apart.
 */
package com.elviro.annetconsultation.agora;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 小窗之间的间距
 */
public class SmallVideoItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(4, 4, 4, 4);
    }
}
