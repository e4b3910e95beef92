/*
 * Activity that lists the session's departments and marks the current one as selected. Tapping a
 * department stores it in SessionManager and finishes with RESULT_OK and haveChangeSetting set.
 * Leaving without a tap keeps the default cancelled result.
 */
package com.elviro.annetconsultation.fragment.patienthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页设置：选择首页显示的科室；选定后以 haveChangeSetting=true 返回。
 */
public class HomePatientOverviewSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("首页设置");
        List<PatientDepartmentBean> departments = SessionManager.getDepartmentList();
        RecyclerView departmentList = new RecyclerView(this);
        departmentList.setLayoutManager(new LinearLayoutManager(this));
        BaseRecyclerAdapter<PatientDepartmentBean> adapter = new BaseRecyclerAdapter<PatientDepartmentBean>(R.layout.item_patient_overview_setting,
                departments == null ? new ArrayList<>() : departments) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, PatientDepartmentBean item, int position) {
                // Read on every bind, so the highlighted row follows the session's current
                // department.
                PatientDepartmentBean currentDepartment = SessionManager.getDepartment();
                ((TextView) holder.itemView).setText(item.getDepartmentName());
                holder.itemView.setSelected(currentDepartment != null && item.getDepCode().equals(currentDepartment.getDepCode()));
            }
        };
        adapter.setOnItemClickListener(position -> {
            // Reads from the adapter's data, so the position maps into the same list that was
            // bound.
            SessionManager.setDepartment(adapter.getData().get(position));
            setResult(RESULT_OK, new Intent().putExtra("haveChangeSetting", true));
            finish();
        });
        departmentList.setAdapter(adapter);
        // The list itself is the content view; no layout file is used.
        setContentView(departmentList);
    }
}
