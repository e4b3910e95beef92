/*
 * Holds server endpoints as mutable public static fields. Callers such as
 * CommonHelper.requestDeleteAccount read them when a request is made.
 */
package com.elviro.annetconsultation.util;

/**
 * 服务器地址配置类
 */
public class ServerConfig {
    /**
     * API运行状态
     */
    public static int mode = 0;

    /**
     * API基础地址
     */
    public static String apiBaseUrl = "http://203.0.113.10:8080/v1";

    /**
     * 服务地址
     */
    public static String servicesUrl = "http://203.0.113.11:80/MedicalServer/services/";
    public static String webServiceUrl = "http://webService.consult-server.example/";

    /** 服务器根地址 */
    public static String serverUrl = "http://203.0.113.10:8080";
    /** 危急值服务 */
    public static String criticalUrl = "http://203.0.113.10:9875";
    /** 数据账号认证服务 */
    public static String authUrl = "http://203.0.113.10:9877";
    /** 微信开放平台接口 */
    public static String wechatApiUrl = "https://api.weixin.qq.com";
    /** 视频、投票、影像浏览服务 */
    public static String mediaUrl = "http://203.0.113.10";

    /**
     * Returns the field's current value, so a reassignment at runtime changes what every later
     * caller receives.
     */
    public static String getBaseUrl() {
        return apiBaseUrl;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
