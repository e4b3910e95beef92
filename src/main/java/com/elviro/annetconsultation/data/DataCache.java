/*
 * A singleton whose hospital cache stores nothing itself: reads and writes go straight to
 * SessionManager, so the selected hospital and the session hospital are the same value.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.service.SessionManager;

/**
 * 内存数据缓存
 */
public class DataCache {

    private static final DataCache instance = new DataCache();

    private final HospitalCache hospitalCache = new HospitalCache();

    public static DataCache getInstance() {
        return instance;
    }

    public HospitalCache getHospitalCache() {
        return hospitalCache;
    }

    /**
     * 当前选中的医院（即会话 SessionManager 里的那家）
     */
    public static class HospitalCache {
        public NewHospitalBean getSelectedHospital() {
            return SessionManager.getHospital();
        }

        public void setSelectedHospital(NewHospitalBean hospital) {
            SessionManager.setHospital(hospital);
        }

        public void clear() {
            // Stores null in the session, so the hospital is cleared for every other reader of
            // SessionManager as well.
            SessionManager.setHospital(null);
        }
    }
}
