/*
 * Mutable result of a case data request; code starts at -1 and message and data start empty until
 * a caller sets them.
 */
package com.elviro.annetconsultation.bean;

/**
 * 全景病历数据请求结果：code 0 成功，57 数据服务报错（message 为错误信息），data 为返回内容
 */
public class CDSRequestResult {
    private int code = -1;
    private String message = "";
    private String data = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is left out of toString, keeping log lines short even for large payloads.
        return "CDSRequestResult{code=" + code + ", message='" + message + "'}";
    }
}
