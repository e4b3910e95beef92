package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.agora.AgoraLiveActivity;
import com.elviro.annetconsultation.agora.GridVideoViewContainer;
import com.elviro.annetconsultation.agora.RoomManager;
import com.elviro.annetconsultation.bean.Consultation;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

public class AgoraLiveActivityTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private RtcEngine remote(int uid) throws Exception {
        RtcEngine engine = RtcEngine.create(context, "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int u, boolean muted) {
                heard.add("audio " + u + " " + muted);
            }

            @Override
            public void onUserOffline(int u, int reason) {
                heard.add("offline " + u);
            }
        });
        engine.enableVideo();
        engine.joinChannel(null, "room-7", "", uid);
        return engine;
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    @Test
    public void groupCallFollowsTheRoom() throws Exception {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("userAccount", "zhangwei_1001").commit();
        RoomManager.getInstance().setChannelName("room-7");
        RoomManager.getInstance().setRole(3);
        RoomManager.getInstance().setConsultation(new Consultation());
        ActivityController<AgoraLiveActivity> controller = Robolectric.buildActivity(AgoraLiveActivity.class).setup();
        AgoraLiveActivity activity = controller.get();
        GridVideoViewContainer grid = activity.findViewById(R.id.grid_video_view_container);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1));
        assertEquals("看病历", ((TextView) activity.findViewById(R.id.qav_bottombar_minimize_voice_off)).getText().toString());

        RtcEngine other = remote(2002);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("在线：2人", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());

        activity.findViewById(R.id.qav_bottombar_mute).performClick();
        assertEquals("audio 1001 true", heard.get(heard.size() - 1));

        waitFor(() -> grid.getChildCount() == 2);
        doubleTap(grid);
        assertEquals(1, activity.layoutType);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.small_video_view_container).getVisibility());

        other.leaveChannel();
        assertEquals(0, activity.layoutType);
        assertEquals(1, grid.getAdapter().getItemCount());

        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultationMedicalMainActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("consultationMode", 0));

        RtcEngine watcher = remote(3003);
        activity.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("offline 1001", heard.get(heard.size() - 1));
        watcher.leaveChannel();
    }
}
