/*
 * Provides a login screen that takes an account and password, signs them and posts them to an
 * authentication endpoint. It then uses the phone number that endpoint returns for a second login
 * call, whose result goes to the host activity through BaseLoginFragment. onCreateView inflates
 * the layout once and reuses it. initViews wires the input watchers, clear buttons, the optional
 * secure keyboard and an animation that lifts the layout above the keyboard. login drives the two
 * network requests: showLoading blocks touch before the first one, and hideLoading releases it on
 * each failure path, while on full success touch stays blocked and onLoginSuccess is called.
 */
package com.elviro.annetconsultation.v2.login;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.drugdetail.SimpleTextWatcher;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.bean.QdfyLoginResponse;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.net.HttpClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.view.keyboard.KeyboardHelper;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import lib.crypto.core.common.digest.SignUtils;

import org.jetbrains.annotations.NotNull;

public class LoginByDataAccountFragment extends BaseLoginFragment {

    private EditText phoneInput;
    private ImageView phoneClearButton;
    private EditText passwordInput;
    private ImageView passwordClearButton;
    private TextView registerTextView;
    private TextView passwordLoginText;
    private Button loginButton;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private KeyboardHelper keyboardHelper;
    private View rootView;
    /**
     * Window position and height of the login button, re-read on each keyboard visibility change
     * before the offset is computed.
     */
    private int buttonTop;
    private int buttonLeft;
    private int buttonHeight;
    /**
     * Window y coordinate taken as the keyboard's top edge, as returned by computeKeyboardOffset.
     */
    private int keyboardTopOffset;
    /**
     * Largest visible-frame bottom seen so far, used as the full window height; it only grows.
     */
    private int maxScreenHeight = 0;
    private View probeView;
    private int keyboardHeightCache = 0;

    private void initViews() {
        // One watcher serves both fields: the login button is enabled only when both are
        // non-empty, and each clear button shows only while its own field has text.
        SimpleTextWatcher watcher = new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                int phoneLength = phoneInput.length();
                int passwordLength = passwordInput.length();
                loginButton.setEnabled(phoneLength != 0 && passwordLength != 0);
                phoneClearButton.setVisibility(phoneLength==0?View.GONE:View.VISIBLE);
                passwordClearButton.setVisibility(passwordLength==0?View.GONE:View.VISIBLE);
            }
        };

        keyboardHelper = new KeyboardHelper(getActivity());
        // On each visibility change the button's position is measured again and compared with the
        // keyboard's top edge; only when the button lies below that edge does the whole root view
        // slide.
        keyboardHelper.setOnKeyboardVisibilityChangeListener(isVisible->{
            int[] location = new int[2];
            rootView.findViewById(R.id.btn_login).getLocationInWindow(location);
            buttonTop = location[1];
            buttonLeft = location[0];
            buttonHeight = rootView.findViewById(R.id.btn_login).getHeight();
            Logger.info("sdfay"+ buttonTop +"x"+ buttonLeft +"h"+ buttonHeight +"kh");
            keyboardTopOffset = computeKeyboardOffset();
            // Example: a button top of 1500, a keyboard top of 1100 and a button height of 120
            // give 1500 - 1100 - 60 = 340, so the layout moves up 340 pixels and the button top
            // lands at 1160.
            final int distance = buttonTop - keyboardTopOffset - buttonHeight/2;
            // 登录按钮会被键盘遮挡时, 随键盘弹出/收起平移整个布局
            if (buttonTop > keyboardTopOffset){
                ValueAnimator animator;
                // Showing animates from rest to -distance and hiding animates from -distance back
                // to rest, each over 100 ms.
                if (isVisible){
                    animator = ValueAnimator.ofInt(0,-distance);
                }else{
                    animator = ValueAnimator.ofInt(-distance,0);
                }
                animator.addUpdateListener(animation -> {
                    rootView.setTranslationY((int) animation.getAnimatedValue());
                });
                animator.setDuration(100);
                animator.start();
            }
        });
        phoneInput = rootView.findViewById(R.id.et_login_phone);
        phoneInput.addTextChangedListener(watcher);
        phoneClearButton = rootView.findViewById(R.id.rl_user_name_clear);
        phoneClearButton.setOnClickListener(v -> {
            phoneInput.setText("");
        });

        passwordInput = rootView.findViewById(R.id.et_login_password);
        passwordInput.addTextChangedListener(watcher);
        passwordClearButton = rootView.findViewById(R.id.rl_user_pwd_clear);
        passwordClearButton.setOnClickListener(v -> {
            passwordInput.setText("");
        });

        registerTextView = rootView.findViewById(R.id.tv_login_newuser_register);
        registerTextView.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), RegisterActivity.class));
        });

        // With the secure keyboard enabled, focusing or tapping the password field opens the
        // helper's keyboard and hides the system input method for that window.
        if (AppConfig.isSafeKeyboardEnabled()){
            passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus){
                    keyboardHelper.showKeyboard(passwordInput);
                    InputMethodManager manager = (InputMethodManager) requireContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null!=manager){
                        manager.hideSoftInputFromWindow(passwordInput.getWindowToken(),0);
                    }
                }
            });

            // Repeats the focus handler, so tapping a field that already has focus, where no focus
            // change fires, still reopens the helper keyboard.
            passwordInput.setOnClickListener(v -> {
                keyboardHelper.showKeyboard(passwordInput);
                InputMethodManager manager = (InputMethodManager) requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null!=manager){
                    manager.hideSoftInputFromWindow(passwordInput.getWindowToken(),0);
                }
            });
        }

        passwordLoginText = rootView.findViewById(R.id.tv_login_by_pass);
        passwordLoginText.setOnClickListener(new PasswordLoginClickListener());

        loginButton = rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(view -> login());
        // Starts disabled because both fields start empty and the watcher only runs after the text
        // changes.
        loginButton.setEnabled(false);
    }

    /**
     * Replaces the content of R.id.container with a new LoginByPhoneFragment without adding it to
     * the back stack, so pressing back does not return here.
     */
    private void switchToPhoneLogin(){
        LoginByPhoneFragment loginByPhoneFragment = new LoginByPhoneFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container,loginByPhoneFragment);
        transaction.commit();
    }

    /**
     * Builds a signed form from the account and password and posts it; the rest of the flow runs
     * in the enqueued callback on OkHttp's background thread.
     */
    private void login() {
        String userId = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();

        // 1. 入参 - Base64编码
        userId = Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP);
        password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        String timeStamp = String.valueOf(System.currentTimeMillis());

        // 2. 签名 - 组装待签名字符,
        final List<String> signParts = new ArrayList<>();
        signParts.add(userId);
        signParts.add(password);
        signParts.add(timeStamp);
        // Sorted lexicographically, so the concatenation order depends only on the three values,
        // not on which field each came from.
        Collections.sort(signParts);
        StringBuilder toSignedStringBuilder = new StringBuilder();
        for (String part : signParts) {
            toSignedStringBuilder.append(part);
        }
        String toSignedString = toSignedStringBuilder.toString();

        // 3. 签名 - 计算摘要
        String md5Hash = SignUtils.digest(toSignedString);
        Logger.debug(md5Hash);

        // 4. 签名 - 去除前3个字符
        md5Hash = md5Hash.substring(3);
        Logger.debug(md5Hash);

        // 5. 签名 - 再次编码
        String md5HashBase64 = SignUtils.encode(md5Hash);
        Logger.debug(md5HashBase64);

        OkHttpClient client = new OkHttpClient().newBuilder().build();
        FormBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("password", password)
                .add("timestamp", timeStamp)
                .add("signature", md5HashBase64)
                .add("applyUserInfo", "true")
                .build();
        Request request = new Request.Builder()
                .url(ServerConfig.authUrl + "/wechat-webapp/auth/check2")
                .post(body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // Blocks touch before the request; every failure branch below calls hideLoading to release
        // it.
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logger.debug(e);
                DialogUtils.dismissLoading();
                ToastUtils.show("请求异常");
                hideLoading();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                ResponseBody responseBody = response.body();
                if (null != responseBody) {
                    // Decodes the body with the platform default charset.
                    String responseString = new String(responseBody.bytes());
                    QdfyLoginResponse qdfyLoginResponse = JsonUtils.parseObject(responseString, QdfyLoginResponse.class);
                    if (null != qdfyLoginResponse) {
                        // Only the code "0000" is treated as success here; any other code shows
                        // the server's message.
                        if ("0000".equals(qdfyLoginResponse.getCode())) {
                            String phone = qdfyLoginResponse.getData().getTel();
                            if (!TextUtils.isEmpty(phone)) {
                                // Returns without hideLoading: touch stays blocked while the phone
                                // login runs, and loginByPhone releases it on failure.
                                loginByPhone(phone);
                                return;
                            }else{
                                DialogUtils.dismissLoading();
                                ToastUtils.show("用户手机号为空");
                            }
                        } else {
                            DialogUtils.dismissLoading();
                            ToastUtils.show(qdfyLoginResponse.getMessage());
                        }
                    } else {
                        Logger.debug(responseString);
                        DialogUtils.dismissLoading();
                        ToastUtils.show("结果为空");
                    }
                } else {
                    DialogUtils.dismissLoading();
                    ToastUtils.show("结果为空");
                }
                // Reached by every branch except the hand-off to loginByPhone.
                hideLoading();
            }
        });
    }

    /**
     * Estimates the keyboard's top edge as the tallest visible-frame bottom seen so far minus the
     * helper's keyboard height. Because maxScreenHeight only grows, a frame read while the
     * keyboard is open never lowers the reference. Example: a highest bottom of 2000 and a
     * keyboard height of 800 give 1200.
     */
    public int computeKeyboardOffset() {
        probeView = new View(getActivity());
        Rect rect = new Rect();
        probeView.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom > maxScreenHeight) {
            maxScreenHeight = rect.bottom;
        }
        final int softInputHeight = keyboardHelper.getKeyboardHeight();
        keyboardHeightCache = softInputHeight;
        return maxScreenHeight - softInputHeight;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. On reuse it is first detached from
        // its old parent, since a view that still has a parent cannot be added to a new container,
        // and initViews does not run again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_login_by_data_account, container, false);
            initViews();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Second step: signs the organisation code joined with the phone number, fills the three path
     * placeholders and requests the phone-login endpoint through the shared HttpClient.
     */
    public void loginByPhone(String phone) {
        String orgCode = "YOUR_ORG_CODE";
        String sign = StringUtils.getSign(orgCode + phone);
        String url = ServerConfig.serverUrl + "/v3" + "/users/loginByPhoneWhxh/{orgCode}/{phone}/{sign}";
        url = url.replace("{orgCode}", orgCode);
        url = url.replace("{phone}", phone);
        url = url.replace("{sign}", sign);

        HttpClient.getInstance().request(url, response -> {
            DialogUtils.dismissLoading();
            Logger.debug(response);
            ResponseMessage responseMessage = JsonUtils.parseByType(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // Success needs both the code OK and the message success; only then is the login
            // result parsed and handed to the host activity, and touch stays blocked.
            if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                onLoginSuccess(JsonUtils.parseLoginResult(response).getUserBaseInfoBean());
            } else {
                Logger.info("login fail: " + responseMessage.getMessage());
                DialogUtils.dismissLoading();
                hideLoading();
            }
        }, throwable -> {
            Logger.debug(throwable);
            DialogUtils.dismissLoading();
            ToastUtils.show("网络异常");
            hideLoading();
        });
    }

    /**
     * Position 1 replaces this screen with the phone login through switchToPhoneLogin.
     */
    void showPage(int position) {
        fragmentManager = getFragmentManager();

        fragmentTransaction = fragmentManager.beginTransaction();

        switch (position) {
            case 1: {
                switchToPhoneLogin();
                break;
            }
        }


        fragmentTransaction.commit();
    }

    /**
     * Maps the password-login text to page 1, the phone login screen; clicks on other views are
     * ignored.
     */
    class PasswordLoginClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_login_by_pass: {
                    showPage(1);
                    break;
                }
            }
        }
    }
}
