/*
 * Runs phone-and-password sign-in inside a fragment whose view is inflated once and reused. Button
 * presses go through attemptLogin and loginByPhone into requestLogin, which builds the request and
 * posts it. The reply passes through an optional signature-certificate step into
 * handleLoginResponse, and failures end in handleLoginError. A keyboard listener slides the whole
 * view up so the login button stays above the keyboard. Links in the view swap this fragment for
 * the account or verification-code login fragments, or open the register, forgot-password and
 * agreement screens.
 */
package com.elviro.annetconsultation.v2.login;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.activity.ca.CaSignatureActivity;
import com.elviro.annetconsultation.activity.drugdetail.SimpleTextWatcher;
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.activity.login.LoginByCodeActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.auth.TokenManager;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.tools.DeviceUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.tools.RsaUtils;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util.PreferenceHelper2;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.utils.CryptoUtils;
import com.elviro.annetconsultation.utils.DeviceSecurityChecker;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.MainHandler;
import com.elviro.annetconsultation.utils.NetworkUtils;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.keyboard.KeyboardHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginByPhoneFragment extends BaseLoginFragment {
    /**
     * Mode values passed to requestLogin; 0 selects the loginByPhone2 endpoint with only an
     * encrypted password, 1 selects loginByPhone3 with an added RSA layer, timestamp and
     * signature.
     */
    static public int loginModeLegacy = 0;
    static public int loginModeEncrypted = 1;
    private View rootView;
    private TextView loginByCodeText;
    private TextView loginByAccountText;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private CheckBox agreeCheckBox;
    private View probeView;
    private KeyboardHelper keyboardHelper;
    private EditText phoneEditText;
    private View phoneClearView;
    private EditText passwordEditText;
    private View passwordClearView;
    private Button loginButton;
    /**
     * Window position and height of the login button, re-measured on every keyboard change and
     * used to work out how far to shift the view.
     */
    private int loginButtonTop;
    private int loginButtonLeft;
    private int loginButtonHeight;
    private int visibleBottom;
    /**
     * Largest visible-frame bottom seen so far; it starts at 0 and only grows, so it keeps the
     * keyboard-free screen bottom even while the keyboard is open.
     */
    private int maxDisplayBottom = 0;
    private int statusBarHeight = 0;

    private void requestLogin(final String userName, final String password, final boolean isDefault, boolean isCrypto, boolean saveLoginInfo, int loginMode) {
        Logger.logDebug("登录流程时间戳：" + System.currentTimeMillis() + "loginByPhone");
        String url = "";
        // If loginMode matches neither constant, url stays empty and the post goes to an empty
        // address.
        if(loginMode ==loginModeLegacy){
            url =ServerConfig.getBaseUrl() + "/users/loginByPhone2";
        }
        else if(loginMode ==loginModeEncrypted){
            url = ServerConfig.getBaseUrl() + "/users/loginByPhone3";
        }


        HashMap<String, String> params = new HashMap<>();
        params.put("phone", userName);
        params.put("device", DeviceUtils.getDeviceId(CCPApplication.getInstance()));

        //密码加密
        String encryptPassword;
        // With isCrypto true the password is encrypted exactly as passed; otherwise it is hashed
        // first. This matches handleLoginResponse, which stores the hashed form when isCrypto is
        // false.
        if (isCrypto) {
            encryptPassword = CryptoUtils.encrypt(password);
        } else {
            encryptPassword = CryptoUtils.encrypt(StringUtils.hash(password));
        }

        if(loginMode ==loginModeLegacy) {
            params.put("password", encryptPassword);
        }
        else if(loginMode ==loginModeEncrypted) {
            // The embedded key is handed to RsaUtils.encryptRsa, which wraps the already encrypted
            // password a second time in this mode.
            String cert = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAowB6r5rZ4DVkqAdVt2PsFnFzfu+/8PQH5nmj53lBaUF874N+s0KRXHInbw/+xo4wmy9YfyNBSjQxJtOOyaZmZNdqCuSA2sGpnXWI1H88IBdt6RgiZ5oXnyvOxkXLpymxWI9yT7xDEyreMX4KgvLHDK8ZwkWFoattg3km2g/1PxfZ2ivsGNugsBeb/jLuq5Dthg8iK+vt5PEMTCDZz5t4N9OIpIBY5AkR/k3N2zJxdRotPjLjpJ/IuIEgBdMaEwgad55oEk9UJyCQwdiO3D+pkCnh9+7rvQDmFW3v+lJ0jw+KPI3HmoJQhd1ikxCIA7NWhOMFGVoDtUvdVkO7D/DJwQIDAQAB";
            encryptPassword = RsaUtils.encryptRsa(encryptPassword,cert);
            params.put("password", encryptPassword);
            Long time = System.currentTimeMillis();
            params.put("time", "" + time);
            // The signature hashes phone, final password, device and time, each followed by a
            // semicolon, e.g. "138...;<rsa>;<id>;1700000000000;". It must be built after the RSA
            // password is put into params, because it reads that entry back.
            params.put("sign", StringUtils.hash(params.get("phone") + ";"
                    + params.get("password") + ";"
                    + params.get("device") + ";"
                    + time + ";"));
        }

        // The header callback stores any non-empty Authorization header in TokenManager.
        // handleLoginResponse later reads that token for the device security check.
        HttpClient.getInstance().post(url, headers -> {
            if (headers != null && headers.containsKey("Authorization")) {
                String token = headers.get("Authorization");
                if (token != null && token.length() > 0) {
                    TokenManager.getInstance().setToken(token);
                }
            }
        }, response -> {
            // For this one app name, a successful reply is held back until the
            // signature-certificate activity returns. A default login first clears the saved
            // "ca_info" preferences.
            if ("示例医院A".equals(CommonHelper.getAppName(CCPApplication.getInstance()))) {
                if (isDefault)
                    CCPApplication.getInstance().getSharedPreferences("ca_info", Context.MODE_PRIVATE).edit().clear().apply();

                // for ca certification
                Intent intent = new Intent(requireContext(), CaSignatureActivity.class);
                intent.putExtra("checkPhone", userName);
                // Request code 30119 identifies this round trip. Only RESULT_OK continues into
                // handleLoginResponse; any other result is reported as a failed authentication.
                ActivityResultHelper.startForResult(requireActivity(), intent, 30119, (requestCode, resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        handleLoginResponse(userName, password, isDefault, isCrypto, saveLoginInfo, response);
                    } else {
                        handleLoginError("", "认证失败");
                    }
                });
            } else {
                handleLoginResponse(userName, password, isDefault, isCrypto, saveLoginInfo, response);
            }
        }, error -> {
            Logger.logError(error);
            // Network failures pass the exception message as both code and text, so
            // handleLoginError can match exception class names inside it.
            handleLoginError(error.getMessage(), error.getMessage());
        }, params);
    }

    private void handleLoginResponse(String userName, String password, Boolean isDefault, boolean isCrypto, boolean saveLoginInfo, JSONObject response) {
        Logger.logDebug("登录流程时间戳：" + System.currentTimeMillis() + "loginByPhoneresponse");
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        // Success requires both code "OK" and message "success"; any other pair goes to the error
        // branch with the server's own code and message.
        if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
            UserInfoBean userInfoBean = JsonUtils.parseUserInfo(response);
            String userId = userInfoBean.getUserBaseInfoBean().getUserId();
            // The device check is skipped for one app name. For the others, a failed check shows a
            // toast, closes the loading dialog and stops before the user ID is set.
            if (!CommonHelper.getAppName(CCPApplication.getInstance()).equals("示例医院B")
                    && !new DeviceSecurityChecker().check(TokenManager.getInstance().getToken(), userId)) {
                ToastUtils.showToast("登录认证失败，请在安全环境下登录");
                DialogUtils.dismissLoading();
                return;
            }
            UserManager.setCurrentUserId(userId);

            // Only default logins, those typed into this screen, are rated for strength. A rating
            // below 1 shows the weak-password dialog on the main thread and returns before
            // anything is saved or onLoginSuccess runs.
            if (isDefault) {
                int safetyLevel = new DcmtkJni().CheckPasswordSafetyLevel(password);
                if (safetyLevel < 1) {
                    MainHandler.get().post(() -> showPasswordWeakDialog(userName, password, userId));
                    return;
                }
            }

            PreferenceHelper2 prefs = PreferenceHelper2.getInstance();
            prefs.init(CCPApplication.getInstance(), "user_info");
            prefs.putString("userName", userName);
            // Stores the hash when the incoming password was plain, so a later call with isCrypto
            // true can pass the stored value straight to encryption.
            prefs.putString("password", !isCrypto ? StringUtils.hash(password) : password);
            prefs.putBoolean("login_state", true);
            onLoginSuccess(userInfoBean.getUserBaseInfoBean());
        } else {
            Logger.logInfo("exampleConsultation login fail: " + responseMessage.getMessage());
            MainHandler.get().post(() -> handleLoginError(responseMessage.getCode(), responseMessage.getMessage()));
        }
    }


    private void initViews() {
        // One watcher is shared by both fields. Each edit re-checks both lengths: login is enabled
        // only when neither field is empty, and each clear button shows only while its field has
        // text.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                int phoneLength = phoneEditText.length();
                int passwordLength = passwordEditText.length();
                loginButton.setEnabled(phoneLength != 0 && passwordLength != 0);
                phoneClearView.setVisibility(phoneLength == 0 ? View.GONE : View.VISIBLE);
                passwordClearView.setVisibility(passwordLength == 0 ? View.GONE : View.VISIBLE);
            }
        };

        keyboardHelper = new KeyboardHelper(getActivity());
        // On each keyboard show or hide, this measures the button and the visible bottom, then
        // animates translationY over 100 ms. For example, a button top of 1500, visible bottom of
        // 1200 and height of 100 give a distance of 1500 - 1200 - 50 = 250, so showing slides 0 to
        // -250 and hiding slides -250 back to 0.
        keyboardHelper.setOnKeyboardVisibilityChangeListener(isKeyboardShowing -> {
            ValueAnimator animator;
            int[] location = new int[2];
            rootView.findViewById(R.id.btn_login).getLocationInWindow(location);
            loginButtonTop = location[1];
            loginButtonLeft = location[0];
            loginButtonHeight = rootView.findViewById(R.id.btn_login).getHeight();
            Logger.logInfo("sdfay" + loginButtonTop + "x" + loginButtonLeft + "h" + loginButtonHeight + "kh");
            visibleBottom = computeVisibleBottom();
            int distance = loginButtonTop - visibleBottom - loginButtonHeight / 2;
            // When the button top is already above the visible bottom, no animation runs.
            if (loginButtonTop > visibleBottom) {
                if (isKeyboardShowing) {
                    animator = ValueAnimator.ofInt(0, -distance);
                } else {
                    animator = ValueAnimator.ofInt(-distance, 0);
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        rootView.setTranslationY((Integer) animation.getAnimatedValue());
                    }
                });
                animator.setDuration(100);
                animator.start();
            }
        });

        phoneEditText = rootView.findViewById(R.id.et_login_phone);
        phoneEditText.addTextChangedListener(watcher);
        phoneClearView = rootView.findViewById(R.id.rl_user_name_clear);
        phoneClearView.setOnClickListener(v -> phoneEditText.setText(""));

        agreeCheckBox = rootView.findViewById(R.id.cb);
        loginByCodeText = rootView.findViewById(R.id.tv_login_by_code);
        loginByAccountText = rootView.findViewById(R.id.tv_login_by_account);

        passwordEditText = rootView.findViewById(R.id.et_login_password);
        passwordEditText.addTextChangedListener(watcher);
        passwordClearView = rootView.findViewById(R.id.rl_user_pwd_clear);
        passwordClearView.setOnClickListener(v -> passwordEditText.setText(""));

        // With the in-app keyboard enabled, focus and click both open it and hide the system input
        // method. The click handler covers taps on a field that already has focus, where no focus
        // change fires.
        if (AppConfig.isSafeKeyboardEnabled()) {
            passwordEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    keyboardHelper.showKeyboard(passwordEditText);
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                    }
                }
            });
            passwordEditText.setOnClickListener(v -> {
                keyboardHelper.showKeyboard(passwordEditText);
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                }
            });
        }

        // One listener class serves both switch links and tells them apart by view ID.
        loginByCodeText.setOnClickListener(new SwitchLoginClickListener());
        loginByAccountText.setOnClickListener(new SwitchLoginClickListener());

        loginButton = rootView.findViewById(R.id.btn_login);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(v -> attemptLogin());

        TextView registerNewUser = rootView.findViewById(R.id.tv_login_newuser_register);
        registerNewUser.setOnClickListener(v -> startActivity(new Intent(getContext(), RegisterActivity.class)));

        TextView forgetPasswordText = rootView.findViewById(R.id.tv_login_forget_password);
        forgetPasswordText.setOnClickListener(v -> startActivity(new Intent(getContext(), ForgetPasswordActivity.class)));

        View serviceItem = rootView.findViewById(R.id.tv_annet_service_item);
        serviceItem.setOnClickListener(v -> showAgreementDialog(0));

        View saveItem = rootView.findViewById(R.id.tv_annet_save_item);
        saveItem.setOnClickListener(v -> showAgreementDialog(1));

        // The agreement row and password tip are hidden by default in the layout and shown only
        // for this app name. attemptLogin demands the agreement checkbox for the same name.
        if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("医疗云")) {
            View serviceProvision = rootView.findViewById(R.id.ll_service_provision);
            View passwordTip = rootView.findViewById(R.id.tv_psw_tip);
            serviceProvision.setVisibility(View.VISIBLE);
            passwordTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An action of 1 shows the security rules; any other value shows the privacy agreement.
     * Agreeing to either writes the same "agree_user_agreement" flag, and refusing ends the
     * process with System.exit(0).
     */
    private void showAgreementDialog(int action) {
        if (action == 1) {
            String agreement = StringUtils.readAssetFile(requireContext(), "ydyll_save_agreement.txt");
            final CustomDialog.Builder builder = new CustomDialog.Builder(requireContext());
            builder.setTitle("《信息安全规则》");
            builder.setContentLayout(R.layout.view_full_dialog);
            builder.setMessage(agreement);
            builder.setPositiveButton("同意",
                    (dialog, which) -> {
                        requireContext().
                                getSharedPreferences("agree_user_agreement", Context.MODE_PRIVATE).edit().
                                putBoolean("agree_user_agreement", true).apply();

                        dialog.dismiss();
                    });

            builder.setNegativeButton("不同意并退出",
                    (dialog, which) -> {
                        dialog.dismiss();
                        System.exit(0);
                    });
            builder.create().show();
        } else {
            String agreement = StringUtils.readAssetFile(requireContext(), "ydyll_privacy_agreement.txt");
            final CustomDialog.Builder builder = new CustomDialog.Builder(requireContext());
            builder.setTitle("《用户隐私协议》");
            builder.setContentLayout(R.layout.view_full_dialog);
            builder.setMessage(agreement);
            builder.setPositiveButton("同意",
                    (dialog, which) -> {
                        requireContext().
                                getSharedPreferences("agree_user_agreement", Context.MODE_PRIVATE).edit().
                                putBoolean("agree_user_agreement", true).apply();
                        dialog.dismiss();
                    });

            builder.setNegativeButton("不同意并退出",
                    (dialog, which) -> {
                        dialog.dismiss();
                        System.exit(0);
                    });
            builder.create().show();
        }
    }

    /**
     * Replaces whatever fragment sits in R.id.container with the account login fragment,
     * committing its own transaction.
     */
    private void showAccountLoginFragment() {
        Fragment fragment = new LoginByDataAccountFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    private void showVerificationCodeFragment() {
        Fragment fragment = new LoginByVerificationCodeFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Type 1 opens verification-code login and type 2 opens account login; other values change
     * nothing. Each helper commits its own replace transaction, separate from the one begun here.
     */
    void switchLoginFragment(int type) {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        switch (type) {
            case 1:
                showVerificationCodeFragment();
                break;
            case 2:
                showAccountLoginFragment();
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only on first creation. Later calls reuse it and detach
        // it from its old parent first, because a view that still has a parent cannot be added to
        // a new container. Typed text and listeners therefore survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_by_phone, container, false);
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
     * Closes the loading dialog first so the lock notice is not hidden behind it. The reset button
     * opens the forgot-password screen, and cancel only dismisses.
     */
    public void showAccountLockedDialog() {
        DialogUtils.dismissLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(requireContext());
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton("重置密码",
                (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(requireContext(), ForgetPasswordActivity.class);
                    requireContext().startActivity(intent);
                });
        builder.setNegativeButton(StringUtils.getString(R.string.annet_cancel),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle("重置密码");
        builder.setMessage("账号密码错误次数过多，账号已被锁定，请通过重置密码解除锁定。");
        builder.create().show();
    }


    /**
     * Has only a modify-password button, which opens the change screen for this user ID. The login
     * is not completed here, because handleLoginResponse returned before saving state.
     */
    public void showPasswordWeakDialog(final String userName, final String password, final String userId) {
        DialogUtils.dismissLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(requireActivity());
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(StringUtils.getString(R.string.modify_password),
                (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(requireActivity(), AccountModifyPasswordActivity.class);
                    intent.putExtra("userId", userId);
                    requireActivity().startActivity(intent);
                });
        builder.setTitle(StringUtils.getString(R.string.annet_prompt));
        builder.setMessage(StringUtils.getString(R.string.password_is_bad));
        builder.create().show();
    }

    /**
     * A fresh detached view is used to read the window's visible frame. Keeping the maximum means
     * the keyboard-free bottom is used even when the keyboard is open; for example, a max of 2000
     * and a status bar of 60 give 1940.
     */
    public int computeVisibleBottom() {
        probeView = new View(getActivity());
        Rect rect = new Rect();
        probeView.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom > maxDisplayBottom) {
            maxDisplayBottom = rect.bottom;
        }
        statusBarHeight = keyboardHelper.getStatusBarHeight();
        return maxDisplayBottom - statusBarHeight;
    }

    /**
     * Both loading indicators are cleared before any message. A null code or message falls back to
     * the generic failure toast.
     */
    public void handleLoginError(String code, String errorMsg) {
        hideLoading();
        DialogUtils.dismissLoading();
        Logger.logInfo("loginByPhoneFail ---- 错误码：" + code + "---- 错误描述：" + errorMsg);

        if (code == null || errorMsg == null) {
            ToastUtils.showErrorToast("登陆失败");
            return;
        }

        // A device-change reply opens code login prefilled with the phone number currently in the
        // field.
        if ("登录设备与上次登录不同".equals(errorMsg)) {
            ToastUtils.showToast(errorMsg);
            LoginByCodeActivity.startWithPhone(getActivity(), phoneEditText.getText().toString());
        } else if (errorMsg.contains("java.net.UnknownHostException") || errorMsg.contains("java.net.ConnectException")) {
            if (NetworkUtils.isNetworkAvailable(CCPApplication.getInstance())) {
                ToastUtils.showErrorToast("后台服务异常，请稍后重试");
            } else {
                ToastUtils.showErrorToast(StringUtils.getString(R.string.net_error));
            }
        }
        //账号被锁定
        else if (errorMsg.contains("账号已被锁定")) {
            showAccountLockedDialog();
        } else {
            ToastUtils.showErrorToast("登陆失败");
        }
    }

    /**
     * Only one app name uses the encrypted mode; every other name uses the legacy endpoint.
     */
    public void loginByPhone(final String userName, final String password, final Boolean isDefault, boolean isCrypto, boolean saveLoginInfo) {
        if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("示例会诊平台")) {
            requestLogin(userName, password, isDefault, isCrypto, saveLoginInfo, loginModeEncrypted);
        } else {
            requestLogin(userName, password, isDefault, isCrypto, saveLoginInfo, loginModeLegacy);
        }
    }

    /**
     * The button is enabled only when both fields are non-empty, so no emptiness check is repeated
     * here. The call marks the login as default with a plain password, which triggers the strength
     * check and hashing.
     */
    private void attemptLogin() {
        String userName = phoneEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("医疗云") &&
                !agreeCheckBox.isChecked()) {
            ToastUtils.showToast("请阅读并勾选《用户隐私协议》和《信息安全规则》");
            return;
        }
        DialogUtils.showLoading(requireActivity(), StringUtils.getString(R.string.on_login_str));
        loginByPhone(userName, password, true, false, true);

    }

    /**
     * Maps the two link IDs to switchLoginFragment types 1 and 2; clicks from any other view do
     * nothing.
     */
    class SwitchLoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login_by_code:
                    switchLoginFragment(1);
                    break;
                case R.id.tv_login_by_account:
                    switchLoginFragment(2);
                    break;
                default:
                    break;
            }
        }
    }
}
