/*
 * Tests V2LoginActivity, which swaps login fragments in R.id.container. The tests cover phone with
 * password, SMS code, data account and WeChat. The activity field is set by open, and screen,
 * shown and fill read it, so open must be called first in each test. Each lookup idles the main
 * looper first, so a fragment switch caused by a click has taken effect before its view is used.
 * Failures in the data-account test come from pointing ServerConfig URLs at a closed local port.
 */
package com.elviro.annetconsultation.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.activity.confirmwechatlogin.ConfirmWeChatLoginActivity;
import com.elviro.annetconsultation.activity.login.LoginByCodeActivity;
import com.elviro.annetconsultation.auth.TokenManager;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.v2.login.LoginByDataAccountFragment;
import com.elviro.annetconsultation.v2.login.LoginByPhoneFragment;
import com.elviro.annetconsultation.v2.login.LoginByVerificationCodeFragment;
import com.elviro.annetconsultation.v2.login.LoginByWechatFragment;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.elviro.annetconsultation.wxapi.WXEntryActivity;
import com.tencent.TIMManager;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class V2LoginActivityTest extends LoginTestBase {

    private V2LoginActivity activity;

    /**
     * Returns the root view of whichever fragment is current, so fill and clicks always reach the
     * visible form.
     */
    private View screen() {
        ShadowLooper.idleMainLooper();
        return shown().getView();
    }

    /**
     * The fragment in R.id.container is the one shown, because the fragments replace one another
     * there.
     */
    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void fill(int id, String text) {
        ((android.widget.EditText) screen().findViewById(id)).setText(text);
    }

    private V2LoginActivity open() {
        activity = Robolectric.buildActivity(V2LoginActivity.class).setup().get();
        // The phone-and-password fragment is the first one shown.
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
        // A successful login stores the user's info in DataManager's store and logs into IM with
        // the same id.
        assertTrue(DataManager.getInstance().getUserInfoStore().exists("u1001"));
        await(() -> "u1001".equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void weakPasswordAndChangedDeviceAreAnswered() {
        open();
        fill(R.id.et_login_phone, "13800000002");
        fill(R.id.et_login_password, "abcdefgh");
        screen().findViewById(R.id.btn_login).performClick();
        await(() -> dialogMessage().equals(activity.getString(R.string.password_is_bad)));
        clickDialog(R.id.btn_dialog_positive);
        waitForNext(activity, AccountModifyPasswordActivity.class);
        assertEquals("u1002", started(activity, AccountModifyPasswordActivity.class).getStringExtra("userId"));

        // The same fragment is reused, and its fields are overwritten for the changed-device
        // phone.
        fill(R.id.et_login_phone, "13800000004");
        fill(R.id.et_login_password, "Abc12345");
        screen().findViewById(R.id.btn_login).performClick();
        waitForNext(activity, LoginByCodeActivity.class);
        assertEquals("13800000004", started(activity, LoginByCodeActivity.class).getStringExtra("PhoneNum"));
    }

    @Test
    public void smsCodeLogsIn() {
        open();
        screen().findViewById(R.id.tv_login_by_code).performClick();
        assertTrue(shown() instanceof LoginByVerificationCodeFragment);
        fill(R.id.et_login_phone, "13800000001");
        screen().findViewById(R.id.tv_login_get_identify_code).performClick();
        await(() -> login().getAsJsonObject("codes").has("13800000001"));
        // The get-code link switches to showing the remaining seconds once the code is sent.
        assertTrue(((TextView) screen().findViewById(R.id.tv_login_get_identify_code)).getText().toString().matches("\\d+"));
        fill(R.id.et_login_verification_code, issuedCode("13800000001"));
        screen().findViewById(R.id.btn_login).performClick();
        waitForNext(activity, MainActivity.class);
        // The token the client keeps must be one of the tokens the server issued.
        assertTrue(login().getAsJsonObject("tokens").has(TokenManager.getInstance().getToken()));
    }

    @Test
    public void dataAccountLogsInThroughItsPhone() throws Exception {
        open();
        screen().findViewById(R.id.tv_login_by_account).performClick();
        assertTrue(shown() instanceof LoginByDataAccountFragment);
        String closed;
        // Binding port 0 takes a free port, and try-with-resources closes it again. Connections to
        // that URL are then refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // Only authUrl is broken first, giving "请求异常". It is then restored and serverUrl is broken
        // instead, giving "网络异常".
        String authUrl = ServerConfig.authUrl;
        ServerConfig.authUrl = closed;
        fill(R.id.et_login_phone, "zhangys");
        fill(R.id.et_login_password, "Zys123456");
        screen().findViewById(R.id.btn_login).performClick();
        await(() -> "请求异常".equals(ShadowToast.getTextOfLatestToast()));
        ServerConfig.authUrl = authUrl;
        ServerConfig.serverUrl = closed;
        screen().findViewById(R.id.btn_login).performClick();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // Points serverUrl back at the test server so the remaining attempts reach it.
        ServerConfig.serverUrl = server.url();

        // The server answers the qianys account with a missing-phone error. zhangys fails with a
        // wrong password, then logs in with the right one.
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

    /** The intent WeChat starts the app's WXEntryActivity with: a successful SendAuth answer, checksummed by the SDK. */
    private Intent weChatAnswer(String code) {
        // Writes a SendAuth response carrying the given code into a Bundle, the form
        // WXEntryActivity reads.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The content string, SDK version and package go both into the extras and into the
        // checksum call. All three must stay identical in both places.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent(activity, WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    @Test
    public void weChatAuthCodeLogsIn() {
        open();
        // commitNow makes the WeChat fragment current at once, with no pending transaction to
        // idle.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LoginByWechatFragment()).commitNow();
        // The click on the fragment's root view starts the confirmation screen.
        screen().performClick();
        waitForNext(activity, ConfirmWeChatLoginActivity.class);
        // confirmed: the auth request goes to the WeChat app, which this device lacks (asked to install it)
        shadowOf(activity).receiveResult(started(activity, ConfirmWeChatLoginActivity.class), 1002, null);
        await(() -> activity.getString(R.string.wechat_start_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The block holds server.data's monitor while WXEntryActivity hands over the code and the
        // spinner's animation is checked. waitForNext for the main screen runs only after the
        // monitor is released.
        synchronized (server.data) { // WeChat's answer waits: the spinner turns meanwhile
            // WXEntryActivity passes the answer on and is already finishing right after setup.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-code-1")).setup().get().isFinishing());
            ShadowLooper.idleMainLooper();
            assertNotNull(screen().findViewById(R.id.iv_login_wechat_circle).getAnimation());
        }
        waitForNext(activity, MainActivity.class);
    }
}
