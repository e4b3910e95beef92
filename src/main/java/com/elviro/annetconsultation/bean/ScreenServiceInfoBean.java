/*
 * Holds a screen serial number and a service url, with no accessors declared here.
 */
package com.elviro.annetconsultation.bean;

/**
 * 大屏服务信息
 */
public class ScreenServiceInfoBean {
    private String screenSn;
    private String serviceUrl;
}
