/*
 * Sends phone-based login requests to the server and turns the reply into session state and view
 * callbacks. Both routes post the phone number and device ID, plus either an SMS code or the
 * encrypted password hash. Any Authorization header in the reply becomes the stored token.
 * handleResponse then checks the body, may divert a weak typed password to a change-password
 * dialog, saves credentials if asked, records the user and starts Tencent login. Outcomes reach
 * the view as either a LoginView or a LoginContract.View.
 */
package com.elviro.annetconsultation.activity.login;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.auth.TokenManager;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.tencent.TencentLoginManager;
import com.elviro.annetconsultation.tools.DeviceUtils;
import com.elviro.annetconsultation.util.PreferenceHelper2;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.utils.CryptoUtils;
import com.elviro.annetconsultation.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录逻辑：手机号（账号）+密码登录与短信验证码登录，视图为 LoginContract.View 或 LoginView
 */
public class LoginPresenter extends BasePresenter<BaseView> {

    /**
     * 手机号+密码登录
     *
     * @param isDefault     用户输入的密码：检查密码强度
     * @param isCrypto      密码已是摘要（本地保存的密码）
     * @param saveLoginInfo 成功后保存账号密码
     */
    public void login(String userName, String password, boolean isDefault, boolean isCrypto, boolean saveLoginInfo) {
        login(userName, password, isDefault, isCrypto, saveLoginInfo, null);
    }

    /**
     * 账号密码登录（用户输入的密码），callBack 收到服务器是否可达
     */
    public void login(String userName, String password, ValueCallBack<Boolean> callBack) {
        // The password is always treated as typed, unhashed input and is never saved, so its
        // strength is checked after a successful reply.
        login(userName, password, true, false, false, callBack);
    }

    /**
     * 手机号+短信验证码登录
     */
    public void login(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("device", DeviceUtils.getDeviceId(CCPApplication.getInstance()));
        params.put("securityCode", code);
        HttpClient.getInstance().post(ServerConfig.getBaseUrl() + "/users/loginByPhoneCode", this::saveToken,
                response -> handleResponse(response, phone, null, null),
                error -> onLoginFailure(error.getMessage(), error.getMessage()), params);
    }

    private void login(String userName, String password, boolean isDefault, boolean isCrypto, boolean saveLoginInfo,
                       ValueCallBack<Boolean> callBack) {
        // A saved password is already the hash and is used as is, while typed text is hashed
        // first. That hash is what gets encrypted for the server and also what may be saved
        // locally.
        String hash = isCrypto ? password : StringUtils.hash(password);
        Map<String, String> params = new HashMap<>();
        params.put("phone", userName);
        params.put("device", DeviceUtils.getDeviceId(CCPApplication.getInstance()));
        params.put("password", CryptoUtils.encrypt(hash));
        HttpClient.getInstance().post(ServerConfig.getBaseUrl() + "/users/loginByPhone2", this::saveToken,
                response -> {
                    // The callback only learns that the server answered. It fires true before the
                    // body is checked, so a rejected login still reports true.
                    if (callBack != null) {
                        callBack.onSuccess(true);
                    }
                    // Example: a typed login with saving on passes the raw password for the
                    // strength check and the hash for storage. A saved-password login (isCrypto
                    // true, isDefault false) passes null for the first.
                    handleResponse(response, userName, isDefault ? password : null, saveLoginInfo ? hash : null);
                },
                error -> {
                    if (callBack != null) {
                        callBack.onSuccess(false);
                    }
                    onLoginFailure(error.getMessage(), error.getMessage());
                }, params);
    }

    private void saveToken(Map<String, String> headers) {
        // Only a non-empty header reaches TokenManager. A reply without one leaves TokenManager
        // untouched.
        String token = headers.get("Authorization");
        if (token != null && token.length() > 0) {
            TokenManager.getInstance().setToken(token);
        }
    }

    /**
     * @param typedPassword 需检查强度的密码，或 null
     * @param savedPassword 需保存的密码摘要，或 null
     */
    private void handleResponse(JSONObject response, String userName, String typedPassword, String savedPassword) {
        ResponseMessage<UserInfoBean> message = new Gson().fromJson(response.toString(),
                new TypeToken<ResponseMessage<UserInfoBean>>() {
                }.getType());
        // Both fields must match exactly, code OK and message success. Anything else, including a
        // null code, is reported as a failure with the server's own code and text.
        if (!"OK".equals(message.getCode()) || !"success".equals(message.getMessage())) {
            onLoginFailure(message.getCode(), message.getMessage());
            return;
        }
        UserBaseInfoBean user = message.getData().getUserBaseInfoBean();
        // A typed password scoring below 1 stops the login here, before credentials, the user ID
        // or Tencent login are touched, and the dialog gets what it needs to continue. Only a
        // LoginView can show that dialog, so other views skip the check.
        if (typedPassword != null && mView instanceof LoginView
                && new DcmtkJni().CheckPasswordSafetyLevel(typedPassword) < 1) {
            ((LoginView) mView).showModifyPasswordDialog(userName, typedPassword, user.getUserId());
            return;
        }
        // init selects the user_info preference file before the name, the hash and the logged-in
        // flag are written.
        if (savedPassword != null) {
            PreferenceHelper2 prefs = PreferenceHelper2.getInstance();
            prefs.init(CCPApplication.getInstance(), "user_info");
            prefs.putString("userName", userName);
            prefs.putString("password", savedPassword);
            prefs.putBoolean("login_state", true);
        }
        UserSession.setUserId(user.getUserId());
        DataManager.getInstance().getUserInfoStore().saveUserInfo(user);
        TencentLoginManager.getInstance().fetchSignatureAndLogin();
        // If the view is neither type, no callback is made, even though the session is already set
        // up.
        if (mView instanceof LoginView) {
            ((LoginView) mView).onLoginSuccess();
        } else if (mView instanceof LoginContract.View) {
            ((LoginContract.View) mView).onLoginSuccess();
        }
    }

    private void onLoginFailure(String code, String msg) {
        if (mView instanceof LoginView) {
            ((LoginView) mView).onLoginFail(code, msg);
        } else if (mView instanceof LoginContract.View) {
            ((LoginContract.View) mView).onLoginFailure(code, msg);
        }
    }
}
