/*
 * Checks three helpers of the login screens apart from any screen. These are GestureLockPrefs
 * storage and timeout, VerifyCodeTimer's countdown on a TextView, and KeyboardLayout's keyboard
 * report. Time is advanced by idling Robolectric's main looper, not by sleeping. The keyboard test
 * watches a shared two-slot array that its listener writes into.
 */
package com.elviro.annetconsultation.login;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.widget.TextView;

import com.elviro.annetconsultation.util.GestureLockPrefs;
import com.elviro.annetconsultation.util2.VerifyCodeTimer;
import com.elviro.annetconsultation.v2.KeyboardLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // Clearing removes the stored leave time, which counts as timed out. Saving a leave time
        // right away then counts as not timed out.
        prefs.clearPreferences();
        assertTrue("never left: timed out", prefs.isLockTimedOut());
        prefs.saveLeaveTime();
        assertFalse(prefs.isLockTimedOut());
    }

    @Test
    public void codeTimerCountsDownThenOffersAgain() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        // Counts down 60000 ms in ticks of 1000 ms, writing into the given TextView.
        new VerifyCodeTimer(button, 60000, 1000).start();
        // After 10 of the 60 seconds, the view shows the remaining seconds and is not clickable.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(button.getText().toString().matches("\\d+"));
        assertFalse(button.isClickable());
        // The further 51 s bring the total to 61 s, just past the 60 s end. The timer has
        // finished, so the text reads "重新获取" and the view is clickable again.
        ShadowLooper.idleMainLooper(51, TimeUnit.SECONDS);
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }

    /**
     * Slot 0 holds visibility as 1 or 0, with -1 before any report. Slot 1 holds the reported
     * keyboard height. The lambda can write to an array field but could not reassign a local.
     */
    private final int[] keyboard = {-1, 0};

    /** The visible frame is the display's: shrinking it stands for the keyboard covering the bottom. */
    private void visibleHeight(KeyboardLayout layout, int height) {
        // Shrinks the default display, asks for a new layout and idles 100 ms. The layout pass
        // runs and KeyboardLayout can measure and report.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        layout.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void keyboardLayoutReportsTheKeyboardPastAQuarterOfTheScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        KeyboardLayout layout = new KeyboardLayout(activity, null);
        layout.setKeyboardListener((visible, height) -> {
            keyboard[0] = visible ? 1 : 0;
            keyboard[1] = height;
        });
        activity.setContentView(layout);
        Display display = ShadowDisplay.getDefaultDisplay();
        // The full display height read here is the base for the fractions below.
        int screen = display.getHeight();
        visibleHeight(layout, screen);
        assertEquals(0, keyboard[0]);
        // Hiding screen/3 is more than a quarter, so a keyboard is reported with that height. For
        // example, a 480 px screen shows 320 px, and 160 is reported.
        visibleHeight(layout, screen - screen / 3);
        assertEquals(1, keyboard[0]);
        assertEquals(screen / 3, keyboard[1]);
        // Hiding screen/5 is under a quarter, so the keyboard is reported as not visible. On a 480
        // px screen, 96 px is hidden, below the 120 px limit.
        visibleHeight(layout, screen - screen / 5);
        assertEquals(0, keyboard[0]);
    }
}
