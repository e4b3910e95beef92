/*
 * Handles sign-in to and sign-out from the IM and audio/video services. fetchSignatureAndLogin
 * records the user id and requests a signature from the server's getSignature endpoint. It copies
 * the returned account type, app id, power key and signature into ImConfig, then
 * loginWithSignature logs into AvControl and the IM SDK. GroupManager and TencentMsgManager start
 * only after the IM login succeeds. logout clears session caches and signs out of both services.
 * listenUserStatus reacts to forced offline and signature expiry.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.OffLineActivity;
import com.elviro.annetconsultation.av.control.AvControl;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.TimSignatureBean;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.HospitalSession;
import com.elviro.annetconsultation.engine.event.UserSigExpiredEvent;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

import org.greenrobot.eventbus.EventBus;


public class TencentLoginManager {

    private static TencentLoginManager instance;
    /**
     * Set only in loginWithSignature, so logout skips the AvControl logout until a login has
     * reached that step.
     */
    private static AvControl qavsdkControl;
    private static Context appContext;

    public void fetchSignatureAndLogin() {
        // Saving the id first lets saveUserId drop another user's cached data before the new
        // session loads anything.
        saveUserId(UserSession.getUserId());
        appContext = CCPApplication.getInstance();
        String httpUrl = ServerConfig.apiBaseUrl + "/getSignature/" + UserSession.getUserId();
        VolleyClient.getInstance().postEmpty(httpUrl,
                response -> {
                    ResponseMessage<TimSignatureBean> responseMessage = JsonUtil.fromJson(response, new TypeToken<ResponseMessage<TimSignatureBean>>(){}.getType());
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        TimSignatureBean timSignatureBean = responseMessage.getData();
                        ImConfig.accountType = timSignatureBean.getAccountType();
                        ImConfig.sdkAppId = StringUtil.parseInt(timSignatureBean.getSdkAppId());
                        ImConfig.powerKey = timSignatureBean.getPowerKey();
                        ImConfig.userSig = timSignatureBean.getUserSig();

                        // ImConfig has to be filled before this call, because it reads userSig and
                        // ImLoginHelper reads the account type and app id.
                        loginWithSignature();

                    } else {
                        LogUtil.log("获取腾讯云登录信息失败");
                    }
                },
                error -> LogUtil.logError(error));

    }

    /**
     * 将userId保存到本地，作判断是否是重新启动application的依据
     * @param userId
     */
    private static void saveUserId(String userId) {
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String savedUserId = sharedPreferences.getString("userId", "");
        // Caches are cleared only when a different, non-empty id was stored. For example, stored
        // "A" and new "B" clears them, while stored "A" and new "A", or nothing stored, keeps
        // them.
        if (!StringUtil.isEmpty(savedUserId) && !savedUserId.equals(userId)) {
            clearPatientCache();
            HospitalSession.getInstance().getHospitalCache().clear();
        }
        // Written after the comparison so the next call compares against this user.
        editor.putString("userId", userId);
        editor.apply();
    }


    /**
     * 清除缓存的病人信息
     */
    private static void clearPatientCache() {
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("patientBean", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("patientBean").apply();
    }

    public static TencentLoginManager getInstance() {
        if (instance == null) {
            instance = new TencentLoginManager();
        }
        return instance;
    }

    /**
     * 初始化音视频sdk并用获取到的票据登录
     */
    private static void loginWithSignature() {

        qavsdkControl = CCPApplication.getInstance().getQavsdkControl();
        // QavsdkManager is initialised before the AvControl login is attempted.
        ImSdkHelper.initAvControl(CCPApplication.getInstance().getApplicationContext());

        // The returned code is only logged; the IM login below goes ahead whatever its value.
        int avLoginResult = qavsdkControl.login(UserSession.getUserId(), ImConfig.userSig);

        LogUtil.log("错误码："+avLoginResult);

        // 登录腾讯云IM，成功后同步通讯录、群组等并开始处理消息
        getInstance().listenUserStatus();
        ImLoginHelper.login(UserSession.getUserId(), ImConfig.userSig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                GroupManager.init();
                TencentMsgManager.getInstance().init();
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.log("IM登录失败：" + code + desc);
            }
        });
    }

    /**
     * 实现腾讯云的登出
     */
    public void logout() {
        if (qavsdkControl != null) {
            qavsdkControl.logout();
        }
        // Caches are cleared before the IM logout request, so they are gone even when logout
        // reports an error, which is only logged.
        clearSessionData();
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onSuccess() {//登出成功
                ToastUtil.showToast("登出成功！");
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.logWithTag(ImSessionManager.class, "登出失败！");
                LogUtil.logWithTag(ImSessionManager.class, "错误码 = " + code + "描述 = " + desc);
            }
        });

    }

    /**
     * 清除会话相关的缓存数据
     */
    private void clearSessionData() {
        ImSessionManager.getInstance().clear();
        HospitalSession.getInstance().reset();
        DataManager.getInstance().reset();
        // This local variable hides the static field and resets the AvControl the application
        // currently holds.
        AvControl qavsdkControl = CCPApplication.getInstance().getQavsdkControl();
        if (qavsdkControl != null) {
            qavsdkControl.reset();
        }

    }


    public void listenUserStatus() {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                LogUtil.log("强制下线！");
                Intent intent = new Intent();
                intent.setClass(CCPApplication.getInstance(), OffLineActivity.class);
                // NEW_TASK is required to start an activity from the application context.
                // EXCLUDE_FROM_RECENTS keeps the offline screen out of the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                CCPApplication.getInstance().startActivity(intent);

            }

            @Override
            public void onUserSigExpired() {
                LogUtil.log( "票据过期，需要监听重新获取票据登录");
                // This handler only logs and posts the event; it does not request a new signature
                // itself.
                EventBus.getDefault().post(new UserSigExpiredEvent("票据过期，需要监听重新获取票据登录"));
            }

        });
    }

}
