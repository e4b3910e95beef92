/*
 * Wraps the native DcmtkJni calls that bind a doctor's account to a hospital's CDS server, rate
 * password strength and change the password, and posts the bound data account to the app backend
 * over HTTP. Every operation reports through a ResultCallback's onSuccess or onFailure.
 * bindHospital does its native work on a new thread, so its callback fires off the caller's
 * thread. checkPasswordSafety and modifyPassword block the calling thread until the native call
 * returns. addDataAccount takes a DoctorBean of the kind bindHospital produces and a
 * NewHospitalBean for the organization code.
 */
package com.elviro.annetconsultation.engine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.util2.DoctorParser;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class CdsManager {
    /**
     * Eager singleton built when the class loads; the private constructor keeps getInstance the
     * only way to reach it.
     */
    private final static CdsManager instance = new CdsManager();

    private CdsManager() {
    }

    public static CdsManager getInstance() {
        return instance;
    }

    /**
     * Chooses between two native verify calls by isFirstBinding and parses the returned
     * organization text into a DoctorBean. Only the first-binding variant receives the raw
     * cdsPassword.
     */
    public void bindHospital(String cdsAccount, String cdsPassword, String cdsIp, int cdsPort, Boolean
            changePassword, Boolean isFirstBinding, final ResultCallback callback) {

        new Thread(() -> {
            // The sign joins the account and the encoded password, each followed by ';'. For
            // account "doc1" and encoded token T it is encode("doc1;T;").
            String dataToken = StringUtil.encode(cdsPassword);
            String sign = StringUtil.encode(cdsAccount + ";" + dataToken + ";");
            String timeStamp = System.currentTimeMillis() + "";
            String code = "24567";

            DcmtkJni dcmtkJni = new DcmtkJni();
            // Single-element array the native call can write its status into. It starts at 0, so a
            // call that never sets it still reads as success.
            int[] resultCode = new int[1];

            try {
                long bindStart = System.currentTimeMillis();
                String organization = "";
                // isFirstBinding is a boxed Boolean, so null throws on unboxing here; the catch
                // below turns that into onFailure.
                if (isFirstBinding) {
                    organization = dcmtkJni.VerifyDataTokenD(Integer.parseInt(code), cdsIp, cdsPort, sign, timeStamp,
                            UserSession.getUserId(), cdsAccount, cdsPassword, changePassword, resultCode);
                } else {
                    organization = dcmtkJni.VerifyDataTokenC(Integer.parseInt(code), cdsIp, cdsPort, sign, timeStamp,
                            UserSession.getUserId(), cdsAccount, changePassword, resultCode);
                }

                LogUtil.log("调用CDS---- 绑定医院耗时：" + (System.currentTimeMillis() - bindStart));

                // Success needs both a status of 0 and non-empty organization text. Status 0 with
                // empty text still goes to getErrorMessage(0).
                if (resultCode[0] == 0 && !StringUtil.isEmpty(organization)) {
                    DoctorBean doctorBean = DoctorParser.parseDoctor(organization);
                    if (doctorBean != null) {
                        callback.onSuccess(doctorBean);
                    } else {
                        callback.onFailure("绑定医院数据解析失败");
                    }
                } else {
                    callback.onFailure(StringUtil.getErrorMessage(resultCode[0]));
                }

            } catch (Exception e) {
                callback.onFailure("绑定医院 失败 ex：" + e.getMessage());
            }
        }).start();
    }

    /**
     * Maps the native strength level to a result: level 0 is rejected, 1 and 2 are accepted with
     * different messages, and any other value is a failure.
     */
    public void checkPasswordSafety(String oldPassword, final ResultCallback callback) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        int result = dcmtkJni.CheckPasswordSafetyLevel(oldPassword);
        if (result == 0) {
            callback.onFailure("密码过于简单，不可用，请修改密码");
        } else if (result == 1) {
            callback.onSuccess("密码弱，但可用");
        } else if (result == 2) {
            callback.onSuccess("密码强度适中，可用");
        } else {
            callback.onFailure("校验密码结果未知，请查看具体CDS日志");
        }
    }

    public void modifyPassword(NewHospitalBean hospitalBean, String oldPassword, String newPassword, boolean
            originPassword, final ResultCallback callback) {
        String sign = "";

        String timeStamp = System.currentTimeMillis() + "";
        String newPwd = StringUtil.encode(newPassword);

        String account = hospitalBean.getUserDataAccount().getDataAccount();
        //原密码
        String pwd;
        // The stored dataToken is used as it is, while a typed old password is encoded first. Both
        // then feed the same account;pwd; sign format.
        if (originPassword) {
            pwd = hospitalBean.getUserDataAccount().getDataToken();
            sign = StringUtil.encode(account + ";" + pwd + ";");
        } else {
            pwd = StringUtil.encode(oldPassword);
            sign = StringUtil.encode(account + ";" + pwd + ";");
        }

        int result = -1;
        // CDS version 2 or above uses the variant that also takes the user id. Version 1 uses the
        // older call. Anything below 1 makes no native call, so result stays -1 and the callback
        // receives "-1".
        if (hospitalBean.getOrganizationConfig().getCdsVersion() >= 2) {
            result = new DcmtkJni().ModifyUserPasswordA(hospitalBean.getOrganizationConfig().getCdsIp(), hospitalBean.getOrganizationConfig()
                    .getCdsPort(), sign, timeStamp, UserSession.getUserId(), account, pwd, newPwd);
        } else if (hospitalBean.getOrganizationConfig().getCdsVersion() == 1) {
            result = new DcmtkJni().ModifyUserPassword(hospitalBean.getOrganizationConfig().getCdsIp(), hospitalBean
                    .getOrganizationConfig().getCdsPort(), sign, timeStamp, account, pwd, newPwd);
        }
        if (result == 0) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(result + "");
        }
    }

    /**
     * The dataToken is encoded before sending. The doctor's office goes out as deptCode and role
     * as office. Success needs code "OK" and message exactly "success".
     */
    public void addDataAccount(NewHospitalBean hospitalBean, DoctorBean doctorBean, String dataAccount, String
            dataToken, final ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getUserId());
        params.put("orgCode", hospitalBean.getOrgCode());
        params.put("dataAccount", dataAccount);
        params.put("dataToken", StringUtil.encode(dataToken));
        params.put("gender", doctorBean.getGender());
        params.put("name", doctorBean.getName());
        params.put("orgName", doctorBean.getOrgName());
        params.put("deptCode", doctorBean.getOffice());
        params.put("deptName", doctorBean.getOfficeName());
        params.put("office", doctorBean.getRole());
        params.put("goodAt", doctorBean.getGoodAt());
        params.put("idNumber", doctorBean.getIdNumber());
        params.put("licenceNo", doctorBean.getLicenceNo());

        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/users/addDataAccount", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log("绑定医院后台接口：" + response.toString());

                ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK") && "success".equals
                        (responseMessage.getMessage())) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error.getMessage());
            }
        }, params);
    }


}
