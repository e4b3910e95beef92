/*
 * Static accessors that read the current hospital from SessionManager on every call, so the values
 * follow whichever hospital the session holds at that moment. The organization config supplies the
 * long-connection host, port and CDS version, and the user data account supplies the login account
 * and token. The org code and user fields come straight from the session and user managers. When
 * no hospital is set, each hospital-based getter falls back to an empty string or zero.
 */
package com.elviro.annetconsultation.core;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.service.UserManager;

/**
 * 当前登录用户与所选医院的配置：数据账号、长连接地址、CDS 版本
 */
public class AppConfig {

    private static NewHospitalBean hospital() {
        return SessionManager.getHospitalBean();
    }

    private static NewHospitalBean.OrganizationConfig config() {
        NewHospitalBean hospital = hospital();
        // A null hospital passes through as null, so each getter below can test once and fall
        // back.
        return hospital == null ? null : hospital.getOrganizationConfig();
    }

    private static NewHospitalBean.UserDataAccountBean account() {
        NewHospitalBean hospital = hospital();
        return hospital == null ? null : hospital.getUserDataAccount();
    }

    public static String getLongConnHost() {
        return config() == null ? "" : config().getCdsIp();
    }

    public static int getLongConnPort() {
        return config() == null ? 0 : config().getCdsPort();
    }

    public static double getCdsVersion() {
        // Gives 0 when no hospital is selected.
        return config() == null ? 0 : config().getCdsVersion();
    }

    public static String getLoginAccount() {
        return account() == null ? "" : account().getDataAccount();
    }

    public static String getLoginPassword() {
        return account() == null ? "" : account().getDataToken();
    }

    public static String getOrgCode() {
        return SessionManager.getOrgCode();
    }

    public static String getUserId() {
        return UserManager.getUserId();
    }

    public static String getUserName() {
        return UserManager.getStaffName();
    }
}
