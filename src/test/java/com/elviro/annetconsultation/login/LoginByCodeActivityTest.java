/*
 * Exercises LoginByCodeActivity. When started with a PhoneNum extra, it requests a code by itself
 * and counts down on the get-code link. The test reads the issued code back from the server's
 * login data to finish the login. Started without an extra, the get-code link depends on an
 * eleven-digit phone, and a wrong code gets a toast with no screen change.
 */
package com.elviro.annetconsultation.login;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.login.LoginByCodeActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.settinggesturepassword.SettingGesturePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginByCodeActivityTest extends LoginTestBase {

    @Test
    public void startedWithPhoneSendsCodeCountsDownAndLogsIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginByCodeActivity.class);
        LoginByCodeActivity activity = Robolectric.buildActivity(LoginByCodeActivity.class, intent
                .putExtra("PhoneNum", "13800000001")).setup().get();
        // A code request is done once the server's login.codes map holds this phone and the
        // success toast has shown. Both are needed before issuedCode can read the code.
        await(() -> login().getAsJsonObject("codes").has("13800000001")
                && activity.getString(R.string.success_send_identify).equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = activity.findViewById(R.id.tv_login_get_identify_code);
        // During the countdown, the link shows only the remaining seconds and cannot be clicked.
        assertTrue(getCode.getText().toString().matches("\\d+"));
        assertFalse(getCode.isClickable());

        type(activity, R.id.et_login_verification_code, issuedCode("13800000001"));
        // no network reported: the gesture setup opens over the main screen
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_login).performClick();
        waitForNext(activity, MainActivity.class);
        assertNotNull(started(activity, SettingGesturePasswordActivity.class));
    }

    @Test
    public void getCodeNeedsElevenDigitsAndWrongCodeIsAnswered() {
        LoginByCodeActivity activity = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        // Ten digits leave the get-code link disabled. The eleven-digit number typed next enables
        // it.
        type(activity, R.id.et_login_phone, "1380000000");
        assertFalse(activity.findViewById(R.id.tv_login_get_identify_code).isEnabled());
        type(activity, R.id.et_login_phone, "13800000002");
        assertTrue(activity.findViewById(R.id.tv_login_get_identify_code).isEnabled());

        type(activity, R.id.et_login_verification_code, "000000");
        activity.findViewById(R.id.btn_login).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // next only peeks at the queue. Null means the wrong code started no screen.
        assertEquals(null, next(activity));
    }
}
