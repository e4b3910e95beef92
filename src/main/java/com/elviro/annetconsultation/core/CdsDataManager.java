/*
 * A process-wide store for panoramic record data, keyed by patient index. Request code in the same
 * package writes the package-private maps directly while holding this instance's monitor, and
 * readers go through synchronized getters that take the same lock. Each map getter returns the
 * stored object itself rather than a copy, or null when nothing has been loaded for that index.
 * After clear, every map getter returns null until a reload runs.
 */
package com.elviro.annetconsultation.core;

import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.Entrust;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全景病历数据缓存，CdsRequestManager 写入。下标 0 为当前病人，1 为会诊病人
 */
public class CdsDataManager {
    private static final CdsDataManager INSTANCE = new CdsDataManager();

    /**
     * LinkedHashMap keeps indexes in the order they were first stored.
     */
    final Map<Integer, LinkedHashMap<String, String>> baseInfo = new LinkedHashMap<>();
    final Map<Integer, LinkedHashMap<String, List<LisTimeBean>>> lisTimeData = new LinkedHashMap<>();
    final Map<Integer, List<LisDataBean>> lisData = new LinkedHashMap<>();
    final Map<Integer, List<Entrust>> advice = new LinkedHashMap<>();
    final Map<Integer, LinkedHashMap<String, List<PACSDetailedBean>>> pacs = new LinkedHashMap<>();
    final Map<Integer, List<EmrListBean>> emrList = new LinkedHashMap<>();
    final Map<Integer, List<EmrBean>> emrs = new LinkedHashMap<>();
    /**
     * Only one first-course record is kept, not one per index; it starts as an empty bean rather
     * than null.
     */
    EmrFirstCourseBean firstCourse = new EmrFirstCourseBean();

    public static CdsDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * It is package-private so only code in this package, such as CacheManager, can wipe the
     * store; the lock stops a reader from seeing some maps cleared and others not.
     */
    synchronized void clear() {
        baseInfo.clear();
        lisTimeData.clear();
        lisData.clear();
        advice.clear();
        pacs.clear();
        emrList.clear();
        emrs.clear();
        firstCourse = new EmrFirstCourseBean();
    }

    /**
     * Returns the live map held for the index, so changes the caller makes show up in the store.
     */
    public synchronized LinkedHashMap<String, String> getBaseInfo(int index) {
        return baseInfo.get(index);
    }

    public synchronized LinkedHashMap<String, List<LisTimeBean>> getLisTimeData(int index) {
        return lisTimeData.get(index);
    }

    public synchronized List<LisDataBean> getLisData(int index) {
        return lisData.get(index);
    }

    /**
     * @param type 医嘱类别，"-1" 为全部
     */
    public synchronized List<Entrust> getAdviceList(int index, String type) {
        return advice.get(index);
    }

    public synchronized Map<String, List<PACSDetailedBean>> getPacsData(int index) {
        return pacs.get(index);
    }

    public synchronized EmrFirstCourseBean getFirstCourse() {
        return firstCourse;
    }

    public synchronized List<EmrListBean> getEmrList(int index, String type) {
        return emrList.get(index);
    }

    public synchronized List<EmrBean> getEmrs(int index, String type) {
        return emrs.get(index);
    }
}
