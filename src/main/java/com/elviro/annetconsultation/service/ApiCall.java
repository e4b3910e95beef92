package com.elviro.annetconsultation.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 全景病历、影像、病历与会诊接口的请求：应答为 {"code":"OK","message":"success","data":…}，结果回到主线程
 */
public class ApiCall {
    public interface Listener {
        void onResult(JsonElement data, String error);
    }

    public static final Gson GSON = new Gson();
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(String url, Listener listener) {
        send(new Request.Builder().url(url).build(), listener);
    }

    public static void post(String url, Object body, Listener listener) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GSON.toJson(body));
        send(new Request.Builder().url(url).post(requestBody).build(), listener);
    }

    private static void send(Request request, Listener listener) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onResult(null, "网络请求失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                JsonElement data = null;
                String error;
                try {
                    JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                    if ("OK".equals(o.get("code").getAsString())) {
                        data = o.get("data");
                        error = null;
                    } else {
                        error = o.has("message") ? o.get("message").getAsString() : "请求失败";
                    }
                } catch (RuntimeException e) {
                    error = "数据异常，请稍后重试";
                }
                final JsonElement result = data;
                final String message = error;
                MAIN.post(() -> listener.onResult(result, message));
            }
        });
    }
}
