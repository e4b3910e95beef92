/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: a GET built with get().url(u).build()
 * and executed with a callback, handed on to OkHttp; callbacks run on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient client() {
        return client;
    }

    public static void runOnMain(Runnable r) {
        mainHandler.post(r);
    }
}
