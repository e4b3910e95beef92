/*
 * Loads hospital-scoped data from the consultation server and switches the long connection to a
 * chosen hospital. Every HTTP call goes through the ResponseCallBack form of request. That method
 * runs on AppExecutor, posts params as a JSON body, unwraps the {code, message, data} envelope
 * with Gson and hands the outcome to the main thread through MainHandler. The ResultCallback
 * overload only adapts callbacks. The department list is also kept in SessionManager as a
 * one-entry cache checked against the session's org code, and identity values (user ID, token)
 * come from UserManager.
 */
package com.elviro.annetconsultation.service;

import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.AppExecutor;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.net.LongConnTask;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.utils.MainHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 医院数据服务：切换到所选医院的长连接、科室列表，以及患者搜索与关注。回调都在主线程。
 */
public class DepartmentService {
    /**
     * All requests share one client and one Gson instance, so connections and type adapters are
     * reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    /** 把长连接切换到该医院；成功时回调长连接的结果文字 */
    public static void switchConnection(NewHospitalBean hospital, ResponseCallBack callBack) {
        // Task callbacks are forwarded one to one, and on success the long connection's result
        // object is passed on unchanged.
        LongConnTask<Object> task = new LongConnTask<>();
        task.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                callBack.successCallBack(result);
            }

            @Override
            public void onFailure(String message) {
                callBack.failCallBack(message);
            }
        });
        // The connection is identified by host, port, the token derived from the hospital's data
        // account, the hospital's org code and the locally stored user ID.
        task.startConnect(LongConnBean.getInstance(AppConfig.getLongConnHost(), AppConfig.getLongConnPort(),
                UserManager.getToken(), hospital.getOrgCode(), UserManager.getUserId()));
    }

    /**
     * 该医院的科室列表（List&lt;PatientDepartmentBean&gt;），也记入会话。
     *
     * @param refresh false 时同一医院已加载过的列表直接返回
     */
    public void getDepartmentList(boolean refresh, NewHospitalBean hospital, ResponseCallBack callBack) {
        List<PatientDepartmentBean> cached = SessionManager.getDepartmentList();
        // The cached list is reused only when refresh is false, a list exists and the requested
        // hospital's org code equals the session hospital's. With no session hospital, getOrgCode
        // is null, equals fails and the list is fetched again.
        if (!refresh && cached != null && hospital.getOrgCode().equals(SessionManager.getOrgCode())) {
            callBack.successCallBack(cached);
            return;
        }
        // Map.of rejects null values, so a hospital with a null org code throws here on the
        // caller's thread instead of reaching failCallBack.
        request("/patients/departments", Map.of("orgCode", hospital.getOrgCode(), "userId", UserManager.getUserId()),
                new TypeToken<List<PatientDepartmentBean>>() {
                }, new ResponseCallBack() {
                    @Override
                    public void failCallBack(String errInfo) {
                        callBack.failCallBack(errInfo);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void successCallBack(Object object) {
                        // The session copy is replaced before the caller is told, so a callback
                        // that reads SessionManager.getDepartmentList already sees the new list.
                        SessionManager.setDepartmentList((List<PatientDepartmentBean>) object);
                        callBack.successCallBack(object);
                    }
                });
    }

    /** 调用医院的存储过程；成功回调结果行（JSON 数组） */
    public static void callProcedure(String procedure, HashMap<String, String> params, ResponseCallBack callBack) {
        // The procedure name becomes a path segment as given, and the result rows arrive as a raw
        // JsonArray.
        request("/procedures/" + procedure, params, new TypeToken<JsonArray>() {
        }, callBack);
    }

    /**
     * 在后台以 JSON 请求 apiBaseUrl + path，应答为 {"code":"OK","message":…,"data":…}；成功回调解析后的 data。
     */
    public static void request(String path, Map<String, ?> params, TypeToken<?> type, ResponseCallBack callBack) {
        AppExecutor.getInstance().execute(() -> {
            String error;
            Object data = null;
            // The body is the JSON of params, e.g. {"orgCode":"X","userId":"7"}. The HTTP status
            // is not checked; only the body decides the outcome.
            Request request = new Request.Builder().url(ServerConfig.apiBaseUrl + path)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GSON.toJson(params))).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                // A body that is not a JSON object, or has no code field, throws a runtime
                // exception that the catch below reports.
                JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                // Example: {"code":"OK","data":[…]} leaves error null, while
                // {"code":"E1","message":"no rights"} sets error to "no rights" and data stays
                // null.
                error = "OK".equals(body.get("code").getAsString()) ? null : body.get("message").getAsString();
                if (error == null) {
                    // Gson converts the data element into the TypeToken's type. A missing data
                    // element gives null, which is still delivered as success.
                    data = GSON.fromJson(body.get("data"), type.getType());
                }
            } catch (IOException | RuntimeException e) {
                error = "网络请求失败：" + e.getMessage();
            }
            // The values are copied into final locals because the lambda posted below can only
            // capture effectively final values.
            final String errInfo = error;
            final Object result = data;
            // Both outcomes are delivered on the main handler, so callers may update views
            // directly.
            MainHandler.getHandler().post(() -> {
                if (errInfo == null) {
                    callBack.successCallBack(result);
                } else {
                    callBack.failCallBack(errInfo);
                }
            });
        });
    }

    /** 同 request，结果交给 ResultCallback */
    public static void request(String path, Map<String, ?> params, TypeToken<?> type, ResultCallback callback) {
        // Adapts a ResultCallback onto the main overload, so the same threading and error texts
        // apply.
        request(path, params, type, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                callback.onSuccess(object);
            }

            @Override
            public void failCallBack(String errInfo) {
                callback.onFailure(errInfo);
            }
        });
    }

    /**
     * 影像检查的序列（缩略图）列表，回调 List<PACSSmallPicBean>
     */
    public void loadPacsImages(PACSDetailedBean detail, ResponseCallBack callBack) {
        request("/pacs/images", Collections.singletonMap("examId", detail.getFEXAMID()),
                new TypeToken<List<PACSSmallPicBean>>() {
                }, callBack);
    }

    /**
     * 通知服务端该病人有新上传的照片
     */
    public void notifyPhotoUploaded(String orgCode, String patientSno, ResponseCallBack callBack) {
        // A HashMap accepts null values, where Map.of would throw.
        Map<String, String> params = new HashMap<>();
        params.put("orgCode", orgCode);
        params.put("patientSno", patientSno);
        // No specific result type is requested, so success reports whatever Gson makes of data.
        request("/photo/notifyUploaded", params, new TypeToken<Object>() {
        }, callBack);
    }
}
