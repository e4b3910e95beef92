/*
 * GET-only facade over the http package's client. get passes the JSON object straight through,
 * request turns it into its string form, and errors are forwarded unchanged on the main thread.
 */
package com.elviro.annetconsultation.net;

import org.json.JSONObject;

/**
 * GET 请求，应答（JSON 对象或它的文本）与错误在主线程回调：交给 http.HttpClient
 */
public class HttpClient {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * The string is JSONObject.toString output, so spacing and key order can differ from the raw
     * response body.
     */
    public void request(String url, Listener<String> listener, ErrorListener errorListener) {
        get(url, json -> listener.onResponse(json.toString()), errorListener);
    }

    public void get(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        com.elviro.annetconsultation.http.HttpClient.getInstance().request(url, listener::onResponse, errorListener::onError);
    }
}
