/*
 * Posts a user's diagnoses as a JSON body to the diagnosis submit endpoint and reports the outcome
 * to the attached view.
 */
package com.elviro.annetconsultation.activity.adddiagnosislist;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 提交诊断
 */
public class AddDiagnosisPresenter extends BasePresenter<AddDiagnosisView> {

    public void submitDiagnoses(List<Diagnosis> diagnoses, String userId) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        // Gson serializes the whole Diagnosis list as a JSON array under the diagnoses key.
        body.add("diagnoses", new Gson().toJsonTree(diagnoses));
        VolleyClient.getInstance().postString(ServerConfig.apiBaseUrl + "/diagnosis/submit", response -> {
            // The view may detach while the request is in flight, and this check then drops the
            // result.
            if (mView == null) {
                return;
            }
            // Only code OK counts as success; a missing code reads as an empty string through
            // optString and reports failure.
            if ("OK".equals(response.optString("code"))) {
                mView.showSubmitSuccess();
            } else {
                mView.showSubmitFailed();
            }
        }, error -> {
            if (mView != null) {
                mView.showSubmitFailed();
            }
        }, body.toString());
    }
}
