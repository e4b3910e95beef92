/*
 * Runs one authentication step: auth() asks the subclass's doRequestAuth for the gateway's raw
 * reply, classifies it, and stores the result code, the message and the parsed JSON. getMessage
 * and getValue then read what the latest auth call stored, and each new call overwrites it.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.ssl.common.Values;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一步认证：由子类向网关发送请求，本类解析网关应答。
 * 应答为JSON时，code为0表示认证完成，大于0为需要的下一步认证类型，小于0为失败（msg为原因），
 * 其余字段（twfid、ticket、phone、countdown、challenge、policy）按名读取；
 * 应答为纯文本时，"0"表示成功，其它文本即失败原因。
 */
public abstract class Authentication {
    protected int mErrorCode;

    protected final int mAuthType;
    private int mResult = -1;
    private String mMessage = "";
    private JSONObject mReply = new JSONObject();

    public Authentication(int authType) {
        mAuthType = authType;
    }

    protected String getUrlSuffix() {
        return "";
    }

    protected abstract String doRequestAuth(String serverBaseUrl, Bundle userInfo);

    protected abstract int getAuthErrorCode();

    /**
     * 执行本步认证。
     *
     * @return 0认证完成，大于0为下一步认证类型，小于0为失败
     */
    public int auth(String serverBaseUrl, Bundle userInfo) {
        String response = doRequestAuth(serverBaseUrl, userInfo);
        // Reset before parsing, so getValue never returns a field from an earlier step's reply.
        mReply = new JSONObject();
        if (response == null) {
            mResult = -1;
            // A null reply counts as a network failure, and the subclass's getAuthErrorCode is
            // appended in parentheses to the localized message.
            mMessage = Values.strings.AUTH_NETWORK_ERROR + "(" + getAuthErrorCode() + ")";
        } else if (response.trim().startsWith("{")) {
            try {
                mReply = new JSONObject(response);
                mResult = mReply.optInt("code", -1);
                mMessage = mReply.optString("msg", "");
            } catch (JSONException e) {
                mResult = -1;
                mMessage = response;
            }
        } else {
            // Plain text succeeds only when it is exactly "0"; " 0" fails, because, unlike the
            // JSON check above, this comparison does not trim.
            mResult = "0".equals(response) ? 0 : -1;
            mMessage = response;
        }
        return mResult;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getValue(String key) {
        // A missing key gives "", as does any key asked for before the first auth call.
        return mReply.optString(key, "");
    }
}
