/*
 * Account-and-password login screen built on an MVP base: the presenter performs the login, and
 * this class reacts through the LoginView callbacks. onCreate marks the window secure, initialises
 * the "user_info" preference helper, wires the views, and then registers with EventBus for VPN
 * events, which is undone in onDestroy. One text watcher serves both inputs and toggles the login
 * button and the clear buttons. The password field swaps the system keyboard for a custom one. On
 * success the credentials are stored and the main screen is started, with gesture setup on top
 * when needed. Failures are routed to toasts, to code login or to a locked-account dialog.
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
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.activity.settinggesturepassword.SettingGesturePasswordActivity;
import com.elviro.annetconsultation.db.BehaviorRecorder;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.engine.event.VpnConnectEvent;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.NetworkUtils;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.util.GestureLockPrefs;
import com.elviro.annetconsultation.util.PreferenceHelper2;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.keyboard.KeyboardHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号登陆页面.
 */
public class LoginByAccountActivity extends MVPBaseActivity<LoginView, LoginPresenter> implements LoginView, TextWatcher {

  /**
   * 输入的账号（或手机号）.
   */
  private EditText phoneInput;
  /**
   * 输入的密码.
   */
  private EditText passwordInput;
  /**
   * 清空账号（或手机号）.
   */
  private View phoneClearView;
  /**
   * 清空密码.
   */
  private View passwordClearView;
  /**
   * 登陆按钮.
   */
  private Button loginButton;
  /**
   * 自定义键盘.
   */
  private KeyboardHelper keyboardHelper;
  /**
   * 用户信息存储.
   */
  private PreferenceHelper2 userPreferences;

  /**
   * 点击登陆按钮后处理登陆操作.
   */
  private void doLogin() {
    String userName = phoneInput.getText().toString();
    String password = passwordInput.getText().toString();
    CheckBox checkBox = this.findViewById(R.id.cb);
    // The agreement check applies only under the app name for which initViews shows the agreement
    // area. Then an unchecked, visible checkbox stops the login before the presenter is called.
    if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("医疗云")
        && checkBox.getVisibility() == View.VISIBLE
        && !checkBox.isChecked()) {
      ToastUtils.show("请阅读并勾选《用户隐私协议》和《信息安全规则》");
      return;
    }
    DialogUtils.showLoading(this);
    // Both callbacks close the loading dialog. The Boolean result is ignored, and only onError
    // shows its message.
    presenter.login(userName, password, new ValueCallBack<Boolean>() {
      @Override
      public void onSuccess(Boolean isReachable) {
        DialogUtils.dismissLoading();
      }

      @Override
      public void onError(int code, String message) {
        DialogUtils.dismissLoading();
        ToastUtils.show(message);
      }
    });
  }

  /**
   * 注册eventbus.
   */
  private void registerEventBus() {
    // This is needed for onVPNCallBack to receive events. The matching unregister is in onDestroy.
    EventBus.getDefault().register(this);
  }

  /**
   * 保存账号密码.
   */
  private void saveCredentials(String userName, String password) {
    userPreferences.putString("userName", userName);
    // The password is stored as the StringUtils.hash result rather than as the typed text.
    // login_state is also set again by onLoginSuccess.
    userPreferences.putString("password", StringUtils.hash(password));
    userPreferences.putBoolean("login_state", Boolean.TRUE);
  }

  /**
   * 显示隐私/安全协议.
   * 读取协议文本并通过dialog显示出来，同意则记录标志位，不同意则退出.
   *
   * @param index 1：显示信息安全规则，其他：显示用户隐私协议
   */
  private void showAgreement(int index) {
    // Both branches build the same dialog and differ only in the title and the asset file.
    // Agreeing to either one sets the same agree_user_agreement flag. Declining ends the whole
    // process through System.exit(0).
    if (index == 1) {
      String agreement = StringUtils.readAssetFile(this, "ydyll_save_agreement.txt");
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setTitle("《信息安全规则》");
      builder.setLayout(R.layout.view_full_dialog);
      builder.setMessage(agreement);
      builder.setPositiveButton("同意", (dialog, which) -> {
        userPreferences.putBoolean("agree_user_agreement", Boolean.TRUE);
        dialog.dismiss();
      });
      builder.setNegativeButton("不同意并退出", (dialog, which) -> {
        dialog.dismiss();
        System.exit(0);
      });
      builder.create().show();
    } else {
      String agreement = StringUtils.readAssetFile(this, "ydyll_privacy_agreement.txt");
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setTitle("《用户隐私协议》");
      builder.setLayout(R.layout.view_full_dialog);
      builder.setMessage(agreement);
      builder.setPositiveButton("同意", (dialog, which) -> {
        userPreferences.putBoolean("agree_user_agreement", Boolean.TRUE);
        dialog.dismiss();
      });
      builder.setNegativeButton("不同意并退出", (dialog, which) -> {
        dialog.dismiss();
        System.exit(0);
      });
      builder.create().show();
    }
  }

  private boolean isGestureUnset() {
    // The gesture lock counts as unset when the stored lock state is 0.
    return GestureLockPrefs.getInstance(this).getLockState()
        == 0;
  }

  /**
   * 初始化工具类.
   */
  private void initPreferences() {
    // This must run before initViews, because several handlers and callbacks use userPreferences.
    userPreferences = PreferenceHelper2.getInstance();
    userPreferences.init(this, "user_info");
  }

  /**
   * 初始化页面控件.
   */
  private void initViews() {
    initBaseHead();
    baseHeadLayout.setBackgroundResource(R.color.common_base_head2);
    baseHeadTitle.setText(StringUtils.getString(R.string.forgot_password2));
    baseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
    baseHeadRight.setVisibility(View.INVISIBLE);
    baseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));

    baseHeadBack.setOnClickListener(v -> finish());

    //账号编辑框
    phoneInput = findViewById(R.id.et_login_phone);
    phoneInput.addTextChangedListener(this);

    passwordInput = findViewById(R.id.et_login_password);
    passwordInput.addTextChangedListener(this);
    keyboardHelper = new KeyboardHelper(this);
    // Both the focus listener and the click listener show the custom keyboard and hide the system
    // input method. The focus listener alone would not fire on a second tap on a field that
    // already has focus.
    passwordInput.setOnFocusChangeListener((view, hasFocus) -> {
      if (hasFocus) {
        keyboardHelper.showKeyboard(passwordInput);
        //屏蔽掉输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
      }
    });
    passwordInput.setOnClickListener((view) -> {
      keyboardHelper.showKeyboard(passwordInput);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
      }
    });

    // 登录按钮
    loginButton = findViewById(R.id.btn_login);
    // 注册按钮
    TextView registerButton = findViewById(R.id.tv_login_newuser_register);
    // 密码登录按钮
    TextView passwordLoginButton = findViewById(R.id.tv_login_by_pass);
    phoneClearView = findViewById(R.id.rl_user_name_clear);
    passwordClearView = findViewById(R.id.rl_user_pwd_clear);

    //清空账号
    phoneClearView.setOnClickListener(view -> phoneInput.setText(""));
    //清空密码
    passwordClearView.setOnClickListener(view -> passwordInput.setText(""));

    loginButton.setOnClickListener(view -> doLogin());
    // The button starts disabled. onTextChanged enables it once both fields have text.
    loginButton.setEnabled(false);

    registerButton.setOnClickListener(
        view -> {
          startActivity(new Intent(this, RegisterActivity.class));
        }
    );

    passwordLoginButton.setOnClickListener(
        view -> {
          startActivity(new Intent(this, V2LoginActivity.class));
        }
    );

    loginButton.setBackgroundResource(AppConfig.getButtonBackground());
    View serviceProvision = findViewById(R.id.ll_service_provision);
    // The agreement area is shown only for this app name, which is why doLogin checks the checkbox
    // only under the same name.
    if (CommonHelper.getAppName(CCPApplication.getInstance()).equals("医疗云")) {
      serviceProvision.setVisibility(View.VISIBLE);
      findViewById(R.id.tv_psw_tip).setVisibility(View.VISIBLE);
      findViewById(R.id.tv_phone).setVisibility(View.VISIBLE);
    }
    // 0 selects the privacy agreement and 1 selects the security rules, following showAgreement's
    // branches.
    findViewById(R.id.tv_annet_service_item).setOnClickListener(v -> showAgreement(0));
    findViewById(R.id.tv_annet_save_item).setOnClickListener(v -> showAgreement(1));
  }

  /**
   * 显示密码重置对话框.
   */
  public void showAccountLockedDialog() {
    // The loading dialog from the login attempt is closed first so that it does not sit over this
    // dialog.
    DialogUtils.dismissLoading();
    CustomDialog.Builder builder = new CustomDialog.Builder(this);
    builder.setLayout(R.layout.view_base_dialog);
    builder.setPositiveButton("重置密码", (dialog, which) -> {
      dialog.dismiss();
      Intent intent = new Intent();
      intent.setClass(this, ForgetPasswordActivity.class);
      startActivity(intent);
    });
    builder.setNegativeButton(StringUtils.getString(R.string.annet_cancel),
        (dialog, which) -> dialog.dismiss());
    builder.setTitle("重置密码");
    builder.setMessage("账号密码错误次数过多，账号已被锁定，请通过重置密码解除锁定。");
    builder.create().show();
  }

  /**
   * 弹出对话框引导用户修改密码.
   */
  @Override
  public void showModifyPasswordDialog(String userName, String password, String userId) {
    DialogUtils.dismissLoading();
    // Only a positive button is set, and only userId is passed on to the modify-password screen.
    CustomDialog.Builder builder = new CustomDialog.Builder(this);
    builder.setLayout(R.layout.view_base_dialog);
    builder.setPositiveButton(StringUtils.getString(R.string.modify_password),
        (dialog, which) -> {
          dialog.dismiss();
          Intent intent = new Intent();
          intent.setClass(this, AccountModifyPasswordActivity.class);
          intent.putExtra("userId", userId);
          startActivity(intent);
        });
    builder.setTitle(StringUtils.getString(R.string.annet_prompt));
    builder.setMessage(StringUtils.getString(R.string.password_is_bad));
    builder.create().show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
    // recent-apps view.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_login_by_account);

    // Preferences come first because the views and the callbacks use them. EventBus is registered
    // last, once the views exist.
    initPreferences();
    initViews();
    registerEventBus();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The connectivity checks run on a new thread. When Wi-Fi, mobile and Ethernet are all
    // disconnected, the thread prepares a Looper so that the toast can be posted from it.
    // quitSafely is requested before loop(), so loop() handles the messages already queued and
    // then returns, which ends the thread.
    new Thread(() -> {
      boolean isWifiConnect = NetworkUtils.isWifiConnected(getApplicationContext());
      boolean isMobileConnect = NetworkUtils.isMobileConnected(getApplicationContext());
      boolean isEthernetConnect = NetworkUtils.isEthernetConnected(getApplicationContext());
      if (!isMobileConnect && !isWifiConnect && !isEthernetConnect) {
        Looper.prepare();
        ToastUtils.show(CommonHelper.getAppName(CCPApplication.getInstance()) + "在后台运行，请注意当前运行环境是否安全");
        Looper.myLooper().quitSafely();
        Looper.loop();
      }
    }).start();
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // The code reads the current length of both fields instead of the changed sequence, because
    // the same watcher is attached to both inputs. For example, an account "a" with an empty
    // password leaves the button disabled and hides only the password clear button.
    int userNameLength = phoneInput.length();
    int userPasswordLength = passwordInput.length();
    loginButton.setEnabled(userNameLength != 0
        && userPasswordLength != 0);
    phoneClearView.setVisibility(userNameLength == 0 ? View.GONE : View.VISIBLE);
    passwordClearView.setVisibility(userPasswordLength == 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  public void afterTextChanged(Editable editable) {

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVPNCallBack(VpnConnectEvent event) {
    String result = "VPN连接：";
    // Only a Boolean payload is handled. true also closes the loading dialog, and false is only
    // logged.
    Object data = event.getData();
    if (data instanceof Boolean) {
      boolean isConnect = (boolean) data;
      result += isConnect ? "成功！" : "失败！";
      Logger.log(result);
      if (isConnect) {
        DialogUtils.dismissLoading();
      }
    } else {
      Logger.log("VPN回调参数类型错误！");
    }
  }

  @Override
  public void onLoginSuccess() {
    // The fields are read again here, so the values that are stored are whatever the fields hold
    // when the presenter reports success.
    saveCredentials(phoneInput.getText().toString(), passwordInput.getText().toString());
    BehaviorRecorder.record(1, "Phone");
    userPreferences.putBoolean("first_boot", Boolean.FALSE);
    userPreferences.putBoolean("login_state", Boolean.TRUE);
    DialogUtils.dismissLoading();
    // Gesture setup is placed above MainActivity only when no gesture lock is set and the unlock
    // type is not 1. For example, lock state 0 with unlock type 2 starts both activities, while a
    // non-zero lock state starts MainActivity alone. startActivities shows the last intent, and
    // MainActivity lies beneath it for Back.
    Intent[] intents = isGestureUnset() && AppConfig.getUnlockType()
        != 1
        ? new Intent[]{
        new Intent(this, MainActivity.class),
        new Intent(this, SettingGesturePasswordActivity.class)}
        : new Intent[]{new Intent(this, MainActivity.class)};
    startActivities(intents);
    // Finishing here keeps Back from returning to the login screen after a successful login.
    finish();
  }

  @Override
  public void onLoginFail(String loginResultCode, String message) {
    BehaviorRecorder.record(2, "Phone");
    DialogUtils.dismissLoading();
    Logger.log("loginByPhoneFail ---- 错误码：" + loginResultCode + "---- 错误描述：" + message);
    // The checks run in order. A null code or message gives a generic error. The device-change
    // message opens code login with the typed phone number. Network exception text becomes a
    // server error or a network error, depending on whether a network is available. Text about a
    // locked account opens the reset dialog. Anything else gives the generic error.
    if (loginResultCode == null || message == null) {
      ToastUtils.showError("登陆失败");
    } else if ("登录设备与上次登录不同".equals(message)) {
      ToastUtils.show("登陆失败：" + message + "，请输入验证码后再次登录");
      LoginByCodeActivity.startWithPhone(this, phoneInput.getText().toString());
    } else if (message.contains("java.net.UnknownHostException")
        || message.contains("java.net.ConnectException")) {
      if (NetworkUtils.isNetworkAvailable(CCPApplication.getInstance())) {
        ToastUtils.showError("后台服务异常，请稍后重试");
      } else {
        ToastUtils.showError(StringUtils.getString(R.string.net_error));
      }
    } else if (message.contains("账号已被锁定")) {
      showAccountLockedDialog();
    } else {
      ToastUtils.showError("登陆失败");
    }
  }

}
