/*
 * Handles the doctor-schedule response. It parses the result into SezOutpatientAppointment rows,
 * then on the UI thread dismisses the loading dialog, assigns the list to the activity and asks it
 * to rebuild its table. It also hosts parseRows, which the appointment-info callback reuses.
 */
package com.elviro.annetconsultation.activity.sez;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.sez.SezOutpatientAppointment;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * PROC_GET_OUTPATIENT_APPOINTMENT 的结果：医生的排班，重建表格
 */
public class AppointmentListCallback implements ResponseCallBack {

    private final SezOutpatientAppointmentInquiryActivity activity;

    public AppointmentListCallback(SezOutpatientAppointmentInquiryActivity activity) {
        this.activity = activity;
    }

    /**
     * Accepts either a raw JSON string or any object Gson can serialize, such as an
     * already-decoded list or map. The object case is re-encoded to JSON first, so both cases go
     * through one typed fromJson call. Taking a TypeToken lets the caller's generic element type
     * fix T.
     */
    static <T> List<T> parseRows(Object result, TypeToken<List<T>> type) {
        Gson gson = new Gson();
        return gson.fromJson(result instanceof String ? (String) result : gson.toJson(result), type.getType());
    }

    @Override
    public void successCallBack(Object result) {
        List<SezOutpatientAppointment> appointments = parseRows(result, new TypeToken<List<SezOutpatientAppointment>>() {
        });
        activity.runOnUiThread(() -> {
            DialogUtils.dismissLoading();
            // The field is replaced by reference, unlike the info callback's clear-and-add, so
            // reloadAppointmentData reads the new list from the field. The value is null when the
            // result was JSON null.
            activity.appointments = appointments;
            activity.reloadAppointmentData();
        });
    }

    @Override
    public void failCallBack(String errInfo) {
        activity.runOnUiThread(() -> {
            DialogUtils.dismissLoading();
            ToastUtils.show(errInfo);
        });
    }
}
