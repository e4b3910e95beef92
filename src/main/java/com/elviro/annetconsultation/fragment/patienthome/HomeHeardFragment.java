/*
 * Header fragment that reads the current patient from SessionManager and writes the name and
 * details into two text views. onCreateView fills them once, and onPatientChanged repeats the same
 * read when the patient changes.
 */
package com.elviro.annetconsultation.fragment.patienthome;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.service.SessionManager;

/**
 * 患者首页头部：当前患者的姓名、床号、性别年龄、科室与医生。
 */
public class HomeHeardFragment extends Fragment {
    private TextView nameView;
    private TextView infoView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_head, container, false);
        nameView = view.findViewById(R.id.tv_head_patient_name);
        infoView = view.findViewById(R.id.tv_head_patient_info);
        refreshData(false);
        return view;
    }

    /**
     * @param force 是否强制刷新；头部总是重新读取会话中的当前患者
     */
    public void refreshData(boolean force) {
        // Before onCreateView the views do not exist, so any call made earlier, such as one from a
        // patient-change notification, does nothing.
        if (nameView == null) {
            return;
        }
        PatientBean patient = SessionManager.getPatient();
        if (patient == null) {
            nameView.setText("未选择患者");
            infoView.setText("");
        } else {
            nameView.setText(patient.getPatientName());
            // Details join bed, gender, age, department and doctor with spaces; for example, bed
            // 12 appears as "12床" followed by the other fields.
            infoView.setText(patient.getBedNo() + "床  " + patient.getGender() + "  " + patient.getAge() + "岁  "
                    + patient.getDeptName() + "  " + patient.getTreatmentDoctor());
        }
    }

    public void onPatientChanged() {
        refreshData(true);
    }
}
