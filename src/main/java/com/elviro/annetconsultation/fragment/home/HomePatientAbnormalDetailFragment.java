/*
 * Bottom dialog listing one patient's lab results. Its window spans the full width and all of the
 * display height except 180 pixels. setPatient may be called before or after the view exists: the
 * adapter reads the patient each time it binds, and refreshLabs only notifies the adapter once
 * both patient and view are present. Each row shows the names, lab, report time, reference and
 * value; exception codes "1" and "2" add an arrow and a color, and critical labs get a red
 * gradient background. The medical record button makes this patient the session's current patient,
 * posts a PatientChangedEvent and closes the dialog.
 */
package com.elviro.annetconsultation.fragment.home;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.personalized.PatientLab;
import com.elviro.annetconsultation.bean.personalized.PatientRoot;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.service.SessionClearer;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.SpaceItemDecoration;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * 危急值详情
 */
public class HomePatientAbnormalDetailFragment extends BaseFullScreenDialogFragment {

    /**
     * Kept across shows, so a reused instance keeps its views and adapter.
     */
    private View rootView;
    private RecyclerView labRecyclerView;
    private RecyclerView.Adapter<LabViewHolder> labAdapter;
    /**
     * Patient whose labs are listed. It is set through setPatient, and the adapter reads it again
     * on every bind.
     */
    private PatientRoot patient;
    private Button medicalRecordButton;

    public HomePatientAbnormalDetailFragment() {
    }

    /**
     * refresh display
     */
    private void refreshLabs() {
        // Before onCreateView has run there is no adapter to notify. The first bind then reads the
        // patient anyway.
        if (patient != null) {
            if (rootView != null) {
                labAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * set click listener for each child view
     *
     * @param rootView root view
     */
    private void initViews(View rootView) {
        // The iv_black view closes the dialog.
        rootView.findViewById(R.id.iv_black).setOnClickListener(v -> dismiss());

        labRecyclerView = rootView.findViewById(R.id.rv_list);
        labRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        labRecyclerView.addItemDecoration(new SpaceItemDecoration());
        labAdapter = new RecyclerView.Adapter<LabViewHolder>() {
            @NonNull
            @Override
            public LabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new LabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_abnormal_detail, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull LabViewHolder holder, int position) {
                // The list is read at bind time, so rows always follow the current patient.
                // getItemCount returns 0 when the patient or its list is null, so binding only
                // happens with a list present.
                PatientLab lab = patient.getAllPatientLab().get(position);
                // Row headline is the CN name followed by the EN name in parentheses, for example
                // "X(Y)".
                TextViewUtils.setText(holder.nameView, lab.getCNNAME() + "(" + lab.getENNAME() + ")");
                TextViewUtils.setText(holder.labNameView, lab.getLABNAME());
                TextViewUtils.setText(holder.reportTimeView, lab.getREPORTTIME());
                // Rows are recycled, so both the critical and the normal background are set on
                // every bind.
                holder.abnormalLayout.setBackgroundResource(lab.isCritical() ? R.drawable.shape_home_item_red_gradient_ramp : R.color.white);

                // Code "1" appends an up arrow in dark red; for example, value 5.2 shows as
                // "5.2↑". Code "2" appends a down arrow in green. Any other code, including null,
                // shows the bare value in black. Each branch sets the color, because recycled
                // holders keep the last color.
                if ("1".equals(lab.getEXCEPTION())) {
                    TextViewUtils.setText(holder.valueView, lab.getVALUE() + "↑");
                    holder.valueView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.red_dark));
                } else if ("2".equals(lab.getEXCEPTION())) {
                    TextViewUtils.setText(holder.valueView, lab.getVALUE() + "↓");
                    holder.valueView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.green_end));
                } else {
                    TextViewUtils.setText(holder.valueView, lab.getVALUE());
                    holder.valueView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black));
                }

                TextViewUtils.setText(holder.refView, lab.getREF());
            }

            @Override
            public int getItemCount() {
                // Zero rows while no patient or no lab list is set.
                return patient == null || patient.getAllPatientLab() == null ? 0 : patient.getAllPatientLab().size();
            }
        };
        labRecyclerView.setAdapter(labAdapter);
        medicalRecordButton = rootView.findViewById(R.id.btn_view_medical_record);
        medicalRecordButton.setOnClickListener(v -> {
            // The fields are copied from the lab record's patient into a PatientBean with the same
            // field mapping that HomeDepartmentFragment uses for its automatic switch.
            PatientBean currentPatient = new PatientBean();
            currentPatient.setAge(patient.getAGE());
            currentPatient.setPatientName(patient.getNAME());
            currentPatient.setGender(patient.getGENDER());
            currentPatient.setBedNo(patient.getBEDNO());
            currentPatient.setDeptNo(patient.getDEPTCODE());
            currentPatient.setDeptName(patient.getDEPTNAME());
            currentPatient.setTreatmentDoctor(patient.getTREATMENTDOCTOR());
            currentPatient.setBedDoctor(patient.getTUBEBEDDOCTOR());
            currentPatient.setPatientSno(patient.getPATIENTSNO());
            currentPatient.setPatientNo(patient.getPATIENTNO());

            // The old session is cleared before the new patient is set, so the new patient is not wiped.
            SessionClearer.clear();
            SessionManager.setCurrentPatient(currentPatient);

            Bundle bundle = new Bundle();
            bundle.putSerializable("PATIENT", currentPatient);
            // Receivers of the event read the same "PATIENT" and "isAssociated" keys that
            // HomeDepartmentFragment puts in its bundle.
            bundle.putBoolean("isAssociated", true);

            EventBus.getDefault().post(new PatientChangedEvent(bundle));
            // The dialog closes only after the session and the event have been updated.
            dismiss();
        });

    }

    /**
     * May be called before the view exists, as HomeDepartmentFragment does before show.
     */
    public void setPatient(PatientRoot patient) {
        this.patient = patient;

        refreshLabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Point screenSize = new Point();
        // Display size in pixels, read from the dialog's window manager.
        Objects.requireNonNull(getDialog().getWindow()).getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Full width, and the display height minus 180 pixels; for example, a 1920-pixel-tall
        // display gives a 1740-pixel window.
        Objects.requireNonNull(getDialog().getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenSize.y - 180);
        // Anchored to the bottom, so the gap left by the shorter height stays at the top.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_patient_abnormal_detail, container, false);

            initViews(rootView);

            refreshLabs();
        } else {
            // On a later show the cached view may still be attached to its old container. It is
            // detached first, because Android throws when a view that already has a parent is
            // added again.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Holds the row's five text views and the layout whose background marks critical labs.
     */
    static class LabViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, labNameView, reportTimeView, valueView, refView;
        public LinearLayout abnormalLayout;

        public LabViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            labNameView = itemView.findViewById(R.id.tv_lab_name);
            reportTimeView = itemView.findViewById(R.id.tv_report_time);
            valueView = itemView.findViewById(R.id.tv_value);
            refView = itemView.findViewById(R.id.tv_ref);
            abnormalLayout = itemView.findViewById(R.id.ll_abnormal);
        }

    }
}
