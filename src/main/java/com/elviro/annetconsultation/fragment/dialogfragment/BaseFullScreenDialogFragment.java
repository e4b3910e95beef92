/*
 * Base dialog fragment that applies a no-title, no-action-bar AppCompat theme in onCreate, before
 * the dialog is built, so subclasses get a full-screen, title-less window.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.elviro.annetconsultation.R;

/**
 * 全屏、无标题的对话框 Fragment（窗口不浮动，铺满屏幕）
 */
public class BaseFullScreenDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // runs in onCreate rather than later.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_NoActionBar);
    }
}
