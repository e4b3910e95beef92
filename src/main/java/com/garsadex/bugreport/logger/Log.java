/*
 * Static wrappers over android.util.Log at debug, info, warn and error levels, plus a helper that
 * renders a throwable's stack trace as a string.
 */
package com.garsadex.bugreport.logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK日志，输出到android.util.Log。
 */
public class Log {
    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    /**
     * The message is built with String.format on every call, using the default locale.
     */
    public static void info(String tag, String format, Object... args) {
        android.util.Log.i(tag, String.format(format, args));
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

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    public static String getExceptionContent(Throwable tr) {
        StringWriter writer = new StringWriter();
        // The trace includes causes and suppressed exceptions; a null tr throws
        // NullPointerException.
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
