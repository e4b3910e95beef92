package com.elviro.annetconsultation.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET 请求，应答文本（或 JSON 对象）与错误在主线程回调
 */
public class HttpClient {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    private static HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void request(String url, Listener<String> listener, ErrorListener errorListener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> errorListener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                mainHandler.post(() -> listener.onResponse(body));
            }
        });
    }

    public void get(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        request(url, body -> {
            try {
                listener.onResponse(new JSONObject(body));
            } catch (Exception e) {
                errorListener.onError(e);
            }
        }, errorListener);
    }
}
