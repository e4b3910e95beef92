/*
 * Runs the phone-number registration screen: four text fields control whether the register button
 * is enabled and drive live password-strength tips, while server work is handed to
 * RegisterPresenter. Registration is a two-step chain. submitRegister checks that both passwords
 * match and that the native strength level is above 0, then asks the presenter to verify the SMS
 * code. Only onVerifySuccess then calls presenter.register. onRegisterSuccess stores the user,
 * starts the login through TencentLoginManager, opens MainActivity and closes this screen. The
 * phone and password sent by onVerifySuccess are the ones held in fields by the most recent read
 * of the edit texts.
 */
package com.elviro.annetconsultation.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ServiceProvisionActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.AppStorage;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.UserCertificationDao;
import com.elviro.annetconsultation.db.UserInfoStore;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.tencent.TencentLoginManager;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util.PreferenceHelper2;
import com.elviro.annetconsultation.util2.NetworkUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.util2.VerifyCodeTimer;

/**
 * <pre>
 *     desc   : 注册页面
 * </pre>
 */
public class RegisterActivity extends MVPBaseActivity<RegisterContract.RegisterView, RegisterPresenter> implements
        TextWatcher, View.OnClickListener, RegisterContract.RegisterView {

    private Button registerButton;
    private EditText phoneEdit;
    private EditText identifyCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView identifyCodeButton;
    /**
     * Filled from the edit texts by submitRegister (trimmed) and requestIdentifyCode (untrimmed).
     * onVerifySuccess later sends phone and password from here, so they hold whatever the latest
     * of those two reads produced.
     */
    private String phone;
    private String identifyCode;
    private String password;
    private String confirmPassword;

    private AppStorage appStorage;
    private UserInfoStore userInfoStore;
    private UserCertificationDao userCertificationDao;
    private PreferenceHelper2 prefHelper;
    private TextView passwordTipView;
    private TextView confirmPasswordTipView;
    private TextView serviceItemView;
    /**
     * Native strength checker. updatePasswordStrength reads its level as 0, 1 or 2, and
     * submitRegister accepts any level above 0.
     */
    private DcmtkJni dcmtkJni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initData runs first so that dcmtkJni exists before any text watcher registered in
        // initView can call updatePasswordStrength.
        initData();
        initView();
    }

    private void initData() {
        prefHelper = PreferenceHelper2.getInstance();
        prefHelper.init(this, "user_info");
        DataManager dataManager = DataManager.getInstance();
        appStorage = dataManager.getAppStorage();
        userInfoStore = dataManager.getUserInfoStore();
        userCertificationDao = dataManager.getUserCertificationDao();
        dcmtkJni = new DcmtkJni();

    }

    private void initView() {
        initBaseHead();
        baseHeadLayout.setBackgroundResource(R.color.common_base_head);
        baseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
        baseHeadRight.setVisibility(View.INVISIBLE);
        baseHeadTitle.setText(StringUtil.getString(R.string.btn_new_user_register));
        baseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        baseHeadBack.setOnClickListener(this);

        identifyCodeButton = findViewById(R.id.tv_register_identifying);
        registerButton = findViewById(R.id.btn_register_instant_register);
        // Stays disabled until onTextChanged sees all four fields non-empty.
        registerButton.setEnabled(false);
        phoneEdit = findViewById(R.id.et_register_phone);
        identifyCodeEdit = findViewById(R.id.et_register_identify_code);
        passwordEdit = findViewById(R.id.et_register_password);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit = findViewById(R.id.et_register_confirm_password);
        confirmPasswordEdit.addTextChangedListener(this);

        identifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Every field shares this activity as its TextWatcher, so an edit in any one of them
        // reruns onTextChanged's checks across all four fields together.
        phoneEdit.addTextChangedListener(this);
        identifyCodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);

        passwordTipView = findViewById(R.id.tv_register_password_tip);
        confirmPasswordTipView = findViewById(R.id.tv_register_confirm_password_tip);
        serviceItemView = findViewById(R.id.tv_annet_service_item);
        serviceItemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back arrow id belongs to the base head views set up by initBaseHead, so it is
        // handled here alongside this screen's own buttons.
        switch (v.getId()) {
            case R.id.tv_register_identifying:
                requestIdentifyCode();
                break;
            case R.id.btn_register_instant_register:
                submitRegister();
                break;
            case R.id.tv_annet_service_item:
                startActivity(new Intent(RegisterActivity.this, ServiceProvisionActivity.class));
                break;
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }

    /**
     * Trims all four inputs and requires the password and its confirmation to be equal after
     * trimming, so "abc" and "abc " match. It then requires a native strength level above 0 before
     * sending the phone and code for server verification. The actual registration waits for
     * onVerifySuccess.
     */
    private void submitRegister() {
        phone = phoneEdit.getText().toString().trim();
        identifyCode = identifyCodeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if (password.equals(confirmPassword)) {
            // Checking only the confirmation is enough here, because it equals the password once
            // the check above has passed.
            if (
                    dcmtkJni.CheckPasswordSafetyLevel(confirmPassword) > 0
            ) {
                presenter.verifyIdentifyCode(phone, identifyCode);

            } else {
                ToastUtil.showToast(StringUtil.getString(R.string.password_weak));
            }
        } else {
            ToastUtil.showToast(StringUtil.getString(R.string.two_password_no_uniformity));
        }
    }

    /**
     * Requires a non-empty phone string of exactly 11 characters. It is read untrimmed, so spaces
     * count toward that length. Only with a network connection does it ask the presenter for a
     * code and start the VerifyCodeTimer on the code button. The timer starts right after the
     * request is sent, without waiting for its result.
     */
    private void requestIdentifyCode() {
        phone = phoneEdit.getText().toString();
        identifyCode = identifyCodeEdit.getText().toString();
        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();

        if (StringUtil.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.showToast(StringUtil.getString(R.string.please_input_phone_num));
        } else if (NetworkUtil.isConnected(this)) {
            presenter.requestIdentifyCode(phone);
            new VerifyCodeTimer(identifyCodeButton, 60000, 1000).start();
        } else {
            CommonHelper.showNetworkError(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs after every edit in any of the four fields. The register button is enabled only when
     * all four fields are non-empty, and the strength tips are refreshed while either password
     * field has text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        /**
         * 验证编辑框输入的信息点亮完成
         */

        int phoneLength = phoneEdit.length();
        int identifyCodeLength = identifyCodeEdit.length();
        int passwordLength = passwordEdit.length();
        int confirmPasswordLength = confirmPasswordEdit.length();
        if (phoneLength != 0 && identifyCodeLength != 0 && passwordLength != 0 && confirmPasswordLength != 0) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }

        /**

         密码验证

         */

        if (passwordLength > 0 || confirmPasswordLength > 0)
            updatePasswordStrength();


    }

    /**
     * Scores each non-empty password field with the native check and shows its tip. Level 0 shows
     * the "no" text on the rectangle0 background, level 1 the "mid" text on rectangle1, and level
     * 2 the "good" text on rectangle2. An empty field hides its tip with GONE. Any other level
     * leaves the previous text and background in place but still makes the tip visible.
     */
    private boolean updatePasswordStrength() {
        Boolean passwordInputOK = false;
        Boolean confirmPasswordInputOK = false;
        int confirmPasswordLength = confirmPasswordEdit.length();
        if (passwordEdit.length() > 0) {
            int stage = dcmtkJni.CheckPasswordSafetyLevel(passwordEdit.getText().toString());
            if (stage == 0) {
                passwordTipView.setText(StringUtil.getString(R.string.password_no));
                passwordTipView.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (stage == 1) {
                passwordTipView.setText(StringUtil.getString(R.string.password_mid));
                passwordTipView.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                passwordInputOK = true;
            } else if (stage == 2) {
                passwordTipView.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                passwordTipView.setText(StringUtil.getString(R.string.password_good));
                passwordInputOK = true;
            }
            passwordTipView.setVisibility(View.VISIBLE);
        } else {
            passwordTipView.setVisibility(View.GONE);
        }
        if (confirmPasswordLength > 0) {
            // update weak passwords status
            int stage = dcmtkJni.CheckPasswordSafetyLevel(confirmPasswordEdit.getText().toString());
            if (stage == 0) {
                confirmPasswordTipView.setText(StringUtil.getString(R.string.password_no));
                confirmPasswordTipView.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (stage == 1) {
                confirmPasswordTipView.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                confirmPasswordTipView.setText(StringUtil.getString(R.string.password_mid));
                confirmPasswordInputOK = true;
            } else if (stage == 2) {
                confirmPasswordTipView.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                confirmPasswordTipView.setText(StringUtil.getString(R.string.password_good));
                confirmPasswordInputOK = true;
            }
            confirmPasswordTipView.setVisibility(View.VISIBLE);
        } else {
            confirmPasswordTipView.setVisibility(View.GONE);
        }
        // True only when both fields score 1 or 2. For example, a password at level 2 with a
        // confirmation at level 0 gives true && false = false.
        return passwordInputOK && confirmPasswordInputOK;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The presenter has already toasted the server's own message before calling this, so a
     * rejected code produces two toasts in a row.
     */
    @Override
    public void onIdentifyCodeError() {
        ToastUtil.showToast(StringUtil.getString(R.string.identifying_code_error));
    }

    /**
     * Called by the presenter once the server accepts the code. It shows a progress dialog, which
     * onRegisterSuccess or onRegisterError dismisses, then registers with the stored phone and
     * password.
     */
    @Override
    public void onVerifySuccess() {
        CommonHelper.showProgressDialog(this, StringUtil.getString(R.string.on_register_str));
        presenter.register(phone, password);
    }

    /**
     * Steps run in this order: the session user id and stored user info first, then the signature
     * fetch and login, then MainActivity. finish then removes the register screen from the back
     * stack.
     */
    @Override
    public void onRegisterSuccess(UserBaseInfoBean userBaseInfoBean) {
        CommonHelper.dismissProgressDialog();
        UserSession.setUserId(userBaseInfoBean.getUserId());
        userInfoStore.saveUserInfo(userBaseInfoBean);
        TencentLoginManager.getInstance().fetchSignatureAndLogin();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    /**
     * Also reached from a network error in verifyIdentifyCode, which happens before
     * onVerifySuccess has shown any progress dialog.
     */
    @Override
    public void onRegisterError(String message) {
        CommonHelper.dismissProgressDialog();
        ToastUtil.showToast(message);
    }

}
