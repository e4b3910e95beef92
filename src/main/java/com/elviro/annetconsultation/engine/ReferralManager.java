/*
 * Wraps the referral endpoints of the consultation server: listing, creating, modifying, deleting,
 * loading one referral, uploading a doctor's opinion and adding attachment records. Each public
 * method builds a URL from ServerConfig.apiBaseUrl, sends one request through the shared
 * VolleyClient and reports back only through the caller's ResultCallback, never by return value.
 * Every response handler applies the same success test: code "OK" together with message "success".
 * Network errors pass the Volley error message to onFailure and are logged. The class is reached
 * only through the single static INSTANCE, since the constructor is private.
 */
package com.elviro.annetconsultation.engine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util2.DateUtil;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 转诊相关的处理
 */

public class ReferralManager {

    /**
     * Package-visible, not final, and built eagerly when the class loads; getInstance simply hands
     * it out.
     */
    static ReferralManager INSTANCE = new ReferralManager();
    private ArrayList<Consultation> consultations = new ArrayList<>();

    private ReferralManager() {

    }


    public static ReferralManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据患者id加载转诊列表
     */
    public void loadPatientReferrals(String doctorId, String patientId,
                                     int offset, int count,
                                     ResultCallback resultCallback) {

        // Method 1 selects the per-patient URL; the 0 passed as filterRole is not read on that
        // path.
        loadReferrals(1, doctorId, offset, count, 0, patientId, resultCallback);
    }

    /**
     * 加载当前医生的所有转诊列表，不过滤患者
     */
    public void loadMedicalReferrals(String doctorId,
                                     int offset, int count,
                                     ResultCallback resultCallback) {
        // Method 2 ignores both filterRole and patientId, so the empty patient id never reaches
        // the URL.
        loadReferrals(2, doctorId, offset, count, 0, "", resultCallback);

    }


    /**
     * 加载转诊数据
     *
     * @param method         加载方式
     * @param doctorId       用户id
     * @param filterRole     创建或者受邀列表
     */
    public void loadReferrals(int method, String doctorId, int offset, int count,
                              int filterRole, String patientId,
                              ResultCallback resultCallback) {
        // Only methods 0, 1 and 2 assign a URL here; the chosen branch fixes both the endpoint and
        // which arguments appear as path segments.
        String url = "";
        if (method == 0) { //加载创建和受邀列表
            String role = "";
            // Only filterRole 0 ("create") and 1 ("invited") set a role; any other value leaves
            // role empty.
            if (filterRole == 0)
                role = "create";
            else if (filterRole == 1)
                role = "invited";
            // Example: doctorId "d1", filterRole 1, offset 0, count 20 gives base +
            // "/referral/getReferral/d1/invited/0/20".
            url = ServerConfig.apiBaseUrl + "/referral/getReferral/" + doctorId + "/" + role + "/" + offset + "/" + count;
        } else if (method == 2) { //加载当前医生的所有转诊
            url = ServerConfig.apiBaseUrl + "/referral/getMedicalReferral/" + doctorId + "/" + offset + "/" + count;
        } else if (method == 1) { //加载单个患者的所有转诊
            // Example: doctorId "d1", patientId "p9", offset 20, count 10 gives base +
            // "/referral/getPatientReferral/d1/p9/20/10".
            url = ServerConfig.apiBaseUrl + "/referral/getPatientReferral/" + doctorId + "/" + patientId + "/" + offset + "/" + count;
        }

        // The request carries no body; all parameters travel in the URL path, so offset and count
        // page the list on the server side.
        VolleyClient.getInstance().postEmpty(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(response.toString());
                // Parses only the envelope (code, message) here; the data field is re-read from
                // the raw JSON below so it can be typed as a Consultation list.
                ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                // Both conditions must hold; a matching code with any other message still counts
                // as a failure and forwards that message.
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    // optString returns the data field as JSON text, which Gson then parses into
                    // the typed list.
                    String data = response.optString("data");

                    ArrayList<Consultation> referrals = new Gson().fromJson(data, new TypeToken<ArrayList<Consultation>>() {
                    }.getType());

                    // A null or empty parse result is passed on unchanged; only a non-empty list
                    // goes through the second pass with JsonUtil.fillList, which receives both the
                    // raw JSON text and the Gson-built list.
                    ArrayList<Consultation> filledReferrals = referrals;
                    if (referrals != null
                            && referrals.size() != 0) {

                        //二次过滤
                        filledReferrals = JsonUtil.fillList(data, referrals);
                    }

                    //成功
                    resultCallback.onSuccess(filledReferrals);

                } else {
                    //失败
                    resultCallback.onFailure(responseMessage.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Forwards the Volley message before logging, so the caller hears of the failure
                // even if logging misbehaves.
                resultCallback.onFailure(error.getMessage());
                LogUtil.log(ReferralManager.class, error);
            }
        });
    }


    /**
     * 创建转诊
     */
    public void createReferral(Consultation consultation, ResultCallback resultCallback) {

        // The applicant's org and department values are reused for the patient's org and
        // department fields, so both sides of the request carry the same org code, org name and
        // department number.
        HashMap<String, Object> params = new HashMap<>();
        params.put("applyUserId", consultation.getUserId());
        params.put("applyName", consultation.getMemberNames());
        params.put("applyOrgCode", consultation.getOrgCode());
        params.put("applyOrgName", consultation.getOrgName());
        params.put("applyDepartmentNo", consultation.getDepartmentNo());
        params.put("applyDepartmentName", consultation.getDepartmentName());
        params.put("patientDepartmentName", consultation.getPatientDepartment());
        params.put("patientDepartmentNo", consultation.getDepartmentNo());
        params.put("patientOrgCode", consultation.getOrgCode());
        params.put("patientOrgName", consultation.getOrgName());
        params.put("patientName", consultation.getPatientName());
        params.put("patientGender", consultation.getPatientGender());
        params.put("patientAge", consultation.getPatientAge());
        params.put("patientBedNo", consultation.getPatientBedNo());
        params.put("patientSno", consultation.getPatientSno());
        params.put("patientSnoType", consultation.getPatientSnoType());
        params.put("patientNo", consultation.getPatientNo());
        params.put("referralId", consultation.getTransConsultationId());
        params.put("referralOrgCode", consultation.getReferralOrgCode());
        params.put("referralOrgName", consultation.getReferralOrgName());
        params.put("referralDepartmentNo", consultation.getReferralDepartmentNo());
        params.put("referralDepartmentName", consultation.getReferralDepartmentName());
        params.put("referralPurpose", consultation.getPurpose());
        params.put("transCode", consultation.getTransCode());
        params.put("referralType", consultation.getTransConsultationType());
        params.put("sessionId", consultation.getSessionId());
        params.put("token", consultation.getToken());
        params.put("remark", consultation.getRemark());
        params.put("diagnosis", consultation.getDiagnosis());

        // Fixed values for a new referral: the title is the patient name followed by the referral
        // suffix, consultationType "1", an empty appointmentTime and state "0".
        params.put("title", consultation.getPatientName() + "的转诊");
        params.put("consultationType", "1");
        params.put("appointmentTime", "");
        params.put("state", "0");

        // 日志中不输出凭据
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        logParams.remove("sessionId");
        LogUtil.log("创建的会诊的信息：" + logParams.toString());


        String url = ServerConfig.apiBaseUrl + "/referral/createReferral";
        // postMap sends the params map as the request body.
        VolleyClient.getInstance().postMap(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(response.toString());
                ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    // On success the new referral's id is read from the data object; if data is
                    // missing or not an object, onSuccess receives null instead of an id.
                    JSONObject json = response.optJSONObject("data");
                    resultCallback.onSuccess(json != null ? json.optString("referralId") : null);

                } else {
                    // The failure path gives the callback an empty message and shows the user a
                    // toast instead of the server's message.
                    resultCallback.onFailure("");
                    ToastUtil.showToast("转诊创建失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultCallback.onFailure(error.getMessage());
                LogUtil.log(ReferralManager.class, error);
            }
        }, params);


    }

    /**
     * 把医生的意见上传给服务器
     */
    public void uploadOpinion(String referralId,
                              String userId,
                              String opinion,
                              String state,
                              ResultCallback resultCallback) {
        // Returns without sending anything when there is no callback or no referral id, so the
        // caller gets no response at all in these cases.
        if (resultCallback == null) return;
        if (referralId == null) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("referralId", referralId);
        params.put("userId", userId);
        params.put("referralOpinion", opinion);
        params.put("state", state);


        String url = ServerConfig.apiBaseUrl + "/referral/uploadOpinion";
        VolleyClient.getInstance().postMap(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(response.toString());
                ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    // The success callback carries an empty string; callers learn only that the
                    // upload was accepted.
                    resultCallback.onSuccess("");

                } else {
                    resultCallback.onFailure(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultCallback.onFailure(error.getMessage());
                LogUtil.log(ReferralManager.class, error);
            }
        }, params);


    }


    /**
     * Sends the full referral for an update. Compared with createReferral, applyName comes from
     * the patient name, patientOrgName from the patient hospital, and member list, member count,
     * belongs, title, state and ignoreController are added. appointmentTime is stamped with the
     * current device time rather than left empty.
     */
    public void modifyReferral(Consultation consultation, ResultCallback resultCallback) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("applyUserId", consultation.getUserId());
        params.put("applyName", consultation.getPatientName());
        params.put("applyOrgCode", consultation.getOrgCode());
        params.put("applyOrgName", consultation.getOrgName());
        params.put("applyDepartmentNo", consultation.getDepartmentNo());
        params.put("applyDepartmentName", consultation.getDepartmentName());
        params.put("patientDepartmentName", consultation.getPatientDepartment());
        params.put("patientDepartmentNo", consultation.getDepartmentNo());
        params.put("patientOrgCode", consultation.getOrgCode());
        params.put("patientOrgName", consultation.getPatientHospital());
        params.put("patientName", consultation.getPatientName());
        params.put("patientGender", consultation.getPatientGender());
        params.put("patientAge", consultation.getPatientAge());
        params.put("patientBedNo", consultation.getPatientBedNo());
        params.put("patientSno", consultation.getPatientSno());
        params.put("patientSnoType", consultation.getPatientSnoType());
        params.put("patientNo", consultation.getPatientNo());
        params.put("referralId", consultation.getTransConsultationId());
        params.put("referralOrgCode", consultation.getReferralOrgCode());
        params.put("referralOrgName", consultation.getReferralOrgName());
        params.put("referralDepartmentNo", consultation.getReferralDepartmentNo());
        params.put("referralDepartmentName", consultation.getReferralDepartmentName());
        params.put("referralPurpose", consultation.getPurpose());
        params.put("transCode", consultation.getTransCode());
        params.put("referralType", consultation.getTransConsultationType());
        params.put("sessionId", consultation.getSessionId());
        params.put("token", consultation.getToken());
        params.put("remark", consultation.getRemark());
        params.put("diagnosis", consultation.getDiagnosis());

        params.put("memberCount", consultation.getMemberCount());
        params.put("members", consultation.getMembers());
        params.put("referralBelongs", consultation.getReferralCenterBelongs());
        params.put("referralPurpose", consultation.getPurpose());
        params.put("title", consultation.getTitle());
        params.put("consultationType", "1");
        // Formats the moment of the call, so each modify request overwrites the stored appointment
        // time with "now".
        params.put("appointmentTime", DateUtil.formatDateTimeSeconds(System.currentTimeMillis()));
        params.put("state", consultation.getState());
        params.put("ignoreController", consultation.getIgnoreController());

        // 日志中不输出凭据
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        logParams.remove("sessionId");
        LogUtil.log("修改的转诊的信息：" + logParams.toString());


        String url = ServerConfig.apiBaseUrl + "/referral/modifyReferral";
        VolleyClient.getInstance().postMap(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(response.toString());
                ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    // On success a toast is shown and onSuccess gets null; on failure onFailure
                    // gets an empty string plus a failure toast.
                    ToastUtil.showToast("转诊创建成功");
                    resultCallback.onSuccess(null);

                } else {
                    resultCallback.onFailure("");
                    ToastUtil.showToast("转诊创建失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultCallback.onFailure(error.getMessage());
                LogUtil.log(ReferralManager.class, error);
            }
        }, params);
    }

    /**
     * 添加附件的信息
     *
     * @param attachments    要上传的附件的概要信息
     */
    public void addAttachments(ArrayList<Attachment> attachments, ResultCallback resultCallback) {
        // With no callback nothing is sent; attachments itself is not checked and is passed
        // straight to postObject as the request body.
        if (resultCallback == null) return;
        String url = ServerConfig.apiBaseUrl + "/referral/addReferralAttachments";
        // postObject is used here, unlike the map-based posts, because the body is the attachment
        // list itself.
        VolleyClient.getInstance().postObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(ReferralManager.class, response.toString());
                ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    resultCallback.onSuccess(null);

                } else {
                    resultCallback.onFailure(responseMessage.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultCallback.onFailure(error.getMessage());
                LogUtil.log(ReferralManager.class, error);
            }
        }, attachments);


    }

    /**
     * 删除转诊
     */
    public void deleteReferral(String referralId, ResultCallback resultCallback) {
        // No request is made without a callback or a referral id, and the caller is not notified.
        if (resultCallback == null) return;
        if (referralId == null) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("referralId", referralId);

        String url = ServerConfig.apiBaseUrl + "/referral/deleteReferral";
        VolleyClient.getInstance().postMap(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log(response.toString());
                ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    resultCallback.onSuccess("");

                } else {
                    resultCallback.onFailure(responseMessage.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultCallback.onFailure(error.getMessage());
                LogUtil.log(ReferralManager.class, error);
            }
        }, params);


    }

    /**
     * 加载转诊单的信息
     *
     * @param referralId 转诊单ID
     */
    public void loadReferralInfo(String referralId, ResultCallback resultCallback) {
        // Only the callback is checked; a null referralId is concatenated into the URL as text.
        if (resultCallback == null) return;

        String url = ServerConfig.apiBaseUrl + "/referral/getReferralInfo/" + referralId;
        VolleyClient.getInstance().postEmpty(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The shared progress dialog is closed as soon as any response arrives, before the
                // success test, so it is dismissed whether the server reports success or failure.
                CommonHelper.dismissProgressDialog();
                LogUtil.log(ReferralManager.class, response.toString());
                ResponseMessage<Object> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    String data = response.optString("data");
                    // Gson parses the data text into a single Consultation, then
                    // JsonUtil.fillConsultation gets the same raw text and that object for a
                    // second pass, and its return value replaces the parsed one.
                    Consultation consultationFiltered = new Gson().fromJson(data, new TypeToken<Consultation>() {
                    }.getType());

                    //数据二次过滤
                    consultationFiltered = JsonUtil.fillConsultation(data, consultationFiltered);


                    LogUtil.log(consultationFiltered.toString());
                    resultCallback.onSuccess(consultationFiltered);

                } else {
                    resultCallback.onFailure(responseMessage.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultCallback.onFailure(error.getMessage());
                LogUtil.log(ReferralManager.class, error);
            }
        });
    }

}
