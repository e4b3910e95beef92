/*
 * Receives the login outcome: a failure with code and text, a further step with its type and
 * message, or success.
 */
package com.garsadex.ssl;

import com.garsadex.ssl.common.ErrorCode;

/**
 * 认证登录结果回调。
 */
public interface LoginResultListener {
    void onLoginFailed(ErrorCode errorCode, String errorString);

    void onLoginProcess(int nextAuthType, BaseMessage message);

    void onLoginSuccess();
}
