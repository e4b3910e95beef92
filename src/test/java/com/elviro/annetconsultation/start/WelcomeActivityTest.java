/*
 * Drives the splash activity under Robolectric and checks which screen it starts next, or which
 * dialog it shows, for each mix of storage permission, version list, saved preferences and launch
 * extras. Each test first shapes the JSON in `server.data` and the "user_info" preferences. It
 * then calls launch, which grants storage permissions if asked and runs the activity through
 * setup. The version check and the login answer asynchronously, so results are read through
 * nextStarted and updateDialog, which poll with waitFor before looking. noNewerVersion has to run
 * before launch in every test that expects no update dialog.
 */
package com.elviro.annetconsultation.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.DemoMedicalRecordActivity;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.activity.WelcomeGuideActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The splash screen: permission, version check and update, launch data, next page. */
public class WelcomeActivityTest extends AppTestBase {

    /**
     * Both storage permissions travel together: they are granted together in launch and reported
     * back together in the denial test, so this array and the grant-result array there must stay
     * the same length.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A user of the stand-in server's data (stubs/server/stubserver/data.json, "login") and its password's MD5. */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD_MD5 = "1a81b6235e4b07fa2b851210dd1cf7f3";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Permissions are granted before the controller is built, so onCreate, onStart and onResume
     * run by setup already see them held; with grant false nothing is granted and the activity is
     * left to ask for them.
     */
    private WelcomeActivity launch(Intent intent, boolean grant) {
        if (grant) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * The next screen starts only after a network answer, so this polls until one is queued, then
     * consumes it with getNextStartedActivity so that a later call would see the following start
     * rather than this one.
     */
    private Intent nextStarted(WelcomeActivity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * This is the preference file the activity reads and writes for the first-boot flag, the saved
     * credentials and the login state; tests seed it before launch and inspect it afterwards.
     */
    private SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * JsonObject.add replaces the existing "versions" member with an empty array, so the version
     * check finds nothing newer and the flow moves straight on to launch data and the next page.
     */
    private void noNewerVersion() {
        server.data.getAsJsonObject("start").add("versions", new JsonArray());
    }

    @Test
    public void deniedStoragePermissionShowsTheTip() {
        WelcomeActivity activity = launch(new Intent(), false);
        // Request code 1 with two denied results is what the activity gets back from the system
        // here; the tip is then read from the latest AlertDialog.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.write_external_storage_fail_tip), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void firstBootWithoutUpdateOpensTheGuide() {
        noNewerVersion();
        WelcomeActivity activity = launch(new Intent(), true);
        assertEquals(WelcomeGuideActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // A first boot writes first_boot as false and stores a non-empty unique ID, so the guide
        // is shown only once per install.
        assertFalse(userInfo().getBoolean("first_boot", true));
        assertFalse(userInfo().getString("strUniqueID", "").isEmpty());
    }

    /** The update dialog, once the version check has answered (the waiting dialog, an AlertDialog too, shows first). */
    private static AlertDialog updateDialog() {
        // assertTrue turns a timeout into a failure here rather than in the caller; the null check
        // comes first because no dialog may exist yet, and the message match skips past the
        // waiting dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("会诊影像浏览更流畅")));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        WelcomeActivity activity = launch(new Intent(), true);
        // The positive button starts the download; the install intent is ACTION_VIEW with the APK
        // MIME type, and a named file of non-zero length shows the download completed before the
        // installer was opened.
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().equals("consultation-2.1.0.apk") && apk.length() > 0);
    }

    @Test
    public void failedDownloadGoesOnToTheNextPage() {
        WelcomeActivity activity = launch(new Intent(), true);
        AlertDialog update = updateDialog();
        // Emptying the versions after the dialog is up makes the download request find no APK;
        // since no first_boot value has been saved, the activity then goes on to the guide as on a
        // first start.
        noNewerVersion(); // the APK is no longer on the server
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeGuideActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheVersionCheckAnswersOpensNothing() {
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class);
        // The activity is destroyed inside the block, so the version answer can only be handled
        // afterwards; a log entry under tag "AboutPresenter" is awaited as the sign it was
        // handled, and only then is it checked that nothing was started.
        synchronized (server.data) { // the stand-in server answers only after the user has left
            controller.setup().pause().stop().destroy();
        }
        assertTrue(waitFor(() -> !ShadowLog.getLogsForTag("AboutPresenter").isEmpty()));
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void declinedUpdateGoesOnToTheNextPage() {
        WelcomeActivity activity = launch(new Intent(), true);
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(WelcomeGuideActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void launchDataWithAShortPasswordIsRefused() {
        noNewerVersion();
        // first_boot false skips the guide, so the next page depends only on whether a login
        // succeeds.
        userInfo().edit().putBoolean("first_boot", false).apply();
        // The password is six digits rather than a 32-character hash like PASSWORD_MD5, and the
        // activity does not log in with it.
        Intent intent = new Intent().putExtra("DoctorData", "{\"userName\":\"13800000001\",\"password\":\"123456\"}");
        WelcomeActivity activity = launch(intent, true);
        // not logged in with it: the saved (empty) credentials lead to the login screen
        assertEquals(V2LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void v2LoginIsKeptForTheNextStartAndANewUserGetsNoOldPatient() {
        noNewerVersion();
        // The record opened next is opened while PHONE is logged in, and the patient it is given
        // is what the next start is expected to restore.
        ImTestSupport.logInOnV2Host(PHONE);
        // the user opens a patient's record; the next start logs in by itself and shows that patient
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P1001");
        patient.setPatientName("张三");
        patient.setDeptNo("HXK");
        Robolectric.buildActivity(DemoMedicalRecordActivity.class,
                new Intent(app, DemoMedicalRecordActivity.class).putExtra("PATIENT", patient)).setup();
        // The intent carries no credentials, so reaching MainActivity relies on the login kept
        // from logInOnV2Host.
        WelcomeActivity activity = launch(new Intent(), true);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // A fresh record activity built with no extra hides the no-patient view, which shows the
        // earlier patient was restored.
        assertEquals(View.GONE, Robolectric.buildActivity(DemoMedicalRecordActivity.class).setup().get()
                .findViewById(R.id.ll_homepage_no_patient).getVisibility());

        // another user logs in on this device
        server.data.getAsJsonObject("login").getAsJsonArray("users").add(JsonParser.parseString(
                "{\"userId\":\"u1009\",\"phone\":\"13800000009\",\"passwordHash\":\"" + PASSWORD_MD5 + "\"}"));
        // The new user is added to the server's users with the same password hash before logging
        // in; the record activity then shows the no-patient view, so the previous user's patient
        // is not carried over.
        ImTestSupport.logInOnV2Host("13800000009");
        DemoMedicalRecordActivity record = Robolectric.buildActivity(DemoMedicalRecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, record.findViewById(R.id.ll_homepage_no_patient).getVisibility());
    }

    @Test
    public void wrongSavedCredentialsLeadToTheLoginScreen() {
        noNewerVersion();
        // The saved password has the shape of a 32-character hex hash but differs from
        // PASSWORD_MD5, so the automatic login fails, the login screen opens and login_state stays
        // false.
        userInfo().edit().putBoolean("first_boot", false).putString("userName", PHONE)
                .putString("password", "0123456789abcdef0123456789abcdef").apply();
        WelcomeActivity activity = launch(new Intent(), true);
        assertEquals(V2LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(userInfo().getBoolean("login_state", false));
    }

    @Test
    public void launchDataFromAnotherAppLogsIn() {
        noNewerVersion();
        // Unlike firstBootWithoutUpdateOpensTheGuide, no first_boot flag is saved here, yet the
        // "DoctorData" JSON with the phone and the hash takes the activity straight to
        // MainActivity.
        Intent intent = new Intent().putExtra("DoctorData",
                "{\"userName\":\"" + PHONE + "\",\"password\":\"" + PASSWORD_MD5 + "\"}");
        WelcomeActivity activity = launch(intent, true);
        Intent next = nextStarted(activity);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
