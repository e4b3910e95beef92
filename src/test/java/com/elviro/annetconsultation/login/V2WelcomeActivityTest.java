package com.elviro.annetconsultation.login;

import android.Manifest;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.v2.welcome.V2WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class V2WelcomeActivityTest extends LoginTestBase {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private V2WelcomeActivity startAndAnswerPrivacy(int button) {
        V2WelcomeActivity activity = Robolectric.buildActivity(V2WelcomeActivity.class).setup().get();
        await(() -> dialogMessage().contains("隐私"));
        clickDialog(button);
        return activity;
    }

    @Test
    public void refusedPrivacyEndsWithItsToast() {
        V2WelcomeActivity activity = startAndAnswerPrivacy(R.id.btn_dialog_negative);
        await(() -> "不同意隐私协议".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }
}
