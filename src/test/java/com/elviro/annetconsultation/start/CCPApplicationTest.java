/*
 * Checks the application object created from the manifest: its singleton, the services set up in
 * onCreate, the screen tracking used by the video screen and MainActivity, and the relaunch of the
 * video screen. The tracking test first finishes screens left by earlier tests in the same
 * process.
 */
package com.elviro.annetconsultation.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.av.activity.AvActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The application object as the manifest starts it, and the calls the screens make on it. */
public class CCPApplicationTest extends AppTestBase {

    @Test
    public void startRunsTheWholeOnCreate() {
        CCPApplication app = CCPApplication.getInstance();
        // getInstance must return the very application object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(app.getQavsdkControl());
        assertNotNull(app.getVibrator());
    }

    @Test
    public void screensAreTrackedAndFinishedByClass() {
        CCPApplication app = CCPApplication.getInstance();
        app.finishActivity(); // screens of earlier tests in this process
        ActivityController<AvActivity> av = Robolectric.buildActivity(AvActivity.class).setup();
        // Setting up AvActivity alone makes the app report a consultation in progress.
        assertTrue(app.isAVConsultationing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every tracked screen except MainActivity is finished.
        app.removeElseMainActivity();
        assertTrue(av.get().isFinishing());
        assertFalse(main.isFinishing());
        app.finishActivity(MainActivity.class);
        assertTrue(main.isFinishing());
        // Destroying the video screen must clear the in-progress state.
        av.destroy();
        assertFalse(app.isAVConsultationing());
    }

    @Test
    public void backToTheVideoScreenStartsItInANewTask() {
        CCPApplication app = CCPApplication.getInstance();
        // The session id rides in the "sessionId" extra. Starting from the application context
        // needs FLAG_ACTIVITY_NEW_TASK, which the test checks.
        app.backAvActivity("room-7");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AvActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("room-7", intent.getStringExtra("sessionId"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
