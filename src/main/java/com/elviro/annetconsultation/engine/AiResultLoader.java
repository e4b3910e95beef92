package com.elviro.annetconsultation.engine;

import android.net.Uri;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.service.ApiCall;
import com.elviro.annetconsultation.util.ServerConfig;

/**
 * 取影像检查的 AI 分析结果；没有结果时回调 null
 */
public class AiResultLoader {
    private static final AiResultLoader INSTANCE = new AiResultLoader();

    public static AiResultLoader getInstance() {
        return INSTANCE;
    }

    public void loadAiDicom(String examId, ResponseCallBack callBack) {
        ApiCall.get(ServerConfig.apiBaseUrl + "/ai/dicom?examId=" + Uri.encode(examId), (data, error) -> {
            if (error == null) {
                callBack.successCallBack(data == null || data.isJsonNull() ? null : ApiCall.GSON.fromJson(data, AIDicom.class));
            } else {
                callBack.failCallBack(error);
            }
        });
    }
}
