/*
 * Resolves a hospital, lets the user pick a department and lists that department's patients from a
 * native call. The hospital comes from the extra or the session and is written back to the
 * session. The department lives only in SessionManager, so a department picker opens when none is
 * stored or the hospital was just bound. Patient loading runs on AppExecutor, and results are
 * copied into the patients list on the main thread. Choosing a patient, from the list or from
 * search, clears the session, stores that patient, posts PatientChangedEvent and closes.
 */
package com.elviro.annetconsultation.activity.patientlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.AppExecutor;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.personalized.PatientRoot;
import com.elviro.annetconsultation.engine.event.PatientChangedEvent;
import com.elviro.annetconsultation.fragment.patientlist.PatientListNewFragment;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.service.SessionClearer;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.MainHandler;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院的患者列表：选择科室（DepartmentListFragment）后列出该科室的患者，可搜索；选中的患者成为当前患者。
 * extras: hospital（NewHospitalBean，缺省为会话中的医院）、isBindHospital（刚关联医院，先选科室）、orgCode。
 */
public class PatientListActivity extends BaseActivity_ implements DepartmentSelectListener {
    private NewHospitalBean hospital;
    private TextView titleView;
    private PatientListNewFragment listFragment;
    /**
     * Backs the fragment's item positions. It is replaced only on the main thread, so a clicked
     * index resolves against the last loaded list.
     */
    private final List<PatientBean> patients = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list);
        hospital = (NewHospitalBean) getIntent().getSerializableExtra("hospital");
        if (hospital == null) {
            hospital = SessionManager.getHospital();
        }
        // Without a hospital there is nothing to list, so the screen closes before any view is set
        // up.
        if (hospital == null) {
            ToastUtils.show("请先关联医院");
            finish();
            return;
        }
        // Writing the hospital back makes one supplied by extra the session hospital.
        SessionManager.setHospital(hospital);
        titleView = findViewById(R.id.tv_patient_list_title);
        titleView.setOnClickListener(v -> showDepartments());
        findViewById(R.id.iv_patient_list_back).setOnClickListener(v -> finish());
        // Search results come back through ActivityResultHelper with request code 1. Only
        // RESULT_OK with non-null data selects a patient.
        findViewById(R.id.iv_patient_search).setOnClickListener(v -> ActivityResultHelper.startForResult(this,
                new Intent(this, SearchPatientActivity.class).putExtra("hospital", hospital), 1, (requestCode, resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        selectPatient((PatientBean) data.getSerializableExtra("PATIENT"));
                    }
                }));
        listFragment = PatientListNewFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_patient_list, listFragment).commitNow();
        // Pull-to-refresh reloads whatever department is currently stored in the session.
        listFragment.setOnRefreshListener(this::loadPatients);
        listFragment.setItemClickListener(position -> selectPatient(patients.get(position)));

        // Example: a stored department with isBindHospital false loads patients at once. A missing
        // department, or a freshly bound hospital, opens the picker first.
        if (SessionManager.getDepartment() == null || getIntent().getBooleanExtra("isBindHospital", false)) {
            showDepartments();
        } else {
            loadPatients();
        }
    }

    /** VPN 登录成功后重新加载科室 */
    public void onVpnLoginSuccess() {
        showDepartments();
    }

    private void showDepartments() {
        PatientDepartmentBean department = SessionManager.getDepartment();
        DepartmentListFragment fragment = new DepartmentListFragment();
        fragment.setHospital(this, hospital, department == null ? null : department.getDepCode());
        fragment.show(getSupportFragmentManager(), "DepartmentListFragment");
    }

    private void loadPatients() {
        PatientDepartmentBean department = SessionManager.getDepartment();
        // With no department yet, the refresh spinner stops and the list is left as it was.
        if (department == null) {
            listFragment.stopRefreshing();
            return;
        }
        titleView.setText(hospital.getOrgName() + " - " + department.getDepartmentName());
        listFragment.startRefreshing();
        AppExecutor.getInstance().execute(() -> {
            // The signature digests the user ID and sign key, each followed by a semicolon; for
            // example, user u1 with key k1 gives u1;k1;.
            String sign = StringUtils.digest(UserManager.getUserId() + ";" + UserManager.getSignKey() + ";");
            // The native call runs on the worker thread. The hospital's org code and the
            // department code select which list is returned.
            String result = new DcmtkJni().GetPersonalizedPatientListInfo(24567, sign, System.currentTimeMillis() + "",
                    UserManager.getToken(), UserManager.getUserId(), hospital.getOrgCode(), department.getDepCode(), new int[1]);
            // An empty result leaves roots null. The loop then iterates an empty list, so the
            // screen is cleared to no patients rather than keeping the old ones.
            List<PatientRoot> roots = StringUtils.isEmpty(result) ? null : JsonUtils.toList(StringUtils.decode(result), PatientRoot[].class);
            List<PatientBean> loadedPatients = new ArrayList<>();
            for (PatientRoot root : roots == null ? new ArrayList<PatientRoot>() : roots) {
                PatientBean patient = new PatientBean();
                patient.setAge(root.getAGE());
                patient.setPatientName(root.getNAME());
                patient.setGender(root.getGENDER());
                patient.setBedNo(root.getBEDNO());
                patient.setDeptName(root.getDEPTNAME());
                patient.setDeptNo(root.getDEPTCODE());
                patient.setTreatmentDoctor(root.getTREATMENTDOCTOR());
                patient.setBedDoctor(root.getTUBEBEDDOCTOR());
                patient.setPatientSno(root.getPATIENTSNO());
                patient.setPatientNo(root.getPATIENTNO());
                // Every patient from a department whose code starts with GZBR is marked concerned;
                // patients from other departments are not.
                patient.setConcerned(department.getDepCode().startsWith("GZBR"));
                loadedPatients.add(patient);
            }
            // The shared list and the fragment are touched only on the main thread. The department
            // was captured before the worker ran, so a later selection does not change this batch.
            MainHandler.getHandler().post(() -> {
                patients.clear();
                patients.addAll(loadedPatients);
                listFragment.setPatients(patients);
                listFragment.stopRefreshing();
            });
        });
    }

    /** 选中的患者成为当前患者并通知首页 */
    private void selectPatient(PatientBean patient) {
        // Clearing runs before setPatient, so the new patient is stored on a freshly cleared
        // session.
        SessionClearer.clear();
        SessionManager.setPatient(patient);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patient);
        bundle.putBoolean("isAssociated", true);
        EventBus.getDefault().post(new PatientChangedEvent(bundle));
        finish();
    }

    @Override
    public void onDepartmentSelected(PatientDepartmentBean department) {
        SessionManager.setDepartment(department);
        loadPatients();
    }

    @Override
    public void onReselectHospital(NewHospitalBean hospital) {
        finish();
    }
}
