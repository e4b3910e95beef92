/*
 * Extends CustomDialog.Builder and keeps its own copy of the title and positive button it is
 * given. createPasswordDialog uses these copies to build a separate, non-cancelable password
 * dialog from its own layout, which also shows the hospital name and post name. The password field
 * exists only after that dialog is built; the password getter and setter reach it through
 * passwordView.
 */
package com.elviro.annetconsultation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.view.CustomDialog;

/**
 * 通用对话框构建器；另可构建输入医院帐号密码的验证对话框
 */
public class CommonDialogBuilder extends CustomDialog.Builder {
    private final Context context;
    private String title;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private EditText passwordView;
    private String hospitalName;
    private String postName;

    public CommonDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Keeps the title so createPasswordDialog can put it in its own layout; the parent builder
     * also receives it.
     */
    @Override
    public CustomDialog.Builder setTitle(String title) {
        this.title = title;
        return super.setTitle(title);
    }

    @Override
    public CustomDialog.Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return super.setPositiveButton(text, listener);
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    /**
     * Returns an empty string until createPasswordDialog has run, because passwordView is assigned
     * only there.
     */
    public String getPasswordText() {
        return passwordView == null ? "" : passwordView.getText().toString();
    }

    public void setPasswordText(String text) {
        if (passwordView != null) {
            passwordView.setText(text);
        }
    }

    /**
     * Reads the setter values when it runs, so the title, button, hospital name and post name must
     * be set first. Each call inflates a new view and replaces passwordView, so the password
     * getter and setter follow the most recently built dialog.
     */
    public Dialog createPasswordDialog() {
        CustomDialog dialog = new CustomDialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.view_password_edittext_dialog, null);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_hospital_name)).setText(hospitalName);
        ((TextView) view.findViewById(R.id.tv_post_name)).setText(postName);
        passwordView = view.findViewById(R.id.et_password);
        TextView button = view.findViewById(R.id.btn_dialog_positive);
        button.setText(positiveText);
        // The button does not dismiss the dialog itself. It gives the dialog and BUTTON_POSITIVE
        // to the listener, which must have been set through setPositiveButton.
        button.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        dialog.setContentView(view);
        // With cancel turned off, the back key and outside touches do not close the dialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
