/*
 * Fetches the server's record for one screen, identified by its serial number, and hands it to the
 * caller as a ScreenServiceInfoBean. The single eager INSTANCE behind a private constructor is the
 * only way in. Results come back only through the ResultCallback, never by return value.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.reflect.TypeToken;

public class ScreenInfoService {
    private static final ScreenInfoService INSTANCE = new ScreenInfoService();

    public static ScreenInfoService getInstance() {
        return INSTANCE;
    }

    private ScreenInfoService() {
    }

    public void loadScreenInfo(String screenSn, final ResultCallback resultCallback) {
        // The serial number is a path segment, e.g. "SN01" gives base + "/version/getScreen/SN01",
        // and the request itself has no body.
        final String url = ServerConfig.apiBaseUrl + "/version/getScreen/" + screenSn;
        VolleyClient.getInstance().postEmpty(url, response -> {
            LogUtil.log(ScreenInfoService.class, response.toString());
            // The type token names ScreenServiceInfoBean as the data type, although the result is
            // held as ResponseMessage<Object>; the instanceof test below is what confirms the data
            // really has that type.
            ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<ScreenServiceInfoBean>>(){}.getType());
            if (responseMessage.getCode().equals("OK")
                    && "success".equals(responseMessage.getMessage())) {
                Object data = responseMessage.getData();
                // A null data field fails this test as well, so the caller always gets either a
                // typed bean or a failure message, never a null success.
                if (data instanceof ScreenServiceInfoBean){
                    resultCallback.onSuccess(data);
                }else {
                    resultCallback.onFailure("responseMessage.getData() instanceof ScreenServiceInfoBean" + " 对象转换失败！");
                }

            } else {
                resultCallback.onFailure(responseMessage.getMessage());

            }
        }, error -> {
            // Network errors are forwarded to the caller without being logged, unlike the other
            // managers here.
            resultCallback.onFailure(error.getMessage());
        });
    }
}
