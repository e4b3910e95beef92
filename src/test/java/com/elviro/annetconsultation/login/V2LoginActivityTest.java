package com.elviro.annetconsultation.login;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.confirmwechatlogin.ConfirmWeChatLoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.engine.event.WeChatAuthEvent;
import com.elviro.annetconsultation.v2.login.LoginByDataAccountFragment;
import com.elviro.annetconsultation.v2.login.LoginByPhoneFragment;
import com.elviro.annetconsultation.v2.login.LoginByVerificationCodeFragment;
import com.elviro.annetconsultation.v2.login.LoginByWechatFragment;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class V2LoginActivityTest extends LoginTestBase {

    private V2LoginActivity activity;

    private View screen() {
        ShadowLooper.idleMainLooper();
        return shown().getView();
    }

    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void fill(int id, String text) {
        ((android.widget.EditText) screen().findViewById(id)).setText(text);
    }

    private V2LoginActivity open() {
        activity = Robolectric.buildActivity(V2LoginActivity.class).setup().get();
        assertTrue(shown() instanceof LoginByPhoneFragment);
        return activity;
    }

    @Test
    public void phoneAndPasswordLogsIn() {
        open();
        fill(R.id.et_login_phone, "13800000001");
        fill(R.id.et_login_password, "Abc12345");
        screen().findViewById(R.id.btn_login).performClick();
        waitForNext(activity, MainActivity.class);
    }

    @Test
    public void smsCodeLogsIn() {
        open();
        screen().findViewById(R.id.tv_login_by_code).performClick();
        assertTrue(shown() instanceof LoginByVerificationCodeFragment);
        fill(R.id.et_login_phone, "13800000001");
        screen().findViewById(R.id.tv_login_get_identify_code).performClick();
        await(() -> login().getAsJsonObject("codes").has("13800000001"));
        fill(R.id.et_login_verification_code, issuedCode("13800000001"));
        screen().findViewById(R.id.btn_login).performClick();
        waitForNext(activity, MainActivity.class);
    }

    @Test
    public void dataAccountLogsInThroughItsPhone() {
        open();
        screen().findViewById(R.id.tv_login_by_account).performClick();
        assertTrue(shown() instanceof LoginByDataAccountFragment);
        fill(R.id.et_login_phone, "qianys");
        fill(R.id.et_login_password, "Qys123456");
        screen().findViewById(R.id.btn_login).performClick();
        await(() -> "用户手机号为空".equals(ShadowToast.getTextOfLatestToast()));
        fill(R.id.et_login_phone, "zhangys");
        fill(R.id.et_login_password, "wrong");
        screen().findViewById(R.id.btn_login).performClick();
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(R.id.et_login_password, "Zys123456");
        screen().findViewById(R.id.btn_login).performClick();
        waitForNext(activity, MainActivity.class);
    }

    @Test
    public void weChatAuthCodeLogsIn() {
        open();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LoginByWechatFragment()).commitNow();
        screen().performClick();
        waitForNext(activity, ConfirmWeChatLoginActivity.class);
        EventBus.getDefault().post(new WeChatAuthEvent("wx-code-1"));
        waitForNext(activity, MainActivity.class);
    }
}
