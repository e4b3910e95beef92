/*
 * Keeps gesture-lock settings in the private "gestureLock" SharedPreferences: the password, a lock
 * state, and the last leave time checked against a 180-second timeout. getInstance must first be
 * called with a non-null context, because it lazily creates the static prefs and editor that every
 * other method uses. Each write commits at once.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势密码设置类
 */
public class GestureLockPrefs {

    /**
     * To enable or disable the lock function
     * 启用或禁用锁定功能
     */
    private boolean enabled = true;

    /**
     * GestureLockPrefs实例化对象
     */
    private static GestureLockPrefs instance = new GestureLockPrefs();

    /**
     * 轻量级数据存储或应用程序偏好存储对象
     */
    private static SharedPreferences prefs;

    /**
     * 轻量级数据存储或应用程序偏好存储编辑对象
     */
    private static SharedPreferences.Editor prefsEditor;

    /**
     * 锁屏超时时间
     */
    private int timeoutSeconds = 180;


    /**
     * 构造函数
     */
    public GestureLockPrefs() {
    }

    /**
     * 获取构类的实例对象
     *
     * @param context 上下文
     */
    public static GestureLockPrefs getInstance(Context context) {
        // Returns null for a null context, so callers must check the result before use.
        if (context == null) {
            return null;
        }

        // The application context is used so the stored prefs do not hold on to an activity. Only
        // the first non-null call creates them.
        final Context appContext = context.getApplicationContext();

        if (prefs == null) {
            prefs = appContext.getSharedPreferences("gestureLock", Context.MODE_PRIVATE);
        }
        if (prefsEditor == null) {
            prefsEditor = prefs.edit();
        }
        return instance;
    }

    /**
     * 保存离开时间
     */
    public void saveLeaveTime() {
        // When disabled, nothing is saved and the previous leave time remains.
        if (enabled) {
            long lastUseTime = System.currentTimeMillis();
            prefsEditor.putLong("GestureLockLeaveTime", lastUseTime);
            //提交偏好
            prefsEditor.commit();
        }
    }

    /**
     * 获取最后一次活动时间
     */
    public Long getLeaveTime() {
        // Returns 0 when no time was ever saved, so isLockTimedOut is then true.
        return prefs.getLong("GestureLockLeaveTime", 0L);
    }

    /**
     * 设置密码。
     *
     * @param password: 手势密码要设置。
     */
    public void setPassword(String password) {
        // A null password is stored as "".
        if (password == null) {
            password = "";
        }
        prefsEditor.putString("GestureLockPassword", password);
        prefsEditor.commit();
    }

    /**
     * 得到密码。
     */
    public String getPassword() {
        return prefs.getString("GestureLockPassword", "");
    }

    /**
     * 设置锁定的状态。
     *
     * @param state 锁定状态，只接受0、1、2；2表示锁定功能已启用
     */
    public void setLockState(int state) {
        // Values outside 0..2 are silently ignored, and the previous state stays.
        switch (state) {
            case 0:
            case 1:
            case 2: {
                prefsEditor.putInt("UseGestureLockState", state);
                prefsEditor.commit();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 获取锁定状态。
     */
    public int getLockState() {
        return prefs.getInt("UseGestureLockState", 0);
    }

    /**
     * 检查锁屏是否超时。
     */
    public boolean isLockTimedOut() {
        long leaveTime = getLeaveTime();
        long now = System.currentTimeMillis();
        // Example: a leave time of 100000 ms and now of 280000 ms give 180 s, which meets the
        // 180-second timeout.
        long elapsedSeconds = (now - leaveTime) / 1000;
        return elapsedSeconds >= timeoutSeconds;
    }

    /**
     * 否启用检查锁定功能
     */
    public boolean isLockActive() {
        return getLockState() == 2;
    }

    /**
     * 清除首选项
     */
    public void clearPreferences() {
        // Removes every key in this prefs file, password included. getLockState then returns 0.
        prefsEditor.clear();
        prefsEditor.commit();
    }

    /**
     * 设置是否保存离开时间，默认为true
     *
     * @param value: False不再保存离开时间
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
