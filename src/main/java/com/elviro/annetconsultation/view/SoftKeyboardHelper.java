/*
 * Listens to every global layout of the root view and compares the window's visible bottom with
 * the root height to decide whether the keyboard is open. Only changes are reported. release
 * removes the layout listener and drops the callback.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听系统软键盘弹出/收起：可见区域比根视图矮出四分之一以上视为弹出
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final View rootView;
    private KeyboardListener listener;
    private boolean shown;
    private int keyboardHeight;

    public SoftKeyboardHelper(Activity activity, View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int height = rootView.getRootView().getHeight();
        // With a root height of 1920 and a visible bottom of 1100, diff is 820, which is above
        // 480, so the keyboard counts as shown with height 820.
        int diff = height - rect.bottom;
        boolean visible = diff > height / 4;
        // While no listener is set the state is not recorded, so the first layout after setting
        // one reports the current state. keyboardHeight keeps the last shown height after the
        // keyboard hides.
        if (visible == shown || listener == null) {
            return;
        }
        shown = visible;
        if (visible) {
            keyboardHeight = diff;
            listener.onKeyboardShown(diff);
        } else {
            listener.onKeyboardHidden();
        }
    }
}
