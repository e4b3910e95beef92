/*
 * Singleton that posts a consultation-creation request built from the hospital's focus patient and
 * the current user. It reports the parsed Consultation through a single callback. Failure arrives
 * as null rather than through a separate error method, so callers must check for null.
 */
package com.elviro.annetconsultation.service;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.core.AppConfig;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 为医院的当前病人创建会诊；失败时回调 null
 */
public class ConsultationCreator {
    private static final ConsultationCreator INSTANCE = new ConsultationCreator();

    public interface CreateCallback {
        void onCreated(Consultation consultation);
    }

    public static ConsultationCreator getInstance() {
        return INSTANCE;
    }

    public void create(NewHospitalBean hospital, CreateCallback callback) {
        // Precondition: the hospital must have a focus patient. Without one, the patient field
        // reads below throw before any request is sent.
        PatientBean patient = hospital.getFocusPatient();
        // LinkedHashMap keeps the fields in the order they are put, for whoever serialises the
        // body.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("orgCode", hospital.getOrgCode());
        body.put("creator", AppConfig.getUserId());
        body.put("patientSno", patient.getPatientSno());
        body.put("patientName", patient.getPatientName());
        body.put("deptNo", patient.getDeptNo());
        body.put("deptName", patient.getDeptName());
        body.put("firstCourse", patient.getFirstCourse());
        DepartmentService.request("/consultation/create", body, new TypeToken<Consultation>() {
        }, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // The cast matches the TypeToken given to the request, which tells
                // DepartmentService to parse the response as a Consultation.
                callback.onCreated((Consultation) object);
            }

            @Override
            public void failCallBack(String error) {
                // The server's error text is discarded. Callers see only the null result.
                callback.onCreated(null);
            }
        });
    }
}
