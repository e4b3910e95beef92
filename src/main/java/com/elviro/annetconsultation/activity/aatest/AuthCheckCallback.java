/*
 * OkHttp callback for the unified-authentication test request sent from TestActivity. Both paths
 * switch to the UI thread, because OkHttp calls back on a worker thread; there they close the
 * loading dialog, log, and toast the result.
 */
package com.elviro.annetconsultation.activity.aatest;

import com.elviro.annetconsultation.bean.QdfyLoginResponse;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 统一认证测试请求的结果：提示认证结果
 */
public class AuthCheckCallback implements Callback {

    private final TestActivity activity;

    public AuthCheckCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> {
            DialogUtils.dismissLoading();
            Logger.log(e);
            ToastUtils.show("请求异常");
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the worker thread before the switch, because reading blocks on
        // the network and a body can be read only once; a missing body becomes an empty string.
        String body = response.body() == null ? "" : response.body().string();
        activity.runOnUiThread(() -> {
            DialogUtils.dismissLoading();
            Logger.log(body);
            QdfyLoginResponse result = JsonUtils.parseObject(body, QdfyLoginResponse.class);
            // Only code 0000 counts as success. A body that parses to null gets the plain failure
            // text; otherwise the server message is appended.
            if (result != null && "0000".equals(result.getCode())) {
                ToastUtils.show("认证成功");
            } else {
                ToastUtils.show(result == null ? "认证失败" : "认证失败: " + result.getMessage());
            }
        });
    }
}
