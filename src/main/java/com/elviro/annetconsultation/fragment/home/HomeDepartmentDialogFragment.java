/*
 * Single-choice department picker. setData supplies the current department and the list before the
 * dialog is shown, and onCreateDialog pre-checks the entry whose department code matches. A null
 * or empty list produces only a message telling the user to choose a hospital first. Picking an
 * entry reports it to the listener and closes the dialog.
 */
package com.elviro.annetconsultation.fragment.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.elviro.annetconsultation.bean.PatientDepartmentBean;

import java.util.List;

/**
 * 选择科室：列出已加载的科室，当前科室已勾选。
 */
public class HomeDepartmentDialogFragment extends DialogFragment {
    private PatientDepartmentBean department;
    /**
     * Kept only in fields, so after fragment re-creation both are null and the empty-list message
     * appears.
     */
    private List<PatientDepartmentBean> departments;
    private OnDepartmentSelectedListener listener;

    public interface OnDepartmentSelectedListener {
        void onDepartmentSelected(PatientDepartmentBean department);
    }

    public void setOnDepartmentSelectedListener(OnDepartmentSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PatientDepartmentBean department, List<PatientDepartmentBean> departments) {
        this.department = department;
        this.departments = departments;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("选择科室");
        if (departments == null || departments.isEmpty()) {
            return builder.setMessage("暂无科室，请先在患者列表中选择医院").setPositiveButton("确定", null).create();
        }
        String[] names = new String[departments.size()];
        // -1 leaves no item checked, for example when department is null or its code matches
        // nothing in the list.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = departments.get(i).getDepartmentName();
            if (department != null && departments.get(i).getDepCode().equals(department.getDepCode())) {
                checked = i;
            }
        }
        return builder.setSingleChoiceItems(names, checked, (dialog, which) -> {
            listener.onDepartmentSelected(departments.get(which));
            dismiss();
        }).create();
    }
}
