/* Stand-in for okhttputils' RequestCall (see com.zhy.http.okhttp.OkHttpUtils): runs the GET on OkHttp. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final String url;

    public RequestCall(String url) {
        this.url = url;
    }

    public void execute(Callback callback) {
        Call call;
        try {
            call = OkHttpUtils.client().newCall(new Request.Builder().url(url).get().build());
        } catch (IllegalArgumentException e) {
            OkHttpUtils.runOnMain(() -> callback.fail(null, e));
            return;
        }
        // No onBefore or onAfter hook runs in this stub, unlike okhttputils, which calls onBefore
        // first and onAfter once a result is delivered.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                OkHttpUtils.runOnMain(() -> callback.fail(c, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + r.code());
                    }
                    Object result = callback.parse(r);
                    OkHttpUtils.runOnMain(() -> callback.deliver(result));
                } catch (Exception e) {
                    OkHttpUtils.runOnMain(() -> callback.fail(c, e));
                }
            }
        });
    }
}
