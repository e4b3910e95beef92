/*
 * Shared helpers that let the login tests act on real views and observe the results. They wrap
 * AppTestBase's polling waitFor into a failing await, collect the intents a screen starts, and
 * read or click the latest CustomDialog. They also read codes from the server's "login" data.
 * started() keeps every intent it drains, so one test can ask for several screens in turn, even
 * screens started by earlier activities.
 */
package com.elviro.annetconsultation.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the login tests: type, wait for the stand-in server's answer, read what the screen started. */
abstract class LoginTestBase extends AppTestBase {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void await(BooleanSupplier done) {
        // A false result from waitFor becomes a test failure whose message carries the latest
        // toast text.
        assertTrue("timed out; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), waitFor(done));
    }

    static Intent next(Activity activity) {
        // Unlike started(), this leaves the intent in the shadow's queue.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Holds drained intents from every activity queried in this test. JUnit makes a new instance
     * per test, so it starts empty each time.
     */
    private final List<Intent> started = new ArrayList<>();

    /** The intent that started screen from activity, or null. */
    Intent started(Activity activity, Class<?> screen) {
        // Drains the activity's queue completely, so an intent read once is never lost to a later
        // query.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        for (Intent i : started) {
            // Intents without a component are skipped. The first match wins, so a second start of
            // the same screen returns the earlier intent.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    void waitForNext(Activity activity, Class<?> screen) {
        await(() -> started(activity, screen) != null);
    }

    /** Clicks a button of the latest CustomDialog. */
    static void clickDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        // Idles so work posted by the click handler runs before the caller checks its effect.
        ShadowLooper.idleMainLooper();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or no message view, so callers can poll with equals
        // or contains without a null check.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_message);
        return message == null ? "" : message.getText().toString();
    }

    JsonObject login() {
        return server.data.getAsJsonObject("login");
    }

    String issuedCode(String phone) {
        // Throws while no code is stored for the phone, so callers first await that codes has it.
        return login().getAsJsonObject("codes").get(phone).getAsString();
    }
}
