/*
 * Adds a chained setContentView to CustomDialog.Builder. It passes the layout resource to
 * setLayout and returns this builder so calls can continue.
 */
package com.elviro.annetconsultation.view.dialog;

import android.content.Context;

import com.elviro.annetconsultation.view.CustomDialog;

/**
 * 提示对话框：CustomDialog.Builder，布局由 setContentView 指定
 */
public class AlertDialogBuilder extends CustomDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder setContentView(int layoutRes) {
        setLayout(layoutRes);
        return this;
    }
}
