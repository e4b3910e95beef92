/*
 * Sends the three server requests behind registration: a phone-code request through GroupManager,
 * a code-verification POST, and a registration POST. Both POSTs parse the JSON reply into a
 * ResponseMessage and count it as accepted only when the code is "OK" and the message is exactly
 * "success". Results go back through the view callbacks, each guarded by a null check on mView. A
 * successful verification is what leads the view to call register, so the two POSTs always run in
 * that order.
 */
package com.elviro.annetconsultation.activity.register;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.tencent.GroupManager;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * <pre>
 *     desc   : 注册页面逻辑控制类
 * </pre>
 */
public class RegisterPresenter extends BasePresenter<RegisterContract.RegisterView> {

    /**
     * The outcome is only toasted: a String reply is shown as it is, and any other reply type is
     * ignored. An empty phone is logged and no request is made.
     */
    public void requestIdentifyCode(String phone) {

        if (!StringUtil.isEmpty(phone)) {
            GroupManager.getPhoneCode(phone, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (data instanceof String) {
                        ToastUtil.showToast("" + data);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    ToastUtil.showToast(errorMessage);
                }
            });
        } else {
            LogUtil.log(RegisterPresenter.class, "getIdentify ---- 手机号为空！");
        }
    }

    public void verifyIdentifyCode(String phone, String securityCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("securityCode", securityCode);
        // A network error here is reported through onRegisterError with the generic network
        // message, because the view has no separate callback for a failed verification request.
        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/users/verifyPhoneCode", response -> {
            ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // The message comparison puts the literal first, so a null message simply counts as a
            // failure.
            if (responseMessage.getCode().equals("OK") &&
                    "success".equals(responseMessage.getMessage())) {
                if (mView != null) {
                    mView.onVerifySuccess();
                }
            } else {
                ToastUtil.showToast(responseMessage.getMessage());
                if (mView != null) {
                    mView.onIdentifyCodeError();
                }
            }
        }, error -> {
            LogUtil.log(RegisterPresenter.class, error);
            if (mView != null) {
                mView.onRegisterError(StringUtil.getString(R.string.net_error));
            }
        }, params);
    }

    public void register(String phone, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The password goes out through StringUtil.encode rather than as typed, while the phone is
        // sent unchanged.
        params.put("password", StringUtil.encode(password));
        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/users/registerByPhone", response -> {
            LogUtil.log(response.toString());
            // Parsing with ResponseMessage<UserBaseInfoBean> makes Gson build the data field as a
            // UserBaseInfoBean, which the cast below relies on.
            ResponseMessage responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
            }.getType());
            if (mView != null) {
                if (responseMessage.getCode().equals("OK") &&
                        "success".equals(responseMessage.getMessage())) {
                    UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) responseMessage.getData();
                    // Even an OK/success reply is treated as an error unless it carries a bean
                    // with a non-empty user id, because onRegisterSuccess puts that id into the
                    // session.
                    if (userBaseInfoBean != null && !StringUtil.isEmpty(userBaseInfoBean.getUserId())) {
                        mView.onRegisterSuccess(userBaseInfoBean);
                    } else {
                        mView.onRegisterError(responseMessage.getMessage());
                    }
                } else {
                    mView.onRegisterError(responseMessage.getMessage());
                }
            } else {
                // When the view has detached, the outcome is only logged, whether it succeeded or
                // not.
                LogUtil.log(RegisterPresenter.class, "registerByPhone ---- mView == null");
            }
        }, error -> {
            LogUtil.log(RegisterPresenter.class, error);
            if (mView != null) {
                mView.onRegisterError(StringUtil.getString(R.string.net_error));
            }
        }, params);
    }
}
