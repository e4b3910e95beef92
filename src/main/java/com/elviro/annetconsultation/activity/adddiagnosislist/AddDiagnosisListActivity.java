/*
 * Builds a list of diagnoses for the session's current patient and submits it through the
 * presenter. Entries come from a DiagnosisFragment dictionary dialog, which opens as soon as the
 * screen is created. Entries can be viewed in a detail dialog or deleted, with a confirmation when
 * the entry is the main diagnosis. Submission requires at least one main diagnosis and shows a
 * loading dialog, which the showSubmitSuccess or showSubmitFailed callback closes. finish is
 * overridden so that leaving with unsubmitted entries asks for confirmation; exits the code itself
 * intends call super.finish to skip that prompt.
 */
package com.elviro.annetconsultation.activity.adddiagnosislist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.DiagnosisAdapter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.fragment.DiagnosisFragment;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加诊断列表页
 */
public class AddDiagnosisListActivity extends MVPBaseActivity<AddDiagnosisView, AddDiagnosisPresenter> implements AddDiagnosisView {


    private RecyclerView recyclerView;

    private DiagnosisAdapter diagnosisAdapter;

    /**
     * The single list shared by the adapter, the presenter submission and getDiagnoses; it is
     * changed in place and never replaced.
     */
    private final List<Diagnosis> diagnoses = new ArrayList<>();

    private PatientBean patient;

    /**
     * 判断是否有主诊断
     *
     * @return true 有 false 没有
     */
    private boolean hasMainDiagnosis() {

        if (diagnoses == null || diagnoses.size() == 0) {
            return false;
        }

        for (Diagnosis diagnosis : diagnoses) {
            if ("1".equals(diagnosis.getMain_flag())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 展示患者基本信息
     */
    private void showPatientInfo() {

        // With no current patient, the header views keep their layout defaults.
        patient = SessionManager.getCurrentPatient();
        if (patient == null) {
            return;
        }

        TextView nameView = findViewById(R.id.tv_name);
        TextView bedView = findViewById(R.id.tv_bed);
        TextView ageView = findViewById(R.id.tv_age);

        String name = patient.getPatientName();
        String bed = patient.getBedNo();
        String age = patient.getAge();

        // Each header field is hidden when empty, so no blank label is left behind.
        if (TextUtils.isEmpty(name)) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        }

        if (TextUtils.isEmpty(bed)) {
            bedView.setVisibility(View.GONE);
        } else {
            bedView.setVisibility(View.VISIBLE);
            bedView.setText(bed);
        }

        if (TextUtils.isEmpty(age)) {
            ageView.setVisibility(View.GONE);
        } else {
            ageView.setVisibility(View.VISIBLE);
            ageView.setText(age);
        }
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        diagnosisAdapter = new DiagnosisAdapter();
        // Both listeners look up diagnoses by position, so adapter notifications must follow every
        // change to the list.
        diagnosisAdapter.setOnItemClickListener(position -> showDiagnosisDetail(diagnoses.get(position)));

        diagnosisAdapter.setOnItemDeleteListener(position -> {

            Diagnosis diagnosis = diagnoses.get(position);
            // Removing the main diagnosis needs confirmation because submission is refused without
            // one.
            if ("1".equals(diagnosis.getMain_flag())) {
                final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setContentLayout(R.layout.view_base_dialog);
                builder.setMessage("这是主诊断,你确定删除?");
                builder.setPositiveButton("删除", (dialog, which) -> {
                    // This removes by the position captured when delete was tapped, while the
                    // dialog was open.
                    diagnoses.remove(position);
                    diagnosisAdapter.notifyItemRemoved(position);
                    dialog.dismiss();
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.create().show();

            } else {
                diagnoses.remove(position);
                diagnosisAdapter.notifyItemRemoved(position);
            }
        });

        // The adapter is given the shared list, so later add and remove calls only need item
        // notifications.
        diagnosisAdapter.setData(diagnoses);
        recyclerView.setAdapter(diagnosisAdapter);
        diagnosisAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        findViewById(R.id.iv_menu_add).setOnClickListener(view -> showDiagnosisDialog());

        // This view must be found here, because initRecyclerView runs after this method in
        // onCreate and uses the field.
        recyclerView = findViewById(R.id.rv_diagnosis_list);

        findViewById(R.id.tv_confirm).setOnClickListener(view -> {
            if (hasMainDiagnosis()) {
                // The loading dialog stays up until the presenter calls back into
                // showSubmitSuccess or showSubmitFailed.
                DialogUtils.showLoading(this);
                presenter.submitDiagnoses(diagnoses, UserManager.getUserId());
            } else {
                ToastUtils.show("请添加主诊断");
            }

        });
    }

    /**
     * 显示诊断字典
     */
    private void showDiagnosisDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("DiagnosisFragment");
        if (fragment == null) {
            // The second argument is the negated result of hasMainDiagnosis, computed when the
            // dialog is first created.
            fragment = DiagnosisFragment.newInstance(1, !hasMainDiagnosis());
        }

        // A dialog that the fragment manager restored (e.g. after a rotation) is already shown; it
        // only needs this activity's listener.
        DiagnosisFragment diagnosisFragment = (DiagnosisFragment) fragment;
        diagnosisFragment.setOnDiagnosisSelectedListener(diagnosis -> {
            // Each selection is appended, and only the new last row is notified.
            diagnoses.add(diagnosis);
            diagnosisAdapter.notifyItemInserted(diagnoses.size() - 1);
        });
        // This avoids showing the same fragment instance twice.
        if (!diagnosisFragment.isAdded()) {
            diagnosisFragment.show(fm, "DiagnosisFragment");
        }
    }

    /**
     * 显示所选诊断
     */
    private void showDiagnosisDetail(Diagnosis diagnosis) {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("DiagnosisFragment2");
        if (fragment == null) {
            // A fragment already registered under this tag is reused as is, with the diagnosis it
            // was built with.
            fragment = DiagnosisFragment.newInstanceForDiagnosis(2, diagnosis);
        }

        ((DiagnosisFragment) fragment).show(fm, "DiagnosisFragment2");
    }

    @Override
    public void showSubmitFailed() {
        DialogUtils.dismissLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("提交数据失败");
        builder.setPositiveButton("返回", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void showSubmitSuccess() {
        DialogUtils.dismissLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("提交数据成功");
        // The dialog cannot be cancelled, so the only way out is the exit button, which returns
        // RESULT_OK to the caller.
        builder.setCancelable(false);
        builder.setPositiveButton("退出", (dialog, which) -> {
            setResult(RESULT_OK);
            // This calls super.finish directly, because the overridden finish would otherwise ask
            // about discarding the entries that were just submitted.
            super.finish();
        });
        builder.create().show();
    }

    @Override
    public void finish() {

        // The discard prompt appears only while entries exist; back and other exits that call
        // finish all go through this check.
        if (diagnoses != null && diagnoses.size() > 0) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("未提交数据将清空，您确定退出吗?");
            builder.setPositiveButton("退出", (dialog, which) -> {
                // This calls super.finish directly so confirming does not show the prompt again.
                super.finish();
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
        } else {
            super.finish();
        }
    }

    /**
     * Returns the live list itself, so changes made by a caller alter what is displayed and
     * submitted.
     */
    public List<Diagnosis> getDiagnoses() {
        return diagnoses;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diagnosis_list);
        // Order matters: listeners bind recyclerView, the list setup then uses it, and the dialog
        // opens last, once the adapter exists for its insert notifications.
        initListeners();
        showPatientInfo();
        initRecyclerView();
        showDiagnosisDialog();
    }

}
