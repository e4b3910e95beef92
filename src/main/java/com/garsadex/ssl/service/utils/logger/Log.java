/*
 * Thin static facade over android.util.Log: each method forwards tag and message unchanged at
 * debug, info, warn or error level, and the three-argument warn also passes the Throwable.
 */
package com.garsadex.ssl.service.utils.logger;

/**
 * SDK服务层日志，输出到android.util.Log。
 */
public class Log {
    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
