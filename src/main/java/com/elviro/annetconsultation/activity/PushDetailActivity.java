/*
 * Lists the pushes for one patient, titled with the patientName extra. Each row comes from one
 * PushBaseBean in the samePatientBean extra: the push time first, then one name：value line per
 * critical value and per insurance item. The rows go to a plain ArrayAdapter.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一患者的推送消息详情
 */
public class PushDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("patientName"));
        PushSamePatientBean samePatientBean = (PushSamePatientBean) getIntent().getSerializableExtra("samePatientBean");
        List<String> lines = new ArrayList<>();
        // Without the extra the list is simply empty.
        if (samePatientBean != null) {
            // getPushBaseBeanList is iterated directly, so it must not be null when the bean is
            // present.
            for (PushBaseBean push : samePatientBean.getPushBaseBeanList()) {
                // String.valueOf turns the time into text whatever its type, and that text opens
                // the row.
                StringBuilder sb = new StringBuilder(String.valueOf(push.getPushTime()));
                if (push.getCriticalValues() != null) {
                    for (CriticalValueBean value : push.getCriticalValues()) {
                        sb.append('\n').append(value.getItemName()).append("：").append(value.getItemValue());
                    }
                }
                if (push.getMedicalInsurances() != null) {
                    for (MedicalInsuranceBean insurance : push.getMedicalInsurances()) {
                        sb.append('\n').append(insurance.getItemName()).append("：").append(insurance.getContent());
                    }
                }
                // Example: time T with critical values A=1 and B=2 and no insurances gives the
                // three-line row T / A：1 / B：2.
                lines.add(sb.toString());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(listView);
    }
}
