/*
 * A singleton that asks the server for all data accounts of a user and reports them as a list of
 * hospitals. The reply text is parsed with Gson into a ResponseMessage. It counts as success only
 * when the code is "OK" and the message is "success" together; anything else goes to onFailure
 * with the server's message.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户绑定的医院（数据账号）
 */
public class HospitalManager {
    private static final HospitalManager instance = new HospitalManager();

    public static HospitalManager getInstance() {
        return instance;
    }

    /**
     * 查询用户的全部数据账号，成功时回调 List<NewHospitalBean>
     */
    public void fetchAllDataAccount(String userId, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The user id is the only request parameter.
        params.put("userId", userId);
        HttpClient.getInstance().request(ServerConfig.apiBaseUrl + "/users/selectAllDataAccount", response -> {
            // A new Gson is created for each reply, and the generic TypeToken keeps the list
            // element type as NewHospitalBean.
            ResponseMessage<List<NewHospitalBean>> data = new Gson().fromJson(response.toString(),
                    new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
                    }.getType());
            // Both checks are exact and case-sensitive; for example, code "OK" with message
            // "Success" counts as a failure.
            if ("OK".equals(data.getCode()) && "success".equals(data.getMessage())) {
                callback.onSuccess(data.getData());
            } else {
                callback.onFailure(data.getMessage());
            }
        }, error -> callback.onFailure(error.getMessage()), params);
    }
}
