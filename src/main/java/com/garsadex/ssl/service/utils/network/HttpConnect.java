/*
 * Sends one form request to the VPN gateway and returns the response text. It builds a GET or POST
 * HttpRequest, applies the cipher, the GM mode and the default timeouts, and attaches the current
 * twfid as a cookie. Any reply other than a non-null body with HTTP 200 becomes an SFException.
 * The request is closed in every case.
 */
package com.garsadex.ssl.service.utils.network;

import android.text.TextUtils;

import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.service.https.HttpRequest;
import com.garsadex.ssl.service.https.SFException;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/**
 * 向VPN网关发送表单请求并返回应答文本，当前会话（twfid）随Cookie发送。
 */
public class HttpConnect {
    private static final String COOKIE_TWFID = "TWFID";

    public String requestStringWithURL(String url, Map<String, String> param, String method,
                                       String cipher, long gmmode) throws SFException {
        // Any method other than a case-insensitive "POST", null included, sends a GET.
        HttpRequest request = "POST".equalsIgnoreCase(method)
                ? HttpRequest.post(url, param) : HttpRequest.get(url, param);
        try {
            request.setCipher(cipher);
            request.setGMVersion(gmmode);
            request.setConnectTimeout(HttpRequest.DEFAULT_CONNECT_TIME);
            request.setReadTimeout(HttpRequest.DEFAULT_READ_WRITE_TIME);
            String twfid = GarsadexAuth.getInstance().getTwfid();
            // With an empty or null twfid no cookie is set, and the request goes out without a
            // session.
            if (!TextUtils.isEmpty(twfid)) {
                request.setCookies(Collections.singletonMap(COOKIE_TWFID, twfid));
            }
            String response = request.getResponse();
            int code = (int) request.getResponseCode();
            // A null body or any code other than 200 (302, for example) throws an SFException
            // carrying that code as its error code.
            if (response == null || code != HttpURLConnection.HTTP_OK) {
                throw new SFException("request " + url + " failed, code " + code, code);
            }
            return response;
        } finally {
            // Runs whether the response was returned or an exception was thrown, so the request is
            // always released.
            request.close();
        }
    }
}
