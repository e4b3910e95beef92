/*
 * Posts a twfid taken from the bundle to the sid login endpoint and returns the raw response text.
 * Cipher and GM mode come from SystemConfiguration. On SFException the method returns null and
 * stores the exception's error code in mErrorCode for getAuthErrorCode.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public class TwfIdAuth extends Authentication {

    private static final String TAG = "TwfAuth";
    private static final String AUTH_URL = "/por/login_sid.csp";

    public TwfIdAuth() {
        super(16);
    }

    @Override
    protected String doRequestAuth(String serverBaseUrl, Bundle userInfo) {
        String url = serverBaseUrl + AUTH_URL + getUrlSuffix();
        // 拼接参数：twfid
        Map<String, String> param = new HashMap<String, String>();
        String twfId = userInfo.getString("twfid");
        // A null or empty twfid ends the attempt before any network call. It returns null without
        // setting mErrorCode, so the error code does not describe this case.
        if(null == twfId || twfId.isEmpty()) {
            Log.error(TAG, "twfid is null or empty, twfauth fail");
            return null;
        }
        param.put("twfid", twfId);


        String response = null;
        SystemConfiguration sysCfg = SystemConfiguration.getInstance();
        String cipher = sysCfg.getAuthCipher();
		long gmmode = sysCfg.getGMMode();       
        HttpConnect connect = new HttpConnect();
        try {
			// twfid is the only parameter posted.
			response = connect.requestStringWithURL(url, param, "POST", cipher, gmmode);
		} catch (SFException e) {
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
