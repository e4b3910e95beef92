/*
 * Builds request bodies for patient record text and for share tokens, then hands them to
 * DepartmentService, which parses the reply as a String for the callback. The bodies are
 * LinkedHashMaps, so their keys keep the order in which they are put.
 */
package com.elviro.annetconsultation.core;

import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.service.DepartmentService;
import com.google.gson.reflect.TypeToken;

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
        Map<String, String> body = new LinkedHashMap<>();
        // The keys go in as orgCode, patientSno, then type, and the map keeps that order.
        body.put("orgCode", orgCode);
        body.put("patientSno", patientSno);
        body.put("type", type);
        // The anonymous TypeToken subclass captures String as the type the reply is parsed into.
        DepartmentService.request("/patient/data", body, new TypeToken<String>() {
        }, callback);
    }

    /**
     * 为分享的病人创建临时 Token，成功时回调 Token 文本
     */
    public static void createShareToken(String orgCode, String patientSno, ResultCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("orgCode", orgCode);
        body.put("patientSno", patientSno);
        // The reply is parsed as a plain String holding the token text.
        DepartmentService.request("/patient/shareToken", body, new TypeToken<String>() {
        }, callback);
    }
}
