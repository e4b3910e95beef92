/*
 * Sends JSON HTTP requests through one Volley RequestQueue, built by the private constructor of an
 * eagerly created singleton. Each request method first calls rejectIfOffline(), which shows a
 * toast and hands a VolleyError to the error listener when there is no network. Otherwise it
 * builds a JsonObjectRequest and adds it to the queue, and Volley delivers the result to the
 * listeners. The POST variants set a 5000 ms timeout with 2 retries, while getJson keeps Volley's
 * default policy. POST bodies come from a map or object serialized by Gson keeping only @Expose
 * fields, a raw string, or nothing.
 */
package com.elviro.annetconsultation.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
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
     * Shared by every request; created and started in the constructor.
     */
    private static RequestQueue requestQueue;
    /**
     * Created when the class loads, so CCPApplication.getInstance() must already return the
     * application by then.
     */
    private static VolleyClient instance = new VolleyClient();
    /**
     * Initial timeout for each attempt, in milliseconds.
     */
    int timeoutMs = 5 * 1000; // 超时时间
    /**
     * Retries after the first attempt, so a POST is tried at most three times.
     */
    int maxRetries = 2; // 重试次数

    private VolleyClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With null key and trust managers, init falls back to the platform defaults, so HTTPS
            // servers are checked against the system trust store.
            sslContext.init(null, null, new SecureRandom());
            // No URL rewriter; HTTPS connections made by this stack use the socket factory from
            // this context.
            HurlStack hurlStack = new HurlStack(null, sslContext.getSocketFactory());
            requestQueue = Volley.newRequestQueue(CCPApplication.getInstance(), hurlStack);
            requestQueue.start();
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
    public void getJson(String url, Response.Listener<JSONObject> jsonCallback, Response.ErrorListener errorListener) {
        // When offline, the error listener has already been called, so nothing is queued.
        if (rejectIfOffline(errorListener)) {
            return;
        }
        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
        // A null JSONObject means the GET carries no body.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                jsonCallback, errorListener);
        requestQueue.add(jsonRequest);
    }

    public void postEmpty(String url, Response.Listener<JSONObject> jsonCallback, Response.ErrorListener errorListener) {
        if (rejectIfOffline(errorListener)) {
            return;
        }
        // POST with no body.
        JsonRequest<JSONObject> postRequest = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null,
                jsonCallback, errorListener);
        // With the default multiplier of 1, each retry doubles the timeout: 5000 ms, then 10000
        // ms, then 20000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 重试机制
        requestQueue.add(postRequest);
    }

    public void postMap(String url, Response.Listener<JSONObject> jsonCallback, Response.ErrorListener errorListener, Map<String, ?> paramsMap) {
        if (rejectIfOffline(errorListener)) {
            return;
        }

        JsonRequest<JSONObject> postRequest = null;
        if (null != paramsMap) {
            // Values in the map are serialized by Gson keeping only @Expose fields, then reparsed
            // into a JSONObject.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            String jsonParams = gsonBuilder.create().toJson(paramsMap);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    jsonCallback, errorListener);

        } else {
            postRequest = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null,
                    jsonCallback, errorListener);
        }
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 重试机制
        requestQueue.add(postRequest);
    }

    public void postString(String url, Response.Listener<JSONObject> jsonCallback, Response.ErrorListener errorListener, String params) {
        if (rejectIfOffline(errorListener)) {
            return;
        }

        JsonRequest<JSONObject> postRequest = null;
        if (null != params) {
            // The string is sent as the request body exactly as given.
            postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    jsonCallback, errorListener);

        } else {
            postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    jsonCallback, errorListener);
        }
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 重试机制
        requestQueue.add(postRequest);
    }

    public void postObject(String url, Response.Listener<JSONObject> jsonCallback, Response.ErrorListener errorListener, Object params) {
        if (rejectIfOffline(errorListener)) {
            return;
        }

        JsonRequest<JSONObject> postRequest = null;
        if (null != params) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            // The object becomes a JSON string body holding only its @Expose fields.
            String jsonParams = gsonBuilder.create().toJson(params);
            postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParams,
                    jsonCallback, errorListener);
        } else {
            postRequest = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null,
                    jsonCallback, errorListener);
        }
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 重试机制
        requestQueue.add(postRequest);
    }

    /**
     * Builds a TLS socket factory that trusts only the certificate parsed from ca, by putting it
     * into an empty KeyStore and initialising a TrustManagerFactory with it. Any exception is
     * logged and null is returned.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // 单向认证：客户端验证服务端不验证
            String ca = "";
            InputStream caInput = new ByteArrayInputStream(ca.getBytes());
            Certificate certificate = certificateFactory.generateCertificate(caInput);
            caInput.close();
            // 信任服务器端的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, which must happen before an entry can
            // be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return socketFactory;
    }

    /**
     * Returns true after the toast and the error callback; errorListener is called directly, so it
     * must not be null when offline.
     */
    private boolean rejectIfOffline(Response.ErrorListener errorListener) {
        CCPApplication context = CCPApplication.getInstance();
        boolean offline = false;
        if (!NetworkUtil.isConnected(context)){
            offline = true;
            String message = context.getString(R.string.notify_no_network);
            ToastUtil.showToast(message);
            VolleyError error = new VolleyError(message);
            errorListener.onErrorResponse(error);
        }
        return offline;
    }
}
