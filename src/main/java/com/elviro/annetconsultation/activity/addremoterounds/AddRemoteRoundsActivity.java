/*
 * Form page for a new remote ward-round record. The user enters a patient name and content, and
 * save posts them with the current user's hospital, id and name as form parameters. An OK reply
 * closes the page; otherwise the server message or a failure text is shown as a toast.
 */
package com.elviro.annetconsultation.activity.addremoterounds;

import android.os.Bundle;
import android.widget.EditText;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.session.CurrentUser;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 新建远程查房记录：病人和查房内容，保存后回到查房列表
 */
public class AddRemoteRoundsActivity extends MVPBaseActivity<Object, Object> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote_rounds);
        // The title-bar fields are used only after setContentView and initBaseHead have run.
        initBaseHead();
        baseHeadTitle.setText(R.string.remote_rounds);
        baseHeadBack.setOnClickListener(v -> finish());
        EditText patient = findViewById(R.id.et_round_patient);
        EditText content = findViewById(R.id.et_round_content);
        findViewById(R.id.btn_round_save).setOnClickListener(v -> {
            // Both fields are required. StringUtil.isEmpty decides what counts as empty, so
            // whitespace-only input depends on that helper.
            if (StringUtil.isEmpty(patient.getText().toString()) || StringUtil.isEmpty(content.getText().toString())) {
                ToastUtil.showToast("请填写病人和查房内容");
                return;
            }
            // The field texts are read at tap time, so the request carries exactly what is on
            // screen.
            HashMap<String, Object> params = new HashMap<>();
            params.put("hospitalId", CurrentUser.getHospitalId());
            params.put("userId", CurrentUser.getUserId());
            params.put("userName", CurrentUser.getUserName());
            params.put("patientName", patient.getText().toString());
            params.put("content", content.getText().toString());
            VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/remoteRound/addRemoteRound", response -> {
                ResponseMessage<Object> message = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                // Success is only the exact code OK; any other code shows the server's message.
                if ("OK".equals(message.getCode())) {
                    finish();
                } else {
                    ToastUtil.showToast(message.getMessage());
                }
            }, error -> ToastUtil.showToast("保存查房记录失败"), params);
        });
    }
}
