package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;

/**
 * 当前登录用户（医院信息取自当前选中的医院）
 */
public class UserSession {

    private static String userId;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getOrgCode() {
        NewHospitalBean hospital = DataCache.getInstance().getHospitalCache().getSelectedHospital();
        return hospital == null ? null : hospital.getOrgCode();
    }

    public static String getHospitalName() {
        NewHospitalBean hospital = DataCache.getInstance().getHospitalCache().getSelectedHospital();
        return hospital == null ? null : hospital.getOrgName();
    }

    /**
     * 医院数据账号的密码（StringUtil.encode 之后的形式）
     */
    public static String getHospitalPassword() {
        NewHospitalBean hospital = DataCache.getInstance().getHospitalCache().getSelectedHospital();
        return hospital == null || hospital.getUserDataAccount() == null ? null
                : hospital.getUserDataAccount().getDataToken();
    }

    public static String getPostName() {
        NewHospitalBean hospital = DataCache.getInstance().getHospitalCache().getSelectedHospital();
        return hospital == null || hospital.getUserDataAccount() == null ? null
                : hospital.getUserDataAccount().getDataAccount();
    }

    public static void clear() {
        userId = null;
        DataCache.getInstance().getHospitalCache().clear();
    }
}
