package com.elviro.annetconsultation.net;

import com.android.volley.e;
import com.android.volley.n;
import com.android.volley.o;
import com.android.volley.t;
import com.android.volley.toolbox.g;
import com.android.volley.toolbox.k;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.NetworkUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyClient {
    /**
     * All requests share this queue, which is created once in the private constructor.
     */
    private static n requestQueue;
    /**
     * Built when the class loads. If setup throws, the error is only logged and requestQueue stays
     * null.
     */
    private static VolleyClient instance = new VolleyClient();
    /**
     * Example: 5 * 1000 = 5000 ms.
     */
    int timeoutMs = 5 * 1000; // 超时时间
    int maxRetries = 2; // 重试次数

    private VolleyClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make this context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());
            g hurlStack = new g(null, sslContext.getSocketFactory());
            requestQueue = com.android.volley.toolbox.n.a(CCPApplication.getInstance(), hurlStack);
            requestQueue.a();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    public static VolleyClient getInstance() {
        return instance;
    }

    /**
     * 使用Volley获取Json数据
     *
     * @param url           获取连接
     */
    public void getJson(String url, o.b<JSONObject> jsonCallback, o.a errorListener) {
        // When offline, the error listener is called at once and nothing is queued.
        if (rejectIfOffline(errorListener)) {
            return;
        }
        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
        // Unlike the other helpers, no timeout or retry values are set here.
        com.android.volley.toolbox.j JSONObjectRequest = new com.android.volley.toolbox.j(0, url, (JSONObject) null,
                jsonCallback, errorListener);
        requestQueue.a(JSONObjectRequest);
    }

    public void postEmpty(String url, o.b<JSONObject> jsonCallback, o.a errorListener) {
        if (rejectIfOffline(errorListener)) {
            return;
        }
        k<JSONObject> postRequest = new com.android.volley.toolbox.j(1, url, (JSONObject) null,
                jsonCallback, errorListener);
        postRequest.a(new e(timeoutMs, maxRetries, 1f)); // 重试机制
        requestQueue.a(postRequest);
    }

    public void postMap(String url, o.b<JSONObject> jsonCallback, o.a errorListener, Map<String, Object> paramsMap) {
        if (rejectIfOffline(errorListener)) {
            return;
        }

        k<JSONObject> postRequest = null;
        if (null != paramsMap) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Object values contribute only their @Expose fields.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            String params = gsonBuilder.create().toJson(paramsMap);
            JSONObject jsonObject = null;
            try {
                // If the JSON cannot be parsed, the body stays null and the request is still sent.
                jsonObject = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postRequest = new com.android.volley.toolbox.j(1, url, jsonObject,
                    jsonCallback, errorListener);

        } else {
            postRequest = new com.android.volley.toolbox.j(1, url, (JSONObject) null,
                    jsonCallback, errorListener);
        }
        postRequest.a(new e(timeoutMs, maxRetries, 1f)); // 重试机制
        requestQueue.a(postRequest);
    }

    public void postString(String url, o.b<JSONObject> jsonCallback, o.a errorListener, String params) {
        if (rejectIfOffline(errorListener)) {
            return;
        }

        k<JSONObject> postRequest = null;
        // Both branches pass params unchanged, so a null string is sent the same way as a given
        // one.
        if (null != params) {
            postRequest = new com.android.volley.toolbox.j(1, url, params,
                    jsonCallback, errorListener);

        } else {
            postRequest = new com.android.volley.toolbox.j(1, url, params,
                    jsonCallback, errorListener);
        }
        postRequest.a(new e(timeoutMs, maxRetries, 1f)); // 重试机制
        requestQueue.a(postRequest);
    }

    public void postObject(String url, o.b<JSONObject> jsonCallback, o.a errorListener, Object params) {
        if (rejectIfOffline(errorListener)) {
            return;
        }

        k<JSONObject> postRequest = null;
        if (null != params) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            // Only @Expose fields of params go into the body. An object with none serialises to
            // {}.
            String jsonParams = gsonBuilder.create().toJson(params);
            postRequest = new com.android.volley.toolbox.j(1, url, jsonParams,
                    jsonCallback, errorListener);
        } else {
            postRequest = new com.android.volley.toolbox.j(1, url, (JSONObject) null,
                    jsonCallback, errorListener);
        }
        postRequest.a(new e(timeoutMs, maxRetries, 1f)); // 重试机制
        requestQueue.a(postRequest);
    }

    /**
     * Returns null when any step throws; the error is only logged.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // 单向认证：客户端验证服务端不验证
            String ca = "";
            InputStream caInput = new ByteArrayInputStream(ca.getBytes());
            Certificate certificate = cf.generateCertificate(caInput);
            caInput.close();
            // 信任服务器端的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            sSLSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return sSLSocketFactory;
    }

    /**
     * When offline, a toast shows the no-network text and the same text is wrapped in an error
     * handed to errorListener. It then returns true so the caller queues nothing. errorListener
     * must not be null.
     */
    private boolean rejectIfOffline(o.a errorListener) {
        CCPApplication context = CCPApplication.getInstance();
        boolean offline = false;
        if (!NetworkUtil.isConnected(context)){
            offline = true;
            String message = context.getString(R.string.notify_no_network);
            ToastUtil.showToast(message);
            t error = new t(message);
            errorListener.a(error);
        }
        return offline;
    }
}
