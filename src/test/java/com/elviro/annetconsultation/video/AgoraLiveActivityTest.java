/*
 * Runs the live video activity through a whole group call, with peer RtcEngine instances joining
 * the same channel. It checks the grid, the status texts, the bottom-bar icons, the full-screen
 * layout, the overlay window and the hangup. peer creates an engine whose event handler writes
 * what that participant hears into heard, so the test sees the local user's arrival, mutes and
 * departure from the other side. Helpers read the tiles' labels, view texts and top drawables, and
 * every asynchronous check goes through waitFor. RoomManager's channel and role have to be set
 * before the activity is built.
 */
package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.service.SessionManager;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.agora.AgoraLiveActivity;
import com.elviro.annetconsultation.agora.GridVideoViewContainer;
import com.elviro.annetconsultation.agora.RoomManager;
import com.elviro.annetconsultation.agora.VideoProfiles;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class AgoraLiveActivityTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the other participants hear from the room (the engine calls back from its own thread). */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * The peer's own uid prefixes its join entry, so "2002 joined 1001" means peer 2002 saw the
     * local user arrive; the encoder settings here are what the peer's tile is expected to show as
     * its profile.
     */
    private RtcEngine peer(String channel, int uid) throws Exception {
        RtcEngine engine = RtcEngine.create(app, "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int u, int elapsed) {
                heard.add(uid + " joined " + u);
            }

            @Override
            public void onUserMuteAudio(int u, boolean muted) {
                heard.add("audio " + u + " " + muted);
            }

            @Override
            public void onUserMuteVideo(int u, boolean muted) {
                heard.add("video " + u + " " + muted);
            }

            @Override
            public void onUserOffline(int u, int reason) {
                heard.add("offline " + u);
            }
        });
        engine.enableVideo();
        engine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoProfiles.PROFILES[3], VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        // Joins with a null token and empty extra info under the given uid, so the local room sees
        // exactly that uid.
        engine.joinChannel(null, channel, "", uid);
        return engine;
    }

    /**
     * Two down/up pairs 100 ms apart, each held 50 ms, at height 10 and the given x, which the
     * grid takes as a double tap on the tile under x.
     */
    private static void doubleTap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, 10, 0));
        }
    }

    private static String text(AgoraLiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each tile's last child is its label TextView; labels are joined with a '|' after each one,
     * so two tiles give "a|b|".
     */
    private static String tiles(GridVideoViewContainer grid) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) grid.getChildAt(i);
            labels.append(((TextView) tile.getChildAt(tile.getChildCount() - 1)).getText()).append('|');
        }
        return labels.toString();
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable; its creating resource id is compared
     * with R.drawable values, and 0 means no icon.
     */
    private static int icon(AgoraLiveActivity activity, int id) {
        Drawable top = ((TextView) activity.findViewById(id)).getCompoundDrawables()[1];
        return top == null ? 0 : shadowOf(top).getCreatedFromResId();
    }

    @Test
    public void groupCallFollowsTheRoom() throws Exception {
        // nanoTime makes the channel name unique per run, so only this test's peers meet in it.
        String channel = "room-" + System.nanoTime();
        // the local uid comes from the login's data account
        server.data.getAsJsonObject("im").getAsJsonObject("dataAccounts").getAsJsonArray("u1001").get(0).getAsJsonObject()
                .addProperty("dataAccount", "zhangwei_1001");
        ImTestSupport.logInByAccount();
        // The hospital session is set asynchronously by the login, so the activity is built only
        // once it exists.
        assertTrue(waitFor(() -> SessionManager.getHospital() != null));
        RoomManager.getInstance().setChannelName(channel);
        RoomManager.getInstance().setRole(1);
        ActivityController<AgoraLiveActivity> controller = Robolectric.buildActivity(AgoraLiveActivity.class).setup();
        AgoraLiveActivity activity = controller.get();
        GridVideoViewContainer grid = activity.findViewById(R.id.grid_video_view_container);
        // The network-quality text appears once the local join has completed; at that point the
        // grid holds only the local tile.
        assertTrue(waitFor(() -> text(activity, R.id.tv_locat_net).endsWith("网络：流畅")));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("仅语音", text(activity, R.id.qav_bottombar_minimize_voice_off));

        RtcEngine other = peer(channel, 2002);
        // Peer 2002 joining adds a second adapter item and laid-out child, and the online count
        // reaches 2.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2
                && text(activity, R.id.tv_num).equals("在线：2人")));
        assertTrue(heard.contains("2002 joined 1001"));
        // Both speak: the mic shows the local level, each tile its user's volume; the peer's tile its video's profile.
        RtcEngine.speak(1001, 120);
        RtcEngine.speak(2002, 60);
        assertTrue(waitFor(() -> icon(activity, R.id.qav_bottombar_mute) == R.drawable.annet_chat_mic_blue_m
                && tiles(grid).equals("我 音量120\n640x360 15fps|2002 音量60\n1280x720 15fps|")));

        // Muting the mic and turning off the camera reach the peer as audio and video muted for
        // 1001.
        activity.findViewById(R.id.qav_bottombar_mute).performClick();
        activity.findViewById(R.id.qav_bottombar_camera).performClick();
        assertTrue(waitFor(() -> heard.contains("audio 1001 true") && heard.contains("video 1001 true")));
        // Muted, the local user is heard at 0: the next report leaves the mic closed.
        RtcEngine.speak(2002, 30);
        assertTrue(waitFor(() -> tiles(grid).contains("2002 音量30")));
        assertEquals(R.drawable.annet_chat_mic_close, icon(activity, R.id.qav_bottombar_mute));
        activity.findViewById(R.id.qav_bottombar_handfree).performClick();
        assertTrue(waitFor(() -> icon(activity, R.id.qav_bottombar_handfree) == R.drawable.annet_vedio_speaker_on));
        activity.findViewById(R.id.qav_bottombar_switchcamera).performClick();

        // The peer's tile (right column) fills the screen, the local one goes to the dock; the peer leaves: grid again.
        doubleTap(grid, grid.getWidth() * 3 / 4f);
        assertEquals(1, activity.layoutType);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.small_video_view_container).getVisibility());
        other.leaveChannel();
        assertTrue(waitFor(() -> activity.layoutType == 0 && grid.getAdapter().getItemCount() == 1));

        // Without overlay permission, minimizing asks through a dialog whose positive button opens
        // the system overlay settings; the permission is restored afterwards so the next minimize
        // can show the floating window.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The clock reads the wall clock: a second later it shows another time.
        String clock = text(activity, R.id.tv_time);
        // Sleeping past one second and then idling the main looper for one second lets the timer's
        // next update run with a changed reading; the old reading is passed as the assertion
        // message.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(clock, clock.matches("00:00:\\d\\d") && !clock.equals(text(activity, R.id.tv_time)));
        activity.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        // After minimizing, pausing leaves the floating view as the last window added, and after
        // another tick it shows the same time as the activity.
        controller.pause();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View floating = windows.getViews().get(windows.getViews().size() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(text(activity, R.id.tv_time), ((TextView) floating.findViewById(R.id.tv_float_time)).getText().toString());
        // Clicking the floating view starts the activity again, and resuming removes the floating
        // window.
        floating.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(AgoraLiveActivity.class.getName(), back.getComponent().getClassName());
        controller.resume();
        assertTrue(windows.getViews().indexOf(floating) < 0);

        // A second peer, 3003, stays in the room so that someone is there to hear 1001 go offline
        // after the hangup.
        RtcEngine watcher = peer(channel, 3003);
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2));
        // Hangup finishes the activity and toasts the call duration built from the time shown at
        // that moment.
        activity.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(activity.isFinishing());
        String shown = text(activity, R.id.tv_time);
        assertTrue(waitFor(() -> ("通话时长：" + shown).equals(ShadowToast.getTextOfLatestToast())));
        // Running the rest of the lifecycle takes the local user out of the channel, which the
        // watcher hears as "offline 1001".
        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> heard.contains("offline 1001")));
        watcher.leaveChannel();
    }
}
