/*
 * Puts a caller-supplied view into its own overlay window through WindowManager and removes it
 * again. Clicks on that view go to a listener that can be set before or after the view. show does
 * nothing until setView has been called, and the showing flag keeps show and hide from adding or
 * removing the view twice.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗：通话最小化后浮在其他界面之上的小窗口，点击回到通话
 */
public class FloatWindow {
    private final WindowManager windowManager;
    private View view;
    private View.OnClickListener clickListener;
    private boolean showing;

    public FloatWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setView(View view) {
        this.view = view;
        // clickListener is read at click time, so a later setOnFloatClickListener takes effect
        // without calling setView again.
        view.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    public void setContentView(View view) {
        setView(view);
    }

    public void setOnFloatClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setOnFloatClickListener(listener);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing || view == null) {
            return;
        }
        // Android 8.0 and later need TYPE_APPLICATION_OVERLAY for app overlays, and older systems
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the window below, and
        // TRANSLUCENT allows transparent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(view, params);
        showing = true;
    }

    public void hide() {
        if (showing) {
            windowManager.removeView(view);
            showing = false;
        }
    }

    public void dismiss() {
        hide();
    }
}
