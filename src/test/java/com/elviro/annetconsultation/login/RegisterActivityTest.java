/*
 * Drives RegisterActivity through success, form validation and network failures. fill builds the
 * screen, types the phone, taps get-code and only then types both passwords. A code request for a
 * valid phone is therefore already running when a test begins. The password tip under the field
 * updates as the password text changes. The tests check it alongside the toasts that answer each
 * submit.
 */
package com.elviro.annetconsultation.login;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.tencent.ImConfig;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends LoginTestBase {

    /**
     * The code is requested right after the phone, before the passwords. Tests then await the code
     * on the server before typing it.
     */
    private RegisterActivity fill(String phone, String password, String confirm) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_register_phone, phone);
        activity.findViewById(R.id.tv_register_identifying).performClick();
        type(activity, R.id.et_register_password, password);
        type(activity, R.id.et_register_confirm_password, confirm);
        return activity;
    }

    private static String tip(RegisterActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_register_password_tip)).getText().toString();
    }

    @Test
    public void registersWithPhoneCodeAndLogsIntoIm() {
        // The lowercase "abc12345" gives the mid tip. Retyping it as "Abc12345", matching the
        // confirm field, gives the good tip.
        RegisterActivity activity = fill("13900000009", "abc12345", "Abc12345");
        assertEquals(activity.getString(R.string.password_mid), tip(activity));
        type(activity, R.id.et_register_password, "Abc12345");
        assertEquals(activity.getString(R.string.password_good), tip(activity));
        // Waits until the server has stored the code that the get-code tap in fill requested.
        await(() -> login().getAsJsonObject("codes").has("13900000009"));
        type(activity, R.id.et_register_identify_code, issuedCode("13900000009"));
        activity.findViewById(R.id.btn_register_instant_register).performClick();
        waitForNext(activity, MainActivity.class);
        assertNotNull(UserSession.getUserId());
        // Polled because the IM login finishes after the main screen has started.
        await(() -> UserSession.getUserId().equals(TIMManager.getInstance().getLoginUser()));
        // The IM app id is the same number that appears in the profile tag key read by the
        // account-login test.
        assertEquals(1400004073, ImConfig.sdkAppId);
    }

    @Test
    public void mismatchShortPhoneAndBadCodeAreAnswered() {
        // A seven-digit phone makes the get-code tap in fill answer with please_input_phone_num.
        // The passwords also differ in their last character.
        RegisterActivity activity = fill("1390000", "Abc12345", "Abc12346");
        await(() -> activity.getString(R.string.please_input_phone_num).equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_register_identify_code, "000000");
        activity.findViewById(R.id.btn_register_instant_register).performClick();
        // The mismatched passwords are reported on submit, before any code is checked.
        await(() -> activity.getString(R.string.two_password_no_uniformity).equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.et_register_phone, "13900000008");
        type(activity, R.id.et_register_password, "abcdefgh");
        // An all-lowercase password gets the password_no tip. Submitting it with a matching
        // confirm gives the password_weak toast.
        assertEquals(activity.getString(R.string.password_no), tip(activity));
        type(activity, R.id.et_register_confirm_password, "abcdefgh");
        activity.findViewById(R.id.btn_register_instant_register).performClick();
        await(() -> activity.getString(R.string.password_weak).equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_register_password, "Abc12345");
        type(activity, R.id.et_register_confirm_password, "Abc12345");
        activity.findViewById(R.id.btn_register_instant_register).performClick();
        // With a valid phone and strong matching passwords, the never-issued "000000" code is
        // rejected with identifying_code_error. No code was requested for this phone.
        await(() -> activity.getString(R.string.identifying_code_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedRegistrationAndFailedCodeCheckAreAnswered() {
        RegisterActivity activity = fill("13900000009", "Abc12345", "Abc12345");
        await(() -> login().getAsJsonObject("codes").has("13900000009"));
        type(activity, R.id.et_register_identify_code, issuedCode("13900000009"));
        // The application's ConnectivityManager is the one whose shadow is switched below. Its
        // current network is saved so it can be restored.
        ConnectivityManager cm = activity.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // the network drops once the code check is sent: the registration fails and its progress closes
        activity.findViewById(R.id.btn_register_instant_register).performClick();
        shadowOf(cm).setActiveNetworkInfo(null);
        await(() -> activity.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the registration progress, which must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the server cannot be reached: the code check fails
        shadowOf(cm).setActiveNetworkInfo(online);
        server.stop();
        // The expected text equals the previous toast, so the count is captured. Without the
        // count, the await would pass at once on the old toast.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_register_instant_register).performClick();
        await(() -> ShadowToast.shownToastCount() > shown
                && activity.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
