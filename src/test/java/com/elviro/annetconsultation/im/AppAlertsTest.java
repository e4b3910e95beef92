/*
 * Tests two app-wide alerts under Robolectric. The foreground tracker counts started activities
 * and posts an AppStateEvent on the default EventBus only when the app crosses between foreground
 * and background. The new-message alert plays a sound or vibrates according to the "chatMsgOption"
 * shared preferences. The test instance subscribes to the bus itself, so it must register before
 * any activity starts and unregister afterwards.
 */
package com.elviro.annetconsultation.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.engine.event.AppStateEvent;
import com.elviro.annetconsultation.tencent.ForegroundTracker;
import com.elviro.annetconsultation.tencent.MessageNotifier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AppAlertsTest extends AppTestBase {
    /**
     * State strings in the order onState received them; JUnit makes a fresh test instance per
     * method, so the list starts empty in each test.
     */
    private final List<String> states = new ArrayList<>();

    @Subscribe
    public void onState(AppStateEvent e) {
        states.add(e.getData());
    }

    @Test
    public void foregroundFollowsStartedActivities() throws Exception {
        // the tracker is one per process; activities of earlier tests in this JVM were never stopped
        Field started = ForegroundTracker.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        // Resetting to zero makes the first setup() a 0→1 transition that posts OnForeground; a
        // leftover count would already read as foreground and post nothing.
        started.setInt(ForegroundTracker.getInstance(), 0);
        // Registered before the first activity starts, so the OnForeground from that start is
        // captured.
        EventBus.getDefault().register(this);
        try {
            ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
            assertTrue(ForegroundTracker.getInstance().isForeground());
            ActivityController<SearchActivity> second = Robolectric.buildActivity(SearchActivity.class).setup();
            // One activity is still started (count 1), so the app stays foreground and no event is
            // expected.
            first.pause().stop();
            assertTrue(ForegroundTracker.getInstance().isForeground());
            // The last stop drops the count to 0, the only point where OnBackground should be
            // posted.
            second.pause().stop();
            assertFalse(ForegroundTracker.getInstance().isForeground());
            // Exactly two events: the second start and the first stop must not post anything.
            assertEquals(List.of("OnForeground", "OnBackground"), states);
        } finally {
            // In finally, so a failed assertion does not leave this instance subscribed on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void newMessageAlertFollowsChatOptions() {
        // Every data source gets an empty MediaInfo, so the shadow player accepts whatever sound
        // the alert loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CCPApplication app = CCPApplication.getInstance();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Only shake is switched off and "sound" is left at its default, which the next assertion
        // expects to play; commit() writes synchronously, so the alert reads the new value.
        app.getSharedPreferences("chatMsgOption", Context.MODE_PRIVATE).edit().putBoolean("shake", false).commit();
        MessageNotifier.playNewMessageAlert();
        assertTrue(app.getMediaPlayer().isPlaying());
        // A null pattern means vibrate was never called with a pattern.
        assertNull(shadowOf(vibrator).getPattern());

        // Pausing the first playback is required, or the isPlaying check after the second alert
        // would still see it.
        app.getMediaPlayer().pause();
        app.getSharedPreferences("chatMsgOption", Context.MODE_PRIVATE).edit()
                .putBoolean("sound", false).putBoolean("shake", true).commit();
        MessageNotifier.playNewMessageAlert();
        assertFalse(app.getMediaPlayer().isPlaying());
        assertArrayEquals(new long[]{100, 400}, shadowOf(vibrator).getPattern());
    }
}
