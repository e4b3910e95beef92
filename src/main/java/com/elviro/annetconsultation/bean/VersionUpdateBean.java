/*
 * Update offer whose fields are read-only except update, which setUpdate can change after loading.
 */
package com.elviro.annetconsultation.bean;

/**
 * App版本更新信息
 */
public class VersionUpdateBean {

    /** 更新方式：FILE 下载安装包 */
    public enum UpDateMode {
        FILE, MARKET
    }

    /**
     * Read through getIsImportant, not the usual isImportant form.
     */
    private boolean isImportant;
    private boolean update;
    private String versionName;
    private int versionCode;
    /**
     * Null unless filled, and switching on a null value throws NullPointerException.
     */
    private UpDateMode updateMode;
    private String updateNotes;
    private String address;
    private String apkName;

    public boolean getIsImportant() {
        return isImportant;
    }

    public boolean getUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public UpDateMode getUpdateMode() {
        return updateMode;
    }

    public String getUpdateNotes() {
        return updateNotes;
    }

    public String getAddress() {
        return address;
    }

    public String getApkName() {
        return apkName;
    }

    /**
     * Leaves out the notes, the address and apkName.
     */
    @Override
    public String toString() {
        return "VersionUpdateBean{versionName='" + versionName + "', versionCode=" + versionCode + ", isImportant="
                + isImportant + ", updateMode=" + updateMode + ", update=" + update + "}";
    }
}
