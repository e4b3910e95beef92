/*
 * Singleton wrapper around one OkHttpClient that sends GET requests or POSTs a JSON body. The body
 * is built from a string map via Gson or passed in as a ready string. Every public entry point
 * ends in send(), which enqueues the call asynchronously, parses the body as a JSON object, and
 * posts the headers callback and the response callback to the main looper. A network failure, or a
 * body that does not parse as a JSON object, goes to the error listener instead, also on the main
 * thread, wrapped in a new Exception.
 */
package com.elviro.annetconsultation.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON 接口请求：参数以 JSON 对象提交，应答（JSON 对象）与错误都在主线程回调
 */
public class HttpClient {

    public interface Listener {
        void onResponse(JSONObject response);
    }

    public interface ErrorListener {
        void onError(Exception error);
    }

    public interface HeadersListener {
        void onHeaders(Map<String, String> headers);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance and thus
     * one OkHttpClient with its connection pool.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** GET */
    public void request(String url, Listener listener, ErrorListener errorListener) {
        send(new Request.Builder().url(url).build(), null, listener, errorListener);
    }

    /** POST 参数 */
    public void request(String url, Listener listener, ErrorListener errorListener, Map<String, String> params) {
        post(url, null, listener, errorListener, params);
    }

    /** POST 参数，应答头交给 headersListener（取 Authorization） */
    public void post(String url, HeadersListener headersListener, Listener listener, ErrorListener errorListener,
                     Map<String, String> params) {
        // The map is serialised as a flat JSON object of strings. For example, orgCode=H01 becomes
        // {"orgCode":"H01"}.
        postJson(url, headersListener, listener, errorListener, new Gson().toJson(params));
    }

    public void postWithHeaders(String url, HeadersListener headersListener, Listener listener,
                                ErrorListener errorListener, Map<String, String> params) {
        post(url, headersListener, listener, errorListener, params);
    }

    /** POST JSON 字符串 */
    public void postJson(String url, Listener listener, ErrorListener errorListener, String json) {
        postJson(url, null, listener, errorListener, json);
    }

    private void postJson(String url, HeadersListener headersListener, Listener listener,
                          ErrorListener errorListener, String json) {
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(),
                headersListener, listener, errorListener);
    }

    private void send(Request request, HeadersListener headersListener, Listener listener,
                      ErrorListener errorListener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body can be read only once. The HTTP status code is not consulted, so
                    // any response whose body parses as a JSON object reaches listener, and any
                    // other body, such as an array, throws here and goes to fail.
                    JSONObject json = new JSONObject(response.body().string());
                    // Headers are copied into a map while still on the OkHttp thread, one value
                    // per name, because response.header returns the last value for a repeated
                    // name.
                    Map<String, String> headers = new HashMap<>();
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    // The headers listener runs before listener in the same main-thread task, so
                    // header values such as an Authorization token are stored before the body is
                    // handled.
                    mainHandler.post(() -> {
                        if (headersListener != null) {
                            headersListener.onHeaders(headers);
                        }
                        listener.onResponse(json);
                    });
                } catch (Exception e) {
                    fail(e);
                }
            }

            private void fail(Exception e) {
                // The message is the cause's toString, so getMessage on the delivered error shows
                // both the original exception type and its text.
                Exception error = new Exception(e.toString(), e);
                mainHandler.post(() -> errorListener.onError(error));
            }
        });
    }
}
