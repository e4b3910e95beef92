/*
 * Sizes square grid items from the screen width.
 */
package com.elviro.annetconsultation.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 网格布局尺寸
 */
public class LayoutUtils {

    private static final int COLUMNS = 3;

    /**
     * 方形条目的边长：屏幕宽度按每行个数均分
     */
    private static int itemSize(Context context, int perRow) {
        // Integer division drops the remainder, e.g. 1080 px over 3 gives 360; a perRow of 0
        // throws ArithmeticException.
        return context.getResources().getDisplayMetrics().widthPixels / perRow;
    }

    /**
     * GridView 高度设为容纳 count 个方形条目（每行 3 个）
     */
    public static void setGridViewHeight(GridView gridView, int count) {
        // Rounds up, e.g. 7 items give (7 + 2) / 3 = 3 rows, while 0 items give height 0.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = rows * itemSize(gridView.getContext(), COLUMNS);
        gridView.setLayoutParams(params);
    }

    public static void setItemSize(Context context, View view, int perRow) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemSize(context, perRow);
        // The height copies the width so the item stays square.
        params.height = params.width;
        view.setLayoutParams(params);
    }
}
