/*
 * Signs a user in through WeChat OAuth. A tap on the view opens ConfirmWeChatLoginActivity, and
 * result code 1002 sends a SendAuth request to the installed WeChat client. The authorization code
 * returns as a WeChatAuthEvent on EventBus, which starts a spinning circle and loading. It then
 * chains three HTTP calls: exchange the code for an access token and openid, fetch the user info
 * with them, and post that JSON to the app server's registerLoginByWechat. Network and parse
 * failures call hideLoading, which also stops the spin, and success goes to onLoginSuccess, which
 * stops it as well.
 */
package com.elviro.annetconsultation.v2.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.confirmwechatlogin.ConfirmWeChatLoginActivity;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.bean.WeChatUserBean;
import com.elviro.annetconsultation.engine.event.WeChatAuthEvent;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import com.google.gson.reflect.TypeToken;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录方式-微信
 */
public class LoginByWechatFragment extends BaseLoginFragment {

    /**
     * Inflated once and reused across onCreateView calls.
     */
    private View rootView;
    private ImageView circleImageView;
    private RotateAnimation rotateAnimation;
    /**
     * Stays null until onActivityCreated runs registerWeChatApp; isWeChatInstalled treats null as
     * not installed.
     */
    private IWXAPI wxApi;


    /**
     * 注册微信登录应用
     */
    private void registerWeChatApp() {
        // Signature checking is turned off. The registerApp result is only logged and does not
        // stop the flow.
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
        if (wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
            Logger.info("本应用注册到微信成功！");
        } else {
            Logger.info("注册失败！");
        }
    }

    /**
     * 初始化View动画
     */
    private void initRotateAnimation() {
        // Spins a full turn, 0 to 360 degrees, around the view's own centre (0.5, 0.5 relative to
        // itself).
        rotateAnimation = new RotateAnimation(
                0,
                360,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(1000);//设置动画持续时间
        // Repeats without end, so the spin stops only through clearAnimation in hideLoading or
        // onLoginSuccess.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // While spinning, the circle is visible and rootView is disabled, so another tap cannot
        // restart the flow. When the animation ends, the circle is hidden again and taps are
        // accepted.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                circleImageView.setVisibility(View.INVISIBLE);
                rootView.setEnabled(true);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                circleImageView.setVisibility(View.VISIBLE);
                rootView.setEnabled(false);
            }
        });
    }

    private void initViews() {
        // The animation is built before the circle is looked up. Its listener reads
        // circleImageView only when the animation starts or ends.
        initRotateAnimation();
        circleImageView = rootView.findViewById(R.id.iv_login_wechat_circle);
        rootView.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), ConfirmWeChatLoginActivity.class);
            // Uses request code 42. Only result code 1002 from the confirmation screen goes on to
            // WeChat; any other result is ignored.
            ActivityResultHelper.startForResult(this, intent, 42, (requestCode, resultCode, data) -> {
                if (1002 == resultCode) {
                    // When the client is missing, isWeChatInstalled has already shown the install
                    // prompt, so the user sees that toast and then this one.
                    if (!sendWeChatAuthRequest()) {
                        ToastUtils.show(StringUtils.getString(R.string.wechat_start_fail));
                    }
                }
            });
        });
    }


    /**
     * 判断微信客户端是否安装
     */
    private boolean isWeChatInstalled() {
        // Before registerWeChatApp runs, this returns false without showing a toast.
        if (wxApi == null) {
            return false;
        }
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();
        if (!isWXAppInstalled) {
            Logger.info("微信客户端未安装");
            ToastUtils.show(StringUtils.getString(R.string.please_install_wechat));
        }
        return isWXAppInstalled;
    }

    /**
     * Posts the raw WeChat user-info JSON, as received, to the app server as the request body.
     */
    private void registerLoginByWechat(String weChatUserJson) {
        String url = ServerConfig.getBaseUrl() + "/users/registerLoginByWechat";
        HttpClient.getInstance().postJson(url,
                //如果成功
                response -> {
                    hideLoading();
                    Logger.info(response.toString());
                    ResponseMessage responseMessage =
                            JsonUtils.parseResponse(response, new TypeToken<ResponseMessage<Object>>() {
                            }.getType());

                    // Only the code is checked here, not the message. The user id is stored in
                    // UserManager before onLoginSuccess runs.
                    if (responseMessage.getCode().equals("OK")) {
                        Logger.info("annetConsultation login success!");
                        UserInfoBean userInfoBean = JsonUtils.parseUserInfo(response);
                        UserManager.setUserId(userInfoBean.getUserBaseInfoBean().getUserId());
                        onLoginSuccess(userInfoBean.getUserBaseInfoBean());
                    } else {
                        // Loading was already hidden above; this path only shows the server
                        // message.
                        ToastUtils.show("登陆失败：" + responseMessage.getMessage());
                    }
                },
                //如果错误
                error -> {
                    hideLoading();
                    Logger.logError(error);
                }, weChatUserJson);
    }


    /**
     * 向微信发送登录请求
     */
    private boolean sendWeChatAuthRequest() {
        // Returns whether the client is installed, not whether sendReq succeeded; the send result
        // is only logged.
        boolean wxInstalled = isWeChatInstalled();
        if (wxInstalled) {
            final SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope is what lets the later /sns/userinfo call return profile
            // data; state is fixed at "none".
            req.scope = "snsapi_userinfo";
            req.state = "none";
            boolean result = wxApi.sendReq(req);
            Logger.info("发送状态" + result);
        }
        return wxInstalled;
    }

    /**
     * Fills the APPID, SECRET and CODE placeholders of the template with String.replace, then
     * sends a GET.
     */
    private void getAccessToken(String code) {
        String url =
                ServerConfig.wechatApiUrl + "/sns/oauth2/access_token?" +
                        "appid=APPID&" +
                        "secret=SECRET&" +
                        "code=CODE&" +
                        "grant_type=authorization_code";
        url = url.replace("APPID", "YOUR_WECHAT_APP_ID")
                .replace("SECRET", "YOUR_WECHAT_APP_SECRET")
                .replace("CODE", code);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.info(e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject tokenJson = new JSONObject(response);
                            // org.json getString throws JSONException when a key is missing, as in
                            // an error reply without a token. That case is caught below and hides
                            // loading.
                            String accessToken = tokenJson.getString("access_token");
                            String openId = tokenJson.getString("openid");
                            String userInfoUrl = ServerConfig.wechatApiUrl + "/sns/userinfo?" +
                                    "access_token=ACCESS_TOKEN&" +
                                    "openid=OPENID";
                            userInfoUrl = userInfoUrl.replace("ACCESS_TOKEN", accessToken)
                                    .replace("OPENID", openId);
                            // Step two of the chain: fetch the WeChat profile with the new token
                            // and openid.
                            LoginByWechatFragment.this.fetchWeChatUserInfo(userInfoUrl);
                        } catch (JSONException e) {
                            hideLoading();
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 获取微信用户信息
     */
    protected void fetchWeChatUserInfo(String url) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.info(e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The whole reply is logged and passed on unchanged.
                        Logger.info(response);
                        LoginByWechatFragment.this.handleWeChatUserInfo(response);
                    }
                });
    }

    protected void handleWeChatUserInfo(String response) {
        // A null parse result ends the flow with loading hidden. Otherwise the original response
        // string, not the parsed bean, is what goes to the server.
        WeChatUserBean userBean = JsonUtils.parseWeChatUser(response);
        if (userBean != null) {
            String openid = userBean.getOpenid();
            Logger.info("weChatLogin = " + UserManager.getWeChatLogin());
            //微信登录成功后，赋值OpenId
            openid = userBean.getOpenid();
            //访问服务器，微信登录
            registerLoginByWechat(response);
        } else {
            hideLoading();
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // The call is queued with post, so it runs on the view's UI thread whichever thread calls
        // it.
        circleImageView.post(() -> circleImageView.clearAnimation());
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void onLoginSuccess(UserBaseInfoBean userBaseInfoBean) {
        super.onLoginSuccess(userBaseInfoBean);
        // Stops the spin after the base class has handled the login.
        circleImageView.post(() -> circleImageView.clearAnimation());
    }

    @Subscribe
    public void dealLoginByWechatResult(WeChatAuthEvent event) {
        final String code = event.getCode();
        if (!StringUtils.isEmpty(code)) {
            Logger.info("从微信获取授权的code" + code);
            circleImageView.startAnimation(rotateAnimation);
            showLoading();
            getAccessToken(code);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration needs a context, so it runs here and not in a field initializer.
        registerWeChatApp();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events are received for the fragment's whole
        // life, even while its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_by_wechat, container, false);
            initViews();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
