/*
 * Rejects clicks that come less than interval milliseconds (500 by default) after the last click
 * it accepted, timed on the uptime clock.
 */
package com.elviro.annetconsultation.view.click;

/**
 * 防止重复点击：距上一次被放行的点击不足 interval 毫秒的点击视为过快。
 */
public class ClickThrottle {
    private final int interval;
    private long lastTime;

    public ClickThrottle() {
        this(500);
    }

    public ClickThrottle(int interval) {
        this.interval = interval;
    }

    public boolean isFastClick() {
        long now = android.os.SystemClock.uptimeMillis();
        // lastTime of 0 means nothing has been accepted yet, so the first click passes. Rejected
        // clicks leave lastTime unchanged, so with 500 ms, clicks at 1000, 1300 and 1600 are
        // accepted, rejected, then accepted.
        if (lastTime != 0 && now - lastTime < interval) {
            return true;
        }
        lastTime = now;
        return false;
    }

    public boolean isTooFrequent() {
        return isFastClick();
    }
}
