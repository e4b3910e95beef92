/*
 * Returns imaging exams grouped into a map of lists, read from CdsDataManager's cache rather than
 * the network.
 */
package com.elviro.annetconsultation.service;

import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.core.CdsDataManager;

import java.util.List;
import java.util.Map;

/**
 * 影像检查按类别分组：0 为当前病人，1 为会诊病人（来自全景病历数据缓存）
 */
public class PacsRepository {
    private static final PacsRepository INSTANCE = new PacsRepository();

    public static PacsRepository getInstance() {
        return INSTANCE;
    }

    public Map<String, List<PACSDetailedBean>> getPacsMap(int pacsMode) {
        // The mode is passed through unchanged and is not validated here.
        return CdsDataManager.getInstance().getPacsData(pacsMode);
    }
}
