/*
 * Walks V2WelcomeActivity's startup chain and checks which screen it ends on. Storage permissions
 * are granted before each test so the chain gets past the permission step. The helpers are used in
 * order: start builds the screen, startAndAnswerPrivacy answers the first dialog, and
 * declineUpdate dismisses the update offer. A first start goes to the guide, and a later start
 * goes to login or main depending on the saved login. Refusing privacy or storage ends the screen
 * with a toast.
 */
package com.elviro.annetconsultation.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.WelcomeGuideActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.elviro.annetconsultation.v2.welcome.V2WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The v2 splash: privacy agreement, permission, update check and login state, then the next screen. */
public class V2WelcomeActivityTest extends LoginTestBase {

    @Before
    public void grantStorage() {
        // Granted before every test. The denied-permission test then revokes write access on top
        // of this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static V2WelcomeActivity start() {
        return Robolectric.buildActivity(V2WelcomeActivity.class).setup().get();
    }

    private V2WelcomeActivity startAndAnswerPrivacy(int button) {
        V2WelcomeActivity activity = start();
        // dialogMessage returns "" until the privacy dialog shows, so the contains check waits for
        // it.
        await(() -> dialogMessage().contains("隐私"));
        clickDialog(button);
        return activity;
    }

    /** The stand-in server offers version 2.1.0: the user declines it and the chain goes on. */
    private static void declineUpdate() {
        // The update offer is a platform AlertDialog, not the app's CustomDialog, so it is found
        // through ShadowAlertDialog and polled until showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void firstStartOpensTheGuideThenTheLoginHost() {
        V2WelcomeActivity activity = startAndAnswerPrivacy(R.id.btn_dialog_positive);
        declineUpdate();
        waitForNext(activity, WelcomeGuideActivity.class);
        assertTrue(activity.isFinishing());
        // agreed once: the next start asks no more and, not logged in, opens the login host
        V2WelcomeActivity again = start();
        declineUpdate();
        waitForNext(again, V2LoginActivity.class);
    }

    @Test
    public void savedLoginOpensTheMainScreen() {
        // With a login saved beforehand, the same chain ends at MainActivity instead of the guide.
        ImTestSupport.logInOnV2Host("13800000001");
        V2WelcomeActivity activity = startAndAnswerPrivacy(R.id.btn_dialog_positive);
        declineUpdate();
        waitForNext(activity, MainActivity.class);
    }

    @Test
    public void refusedPrivacyEndsWithItsToast() {
        V2WelcomeActivity activity = startAndAnswerPrivacy(R.id.btn_dialog_negative);
        await(() -> "不同意隐私协议".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionEndsWithItsToast() {
        // Write access is denied while read access stays granted, so the activity asks for
        // permissions again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        V2WelcomeActivity activity = startAndAnswerPrivacy(R.id.btn_dialog_positive);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Robolectric does not answer the request by itself, so the result is delivered by hand
        // with request code 1. The second requested permission is marked denied.
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        await(() -> "拒接权限".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }
}
