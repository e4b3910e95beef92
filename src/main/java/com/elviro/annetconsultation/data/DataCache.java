package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.bean.NewHospitalBean;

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
     * 当前选中的医院
     */
    public static class HospitalCache {
        private NewHospitalBean selectedHospital;

        public NewHospitalBean getSelectedHospital() {
            return selectedHospital;
        }

        public void setSelectedHospital(NewHospitalBean hospital) {
            selectedHospital = hospital;
        }

        public void clear() {
            selectedHospital = null;
        }
    }
}
