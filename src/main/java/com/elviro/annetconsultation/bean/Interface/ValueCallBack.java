/*
 * Typed result callback: onSuccess receives a T, while onError receives a numeric code and a
 * message.
 */
package com.elviro.annetconsultation.bean.Interface;

public interface ValueCallBack<T> {
    void onSuccess(T t);

    void onError(int code, String message);
}
