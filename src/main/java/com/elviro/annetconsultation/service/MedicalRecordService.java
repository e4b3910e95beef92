/*
 * Fetches a custom medical record and starts a consultation from it. Both are thin calls to
 * DepartmentService.request, so results arrive on the main thread, already parsed into
 * MedicalRecordBean or Consultation, and the shared INSTANCE holds no state.
 */
package com.elviro.annetconsultation.service;


import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.google.gson.reflect.TypeToken;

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
        // Posts {"medicalId": id}. A failure carries either the server message or the network
        // error text.
        DepartmentService.request("/medicalRecord/get", Collections.singletonMap("medicalId", medicalId),
                new TypeToken<MedicalRecordBean>() {
                }, callback);
    }

    public void createConsultation(MedicalRecordBean record, ResultCallback callback) {
        // Only the record's ID is sent, not the rest of the bean.
        DepartmentService.request("/medicalRecord/createConsultation",
                Collections.singletonMap("medicalId", record.getMedicalId()), new TypeToken<Consultation>() {
                }, callback);
    }
}
