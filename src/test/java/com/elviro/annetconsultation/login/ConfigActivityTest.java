/*
 * Checks the server config screen: it opens showing a default IP, five touches on the activity
 * replace the fields with a preset, and tapping tv_config stores the values in the "IPConfig"
 * preferences and closes the screen.
 */
package com.elviro.annetconsultation.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.login.ConfigActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfigActivityTest extends LoginTestBase {

    @Test
    public void fiveTouchesFillThePresetAndSaveStoresIt() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        EditText ip = activity.findViewById(R.id.et_ip);
        assertEquals("172.16.240.106", ip.getText().toString());
        // Exactly five ACTION_DOWN events, sent straight to onTouchEvent.
        for (int i = 0; i < 5; i++) {
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        assertEquals("203.0.113.13", ip.getText().toString());
        // Only the org code and port are read back from the saved preferences.
        activity.findViewById(R.id.tv_config).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("IPConfig", Context.MODE_PRIVATE);
        assertEquals("455417101", prefs.getString("orgCode", ""));
        assertEquals("9878", prefs.getString("port", ""));
        assertTrue(activity.isFinishing());
    }
}
