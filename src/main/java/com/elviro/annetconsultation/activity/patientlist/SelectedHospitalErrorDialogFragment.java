/*
 * Builds an alert whose title is the hospital's org name and whose message carries the error text.
 * Both come from fields that must be set before the dialog is created, because onCreateDialog
 * reads them at that point. The reselect button calls the listener if one is set, and the cancel
 * button only dismisses the dialog.
 */
package com.elviro.annetconsultation.activity.patientlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.elviro.annetconsultation.bean.NewHospitalBean;

/**
 * 所选医院的科室加载失败：显示错误，可重新选择医院。
 */
public class SelectedHospitalErrorDialogFragment extends DialogFragment {
    private NewHospitalBean hospital;
    private String errorInfo;
    private OnReselectListener reselectListener;

    public interface OnReselectListener {
        void onReselect();
    }

    public void setHospital(NewHospitalBean hospital) {
        this.hospital = hospital;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setOnReselectListener(OnReselectListener listener) {
        this.reselectListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null hospital gives an empty title, and a null errorInfo appears in the message as
        // "null".
        return new AlertDialog.Builder(getActivity())
                .setTitle(hospital == null ? "" : hospital.getOrgName())
                .setMessage("获取科室失败：" + errorInfo)
                .setPositiveButton("重新选择医院", (dialog, which) -> {
                    // Without a listener, the reselect button only dismisses the dialog.
                    if (reselectListener != null) {
                        reselectListener.onReselect();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
