/*
 * Bridges the user ID stored by UserManager and the hospital selected in DataCache's hospital
 * cache. The hospital-based getters return null when nothing is selected or the hospital has no
 * data account, and clear resets both sources.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;
import com.elviro.annetconsultation.service.UserManager;

/**
 * 当前登录用户（用户 ID 即 UserManager 保存的那个；医院信息取自当前选中的医院）
 */
public class UserSession {

    public static String getUserId() {
        return UserManager.getUserId();
    }

    public static void setUserId(String id) {
        UserManager.setUserId(id);
    }

    public static String getOrgCode() {
        // Each getter reads the selection again, so it reflects the latest choice in DataCache.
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
        // Returns the data account name itself, the same field UserManager.getUserAccount reads,
        // but taken from DataCache's selection.
        return hospital == null || hospital.getUserDataAccount() == null ? null
                : hospital.getUserDataAccount().getDataAccount();
    }

    public static void clear() {
        // Storing null in SharedPreferences removes the key, so getUserId then returns "".
        UserManager.setUserId(null);
        DataCache.getInstance().getHospitalCache().clear();
    }
}
