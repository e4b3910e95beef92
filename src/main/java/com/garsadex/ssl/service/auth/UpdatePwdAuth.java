/*
 * Changes the account password: doRequestAuth posts the old and new passwords from the bundle to
 * the change-password endpoint, using the cipher and GM mode from SystemConfiguration. The reply
 * is normalised, and a reply of exactly "0" stores the new password as the login parameter in the
 * GarsadexL3vpnAuth singleton. On SFException the method returns null and keeps the error code for
 * getAuthErrorCode.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.easyl3vpn.GarsadexL3vpnAuth;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdAuth extends Authentication {

    private static final String TAG = "UpdatePwdAuth";
    /**
     * The path already carries a query string, and getUrlSuffix is appended after it unchanged.
     */
    private static final String AUTH_URL = "/por/changepwd.csp?cknote=0&type=cs";

    public UpdatePwdAuth() {
        super(18);
    }

    @Override
    protected String doRequestAuth(String serverBaseUrl, Bundle userInfo) {
        String url = serverBaseUrl + AUTH_URL + getUrlSuffix();
        String priPwd = userInfo.getString("priPwd");
        String newPwd = userInfo.getString("newPwd");
        // 拼接参数：原密码、新密码
        Map<String, String> param = new HashMap<String, String>();
        param.put("pripsw", priPwd);
        param.put("newpsw", newPwd);
        SystemConfiguration sysCfg = SystemConfiguration.getInstance();
        String cipher = sysCfg.getAuthCipher();
		long gmmode = sysCfg.getGMMode();        
        HttpConnect connect = new HttpConnect();
        String response = null;
        try {
			// Trimming and removing every CR and LF turns a reply such as " 0\r\n" into "0". Line
			// breaks inside the text are dropped too, so "1\r\n2" becomes "12".
			response = connect
					.requestStringWithURL(url, param, "POST", cipher, gmmode)
					.trim().replaceAll("\\r", "").replaceAll("\\n", "");
			// 如果修改密码成功，需要更新认证信息中的密码
			if ("0".equals(response)) {
				//更新密码
				GarsadexL3vpnAuth.getInstance().setLoginParam(
						"NamePasswordAuth.password",
						newPwd);
				// After the stored password is replaced, the pending new-password parameter is set
				// to an empty string. Only a "0" reply reaches these updates.
				GarsadexL3vpnAuth.getInstance().setLoginParam(
						"NamePasswordAuth.password.new", "");
			}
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
