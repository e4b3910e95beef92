package com.elviro.annetconsultation.bean;

/**
 * 接口返回数据：{"code":"OK","message":"success","data":…}
 */
public class RequestNetDataBean {
    private String code;
    private String message;

    /**
     * Null-safe check that is true only when code is exactly "OK", so a null or lower-case code
     * gives false.
     */
    public boolean checkRequestSucces() {
        return "OK".equals(code);
    }
}
