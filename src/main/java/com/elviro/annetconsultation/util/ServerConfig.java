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

}
