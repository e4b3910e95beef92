/*
 * Tracks whether any of the app's activities is currently started by counting onActivityStarted
 * and onActivityStopped callbacks. When the count crosses between zero and one, it sets the
 * foreground flag and posts an AppStateEvent on the default EventBus. A single instance is built
 * in a static initializer. register must be called with the Application before the count or
 * isForeground mean anything.
 */
package com.elviro.annetconsultation.tencent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elviro.annetconsultation.engine.event.AppStateEvent;
import com.elviro.annetconsultation.util2.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听程序是否在前台
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks{
    /**
     * Number of activities started and not yet stopped. When A opens B, B starts (count 2) before
     * A stops (count 1), so switching screens never reaches zero and posts no background event.
     */
    private int startedCount = 0;
    private String currentActivityName;

    private static ForegroundTracker instance;
    private boolean foreground = false;

    private ForegroundTracker() {
    }

    static {
        instance = new ForegroundTracker();
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundTracker getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Only the step down to zero counts as going to the background, so one "OnBackground"
        // event is posted per trip out of the app.
        if (startedCount == 0) {
            foreground = false;
            LogUtil.log("程序前往后台");
            EventBus.getDefault().post(new AppStateEvent("OnBackground"));
        }

    }

    //程序在前台时走这里
    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (activity != null) {
            // Holds the simple class name of the most recently started activity, not necessarily
            // the one in front.
            currentActivityName = activity.getClass().getSimpleName();
        }
        // Only the start that takes the count from zero to one posts "OnForeground"; later starts
        // only raise the count.
        if (startedCount == 1) {
            foreground = true;
            LogUtil.log( "程序待在前台");
            EventBus.getDefault().post(new AppStateEvent("OnForeground"));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

}
