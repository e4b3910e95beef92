/*
 * Lets a user sign in with a phone number and an SMS code. Text watchers enable the get-code link
 * only while the phone field holds exactly 11 characters, and enable the login button only while
 * both fields are non-empty. The get-code link starts a countdown and asks SmsApi to send a code.
 * login() posts the phone, device id and code, stores any Authorization header through
 * TokenManager, and passes the parsed user info to onLoginSuccess on an OK/success reply. The two
 * mode links replace this fragment in R.id.container with the phone or account login fragment.
 */
package com.elviro.annetconsultation.v2.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.drugdetail.SimpleTextWatcher;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.auth.TokenManager;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.tencent.SmsApi;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.tools.DeviceUtils;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.VerifyCodeTimer;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录方式-验证码登录
 */
public class LoginByVerificationCodeFragment extends BaseLoginFragment {

    /**
     * Inflated once and kept across onCreateView calls, so the views and listeners set up in
     * initViews are wired only a single time.
     */
    private View rootView;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView loginByPassText;
    private TextView loginByAccountText;
    private TextView dividerLine;
    private TextView registerText;
    private TextView getCodeText;
    private Button loginButton;

    /**
     * Assigned only in switchLoginMode.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private ImageView phoneClearButton;


    /**
     * Moves focus to the code field, then starts the countdown on the get-code link (60000 ms in
     * total, 1000 ms per tick). The timer starts before the send request goes out, so it runs
     * whatever the send's outcome is. The phone text is sent as typed; the link is only enabled at
     * length 11.
     */
    private void requestVerificationCode() {
        codeInput.requestFocus();
        codeInput.findFocus();
        new VerifyCodeTimer(getCodeText, 60 * 1000, 1000).start();
        SmsApi.sendCode(phoneInput.getText().toString(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object data) {
                ToastUtils.show(StringUtils.getString(R.string.success_send_identify));
            }

            @Override
            public void failCallBack(String info) {
                // On failure the toast shows the text the callback supplies.
                ToastUtils.show(info);
            }
        });
    }

    /**
     * Must run after rootView is inflated, because every lookup goes through it. The watchers read
     * phoneClearButton and getCodeText only on later text changes, so those fields can be assigned
     * after the watchers are attached.
     */
    private void initViews() {
        //手机号和验证码都有内容时才可登录
        SimpleTextWatcher inputTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked, not phone length. For example, phone "138" with code
                // "" leaves the button disabled, and typing one code digit enables it.
                loginButton.setEnabled(phoneInput.length() != 0 && codeInput.length() != 0);
            }
        };
        phoneInput = rootView.findViewById(R.id.et_login_phone);
        phoneInput.addTextChangedListener(inputTextWatcher);
        phoneInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                //输入框中是否有内容，控制清除键显示
                phoneClearButton.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
                // Exactly 11 characters enable the link; 10 or 12 disable it.
                getCodeText.setEnabled(phoneInput.length() == 11);
            }
        });
        phoneClearButton = rootView.findViewById(R.id.rl_user_name_clear);
        phoneClearButton.setOnClickListener(view -> {
            // Emptying the field fires both phone watchers. This hides the clear button and
            // disables both the get-code link and the login button.
            phoneInput.setText("");
        });
        codeInput = rootView.findViewById(R.id.et_login_verification_code);
        codeInput.addTextChangedListener(inputTextWatcher);

        loginByPassText = rootView.findViewById(R.id.tv_login_by_pass);
        loginByAccountText = rootView.findViewById(R.id.tv_login_by_account);

        // A single listener serves both links and tells them apart by view id.
        LoginModeClickListener loginModeClickListener = new LoginModeClickListener();
        loginByPassText.setOnClickListener(loginModeClickListener);
        loginByAccountText.setOnClickListener(loginModeClickListener);

        dividerLine = rootView.findViewById(R.id.line);
        registerText = rootView.findViewById(R.id.tv_login_newuser_register);
        registerText.setOnClickListener(view -> startActivity(new Intent(getContext(), RegisterActivity.class)));
        getCodeText = rootView.findViewById(R.id.tv_login_get_identify_code);
        getCodeText.setBackgroundResource(AppConfig.getCodeButtonBackground());
        // The link starts disabled until the phone watcher sees 11 characters.
        getCodeText.setEnabled(false);
        getCodeText.setOnClickListener(view -> requestVerificationCode());


        loginButton = rootView.findViewById(R.id.btn_login);
        // The button starts disabled until both fields have text.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(view -> login());
    }


    /**
     * The first call inflates the layout and wires it. Later calls reuse rootView, first detaching
     * it from any old parent, because Android will not add a view that already has a parent to
     * another ViewGroup.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_by_verification_code, container, false);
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
     * 登录方式点击事件
     */
    class LoginModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Id tv_login_by_pass maps to mode 1 (phone login) and tv_login_by_account to mode 2
            // (account login); other ids do nothing.
            switch (view.getId()) {
                case R.id.tv_login_by_pass:
                    switchLoginMode(1);
                    break;
                case R.id.tv_login_by_account:
                    switchLoginMode(2);
                    break;
            }
        }
    }

    /**
     * Replacing the fragment takes this one out of R.id.container. The commit is scheduled by the
     * fragment manager, not run at once.
     */
    private void showAccountLoginFragment() {
        LoginByDataAccountFragment loginByDataAccountFragment = new LoginByDataAccountFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, loginByDataAccountFragment);
        transaction.commit();
    }

    /**
     * Both fields are read when the button is tapped, and the button is only enabled when both
     * have text.
     */
    private void login() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        String url = ServerConfig.getBaseUrl() + "/users/loginByPhoneCode";
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("device", DeviceUtils.getDeviceId(getContext()));
        params.put("securityCode", code);

        // The header callback stores the Authorization value only when it is present and
        // non-empty. A reply without it leaves the previously stored token in place.
        HttpClient.getInstance().postWithHeaders(url,                        //提交地址
                headers -> { //保存token的回调
                    if (headers != null && headers.containsKey("Authorization")) {
                        String token = headers.get("Authorization");
                        if (token != null && token.length() > 0) {
                            TokenManager.getInstance().setToken(token);
                        }
                    }
                },
                response -> {
                    DialogUtils.dismiss();
                    Logger.info(response.toString());
                    ResponseMessage responseMessage =
                            JsonUtils.parseResponse(response, new TypeToken<ResponseMessage<Object>>() {
                            }.getType());

                    // Both code "OK" and message "success" must match. Any other reply shows the
                    // server message and hides loading.
                    if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                        onLoginSuccess(JsonUtils.parseUserInfo(response).getUserBaseInfoBean());
                    } else {
                        ToastUtils.show(responseMessage.getMessage());
                        Logger.info(responseMessage.getMessage());
                        hideLoading();
                    }
                },
                error -> {
                    hideLoading();
                    Logger.error(error);
                },
                params);
    }


    /**
     * 展示手机号登录页面
     */
    private void showPhoneLoginFragment() {
        // Works the same way as showAccountLoginFragment: it replaces this fragment in
        // R.id.container.
        LoginByPhoneFragment loginByPhoneFragment = new LoginByPhoneFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, loginByPhoneFragment);
        transaction.commit();

    }

    /**
     * Accepts mode 1 or 2; any other value adds nothing. Each show helper opens and commits its
     * own replace transaction.
     */
    void switchLoginMode(int mode) {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (mode) {
            case 1:
                showPhoneLoginFragment();
                break;
            case 2:
                showAccountLoginFragment();
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }
}
