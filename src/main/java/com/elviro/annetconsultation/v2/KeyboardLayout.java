/*
 * Detects whether the soft keyboard is showing by comparing the window's visible frame with the
 * display height on every global layout pass, and reports the result to an optional listener. The
 * listener is attached in the three-argument constructor, which the two-argument one delegates to.
 * It caches the display height once, then on each pass treats a gap larger than a quarter of that
 * height as an open keyboard and stores the gap as the keyboard height. The context must be an
 * Activity, because the listener casts it to one.
 */
package com.elviro.annetconsultation.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 可以检测到软键盘打开/关闭的布局
 */
public class KeyboardLayout extends FrameLayout{
    /**
     * Holds the last gap that counted as a keyboard; closing the keyboard does not reset it.
     */
    private int keyboardHeight = 0;
    private boolean keyboardVisible;
    private OnKeyboardChangeListener keyboardListener;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public OnKeyboardChangeListener getKeyboardListener() {
        return keyboardListener;
    }

    public void setKeyboardListener(OnKeyboardChangeListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }


    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
        int lastScreenHeight = 0;

        private int getScreenHeight(){
            // Cached after the first positive read, so later changes to the display height are not
            // picked up.
            if (lastScreenHeight > 0){
                return lastScreenHeight;
            }

            WindowManager manager = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE));
            //noinspection deprecation
            lastScreenHeight = manager.getDefaultDisplay().getHeight();

            return lastScreenHeight;
        }

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            Activity activity = (Activity)getContext();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            int screenHeight = getScreenHeight();

            // Example: a 1920-pixel display with a visible frame ending at 1100 gives 820, which
            // is above 1920/4 = 480, so the keyboard counts as open.
            int diff = screenHeight - rect.bottom;

            // 可见区域与屏幕高度之差超过屏幕的1/4时视为键盘弹出
            boolean visible = false;
            if (Math.abs(diff) > screenHeight/4){
                visible = true;
                keyboardHeight = diff;
            }

            keyboardVisible = visible;

            if (keyboardListener!=null){
                // Called on every layout pass, not only when visibility changes, and passes the
                // raw gap even when it is below the threshold.
                keyboardListener.onKeyboardStateChanged(visible,diff);
            }
        }
    }

    public interface OnKeyboardChangeListener{
        void onKeyboardStateChanged(boolean isVisible, int height);
    }
}
