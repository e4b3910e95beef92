package com.elviro.annetconsultation.view.click;

import android.os.SystemClock;
import android.view.View;

/**
 * 连击计数：两次点击间隔不超过 400 毫秒时计为连击，每次点击都以当前连击数回调（2 即双击）。
 */
public abstract class ClickCountListener implements View.OnClickListener {
    private static final long INTERVAL = 400;
    private long lastTime;
    private int count;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        count = now - lastTime <= INTERVAL ? count + 1 : 1;
        lastTime = now;
        onClickCount(count);
    }

    public abstract void onClickCount(int clickCount);
}
