/*
 * Runs the login-by-phone-and-SMS-code screen. onCreate blocks screen capture, opens the
 * "user_info" preferences, wires the views, subscribes to EventBus and prefills the phone field.
 * The text watcher keeps the send-code and login buttons enabled only for usable input. On login,
 * the code is first checked against the loginByPhoneCode endpoint, and only a successful reply
 * goes on to presenter.login. The outcome then arrives through the LoginView callbacks
 * onLoginSuccess and onLoginFail, which dismiss the progress dialog and either open the main
 * screens or explain the failure.
 */
package com.elviro.annetconsultation.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.activity.settinggesturepassword.SettingGesturePasswordActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.garsadex.ssl.GarsadexAuthManager;
import com.elviro.annetconsultation.engine.event.VpnConnectEvent;
import com.elviro.annetconsultation.db.BehaviorRecorder;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.elviro.annetconsultation.util2.VerifyCodeTimer;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.NetworkUtils;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tencent.SmsApi;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.tools.DeviceUtils;
import com.elviro.annetconsultation.util.PreferenceHelper2;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.keyboard.KeyboardHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own TextWatcher for both input fields and as the LoginView for the presenter, so
 * login outcomes come back as calls on this instance.
 */
public class LoginByCodeActivity extends MVPBaseActivity<LoginView, LoginPresenter> implements LoginView, TextWatcher {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button loginButton;
    /**
     * Send-code button; it is also handed to VerifyCodeTimer, which runs the countdown on it after
     * a code is requested.
     */
    private TextView identifyCodeView;
    private View clearUserNameView;
    /**
     * Hidden until onLoginFail reports that the login device differs from the previous one.
     */
    private LinearLayout deviceVerifyLayout;
    /**
     * Bound to the "user_info" store in initPreferences; fillPhoneNumber and the dialog buttons
     * read and write it, so it must be initialised first.
     */
    private PreferenceHelper2 userPreferences;




    /**
     * Reads both fields, applies the agreement gate, then shows a progress dialog that
     * requestLogin's handlers or the later LoginView callbacks dismiss.
     */
    private void doLogin() {
        String phoneNum = phoneEdit.getText().toString();
        String phoneCode = codeEdit.getText().toString();

        CheckBox checkBox = findViewById(R.id.cb);
        // The checkbox gate applies only when the app-name check matches and the box is visible;
        // otherwise login proceeds unchecked, and a blocked login returns before any dialog is
        // shown.
        if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("医疗云") && checkBox.getVisibility() == View.VISIBLE) {
            if (checkBox.isChecked() == false) {
                ToastUtils.show("请阅读并勾选《用户隐私协议》和《信息安全规则》");
                return;
            }
        }
        DialogUtils.showProgress(this, StringUtils.getString(R.string.on_login_str));
        requestLogin(phoneNum, phoneCode);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginByCodeActivity.class));
    }

    /**
     * The "PhoneNum" extra is read by fillPhoneNumber, which fills the field and sends a code at
     * once.
     */
    public static void startWithPhone(Context context, String phoneNum) {
        Intent intent = new Intent(context, LoginByCodeActivity.class);
        intent.putExtra("PhoneNum", phoneNum);
        context.startActivity(intent);
    }

    /**
     * Needed for onVPNCallBack to receive VpnConnectEvent; it is paired with the unregister in
     * onDestroy.
     */
    private void registerEventBus(){
        // 注册事件接收器
        EventBus.getDefault().register(this);
    }

    //用户协议弹出菜单Dialog
    private void showAgreementDialog(int flag) {
        // Flag 1 shows the security-rules text and any other value shows the privacy text. Both
        // agree buttons set the same "agree_user_agreement" key, and declining ends the whole
        // process through System.exit(0).
        if(flag==1) {
            String agreement = StringUtils.readAssetFile(this,"ydyll_save_agreement.txt");
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("《信息安全规则》");
            builder.setLayout(R.layout.view_full_dialog)
                    .setMessage(agreement);
            builder.setPositiveButton("同意", (dialog, which) -> {
                userPreferences.putBoolean("agree_user_agreement",true);
                dialog.dismiss();
            });
            builder.setNegativeButton("不同意并退出", (dialog, which) -> {
                dialog.dismiss();
                System.exit(0);
            });
            builder.create().show();
        }else{
            String agreement = StringUtils.readAssetFile(this,"ydyll_privacy_agreement.txt");
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("《用户隐私协议》");
            builder.setLayout(R.layout.view_full_dialog)
                    .setMessage(agreement);
            builder.setPositiveButton("同意", (dialog, which) -> {
                userPreferences.putBoolean("agree_user_agreement",true);
                dialog.dismiss();
            });
            builder.setNegativeButton("不同意并退出", (dialog, which) -> {
                dialog.dismiss();
                System.exit(0);
            });
            builder.create().show();
        }
    }

    private void requestLogin(String phone,String code){
        String url = ServerConfig.getBaseUrl() + "/users/loginByPhoneCode";
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The device id travels with the request, which lines up with the device-mismatch case
        // handled in onLoginFail.
        params.put("device",DeviceUtils.getDeviceId(this));
        params.put("securityCode", code);

        HttpClient.getInstance().request(url, response -> {
            DialogUtils.dismissProgress();
            Logger.info(response.toString());
            // Parses the raw reply into a ResponseMessage so its code and message can be compared
            // below.
            ResponseMessage responseMessage = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // Both the code "OK" and the message "success" must match before the real login runs.
            // Any other reply shows the server's message and leaves the progress dialog closed.
            if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")){
                presenter.login(phone, code);
            }
            else{
                ToastUtils.show(responseMessage.getMessage());
                Logger.info(responseMessage.getMessage());
            }
        }, error -> {
            // A transport error dismisses the dialog and only logs; no message reaches the user
            // from this path.
            DialogUtils.dismissProgress();
            Logger.error(error);
        }, params);
    }

    ///////////////////////////////判断网络是否断开
    /**
     * 判断网络是否断开
     */
    private boolean isNetworkDisconnected() {
        // The inverse of NetworkUtils.isNetworkAvailable; onLoginSuccess uses it to choose which
        // screens to open.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return true;
        }
        return false;
    }

    /////////////////////////////获取手机验证码
    private void sendIdentifyCode() {
        // Moves the cursor to the code field so the user can type the code as soon as it arrives.
        codeEdit.requestFocus();
        codeEdit.findFocus();
        // The countdown of 60000 ms in 1000 ms ticks starts before the send, so it runs even when
        // the send fails. fillPhoneNumber starts it only on success.
        new VerifyCodeTimer(identifyCodeView, 1000 * 60, 1000).start();
        SmsApi.sendCode(phoneEdit.getText().toString(), new ResponseCallBack() {
            @Override
            public void failCallBack(String info) {
                ToastUtils.show(info);
            }

            @Override
            public void successCallBack(Object data) {
                ToastUtils.show(StringUtils.getString(R.string.success_send_identify));
            }
        });

    }

    /////////////////////////////填充用户名
    /**
     * 填充用户名
     */
    private void fillPhoneNumber() {
        // A "PhoneNum" extra wins over the saved "userName". For example, with no extra and a
        // saved userName, the field is filled but no code is sent; with an extra, a code is sent
        // to that number right away.
        Intent intent = getIntent();
        String username = userPreferences.getString("userName", "");
        String phoneNum = intent.getStringExtra("PhoneNum");
        if (!StringUtils.isEmpty(phoneNum)) {
            TextViewUtils.setText(phoneEdit, phoneNum);
            SmsApi.sendCode(phoneNum, new ResponseCallBack() {
                @Override
                public void failCallBack(String info) {
                    ToastUtils.show(info);
                }

                @Override
                public void successCallBack(Object data) {
                    ToastUtils.show(StringUtils.getString(R.string.success_send_identify));
                    new VerifyCodeTimer(identifyCodeView, 1000 * 60, 1000).start();
                }
            });
        }else if (!StringUtils.isEmpty(username)) {
            TextViewUtils.setText(phoneEdit, username);
        }
    }

    /////////////////////////////获取用户偏好
    private void initPreferences() {
        userPreferences = PreferenceHelper2.getInstance();
        // Binds the shared helper to the "user_info" file; this must run before fillPhoneNumber
        // reads "userName".
        userPreferences.init(this, "user_info");
    }

    private void initViews() {
        initBaseHead();
        baseHeadLayout.setBackgroundResource(R.color.common_base_head2);
        baseHeadTitle.setText(StringUtils.getString(R.string.forgot_password2));
        baseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
        baseHeadRight.setVisibility(View.INVISIBLE);
        baseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        baseHeadBack.setOnClickListener(view -> finish());
        phoneEdit= findViewById(R.id.et_login_phone);
        // onTextChanged dereferences loginButton, identifyCodeView and clearUserNameView, so no
        // text may enter either field before those are assigned below. onCreate calls
        // fillPhoneNumber only after initViews.
        phoneEdit.addTextChangedListener(this);

        codeEdit=findViewById(R.id.et_login_verification_code);
        codeEdit.addTextChangedListener(this);

        KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        loginButton = findViewById(R.id.btn_login);

        TextView registerButton = findViewById(R.id.tv_login_newuser_register);
        TextView passwordLoginButton = findViewById(R.id.tv_login_by_pass);
        TextView accountLoginButton = findViewById(R.id.tv_login_by_account);
        identifyCodeView=findViewById(R.id.tv_login_get_identify_code);
        // Starts disabled; onTextChanged enables it once the phone field holds exactly 11
        // characters.
        identifyCodeView.setEnabled(false);
        identifyCodeView.setBackgroundResource(AppConfig.getButtonBackground());
        clearUserNameView = findViewById(R.id.rl_user_name_clear);
        deviceVerifyLayout = findViewById(R.id.ll_device_verify);

        clearUserNameView.setOnClickListener(v -> {
            // Clearing the text fires onTextChanged, which hides this clear button and disables
            // the send-code and login buttons again.
            phoneEdit.setText("");
        });

        loginButton.setOnClickListener(view -> {
            doLogin();
        });
        // Starts disabled until both fields hold at least one character.
        loginButton.setEnabled(false);
        identifyCodeView.setOnClickListener(view -> {
            sendIdentifyCode();
        });
        registerButton.setOnClickListener(view -> {
            startActivity(new Intent(this, RegisterActivity.class));
        });
        passwordLoginButton.setOnClickListener(view -> {
            startActivity(new Intent(this, V2LoginActivity.class));
        });
        accountLoginButton.setOnClickListener(view -> {
            startActivity(new Intent(this, LoginByAccountActivity.class));
        });
        loginButton.setBackgroundResource(AppConfig.getButtonBackground());
        View serviceProvision = findViewById(R.id.ll_service_provision);
        // Reveals the agreement section and tips under the same app-name check that doLogin uses
        // for its checkbox gate.
        if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("医疗云")) {
            serviceProvision.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_psw_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_phone).setVisibility(View.VISIBLE);
        }
        // Flag 0 selects the privacy text; the next listener passes 1 for the security rules.
        findViewById(R.id.tv_annet_service_item).setOnClickListener(v -> {
            showAgreementDialog(0);
        });
        findViewById(R.id.tv_annet_save_item).setOnClickListener(v -> {
            showAgreementDialog(1);
        });
    }

    /**
     * Called from onLoginFail when the failure text reports a locked account. It dismisses the
     * progress dialog first, and its positive button opens the password reset screen.
     */
    public void showAccountLockedDialog() {
        DialogUtils.dismissProgress();
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog)
                .setPositiveButton("重置密码",
                        (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(LoginByCodeActivity.this, ForgetPasswordActivity.class);
                            startActivity(intent);
                        })
                .setNegativeButton(StringUtils.getString(R.string.annet_cancel),
                        (dialog, which) -> dialog.dismiss())
                .setTitle("重置密码")
                .setMessage("账号密码错误次数过多，账号已被锁定，请通过重置密码解除锁定。");
        builder.create().show();
    }

    @Override
    public void showModifyPasswordDialog(final String phone, final String password,final String userId) {
        DialogUtils.dismissProgress();
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog)
                .setPositiveButton(StringUtils.getString(R.string.modify_password),
                        (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(LoginByCodeActivity.this, AccountModifyPasswordActivity.class);
                            intent.putExtra("userId",userId);
                            startActivity(intent);
                        })
                .setTitle(StringUtils.getString(R.string.annet_prompt))
                .setMessage(StringUtils.getString(R.string.password_is_bad));

        builder.create().show();
    }
    /////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results on to GarsadexAuthManager, which handles the VPN permission request it
        // started.
        super.onActivityResult(requestCode, resultCode, data);
        // vpn请求回调
        GarsadexAuthManager.getInstance().onActivityResult(requestCode, resultCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_by_code);
        // Preferences must exist before initViews and fillPhoneNumber use them, and views must
        // exist before fillPhoneNumber writes into the phone field.
        initPreferences();
        initViews();
        registerEventBus();

        fillPhoneNumber();
    }

    // 注销事件接收器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate, so EventBus no longer delivers events
        // to this finished activity.
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The transport checks run on a new thread each time the activity stops, so the stop
        // itself is not delayed.
        new Thread(() -> {
            final boolean isWifiOk = NetworkUtils.isWifiConnected(getApplicationContext());
            final boolean isMobileOk = NetworkUtils.isMobileConnected(getApplicationContext());
            final boolean isEthernetOk = NetworkUtils.isEthernetConnected(getApplicationContext());
            // The warning appears only when Wi-Fi, mobile and Ethernet all report no connection;
            // any one of them being up skips it.
            if (!(isWifiOk || isMobileOk || isEthernetOk)) {
                // A toast shown from a worker thread needs a Looper on that thread. loop() then
                // runs its queue so the toast can be shown, and returns once it is run.
                Looper.prepare();
                ToastUtils.show(CommonHelper.getAppName(CCPApplication.getInstance()) + "在后台运行，请注意当前运行环境是否安全");
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so the state is recomputed from both lengths whichever
        // field changed.
        int phoneLength = phoneEdit.length();
        int codeLength = codeEdit.length();
        loginButton.setEnabled(phoneLength != 0 && codeLength != 0);
        // Exactly 11 characters enables sending. For example, 10 or 12 characters disable it, as
        // does an empty field.
        identifyCodeView.setEnabled(phoneLength == 11);
        clearUserNameView.setVisibility(phoneLength == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }






    /**
     * Delivered on the main thread, so the dialog can be dismissed here directly. A true result
     * dismisses the progress dialog, false only logs, and a non-Boolean payload is logged as a
     * type error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnConnectEvent event){
        Object data = event.getData();
        if(data instanceof Boolean){
            boolean result = (boolean)data;
            Logger.info("VPN连接："+(result ? "成功！":"失败！"));
            if(result){
                DialogUtils.dismissProgress();
            }
        }else{
            Logger.info("VPN回调参数类型错误！");
        }
    }






    @Override
    public void onLoginSuccess() {
        // Records 1 with the "Phone" tag on success; onLoginFail records 2 with the same tag.
        BehaviorRecorder.record(1, "Phone");

        userPreferences.putBoolean("first_boot",false);
        // Clears "first_boot" and sets "login_state" in "user_info" before any screen change.
        userPreferences.putBoolean("login_state",true);

        DialogUtils.dismissProgress();

        // 判断网络是否断开
        Intent[] intents;
        // With no network and an unlock type other than 1, the gesture setup screen is stacked on
        // top of MainActivity. It shows first, and Back returns to the main screen.
        if (isNetworkDisconnected() && AppConfig.getUnlockType() != 1) {
            //如果没有网络 启用手势密码
            intents = new Intent[]{new Intent(this, MainActivity.class),
                    new Intent(this, SettingGesturePasswordActivity.class)};
        } else {
            intents = new Intent[]{new Intent(this, MainActivity.class)};
        }
        // Launches the chosen stack in one call; the finish below removes the login screen, so
        // Back does not return here.
        startActivities(intents);
        finish();
    }

    @Override
    public void onLoginFail(String errorCode, String errorInfo) {
        BehaviorRecorder.record(2, "Phone");
        DialogUtils.dismissProgress();
        Logger.info("loginByPhoneFail ---- 错误码："+errorCode +"---- 错误描述："+errorInfo);

        // A null code or null text skips all specific cases and shows the generic failure.
        if (errorCode != null && errorInfo != null) {
            // The device-mismatch text reveals the device verification section so the user can
            // enter a code and try again.
            if("登录设备与上次登录不同".equals(errorInfo)){
                // 登录设备验证
                deviceVerifyLayout.setVisibility(View.VISIBLE);
                ToastUtils.show("登陆失败："+errorInfo+"，请输入验证码后再次登录");
            }else if (errorInfo.contains("java.net.UnknownHostException") || errorInfo.contains("java.net.ConnectException")) {
                // A connection exception while the network is up points to the server; with the
                // network down, the network-error string is shown instead.
                if (NetworkUtils.isNetworkAvailable(CCPApplication.getInstance())) {
                    ToastUtils.showError("后台服务异常，请稍后重试");
                } else {
                    ToastUtils.showError(StringUtils.getString(R.string.net_error));
                }
            }else if (errorInfo.contains("账号已被锁定")){
                showAccountLockedDialog();
            }else {
                ToastUtils.showError("登陆失败");
            }
        } else {
            ToastUtils.showError("登陆失败");
        }
    }
}
