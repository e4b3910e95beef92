/*
 * Formats any mix of arguments into one Logcat line at a chosen priority. Every public method
 * funnels into write and differs only in level, and logResponse adds a fixed "response: " prefix.
 */
package com.elviro.annetconsultation.utils;

import android.util.Log;

/**
 * 日志工具：各级别的日志都写到 Logcat，参数依次拼接（Class 参数用作标签）。
 */
public class Logger {
    private static final String TAG = "annet";

    /**
     * Args are read in order. A Class replaces the tag, and the last one wins. A Throwable adds
     * its full stack trace. Anything else is appended with String.valueOf, so null prints "null",
     * and no separator is inserted. For example, error(Foo.class, "load failed: ", e) logs under
     * tag "Foo".
     */
    private static void write(int level, Object... args) {
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            if (o instanceof Class) {
                tag = ((Class<?>) o).getSimpleName();
            } else if (o instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) o));
            } else {
                sb.append(o);
            }
        }
        Log.println(level, tag, sb.toString());
    }

    public static void log(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    public static void logDebug(Object msg) {
        write(Log.DEBUG, msg);
    }

    public static void logInfo(Object msg) {
        write(Log.INFO, msg);
    }

    public static void logError(Object error) {
        write(Log.ERROR, error);
    }

    public static void logException(Throwable e) {
        write(Log.ERROR, e);
    }

    public static void logResponse(Object response) {
        write(Log.DEBUG, "response: ", response);
    }
}
