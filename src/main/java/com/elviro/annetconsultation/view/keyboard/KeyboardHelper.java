/*
 * Shows a grid of keys in a PopupWindow at the bottom of the activity's window and writes key
 * presses directly into the current target EditText. The popup is created on the first
 * showKeyboard and reused after that. Later calls only swap the target, and the show step is
 * skipped while the popup is visible. The listener hears true when the popup is shown and false
 * from the popup's dismiss listener, so any dismissal reports the keyboard as hidden.
 */
package com.elviro.annetconsultation.view.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;

/**
 * 安全键盘：在页面底部弹出应用自己的按键，输入到指定编辑框，不经过系统输入法
 */
public class KeyboardHelper {

    public interface OnKeyboardVisibilityChangeListener {
        void onVisibilityChanged(boolean isKeyboardShowing);
    }

    /**
     * The 36 keys fill a 10-column grid in rows of 10, 10, 10 and 6. The delete and done keys
     * follow on that last row, bringing it to 8 keys.
     */
    private static final String KEYS = "1234567890qwertyuiopasdfghjklzxcvbnm";
    private final Activity activity;
    private PopupWindow popup;
    private EditText target;
    private OnKeyboardVisibilityChangeListener listener;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnKeyboardVisibilityChangeListener(OnKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    public void showKeyboard(EditText editText) {
        target = editText;
        if (popup == null) {
            popup = new PopupWindow(createKeys(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Set once, when the popup is created, so hiding is reported on every later dismissal.
            popup.setOnDismissListener(() -> notifyVisibility(false));
        }
        if (!popup.isShowing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            notifyVisibility(true);
        }
    }

    public int getKeyboardHeight() {
        // Returns 0 while the keyboard is hidden. It can also be 0 just after showing, before the
        // content has been laid out.
        return popup != null && popup.isShowing() ? popup.getContentView().getHeight() : 0;
    }

    public int getStatusBarHeight() {
        // Looks up the platform status_bar_height dimension by name and returns 0 when no such id
        // is found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private void notifyVisibility(boolean visible) {
        if (listener != null) {
            listener.onVisibilityChanged(visible);
        }
    }

    private View createKeys() {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(10);
        for (char c : KEYS.toCharArray()) {
            addKey(grid, String.valueOf(c), v -> {
                Editable text = target.getText();
                // Inserts at the selection start, clamped to 0 because getSelectionStart returns
                // -1 when there is no cursor. A selected range is kept, not replaced.
                text.insert(Math.max(target.getSelectionStart(), 0), String.valueOf(c));
            });
        }
        addKey(grid, "删除", v -> {
            int start = target.getSelectionStart();
            // Removes the character before the cursor. Nothing happens at position 0 or when there
            // is no cursor (-1).
            if (start > 0) {
                target.getText().delete(start - 1, start);
            }
        });
        // Dismissing fires the dismiss listener, which reports the keyboard as hidden.
        addKey(grid, "完成", v -> popup.dismiss());
        return grid;
    }

    private void addKey(GridLayout grid, String label, View.OnClickListener onClick) {
        Button key = new Button(activity);
        key.setText(label);
        key.setOnClickListener(onClick);
        grid.addView(key);
    }
}
