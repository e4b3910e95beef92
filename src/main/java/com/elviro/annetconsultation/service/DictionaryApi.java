/*
 * Fetches a code/name dictionary of the given type through VolleyClient and reduces the server
 * envelope to a success flag and one text.
 */
package com.elviro.annetconsultation.service;

import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.ServerConfig;

/**
 * 字典接口
 */
public class DictionaryApi {

    public interface Callback {
        /**
         * @param msg 成功时为字典的 JSON 数组，失败时为错误信息
         */
        void onResult(boolean success, String msg);
    }

    public static void getCodeNames(String type, Callback callback) {
        // The type is appended to the query without URL encoding.
        String url = ServerConfig.apiBaseUrl + "/dictionary/codeNames?type=" + type;
        VolleyClient.getInstance().getJson(url, response -> {
            // Success needs both code "OK" and a data array. An OK reply without an array is
            // reported as a failure carrying its message.
            boolean success = "OK".equals(response.optString("code")) && response.optJSONArray("data") != null;
            callback.onResult(success, success ? response.optJSONArray("data").toString() : response.optString("message"));
        }, error -> callback.onResult(false, String.valueOf(error.getMessage())));
    }
}
