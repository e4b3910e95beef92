/*
 * Asks the server to send an SMS code to a phone number and maps the reply onto the response
 * callback.
 */
package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.util.ServerConfig;

/**
 * 获取短信验证码
 */
public class SmsApi {

    public static void sendCode(String phone, ResponseCallBack callBack) {
        // The phone number is appended to the path without encoding, and the request body is an
        // empty string.
        HttpClient.getInstance().postJson(ServerConfig.getBaseUrl() + "/users/getPhoneCode/" + phone, response -> {
            // Both code "OK" and message "success" are required. Anything else fails with the
            // server message, or with the default text when there is none.
            if ("OK".equals(response.optString("code")) && "success".equals(response.optString("message"))) {
                callBack.successCallBack(response.opt("data"));
            } else {
                callBack.failCallBack(response.optString("message", "获取验证码失败"));
            }
        }, error -> callBack.failCallBack("获取验证码失败"), "");
    }
}
