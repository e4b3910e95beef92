/*
 * Builds a title-less Dialog from a layout the caller chooses, filling a title, a message and up
 * to two buttons found by fixed ids. Builder collects the settings, and create inflates the
 * layout, binds each button and returns the dialog without showing it. A button with no text is
 * hidden. A click calls the listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, or
 * simply dismisses when no listener was given.
 */
package com.elviro.annetconsultation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elviro.annetconsultation.R;

/**
 * 自定义对话框：标题、内容和两个按钮放在调用方给出的布局里
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Used unless setLayout or one of its aliases replaces it. Any layout passed in must
         * contain tv_dialog_title, tv_dialog_message, btn_dialog_positive and btn_dialog_negative,
         * since create looks up each one and uses it directly.
         */
        private int layoutRes = R.layout.view_base_dialog;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setContentLayout(int layoutRes) {
            return setLayout(layoutRes);
        }

        public Builder setLayoutRes(int layoutRes) {
            return setLayout(layoutRes);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // This must come before setContentView, since window features can't be requested once
            // content is set.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(message);
            bind(dialog, view.findViewById(R.id.btn_dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, view.findViewById(R.id.btn_dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * A listener given here replaces the default dismiss rather than adding to it, so callers
         * that pass one must dismiss the dialog themselves.
         */
        private void bind(CustomDialog dialog, Button button, String text, DialogInterface.OnClickListener listener, int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
