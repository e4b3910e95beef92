/*
 * Writes debug and error lines to the Android log under a fixed app tag, a tag given by the
 * caller, or a class's simple name.
 */
package com.elviro.annetconsultation.util2;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    private static final String TAG = "AnnetConsultation";

    public static void log(Object msg) {
        // String.valueOf logs a null message as "null" instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Class<?> cls, Object msg) {
        logWithTag(cls, msg);
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWithTag(Class<?> cls, Object msg) {
        Log.d(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void logError(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        // Passing the throwable as the third argument also logs its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }
}
