/*
 * Hosts the login screen: a styled title bar and a container that starts with
 * LoginByPhoneFragment. Touch dispatch hides the soft keyboard when a press lands outside the
 * focused EditText. A SoftKeyboardHelper listener scrolls the ScrollView so the login button of
 * the current container fragment stays above the keyboard, and undoes that offset when the
 * keyboard hides. onLoginSuccess resets per-user stores off the main thread, saves the new user
 * and starts IM login. Back on the main thread it then opens MainActivity, adds gesture-password
 * setup when needed, and finishes.
 */
package com.elviro.annetconsultation.v2.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.AppExecutor;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.login.LoginPresenter;
import com.elviro.annetconsultation.activity.login.LoginView;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.settinggesturepassword.SettingGesturePasswordActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.HospitalSession;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.tencent.ImSdkHelper;
import com.elviro.annetconsultation.tencent.TencentLoginManager;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.util.GestureLockPrefs;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.MainHandler;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.view.SoftKeyboardHelper;

/**
 * 登录页面
 */
public class V2LoginActivity extends
        MVPBaseActivity<LoginView, LoginPresenter> {

    /**
     * The button position and keyboard height are written when the keyboard shows and reused when
     * it hides, so the scroll back uses the same offset.
     */
    private SoftKeyboardHelper keyboardHelper;
    private int loginButtonHeight;
    private int loginButtonTop;
    private int loginButtonLeft;
    private int keyboardHeight;
    FragmentTransaction fragmentTransaction = null;
    LoginByPhoneFragment phoneLoginFragment = null;
    FragmentManager fragmentManager = null;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, V2LoginActivity.class));
    }

    /**
     * 关闭软键盘
     */
    private void hideSoftKeyboard(IBinder token) {
        // A null token does nothing. HIDE_NOT_ALWAYS leaves a keyboard open if it was opened with
        // SHOW_FORCED.
        if (token != null) {//关闭软键盘
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isGestureUnset() {
        // Returns true when the stored lock state is 0.
        return GestureLockPrefs.getInstance(this).getLockState() == 0;
    }

    /**
     * 展示手机号登录页面
     */
    private void showPhoneLoginFragment() {
        // The first call adds the fragment, and later calls show the existing one. It also sets
        // fragmentManager, which the keyboard listener uses.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (null == phoneLoginFragment) {
            phoneLoginFragment = new LoginByPhoneFragment();
            fragmentTransaction.add(R.id.container, phoneLoginFragment);
        } else {
            fragmentTransaction.show(phoneLoginFragment);
        }
        fragmentTransaction.commit();
    }

    private void initTitleBar() {
        initBaseHead();
        // 设置标题背景颜色
        baseHeadLayout.setBackgroundResource(R.color.common_base_head2);
        // 标题文本
        baseHeadTitle.setText(StringUtils.getString(R.string.forgot_password2));
        // INVISIBLE keeps the hidden parts' layout space, so the title stays where it was.
        baseHeadInfoLayout
                .setVisibility(View.INVISIBLE);
        baseHeadRight
                .setVisibility(View.INVISIBLE);
        baseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
    }

    /**
     * Returns true only for an EditText when the touch falls outside its window rectangle; null or
     * any other view gives false. For example, a field at left 40, top 300, size 600x120 spans x
     * 40..640 and y 300..420, so a touch at (700, 350) returns true. Because the comparisons are
     * strict, a touch exactly on an edge counts as outside.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        if (view != null && (view instanceof EditText)) {
            int[] coordinate = {0, 0};
            view.getLocationInWindow(coordinate);
            int left = coordinate[0];
            int top = coordinate[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            boolean insideX = motionEvent.getX() > left && motionEvent.getX() < right;
            boolean insideY = motionEvent.getY() > top && motionEvent.getY() < bottom;
            return !insideX || !insideY;
        }
        return false;
    }

    /**
     * 获取键盘焦点，并且获取键盘事件，用于隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and every event still goes to super, so the tap still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (isTouchOutsideEditText(currentFocus, ev)) {
                // currentFocus cannot be null here, because isTouchOutsideEditText returns false
                // for null.
                hideSoftKeyboard(currentFocus.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_login);
        initTitleBar();
        showPhoneLoginFragment();
        // Created after showPhoneLoginFragment, so fragmentManager is already set when
        // onKeyboardShown reads it.
        keyboardHelper = new SoftKeyboardHelper(this, getWindow().getDecorView());
        keyboardHelper.setKeyboardListener(new SoftKeyboardHelper.KeyboardListener() {
            final ScrollView scrollView = findViewById(R.id.sv_login);

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Reads the height from the helper rather than from the parameter.
                V2LoginActivity.this.keyboardHeight = keyboardHelper.getKeyboardHeight();
                int[] location = new int[2];
                // Looks up btn_login in whichever fragment fills the container at that moment.
                View loginButton = fragmentManager.findFragmentById(R.id.container).getView().findViewById(R.id.btn_login);
                loginButton.getLocationInWindow(location);
                V2LoginActivity.this.loginButtonTop = location[1];
                V2LoginActivity.this.loginButtonLeft = location[0];
                V2LoginActivity.this.loginButtonHeight = fragmentManager.findFragmentById(R.id.container).getView().findViewById(R.id.btn_login).getHeight();
                // Scrolls only when the button's top is below the keyboard height. For example,
                // top 1400, keyboard 800 and button height 120 give 1400 - 800 - 60 = 540 px,
                // scrolled after 50 ms.
                if (V2LoginActivity.this.loginButtonTop > V2LoginActivity.this.keyboardHeight) {
                        //滑动距离 = button的位置 - 软键盘的高度 - button的高度/2
                    scrollView.postDelayed(() -> scrollView.scrollBy(0, (V2LoginActivity.this.loginButtonTop - V2LoginActivity.this.keyboardHeight - V2LoginActivity.this.loginButtonHeight / 2)),50);
                }
            }

            @Override
            public void onKeyboardHidden() {
                // Scrolls back by the offset computed from the values stored when the keyboard was
                // shown.
                scrollView.scrollBy(0, -(V2LoginActivity.this.loginButtonTop - V2LoginActivity.this.keyboardHeight - V2LoginActivity.this.loginButtonHeight / 2));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the activity tears down.
        keyboardHelper.release();
        super.onDestroy();
    }

    /**
     * Clears FLAG_NOT_TOUCHABLE so the window takes touches again; disableTouch sets it so the
     * window ignores them.
     */
    public void enableTouch() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void disableTouch() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * VPN 登录成功（VpnLoginManager 回调）：关闭等待框，同登录页的 VPN 连接回调
     */
    public void onVpnLoginSuccess() {
        DialogUtils.dismiss();
    }

    public void onLoginSuccess(UserBaseInfoBean userBaseInfoBean) {

        // Touch is re-enabled first, so the window cannot stay blocked after login.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AppExecutor.getInstance().execute(() -> {
            // The previous user's data is cleared before the new user's id and info are saved.
            // Reversing the order would wipe the new data.
            DataManager.getInstance().getUserInfoStore().clear();
            HospitalSession.getInstance().getHospitalCache().clear();
            UserManager.clear();
            UserManager.setUserId(userBaseInfoBean.getUserId());
            DataManager.getInstance().getUserInfoStore().saveUserInfo(userBaseInfoBean);
            // An IM SDK init failure is logged and does not stop the login.
            try {
                ImSdkHelper.init(this);
            } catch (Exception e) {
                Logger.logException(e);
            }
            TencentLoginManager.getInstance().fetchSignatureAndLogin();

            // Activity start and finish must run on the main thread, so they are posted there.
            MainHandler.getInstance().post(() -> {
                //本地没有手势密码时，在主页之上再打开手势密码设置页
                DialogUtils.dismiss();
                // When no gesture lock is set and the unlock type is not 1, gesture setup opens on
                // top of MainActivity; otherwise only MainActivity opens.
                startActivities(isGestureUnset() && (AppConfig.getUnlockType() != 1) ?
                        new Intent[]{new Intent(this, MainActivity.class),
                                new Intent(this, SettingGesturePasswordActivity.class)} :
                        new Intent[]{new Intent(this, MainActivity.class)});

                // Finishing removes the login screen, so Back from the main screen does not return
                // to it.
                finish();
            });
        });
    }
}
