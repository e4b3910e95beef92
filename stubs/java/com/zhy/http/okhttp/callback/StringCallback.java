/* Stand-in for okhttputils' StringCallback (see com.zhy.http.okhttp.OkHttpUtils): the body as a string. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends Callback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);

    @Override
    public Object parse(Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public void deliver(Object result) {
        onResponse((String) result, 0);
    }

    @Override
    public void fail(Call call, Exception e) {
        onError(call, e, 0);
    }
}
