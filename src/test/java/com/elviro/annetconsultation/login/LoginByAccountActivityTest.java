/*
 * Drives LoginByAccountActivity under Robolectric and checks how each server answer to a
 * phone-and-password login is handled. Each test types into the real form through the base-class
 * helpers and clicks login. It then polls until the answer appears as a started screen, a toast or
 * a dialog. The phone number alone picks the outcome: success, wrong password, locked account,
 * weak password or changed device. The private login helper is the shared entry point. The last
 * test needs no login and checks only the agreement and navigation links.
 */
package com.elviro.annetconsultation.login;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.activity.login.LoginByAccountActivity;
import com.elviro.annetconsultation.activity.login.LoginByCodeActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.activity.settinggesturepassword.SettingGesturePasswordActivity;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.util.GestureLockPrefs;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.tencent.IMHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginByAccountActivityTest extends LoginTestBase {

    /**
     * Returns the activity as soon as the click is made, without waiting. The answer arrives
     * later, so every caller follows with await or waitForNext.
     */
    private LoginByAccountActivity login(String phone, String password) {
        LoginByAccountActivity activity = Robolectric.buildActivity(LoginByAccountActivity.class).setup().get();
        // Runs before anything is typed, so it checks only the empty-form state of the login
        // button.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        type(activity, R.id.et_login_phone, phone);
        type(activity, R.id.et_login_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordOpensMainScreenAndKeepsTheHashForAutoLogin() {
        // Resets the gesture-lock state through the shared singleton before logging in, so the
        // gesture-setup screen checked below is expected to open.
        GestureLockPrefs.getInstance(RuntimeEnvironment.getApplication()).setLockState(0);
        LoginByAccountActivity activity = login("13800000001", "Abc12345");
        // waitForNext polls started(), which drains every started intent into a kept list. The
        // following started(...) lookup for the gesture screen therefore finds its intent whether
        // it was started before or after MainActivity.
        waitForNext(activity, MainActivity.class);
        // no gesture password yet: its setup opens over the main screen
        assertNotNull(started(activity, SettingGesturePasswordActivity.class));
        // The session holds the user id that the server returned for this phone number.
        assertEquals("u1001", UserSession.getUserId());
        // the IM login gives colleagues the user's name and hospital/department tags
        await(() -> IMHost.getProfile("u1001") != null && "张医生".equals(IMHost.getProfile("u1001").getNickName()));
        // The custom profile tag holds raw bytes, so it is decoded as UTF-8 before being compared
        // with the department name.
        assertEquals("放射科", new String(IMHost.getProfile("u1001").getCustomInfo()
                .get("Tag_Profile_Custom_1400004073_depName"), StandardCharsets.UTF_8));
        // The saved value must equal StringUtil.encode of the typed password, not the plain text.
        // The "" default makes a missing entry fail the comparison instead of throwing.
        assertEquals(StringUtil.encode("Abc12345"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("password", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordAndLockedAccountAreAnswered() {
        // A wrong password is answered only by the toast, and the login screen stays open for
        // another try.
        LoginByAccountActivity activity = login("13800000001", "Wrong1234");
        await(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // A fresh activity is built for the locked phone. Until a dialog shows, dialogMessage
        // returns "", so contains keeps the poll going instead of failing.
        activity = login("13800000003", "Abc12345");
        await(() -> dialogMessage().contains("锁定"));
        // Confirming the lock dialog is what leads to ForgetPasswordActivity.
        clickDialog(R.id.btn_dialog_positive);
        waitForNext(activity, ForgetPasswordActivity.class);
    }

    @Test
    public void weakPasswordLeadsToModifyPassword() {
        LoginByAccountActivity activity = login("13800000002", "abcdefgh");
        await(() -> dialogMessage().equals(activity.getString(R.string.password_is_bad)));
        clickDialog(R.id.btn_dialog_positive);
        waitForNext(activity, AccountModifyPasswordActivity.class);
        // The weak-password path hands the server's user id to the modify-password screen in the
        // "userId" extra.
        assertEquals("u1002", started(activity, AccountModifyPasswordActivity.class).getStringExtra("userId"));
    }

    @Test
    public void changedDeviceLeadsToCodeLoginForThatPhone() {
        LoginByAccountActivity activity = login("13800000004", "Abc12345");
        waitForNext(activity, LoginByCodeActivity.class);
        // For a changed device, the code-login screen receives the same phone in the "PhoneNum"
        // extra, so no retyping is needed.
        assertEquals("13800000004", started(activity, LoginByCodeActivity.class).getStringExtra("PhoneNum"));
    }

    @Test
    public void agreementAndScreenLinksOpenTheirScreens() {
        // Built directly rather than through login, because none of these links needs a login
        // click.
        LoginByAccountActivity activity = Robolectric.buildActivity(LoginByAccountActivity.class).setup().get();
        activity.findViewById(R.id.tv_annet_save_item).performClick();
        // Each agreement link opens its own dialog. The second becomes the latest, so clickDialog
        // below confirms the privacy agreement.
        assertTrue(dialogMessage().startsWith("信息安全规则"));
        activity.findViewById(R.id.tv_annet_service_item).performClick();
        assertTrue(dialogMessage().startsWith("用户隐私协议"));
        clickDialog(R.id.btn_dialog_positive);
        // Confirming persists agree_user_agreement in user_info. The false default makes a missing
        // entry fail the check.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("agree_user_agreement", false));
        // The register and the v2 login links each start their own screen. started() finds each
        // one among the collected intents.
        activity.findViewById(R.id.tv_login_newuser_register).performClick();
        assertNotNull(started(activity, RegisterActivity.class));
        activity.findViewById(R.id.tv_login_by_pass).performClick();
        assertNotNull(started(activity, V2LoginActivity.class));
    }
}
