/*
 * Toggles whether the signed-in user follows a hospital patient. concern sends the opposite of the
 * patient's current flag along with the org code, user ID and patient number. The PatientBean
 * returned by the server then decides the outcome.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.service.DepartmentService;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注/取消关注本院患者；结果交给回调，concerned 为 true 表示已加入关注。
 */
public class PatientConcernListener {
    private final ConcernCallback callback;

    public interface ConcernCallback {
        void onConcernResult(PatientBean patient, boolean concerned);
    }

    public PatientConcernListener(ConcernCallback callback) {
        this.callback = callback;
    }

    public void concern(PatientBean patient) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgCode", SessionManager.getOrgCode());
        params.put("userId", UserManager.getUserId());
        params.put("patientNo", patient.getPatientNo());
        // Sends the opposite of the current state, so a followed patient is unfollowed and an
        // unfollowed one is followed.
        params.put("concerned", !patient.getConcerned());
        DepartmentService.request("/patients/concern", params, TypeToken.get(PatientBean.class), new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                // On failure the callback is not called; only a toast shows the error.
                ToastUtils.show(errInfo);
            }

            @Override
            public void successCallBack(Object result) {
                PatientBean updated = (PatientBean) result;
                // Only the unfollow case updates the caller's patient object and shows a toast; on
                // success the callback always receives the server's copy.
                if (!updated.getConcerned()) {
                    patient.setConcerned(false);
                    ToastUtils.show("已取消关注");
                }
                callback.onConcernResult(updated, updated.getConcerned());
            }
        });
    }
}
