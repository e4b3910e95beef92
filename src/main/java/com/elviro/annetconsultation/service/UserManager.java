package com.elviro.annetconsultation.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 当前登录用户：账号、数据账号（用户 ID、密码、机构、令牌、签名密钥）与医生信息，保存在本地。
 */
public class UserManager {

    private static SharedPreferences prefs() {
        return CCPApplication.getInstance().getSharedPreferences("current_user", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void clear() {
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

    public static String getUserAccount() {
        return get("userAccount");
    }

    public static String getPassword() {
        return get("password");
    }

    /** 当前所选医院的机构代码（会话 SessionManager 里的那家） */
    public static String getOrgCode() {
        return SessionManager.getOrgCode();
    }

    public static String getToken() {
        return get("token");
    }

    public static String getSignKey() {
        return get("signKey");
    }

    public static String getUserCode() {
        return get("userCode");
    }

    public static String getDoctorNo() {
        return get("doctorNo");
    }

    public static String getStaffCode() {
        return get("staffCode");
    }

    public static String getStaffName() {
        return get("staffName");
    }

    public static String getMarkText() {
        return getStaffName() + " " + getUserAccount();
    }

    public static double getScale() {
        return prefs().getFloat("scale", 1f);
    }

    public static boolean getWeChatLogin() {
        return prefs().getBoolean("weChatLogin", false);
    }
}
