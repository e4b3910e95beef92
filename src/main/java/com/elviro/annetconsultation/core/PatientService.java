package com.elviro.annetconsultation.core;

import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.service.ApiCall;
import com.elviro.annetconsultation.util.ServerConfig;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 病人病历文书与分享临时 Token 的接口
 */
public class PatientService {

    /**
     * @param type 文书类别："1" 病情摘要，"2" 首次病程；成功时回调文本
     */
    public static void requestPatientData(String orgCode, String patientSno, String type, ResultCallback callback) {
        String url = ServerConfig.apiBaseUrl + "/patient/data?orgCode=" + Uri.encode(orgCode)
                + "&patientSno=" + Uri.encode(patientSno) + "&type=" + type;
        ApiCall.get(url, (data, error) -> {
            if (error == null) {
                callback.onSuccess(data == null || data.isJsonNull() ? "" : data.getAsString());
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 为分享的病人创建临时 Token，成功时回调 Token 文本
     */
    public static void createShareToken(String orgCode, String patientSno, ResultCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("orgCode", orgCode);
        body.put("patientSno", patientSno);
        ApiCall.post(ServerConfig.apiBaseUrl + "/patient/shareToken", body, (data, error) -> {
            if (error == null) {
                callback.onSuccess(data.getAsString());
            } else {
                callback.onFailure(error);
            }
        });
    }
}
