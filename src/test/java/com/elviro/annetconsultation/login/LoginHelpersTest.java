package com.elviro.annetconsultation.login;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.util.GestureLockPrefs;
import com.elviro.annetconsultation.util2.VerifyCodeTimer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginHelpersTest extends LoginTestBase {

    @Test
    public void gestureLockPrefsStoreAndTimeOut() {
        Context context = RuntimeEnvironment.getApplication();
        GestureLockPrefs prefs = GestureLockPrefs.getInstance(context);
        prefs.setPassword("1235789");
        assertEquals("1235789", prefs.getPassword());
        prefs.setLockState(3);
        assertFalse(prefs.isLockActive());
        prefs.setLockState(2);
        assertTrue(prefs.isLockActive());
        prefs.saveLeaveTime();
        assertFalse(prefs.isLockTimedOut());
    }

    @Test
    public void codeTimerCountsDownThenOffersAgain() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        new VerifyCodeTimer(button, 60000, 1000).start();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(button.getText().toString().matches("\\d+"));
        assertFalse(button.isClickable());
        ShadowLooper.idleMainLooper(51, TimeUnit.SECONDS);
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }
}
