/*
 * Counts consecutive clicks and passes the running count to onClickCount. A gap of more than one
 * second restarts the count at 1.
 */
package com.elviro.annetconsultation.view.listener;

import android.view.View;

/**
 * 连续点击计数：两次点击间隔超过 1 秒重新计数
 */
public abstract class ClickCountListener implements View.OnClickListener {

    private static final long INTERVAL = 1000;
    private int count;
    private long lastClick;

    public abstract void onClickCount(int count);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClick starts at 0, so the first click counts as 1. Clicks at t, t+800 and t+1900 ms
        // give 1, 2, 1, because the 1100 ms gap exceeds 1000.
        count = now - lastClick > INTERVAL ? 1 : count + 1;
        lastClick = now;
        onClickCount(count);
    }
}
