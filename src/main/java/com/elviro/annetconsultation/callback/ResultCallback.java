/*
 * A callback for asynchronous work: onSuccess receives an untyped result that callers cast, and
 * onFailure receives a message.
 */
package com.elviro.annetconsultation.callback;

/**
 * 异步操作的结果回调
 */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(String message);
}
