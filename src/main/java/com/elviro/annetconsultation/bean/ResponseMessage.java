/*
 * Read-only envelope whose data type T the caller chooses; unlike RequestNetDataBean, it exposes
 * the code, message and payload instead of a success check.
 */
package com.elviro.annetconsultation.bean;

/**
 * 服务器统一返回格式：{"code":"OK","message":"success","data":…}
 */
public class ResponseMessage<T> {

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
