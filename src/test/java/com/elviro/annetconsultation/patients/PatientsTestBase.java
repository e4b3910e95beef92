/*
 * Base class for patient tests. Before each test it stores the data link address in the "IPConfig"
 * preferences, logs in through ImTestSupport and waits until the session holds a hospital.
 * Activities started through start are remembered and torn down after each test. host places a
 * fragment in a bare FragmentActivity; layout gives a view a fixed 1080 by 1920 size so
 * RecyclerViews bind children; idle advances the main looper by a given time.
 */
package com.elviro.annetconsultation.patients;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.service.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * u1001 logs in on the account screen, and the login selects the hospital of its data account (D001 at H001); the
 * data link is configured (as ConfigActivity stores it); activities are destroyed after each test.
 */
public abstract class PatientsTestBase extends AppTestBase {
    /**
     * JUnit makes a new instance for each test method, so this list only holds the controllers
     * that test started.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void signInDataAccount() {
        RuntimeEnvironment.getApplication().getSharedPreferences("IPConfig", Context.MODE_PRIVATE).edit()
                .putString("ip", "127.0.0.1").putString("port", "9900").commit();
        ImTestSupport.logInByAccount();
        // Login completes asynchronously; waiting for a hospital makes every test start signed in.
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> c : controllers) {
            // Steps each activity back down its lifecycle in order, since start left it resumed.
            c.pause().stop().destroy();
        }
    }

    static NewHospitalBean hospital(String orgCode) {
        NewHospitalBean h = new NewHospitalBean();
        h.setOrgCode(orgCode);
        h.setOrgName("示例医院");
        return h;
    }

    <T extends android.app.Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        // setup drives the activity through create, start and resume before returning it.
        return controller.setup().get();
    }

    /** A bare host activity showing the fragment. */
    FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = start(Robolectric.buildActivity(FragmentActivity.class));
        // commitNow adds the fragment synchronously, so its views exist when this method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    static void layout(View view) {
        // EXACTLY specs force the size whatever the content asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static void idle(long ms) {
        // Runs every main-looper task due within ms and moves the looper clock forward by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
