/*
 * Handles the response for the day's appointed patients. It parses the result into
 * SezAppointmentInfo rows, then on the UI thread closes the loading dialog, refills the activity's
 * appointmentInfos list and notifies its adapter. A failure closes the dialog and toasts the error
 * text.
 */
package com.elviro.annetconsultation.activity.sez;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.sez.SezAppointmentInfo;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * PROC_GET_APPOINTMENTINFO 的结果：当天的预约患者
 */
public class AppointmentInfoCallback implements ResponseCallBack {

    private final SezOutpatientAppointmentInquiryActivity activity;

    public AppointmentInfoCallback(SezOutpatientAppointmentInquiryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void successCallBack(Object result) {
        // Parsing runs before runOnUiThread, so the Gson work stays on the calling thread and only
        // the view updates are posted.
        List<SezAppointmentInfo> infos = AppointmentListCallback.parseRows(result, new TypeToken<List<SezAppointmentInfo>>() {
        });
        activity.runOnUiThread(() -> {
            DialogUtils.dismissLoading();
            // The list is cleared and refilled in place rather than reassigned, so the same list
            // object keeps serving the adapter. A null parse result leaves it empty.
            activity.appointmentInfos.clear();
            if (infos != null) {
                activity.appointmentInfos.addAll(infos);
            }
            activity.appointmentInfoAdapter.notifyDataSetChanged();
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
