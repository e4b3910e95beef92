/*
 * Holds one Handler bound to the main looper, created when the class loads; all three getters
 * return that same instance, so posted work runs on the UI thread.
 */
package com.elviro.annetconsultation.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class MainHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return HANDLER;
    }

    public static Handler get() {
        return HANDLER;
    }

    public static Handler getInstance() {
        return HANDLER;
    }
}
