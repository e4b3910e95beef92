/*
 * Drives ILVLiveActivity through one-to-one, voice, camera-off and group calls. Each test fills
 * the shared ConsultationSession in call() and then builds the activity. A second TRTCCloud then
 * joins the same room as the peer. The peer's listener logs each user's camera going on or off
 * into seen, and the tests read that list to check the activity's own camera. IMHost exposes the
 * messages the activity sent. Floating windows, dialogs, toasts and started activities are checked
 * through Robolectric shadows.
 */
package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.tencent.ImConfig;
import com.elviro.annetconsultation.tencent.session.ConsultationSession;
import com.tencent.IMHost;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ILVLiveActivityTest extends AppTestBase {
    private final Application context = RuntimeEnvironment.getApplication();
    /** Whose camera the other participant sees go on and off. */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() {
        // Every test runs as doc001 with a non-empty signature; voiceCallAndCameraOffFirst shows
        // that an empty one makes the room refuse the call.
        UserManager.setCurrentUserId("doc001");
        ImConfig.sdkAppId = 1400000001;
        ImConfig.userSig = "sig-doc001";
    }

    /**
     * Fills the session singleton first and then runs the activity through setup(), so mode, room
     * id and name are in place when it starts.
     */
    private ActivityController<ILVLiveActivity> call(int mode, int roomId) {
        ConsultationSession session = ConsultationSession.getInstance();
        session.setMode(mode);
        session.setRoomId(roomId);
        session.setUserName("李娜");
        return Robolectric.buildActivity(ILVLiveActivity.class).setup();
    }

    /**
     * Joins a second participant to the room with its camera previewing. Its listener records
     * every user whose video becomes available or unavailable, which is how the tests observe the
     * activity's own camera.
     */
    private TRTCCloud peerJoins(int roomId, String userId) {
        TRTCCloud peer = new TRTCCloud();
        peer.setListener(new TRTCCloudListener() {
            @Override
            public void onUserVideoAvailable(String user, boolean available) {
                seen.add(user + (available ? " on" : " off"));
            }
        });
        // Preview starts before enterRoom, so the peer's video is on when it arrives.
        peer.startLocalPreview(true, new TXCloudVideoView(context));
        peer.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, userId, "sig", roomId, "", ""), TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        return peer;
    }

    @Test
    public void oneToOneShowsThePeerAndHangUpTellsIt() {
        TIMUser user = new TIMUser();
        user.setIdentifier("doc001");
        // Logs doc001 into IM with empty callbacks, so that IMHost can record the hang-up message
        // later sent from doc001; no result is awaited.
        TIMManager.getInstance().login(1400000001, user, "sig-doc001", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        ActivityController<ILVLiveActivity> controller = call(1, 5001);
        ILVLiveActivity activity = controller.get();
        assertEquals("李娜", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_wait_answer).getVisibility());

        // No wait follows the join, so the activity's reactions (wait panel gone, function bar
        // shown, doc002 in the second video view) must already have happened when the assertions
        // run.
        peerJoins(5001, "doc002");
        assertEquals(View.GONE, activity.findViewById(R.id.rl_wait_answer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_function).getVisibility());
        assertEquals("doc002", ((TXCloudVideoView) activity.findViewById(R.id.tx_cloud_video_view_2)).getUserId());
        assertTrue(seen.contains("doc001 on"));

        // Minimize turns the camera off; the float clock shows while away, its tap brings the call back.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        assertTrue(seen.contains("doc001 off"));
        // Pausing brings out the floating view, and the view most recently added to the window
        // manager is taken as that view.
        controller.pause();
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        View floating = windows.getViews().get(windows.getViews().size() - 1);
        floating.performClick();
        // Tapping the floating view starts ILVLiveActivity again.
        assertEquals(ILVLiveActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        // Cleared so the next check can only pass on a camera-on event sent after the resume.
        seen.clear();
        controller.resume();
        // Resuming removes the floating view and turns the camera back on.
        assertTrue(windows.getViews().indexOf(floating) < 0);
        assertTrue(seen.contains("doc001 on"));

        // Hanging up finishes the screen, resets the session mode to 0 and messages the peer. In
        // the recorded entry, index 1 holds the receiver and index 3 the UTF-8 JSON payload.
        activity.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, ConsultationSession.getInstance().getMode());
        List<Object[]> sent = IMHost.getMessagesFrom("doc001");
        Object[] last = sent.get(sent.size() - 1);
        assertEquals("doc002", last[1]);
        assertEquals("{\"type\":\"HangUpTencentVideoOrAudio\"}", new String((byte[]) last[3], StandardCharsets.UTF_8));
    }

    @Test
    public void voiceCallAndCameraOffFirst() {
        // Mode 2 labels the minimize button 仅语音 and hides tv_is_consuitation.
        ILVLiveActivity voice = call(2, 5002).get();
        assertEquals("仅语音", ((TextView) voice.findViewById(R.id.qav_bottombar_minimize_voice_off)).getText().toString());
        assertEquals(View.INVISIBLE, voice.findViewById(R.id.tv_is_consuitation).getVisibility());
        voice.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick(); // no overlay permission yet
        // Without overlay permission a dialog appears, and its positive button opens the system
        // overlay-permission settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(voice).getNextStartedActivity().getAction());

        // Mode 4 starts with the camera button's tag false. Switching camera then only posts a
        // toast asking to start the camera first, and idling the looper lets that toast appear.
        ILVLiveActivity cameraOff = call(4, 5003).get();
        assertFalse((Boolean) cameraOff.findViewById(R.id.qav_bottombar_camera).getTag());
        cameraOff.findViewById(R.id.qav_bottombar_switchcamera).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("请先启动摄像头", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ImConfig.userSig = ""; // the room refuses a call without a signature: the screen closes
        ILVLiveActivity refused = call(2, 5005).get();
        // Restored at once, so the remaining calls keep a working signature.
        ImConfig.userSig = "sig-doc001";
        assertTrue(refused.isFinishing());
    }

    @Test
    public void groupCallNamesFollowWhoIsInTheRoom() {
        // The consultation lists doc001 as owner and doc002 as member, each with a hospital and a
        // name; the activity joins these two with two spaces to make the labels.
        Consultation consultation = new Consultation();
        consultation.setUserId("doc001");
        consultation.setOrgName("示例第一医院");
        consultation.setName("张伟");
        ConsultationMember member = new ConsultationMember();
        member.setUserId("doc002");
        member.setOrgName("示例第一医院");
        member.setName("李娜");
        consultation.getMembers().add(member);
        ConsultationSession.getInstance().setConsultation(consultation);
        ILVLiveActivity activity = call(3, 5004).get();

        TRTCCloud peer = peerJoins(5004, "doc002");
        // The peer's label fills tv_text_0, while the local user's label goes to tv_text_3.
        assertEquals("示例第一医院  李娜", ((TextView) activity.findViewById(R.id.tv_text_0)).getText().toString());
        assertEquals("示例第一医院  张伟", ((TextView) activity.findViewById(R.id.tv_text_3)).getText().toString());
        // When the peer leaves, its label is emptied.
        peer.exitRoom();
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_text_0)).getText().toString());

        ShadowSettings.setCanDrawOverlays(true);
        // In group mode, minimize starts ConsultationMedicalMainActivity with consultationMode 1.
        activity.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultationMedicalMainActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("consultationMode", 0));
    }
}
