/*
 * Sizes a placeholder view to the system status bar height so content laid out beneath it starts
 * below the bar.
 */
package com.elviro.annetconsultation.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 状态栏工具
 */
public class StatusBarUtils {

    /** 让顶部占位 View 的高度等于状态栏高度 */
    public static void fitTopView(Activity activity, View topView) {
        if (activity == null || topView == null) {
            return;
        }
        // A zero id means the system dimen is absent, giving height 0. topView must already have
        // layout params, for instance from being inflated inside a parent.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        lp.height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        topView.setLayoutParams(lp);
    }
}
