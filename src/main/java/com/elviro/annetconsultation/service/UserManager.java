/*
 * Reads the current user's identity from two sources. The user ID and the WeChat login flag come
 * from the private "current_user" SharedPreferences. The account, password, name and derived token
 * come from the data account of SessionManager's selected hospital. Account values pass through
 * StringUtils.toSafeString, and a missing hospital or account is replaced by an empty account, so
 * these getters do not fail when nothing is selected.
 */
package com.elviro.annetconsultation.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.utils.StringUtils;

/**
 * 当前登录用户：用户 ID 保存在本地；数据链路的账号、密码、令牌、签名密钥与医生信息取自所选医院的数据账号。
 */
public class UserManager {

    private static SharedPreferences prefs() {
        return CCPApplication.getInstance().getSharedPreferences("current_user", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // Missing keys read as "", so getUserId may return an empty string but not null.
        return prefs().getString(key, "");
    }

    public static void clear() {
        // Removes every stored key, including the user ID and the WeChat flag.
        prefs().edit().clear().apply();
    }

    public static String getUserId() {
        return get("userId");
    }

    public static void setUserId(String userId) {
        prefs().edit().putString("userId", userId).apply();
    }

    public static String getCurrentUserId() {
        return getUserId();
    }

    public static void setCurrentUserId(String userId) {
        setUserId(userId);
    }

    /** 所选医院的数据账号（没有时为空账号） */
    private static NewHospitalBean.UserDataAccountBean dataAccount() {
        NewHospitalBean hospital = SessionManager.getHospital();
        // A new bean is created on each call and not stored, so it carries only its default field
        // values.
        return hospital == null || hospital.getUserDataAccount() == null
                ? new NewHospitalBean.UserDataAccountBean() : hospital.getUserDataAccount();
    }

    public static String getUserAccount() {
        return StringUtils.toSafeString(dataAccount().getDataAccount());
    }

    /** 数据账号的密码（StringUtil.encode 之后的形式） */
    public static String getPassword() {
        return StringUtils.toSafeString(dataAccount().getDataToken());
    }

    /** 当前所选医院的机构代码（会话 SessionManager 里的那家） */
    public static String getOrgCode() {
        return SessionManager.getOrgCode();
    }

    /** 数据链路的令牌：md5("数据账号;密码;")，与 TabHoloMedicalFragment 的长连接相同 */
    public static String getToken() {
        // Both parts come from the selected hospital's data account, so the token changes when the
        // selected hospital changes. Example: account "a" and password "p" give the digest of
        // "a;p;".
        return StringUtils.digest(getUserAccount() + ";" + getPassword() + ";");
    }

    public static String getSignKey() {
        // The signing key is the same string that getPassword returns.
        return getPassword();
    }

    /** 医生在所选医院的工号即其数据账号 */
    public static String getUserCode() {
        return getUserAccount();
    }

    public static String getDoctorNo() {
        return getUserAccount();
    }

    public static String getStaffCode() {
        return getUserAccount();
    }

    public static String getStaffName() {
        return StringUtils.toSafeString(dataAccount().getName());
    }

    public static String getMarkText() {
        // Name and account are joined by one space, e.g. name N and account 1001 give "N 1001".
        return getStaffName() + " " + getUserAccount();
    }

    public static double getScale() {
        return PatientSession.getScale();
    }

    public static boolean getWeChatLogin() {
        return prefs().getBoolean("weChatLogin", false);
    }
}
