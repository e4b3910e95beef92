/*
 * Write-only report of app, device, user and system details plus a list of UserBehavior rows;
 * every field has a setter, and none has a getter in this class.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

/**
 * 用户行为指标报告
 */
public class TargetPointBean {
    private String appVersionName;
    private int appVersionCode;
    private String deviceId;
    private String userId;
    private String systemType;
    private String systemVersion;
    private List<UserBehavior> operationList;

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * Keeps the given list itself rather than a copy, so rows added to it afterwards become part
     * of the report.
     */
    public void setOperationList(List<UserBehavior> operationList) {
        this.operationList = operationList;
    }
}
