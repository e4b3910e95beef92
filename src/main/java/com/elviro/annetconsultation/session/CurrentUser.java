/*
 * Describes the user at the selected hospital. The user ID, hospital ID and hospital name come
 * from UserSession, while the name and department are read from the data account of DataCache's
 * selected hospital. The name and department getters return null when no hospital is selected or
 * it has no data account.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;

/**
 * 当前用户在当前选中医院的身份：用户、医院，以及数据账号登记的姓名和科室
 */
public class CurrentUser {

    public static String getUserId() {
        return UserSession.getUserId();
    }

    public static String getHospitalId() {
        return UserSession.getOrgCode();
    }

    public static String getHospitalName() {
        return UserSession.getHospitalName();
    }

    public static String getUserName() {
        NewHospitalBean.UserDataAccountBean account = dataAccount();
        return account == null ? null : account.getName();
    }

    public static String getDepartmentName() {
        NewHospitalBean.UserDataAccountBean account = dataAccount();
        return account == null ? null : account.getDeptName();
    }

    /**
     * Reads DataCache's selection rather than SessionManager's, so these values follow the
     * hospital chosen in DataCache.
     */
    private static NewHospitalBean.UserDataAccountBean dataAccount() {
        NewHospitalBean hospital = DataCache.getInstance().getHospitalCache().getSelectedHospital();
        return hospital == null ? null : hospital.getUserDataAccount();
    }
}
