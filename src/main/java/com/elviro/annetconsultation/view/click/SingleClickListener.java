/*
 * Passes a click on to onSingleClick only when its own ClickThrottle accepts it, so each listener
 * instance is throttled on its own at 500 ms.
 */
package com.elviro.annetconsultation.view.click;

import android.view.View;

/**
 * 只放行间隔足够的点击
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private final ClickThrottle throttle = new ClickThrottle();

    @Override
    public final void onClick(View v) {
        if (!throttle.isFastClick()) {
            onSingleClick();
        }
    }

    public abstract void onSingleClick();
}
