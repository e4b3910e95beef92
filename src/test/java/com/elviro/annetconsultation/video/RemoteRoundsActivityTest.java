/*
 * Checks that RemoteRoundsActivity lists the server's remote rounds for the logged-in hospital and
 * allows deleting only the user's own round. It also checks that the list reloads on resume and
 * that the header button opens AddRemoteRoundsActivity. Setup edits server.data before login so
 * that the first round belongs to u1001. It then waits until SessionManager holds a hospital,
 * whose doctor, department and hospital name the header is expected to show.
 */
package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.service.SessionManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RemoteRoundsActivityTest extends AppTestBase {

    @Before
    public void logInWithADataAccountAtTheFirstHospital() {
        // the first round is u1001's own; the login selects H001, where its data account is 张医生 of 心内科
        server.data.getAsJsonObject("video").getAsJsonArray("remoteRounds").get(0).getAsJsonObject().addProperty("userId", "u1001");
        ImTestSupport.logInByAccount();
        // Login completes off the test thread, so the test waits for the hospital before any
        // activity is built.
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
    }

    @Test
    public void listsRoundsDeletesOwnAndReloadsOnResume() {
        ActivityController<RemoteRoundsActivity> controller = Robolectric.buildActivity(RemoteRoundsActivity.class).setup();
        RemoteRoundsActivity activity = controller.get();
        LinearLayout rows = activity.findViewById(R.id.lv_rounds_draft);
        // Rows appear only once the list request answers, hence the wait for two.
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        assertEquals("张医生", ((TextView) activity.findViewById(R.id.tv_basehead_info_user)).getText().toString());
        assertEquals("心内科", ((TextView) activity.findViewById(R.id.tv_basehead_info_department)).getText().toString());
        assertEquals("示例第一医院", ((TextView) activity.findViewById(R.id.tv_basehead_info_hospital)).getText().toString());

        rows.getChildAt(1).performLongClick(); // 李娜's round
        // A long click on another user's round only shows a tip toast; idling the looper lets it
        // appear.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.delete_recover_remote_tip), ShadowToast.getTextOfLatestToast());

        // On the user's own round, confirming the dialog deletes the round both on the server and
        // in the list.
        rows.getChildAt(0).performLongClick(); // own round
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> rows.getChildCount() == 1));
        // One round remains in the server data, so the deletion reached the server.
        assertEquals(1, server.data.getAsJsonObject("video").getAsJsonArray("remoteRounds").size());

        // A round added straight to the server data for H001 shows up only after pause and resume
        // reload the list.
        JsonObject round = new JsonObject();
        round.addProperty("id", "rr003");
        round.addProperty("hospitalId", "H001");
        round.addProperty("patientName", "孙丽");
        server.data.getAsJsonObject("video").getAsJsonArray("remoteRounds").add(round);
        controller.pause().resume();
        assertTrue(waitFor(() -> rows.getChildCount() == 2));

        activity.findViewById(R.id.iv_basehead_right).performClick();
        assertEquals(AddRemoteRoundsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
