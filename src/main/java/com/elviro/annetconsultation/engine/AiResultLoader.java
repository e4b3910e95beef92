/*
 * A singleton that requests the AI analysis for one exam by sending its exam id to
 * DepartmentService, which parses the reply as AIDicom for the callback.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.service.DepartmentService;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

/**
 * 取影像检查的 AI 分析结果；没有结果时回调 null
 */
public class AiResultLoader {
    private static final AiResultLoader INSTANCE = new AiResultLoader();

    public static AiResultLoader getInstance() {
        return INSTANCE;
    }

    public void loadAiDicom(String examId, ResponseCallBack callBack) {
        // singletonMap gives an immutable one-entry body, and a null examId is kept as a null
        // value.
        DepartmentService.request("/ai/dicom", Collections.singletonMap("examId", examId), new TypeToken<AIDicom>() {
        }, callBack);
    }
}
