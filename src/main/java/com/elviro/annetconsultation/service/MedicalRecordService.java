package com.elviro.annetconsultation.service;

import android.net.Uri;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.util.ServerConfig;

import java.util.Collections;

/**
 * 自定义病历：取病历详情，由病历发起会诊
 */
public class MedicalRecordService {
    private static final MedicalRecordService INSTANCE = new MedicalRecordService();

    public static MedicalRecordService getInstance() {
        return INSTANCE;
    }

    public void getMedicalRecord(String medicalId, ResultCallback callback) {
        ApiCall.get(ServerConfig.apiBaseUrl + "/medicalRecord/get?medicalId=" + Uri.encode(medicalId), (data, error) -> {
            if (error == null) {
                callback.onSuccess(ApiCall.GSON.fromJson(data, MedicalRecordBean.class));
            } else {
                callback.onFailure(error);
            }
        });
    }

    public void createConsultation(MedicalRecordBean record, ResultCallback callback) {
        ApiCall.post(ServerConfig.apiBaseUrl + "/medicalRecord/createConsultation",
                Collections.singletonMap("medicalId", record.getMedicalId()), (data, error) -> {
                    if (error == null) {
                        callback.onSuccess(ApiCall.GSON.fromJson(data, Consultation.class));
                    } else {
                        callback.onFailure(error);
                    }
                });
    }
}
