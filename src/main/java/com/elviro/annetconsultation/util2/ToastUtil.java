/*
 * Shows toasts from any thread by posting the work to the main looper. One Toast is reused, so a
 * newer message replaces the text of the one on screen instead of queueing behind it. Null or
 * empty messages are only logged.
 */
package com.elviro.annetconsultation.util2;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elviro.annetconsultation.CCPApplication;

/**
 * Toast
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so post() from any thread runs the toast code on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created for the first message shown, using the application context, and reused for every
     * later message.
     */
    private static Toast toast = null;
    private static Object toastLock = new Object();

    /**
     * 显示提示信息
     *
     * @param message
     */
    public static void showToast(final String message) {
        showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    /**
     * 带显示时长
     *
     * @param msg
     * @param duration
     */
    public static void showToastWithDuration(final CharSequence msg, final int duration) {
        // The check runs on the caller's thread; the Toast itself is touched only inside the
        // posted Runnable.
        if (msg != null && !msg.equals("")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The lock serializes access to the shared toast field, on top of the posted
                    // runnables already running one after another on the main thread.
                    synchronized (toastLock) {
                        if (toast != null) {
                            toast.setText(msg);
                            toast.setDuration(duration);
                        } else {
                            toast = Toast.makeText(CCPApplication.getInstance()
                                    .getApplicationContext(), msg, duration);
                        }
                        toast.show();
                    }

                }
            });
        } else {
            LogUtil.log(ToastUtil.class, " response message is null.");
        }
    }

}
