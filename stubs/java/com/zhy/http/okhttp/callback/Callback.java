/* Stand-in for okhttputils' Callback (see com.zhy.http.okhttp.OkHttpUtils): parses a response, then delivers it. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback {

    /** Reads the response on OkHttp's thread. */
    public abstract Object parse(Response response) throws Exception;

    /** Hands the parsed result to the caller's method, on the main thread. */
    public abstract void deliver(Object result);

    public abstract void fail(Call call, Exception e);
}
