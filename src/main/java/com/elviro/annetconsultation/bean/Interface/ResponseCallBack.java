/*
 * Two-way result callback that gives error text on failure and an untyped Object on success, which
 * callers must cast.
 */
package com.elviro.annetconsultation.bean.Interface;

/**
 * 请求结果回调
 */
public interface ResponseCallBack {
    void failCallBack(String errInfo);

    void successCallBack(Object object);
}
