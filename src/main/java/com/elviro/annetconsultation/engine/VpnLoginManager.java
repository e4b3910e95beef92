/*
 * Logs the app into a VPN through the Garsadex SDK, then tells the screen that asked for it once
 * login succeeds. login stores the calling activity weakly, sets up the SDK manager, shows a
 * loading dialog and starts password auth with a URL from buildVpnUrl. The SDK calls back into
 * this single listener; success and failure both close the dialog. On success the stored activity
 * type decides the next step: a direct onVpnLoginSuccess call, or an EventBus event for
 * WelcomeActivity. A new login replaces the stored activity.
 */
package com.elviro.annetconsultation.engine;

import android.content.Context;

import com.elviro.annetconsultation.activity.ApplyReferralActivity;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.DeleteHospitalActivity;
import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.engine.event.VpnLoginSuccessEvent;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.LoginResultListener;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.ErrorCode;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录VPN管理类
 */

public class VpnLoginManager implements LoginResultListener {

    private static final VpnLoginManager INSTANCE = new VpnLoginManager();
    /**
     * Held weakly so a finished activity is not kept alive by this long-lived singleton.
     */
    private WeakReference<Context> contextRef;
    private GarsadexAuthManager authManager = null;
    /**
     * Always L3VPN; nothing here changes it.
     */
    private IConstants.VPNMode vpnMode = IConstants.VPNMode.L3VPN;

    public static VpnLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * 登录VPN
     *
     * @param activity 上下文的Context
     * @param ip       vpn地址的ip
     * @param vpnPort  vpn 端口
     * @param userName 用户名
     * @param password 密码
     */
    public void login(BaseActivity_ activity, final String ip,
                      String vpnPort,
                      String userName,
                      String password) {

        // Must be set before showLoadingDialog, which reads the activity back from this reference
        // and casts it to BaseActivity_.
        contextRef = new WeakReference<>(activity);
        // Has to run before registerStatusListener and the login call, because both use
        // authManager, which starts out null.
        initAuthManager();

        //显示loading
        showLoadingDialog();
        registerStatusListener();
        try {
            // The login result arrives later through onLoginSuccess or onLoginFailed; only an
            // SFException thrown at once is handled here, by closing the dialog.
            authManager.startPasswordAuthLogin(activity.getApplication(), activity, vpnMode, buildVpnUrl(ip, vpnPort), userName, password);
        } catch (SFException e) {
            e.printStackTrace();
            dismissLoadingDialog();
            LogUtil.log(e);
        }
    }

    private void initAuthManager() {
        //初始化SDK
        authManager = GarsadexAuthManager.getInstance();

        //添加SDK登录回调
        try {
            // Registers this singleton as the SDK's single login listener, so results for any
            // login reach the callbacks below.
            authManager.setLoginResultListener(this);
        } catch (SFException e) {
            LogUtil.log(e);
        }

        //设置VPN连接超时时间
        authManager.setAuthConnectTimeOut(3);

    }

    private void registerStatusListener() {
        //监听VPN状态变化，输出在线或离线
        try {

            // Called on every login, so repeated logins add another status listener each time;
            // each only logs online or offline.
            authManager.addStatusChangedListener((status, reason) -> {
                String statusText = status == IConstants.VPNStatus.VPNONLINE ? "vpn在线" : "vpn离线";
                LogUtil.log(statusText);
            });


        } catch (SFException ex) {
            ex.printStackTrace();
            LogUtil.log(ex);
        }
    }

    /**
     * 拼接vpn url
     */
    private URL buildVpnUrl(String ip, String vpnPort) {
        String address = ip + ":" + vpnPort;
        URL url = null;
        try {
            //拼接vpn地址，如果没有 https://前缀，拼接，如果有https:// 前缀，对url做校验
            if (!address.startsWith("https://")) {
                if (address.indexOf("//") == -1) {
                    address = "https://" + address;
                } else {
                    ToastUtil.showToast("不支持当前协议头");
                    return null;
                }
            }
            url = new URL(address);
        } catch (MalformedURLException e) {
            LogUtil.log(e);
            ToastUtil.showToast("vpn地址不符合url规范");
        }
        // Returns null when the address is rejected or malformed, after a toast explains why.
        return url;
    }


    @Override
    public void onLoginFailed(ErrorCode errorCode, String errorString) {
        LogUtil.log(errorCode + "", errorString);
        dismissLoadingDialog();
    }

    @Override
    public void onLoginProcess(int nextAuthType, BaseMessage baseMessage) {
        LogUtil.log("登录VPN进度：" + nextAuthType + "BaseMessage：" + baseMessage);
    }

    @Override
    public void onLoginSuccess() {
        LogUtil.log("登录VPN成功！");
        dismissLoadingDialog();

        // The activity that started the most recent login; each branch below calls that activity's
        // own onVpnLoginSuccess handler.
        Context context = contextRef.get();
        LogUtil.log(context.toString());

        if (context instanceof AssociatedHospitalActivity) {
            ((AssociatedHospitalActivity) context).onVpnLoginSuccess();

        } else if (context instanceof PatientListActivity) {

            ((PatientListActivity) context).onVpnLoginSuccess();
        } else if (context instanceof V2LoginActivity) {

            ((V2LoginActivity) context).onVpnLoginSuccess();
        } else if (context instanceof ModifyHospitalPasswordActivity) {
            ((ModifyHospitalPasswordActivity) context).onVpnLoginSuccess();
        } else if (context instanceof DeleteHospitalActivity) {
            ((DeleteHospitalActivity) context).onVpnLoginSuccess();
        } else if (context instanceof ConsultationMedicalMainActivity) {
            ((ConsultationMedicalMainActivity) context).onVpnLoginSuccess();
        } else if (context instanceof ChatActivity) {
            ((ChatActivity) context).onVpnLoginSuccess();
        } else if (context instanceof ApplyReferralActivity) {
            ((ApplyReferralActivity) context).onVpnLoginSuccess();
        } else if (context instanceof WelcomeActivity) {
            // WelcomeActivity is not called directly; it is notified through an EventBus event, so
            // whoever subscribes to VpnLoginSuccessEvent does the refresh.
            LogUtil.log("VPN 登录成功，通知主页刷新数据！");
            EventBus.getDefault().post(new VpnLoginSuccessEvent("VPNLoginSuccess"));
        }
    }


    /**
     * 显示loading
     */
    private void showLoadingDialog() {
        // The final true argument is passed to CommonHelper along with the message; the dialog is
        // closed again on success, failure or an immediate SDK exception.
        CommonHelper.showProgressDialog((BaseActivity_) contextRef.get(), "正在准备VPN，请稍后...", true);

    }

    /**
     * 取消loading
     */
    private void dismissLoadingDialog() {
        CommonHelper.dismissProgressDialog();

    }

    /**
     * 注销
     */
    public void logout() {
        // authManager is only set by a prior login call, so logout before any login does nothing.
        if (authManager != null) {
            //SDK退出登录
            authManager.vpnLogout();
        }
    }
}
