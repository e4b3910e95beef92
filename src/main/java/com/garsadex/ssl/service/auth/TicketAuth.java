/*
 * Performs ticket login as an Authentication subclass: doRequestAuth posts the ticket, plus twfid
 * when one is present, to the ticket login endpoint of the given server and returns the raw
 * response text. The cipher and GM mode come from the SystemConfiguration singleton. If the
 * request throws SFException, the method returns null and keeps the exception's code in
 * mErrorCode, which getAuthErrorCode reports afterwards.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于ticket的认证，错误码用{@link #getAuthErrorCode()}方法获取。
 */
public class TicketAuth extends Authentication {

    private static final String AUTH_URL = "/por/login_ticket.csp";

	private static final String TAG = "TicketAuth";

    public TicketAuth() {
        super(2048);
    }

    @Override
    protected String doRequestAuth(String serverBaseUrl, Bundle userInfo) {
        // The server base, the fixed endpoint path and the inherited suffix are joined in that
        // order with no separator added.
        String url = serverBaseUrl + AUTH_URL + getUrlSuffix();
        Log.debug(TAG, "L3VPN start ticket auth, request url:" + url);
        // 拼接参数：twfid（可选）、ticket
        Map<String, String> param = new HashMap<String, String>();
        String twfId = userInfo.getString("twfid");
        String ticket = userInfo.getString("ticket");
        // twfid is sent only when it is non-null and non-empty. ticket is always put, whatever its
        // value.
        if(!TextUtils.isEmpty(twfId)) {
            param.put("twfid", twfId);
        }
        param.put("ticket", ticket);
        SystemConfiguration sysCfg = SystemConfiguration.getInstance();
        String cipher = sysCfg.getAuthCipher();
		long gmmode = sysCfg.getGMMode();        
        String response = null;
        HttpConnect connect = new HttpConnect();
        try {
			response = connect.requestStringWithURL(url, param, "POST", cipher, gmmode);
		} catch (SFException e) {
			// On failure the response stays null, so the caller sees null and reads the reason
			// through getAuthErrorCode.
			mErrorCode = e.getErrorCode();
			Log.warn(TAG, "Network exception.", e);
		}
        return response;
    }

    @Override
    protected int getAuthErrorCode() {
        return mErrorCode;
    }
}
