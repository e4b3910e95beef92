/*
 * Runs a video consultation call on the Agora RTC engine: onCreate reads the channel from
 * RoomManager, creates the engine and sets the encoder, then defers initViews to the first layout
 * pass. initViews starts the local preview, joins the channel, wires the bottom-bar buttons and
 * starts the call clock. Engine callbacks reach onRtcEvent or the user callbacks and are replayed
 * on the UI thread. There they update remoteSurfaces, the uid-to-renderer map shared by the grid
 * layout (layoutType 0) and the focused layout (layoutType 1). Leaving the screen without
 * finishing shows a floating window that brings the call back. onDestroy leaves the channel and
 * destroys the engine.
 */
package com.elviro.annetconsultation.agora;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.PermissionUtil;
import com.elviro.annetconsultation.utils.NetworkUtils;
import com.elviro.annetconsultation.utils.OverlayPermissionUtil;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.FloatWindow;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Implements RtcEventListener so the EngineEventHandler created in initRtcEngine can forward coded
 * engine events to onRtcEvent.
 */
public class AgoraLiveActivity extends BaseActivity implements RtcEventListener {

    /**
     * Renderer views keyed by uid; despite the name, initViews also stores the local preview here
     * under getLocalUid(), so the size counts the local user too.
     */
    private final HashMap<Integer, SurfaceView> remoteSurfaces = new HashMap<>();
    private RtcEngine rtcEngine;
    /**
     * Read and flipped only on the UI thread by the button handlers; each flag holds the state
     * last sent to the engine.
     */
    private volatile boolean videoMuted = false;
    private volatile boolean audioMuted = false;
    /**
     * Last audio route reported by the engine; -1 until the first route-change event, which
     * toggleSpeaker treats as "not speakerphone".
     */
    private volatile int headsetState = -1;
    private EngineEventHandler eventHandler;
    private String channelId = "";
    private GridVideoViewContainer gridVideoViewContainer;
    private SmallVideoViewAdapter smallVideoAdapter;
    private RelativeLayout smallVideoViewDock;

    private TextView timeText;
    private TextView onlineCountText;
    private TextView floatTimeText;
    private TextView netStateText;
    private View roomStateLayout;
    private Button hangupButton;//挂断
    private Button switchCameraButton;//切换摄像头
    private Button muteButton;//静音
    private Button handfreeButton;//扬声器
    private Button cameraButton;//摄像头
    private Button minimizeButton;//最小化
    /**
     * Wall-clock millis captured in initViews; updateCallTime measures elapsed seconds from it.
     */
    private long startTime;

    private RoomManager roomManager;
    private MediaPlayer hangupPlayer;
    private FloatWindowHelper floatWindowHelper;

    /**
     * 0 is the grid of all surfaces, 1 is one focused surface with the rest in the small-video
     * dock; volume and stats events are shown only while this is 0.
     */
    public int layoutType = 0;

    /**
     * Uses the token string resource unless it is empty or still the placeholder, in which case it
     * passes null. The local uid comes from the user account, so it must resolve before joining.
     */
    private void joinChannel() {
        String accessToken = getString(R.string.agora_access_token);
        if (TextUtils.isEmpty(accessToken) || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }

        // The third argument is the optional info string; getLocalUid() is parsed from the account
        // on each call.
        getRtcEngine().joinChannel(accessToken, channelId, "Extra Optional Data", getLocalUid());
    }

    /**
     * The channel name is only logged; the engine leaves whichever channel it joined.
     */
    public final void leaveChannel(String channelID) {
        Logger.info("leaveChannel " + channelID);

        getRtcEngine().leaveChannel();
    }

    /**
     * Called from the audio-route event (18) with the new route, not a plug flag; it stores the
     * route for toggleSpeaker and swaps the speaker icon.
     */
    public void onHeadsetPlugged(int plugged) {
        Logger.debug("notifyHeadsetPlugged " + plugged + " " + videoMuted);

        headsetState = plugged;
        Drawable handfreeDrawable;
        // The speakerphone route is the one shown with the speaker-on icon.
        if (headsetState == io.agora.rtc.Constants.AUDIO_ROUTE_SPEAKERPHONE)
            handfreeDrawable = getResources().getDrawable(R.drawable.annet_vedio_speaker_on);
        else
            handfreeDrawable = getResources().getDrawable(R.drawable.annet_vedio_speaker_off);
        handfreeButton.setCompoundDrawablesWithIntrinsicBounds(null, handfreeDrawable, null, null);
    }

    /**
     * Reached by a double-tap on a grid tile or on a small-dock tile; position is the adapter
     * position, and negative values come from taps outside any item.
     */
    private void onItemDoubleClick(View view, int position) {
        if (position < 0)
            return;
        Logger.debug("双击项目 " + view + " " + position + " " + layoutType);
        //画面少于两个时不切换布局
        if (remoteSurfaces.size() < 2) {
            setActionBarHidden(false);
            return;
        }
        // In the grid this focuses the tapped user; any double-tap in the focused layout goes back
        // to the grid.
        if (layoutType == 0 && remoteSurfaces.size() != 1) {//当前为宫格布局，切换到大画面
            int uid = gridVideoViewContainer.getItem(position).uid;
            // Items for the local user may carry 0 or -1, so they are mapped to the local uid,
            // which is the key used in remoteSurfaces.
            if (uid == 0 || uid == -1) {
                uid = getLocalUid();
            }
            setActionBarHidden(true);
            setSmallViewLayout(uid);
        } else {//恢复宫格布局
            setActionBarHidden(false);
            resetGridLayout();
        }
    }

    private void toggleSpeaker(View view) {
        // Speakerphone is turned off only from the speakerphone route. From any other route it is
        // turned on, including -1 before the first route event. The icon changes when the route
        // event arrives, not here.
        getRtcEngine().setEnableSpeakerphone(headsetState != io.agora.rtc.Constants.AUDIO_ROUTE_SPEAKERPHONE);
    }

    private RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    private void setupVideoConfig() {
        // 开启视频并设置编码参数：640x360、15帧、标准码率、固定竖屏
        rtcEngine.enableVideo();

        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space, so the video area does not resize when it
     * hides.
     */
    private void setActionBarHidden(boolean hidden) {
        View actionBar = findViewById(R.id.action_bar);
        actionBar.setVisibility(hidden? View.INVISIBLE: View.VISIBLE );
    }

    /**
     * Uses the application context, which needs FLAG_ACTIVITY_NEW_TASK; REORDER_TO_FRONT brings an
     * existing instance forward rather than stacking a new one.
     */
    public static void restartActivity() {
        Intent restartLiveActivity = new Intent(CCPApplication.getInstance(), AgoraLiveActivity.class);
        restartLiveActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        CCPApplication.getInstance().startActivity(restartLiveActivity);
    }

    /**
     * Hides the dock, refills the grid with every surface and re-ranks stream priorities: among
     * the first ten grid items the first remote uid gets USER_PRIORITY_HIGH and each later remote
     * uid gets 100.
     */
    private void resetGridLayout() {
        if (smallVideoViewDock != null)
            smallVideoViewDock.setVisibility(View.GONE);
        gridVideoViewContainer.initViewContainer(this, getLocalUid(), remoteSurfaces, false);

        layoutType = 0;

        int count = remoteSurfaces.size();
        // Caps the scan at ten items, e.g. 12 surfaces still only rank positions 0-9.
        int rankedCount = count > 10?10:count;
        boolean set = false;
        for(int i=0; i < rankedCount; i++) {
            int uid = gridVideoViewContainer.getItem(i).uid;

            // The local item is skipped because remote priority does not apply to our own stream.
            if(getLocalUid() != uid) {
                if (!set) {
                    getRtcEngine().setRemoteUserPriority(uid, io.agora.rtc.Constants.USER_PRIORITY_HIGH);
                    Logger.info("setRemoteUserPriority USER_PRIORITY_HIGH " + remoteSurfaces.size() + " "+ (0xFFFFFFFFL & uid));
                    set = true;
                } else {
                    getRtcEngine().setRemoteUserPriority(uid, 100);
                    Logger.info("setRemoteUserPriority USER_PRIORITY_NORANL " + remoteSurfaces.size() + " "+ (0xFFFFFFFFL & uid));
                }
            }
        }
    }

    /**
     * Puts only the focused uid's surface into the grid container and lists everyone in the dock.
     * The uid must be a key in remoteSurfaces.
     */
    private void setSmallViewLayout(int uid) {
        HashMap<Integer, SurfaceView> focusedSurface = new HashMap<>(1);
        focusedSurface.put(uid, remoteSurfaces.get(uid));
        // Every surface is first set to draw on top, then the focused one is lowered, so the small
        // dock views render above the large focused view.
        for (SurfaceView surface : remoteSurfaces.values()){
            surface.setZOrderOnTop(true);
            surface.setZOrderMediaOverlay(true);
        }

        remoteSurfaces.get(uid).setZOrderOnTop(false);
        remoteSurfaces.get(uid).setZOrderMediaOverlay(false);
        gridVideoViewContainer.initViewContainer(this, uid, focusedSurface, false);
        showSmallVideoView(uid);
        layoutType = 1;
        Logger.info("requestRemoteStreamType " + remoteSurfaces.size());
    }

    /**
     * Driven by the local volume entry of event 8; levels 10 and below leave the icon as it is.
     * Otherwise the icon steps with loudness, e.g. 120 picks blue_m and 15 falls back to the white
     * icon.
     */
    private void updateMicLevel(int level) {
        if (level <= 10)
            return;

        // Default for 11-19, the gap below the first blue band.
        int iconID = R.drawable.annet_chat_mic_white;
        if(level >= 20 && level < 100){
            iconID = R.drawable.annet_chat_mic_blue_s;
        }else if(level >= 100 && level < 150){
            iconID = R.drawable.annet_chat_mic_blue_m;
        }else if(level >= 150 && level < 200){
            iconID = R.drawable.annet_chat_mic__blue_l;
        }else if(level>=200){
            iconID = R.drawable.annet_chat_mic_blue_full;
        }
        Drawable muteDrawable = getResources().getDrawable(iconID);

        muteButton.setCompoundDrawablesWithIntrinsicBounds(null, muteDrawable, null, null);
        muteButton.setTag(audioMuted);
    }

    /**
     * Only txQuality sets the hint: codes 0-2 and unlisted codes use the dark background, while 3,
     * 4 and 6 keep red_dark.
     */
    private void updateNetworkState(int uid, int txQuality, int rxQuality){
        int bgColorId=R.color.red_dark;
        String textHint;
        switch (txQuality){
            case 0:
                textHint="未知";
                bgColorId=R.color.dark;
                break;
            case 1:
                textHint="流畅";
                bgColorId=R.color.dark;
                break;
            case 2:
                bgColorId=R.color.dark;
                textHint="一般";
                break  ;  case 3:
                textHint="差";
                break  ;  case 4:
                textHint="非常差";
                break  ;  case 6:
                textHint="网络断开";
                break  ;  default:
                bgColorId=R.color.dark;
                textHint="正在探测中...";
        }
        // Network types 1-4 from NetworkUtils get a prefix; any other value leaves it empty and
        // only the quality hint shows.
        String netStateType = "";
        switch (NetworkUtils.getNetworkType(this)){
            case 1:
                netStateType="WIFI";
                break;
            case 2:
                netStateType="2G";
                break;
            case 3:
                netStateType="3G";
                break;
            case 4:
                netStateType="4G";
                break;
        }
        netStateText.setText(netStateType+"网络："+textHint);

        roomStateLayout.setBackgroundColor(getResources().getColor(bgColorId));
    }

    /**
     * Splits elapsed seconds into hours, minutes and seconds, e.g. 3725 s gives 1, 2 and 5, shown
     * as "01:02:05".
     */
    private void updateCallTime(){
        int time=(int) ((System.currentTimeMillis()-startTime)/1000);
        int hour = time/3600;
        int min = (time%3600)/60;
        int sec = time%60;
        // The "00" pattern zero-pads each part to at least two digits; hours past 99 keep all
        // their digits.
        DecimalFormat df = new DecimalFormat("00");
        String hourStr = df.format(hour);
        String minStr=df.format(min);
        String secStr=df.format(sec);
        // floatTimeText is assigned by FloatWindowHelper, so the floating clock is refreshed only
        // while that window is showing.
        if(floatTimeText!=null&&floatWindowHelper.floatWindow.isShowing())
            floatTimeText.setText(hourStr+":"+minStr+":"+secStr);

        if(timeText!=null) timeText.setText(hourStr+":"+minStr+":"+secStr);
    }

    /**
     * The count is remoteSurfaces.size(), which includes the local surface: one remote peer shows
     * 2.
     */
    private void updateOnlineCount(int count){
        onlineCountText.setText("在线："+count+"人");
    }

    /**
     * Inflates the dock's ViewStub on the first call only; a ViewStub can be inflated once, so
     * later calls reuse smallVideoViewDock and just refresh data and priorities.
     */
    private void showSmallVideoView(int uid) {
        if (smallVideoViewDock == null) {
            ViewStub stub = findViewById(R.id.small_video_view_dock);
            smallVideoViewDock = (RelativeLayout) stub.inflate();

            RecyclerView recycler = smallVideoViewDock.findViewById(R.id.small_video_view_container);

            // The adapter is built once with the uid focused at that moment; later focus changes
            // go through notifyUiChanged below.
            if (smallVideoAdapter == null) {
                smallVideoAdapter = new SmallVideoViewAdapter(this, getLocalUid(), uid, remoteSurfaces);
                smallVideoAdapter.setHasStableIds(true);
            }

            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            recycler.addItemDecoration(new SmallVideoItemDecoration());
            recycler.setAdapter(smallVideoAdapter);

            recycler.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener(){
                @Override
                public void onDoubleClick(View view, int position) {
                    Logger.log("addOnItemTouchListener");
                    onItemDoubleClick(view, position);
                }

                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
            recycler.setDrawingCacheEnabled(true);
            recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

            recycler.setVisibility(View.VISIBLE);
        }

        // Runs on every call, because resetGridLayout hides the dock with GONE.
        smallVideoViewDock.setVisibility(View.VISIBLE);
        smallVideoAdapter.setLocalUid(getLocalUid());
        smallVideoAdapter.notifyUiChanged(remoteSurfaces, uid, null, null);
        // The focused remote user gets USER_PRIORITY_HIGH and every other remote user gets 100;
        // the local uid is skipped.
        for(int surfaceUid : remoteSurfaces.keySet()) {
            if (getLocalUid() != surfaceUid) {
                if (surfaceUid == uid) {
                    getRtcEngine().setRemoteUserPriority(surfaceUid, io.agora.rtc.Constants.USER_PRIORITY_HIGH);
                    Logger.info("setRemoteUserPriority USER_PRIORITY_HIGH " + remoteSurfaces.size()+ " "+ (0xFFFFFFFFL & surfaceUid));

                } else {
                    getRtcEngine().setRemoteUserPriority(surfaceUid, 100);
                    Logger.info("setRemoteUserPriority USER_PRIORITY_NORANL " + remoteSurfaces.size()+ " "+ (0xFFFFFFFFL & surfaceUid));

                }
            }
        }
    }

    private void startTimer(){
        // The clock updates at once, then the method reposts itself on timeText every second,
        // until the screen is destroyed.
        if (isDestroyed()) {
            return;
        }
        updateCallTime();
        timeText.postDelayed(() -> startTimer(),1000);
    }

    @Override
    public void onRtcEvent(final int event, final Object... args) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }

            handleRtcEvent(event,args);
        });
    }
    /**
     * args is read by position for each event code: uid first for 6, 7 and 19, a stats or volume
     * array first for 10 and 8. Codes not listed fall through to default and are ignored.
     */
    private void handleRtcEvent(int event, Object[] args) {
        switch (event) {
            case 3: {
                int uid = (Integer)args[0];
                byte[] data = (byte[])args[1];
                break;
            }
            // 远端视频开关
            case 6: {
                onRemoteUserVideoMuted((Integer) args[0], (Boolean) args[1]);
                break;
            }
            // 远端音频开关
            case 7: {
                int uid = (Integer)args[0];
                boolean muted = (Boolean)args[1];
                // Status 2 marks an audio mute for that uid's tile and 0 clears it.
                HashMap<Integer, Integer> status = new HashMap<>();
                status.put(uid, muted ? 2 : 0);
                gridVideoViewContainer.notifyUiChanged(remoteSurfaces, getLocalUid(), status, null);
                break;
            }
            // 音量提示
            case 8: {
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[])args[0];

                // Volume arrives every 200 ms, as set in initRtcEngine, and is drawn only in the
                // grid layout.
                if(layoutType == 0) {
                    HashMap<Integer, Integer> volumes = new HashMap<>();
                    for (IRtcEngineEventHandler.AudioVolumeInfo each : infos) {
                        int uid = each.uid;
                        int volume = each.volume;
                        // The engine reports the local speaker as uid 0; it is re-keyed to the
                        // local uid to match remoteSurfaces, and its level also drives the mic
                        // button.
                        if (uid == 0){
                            uid = getLocalUid();
                            updateMicLevel(volume);
                        }
                        volumes.put(uid, volume);
                    }

                    gridVideoViewContainer.notifyUiChanged(remoteSurfaces, getLocalUid(), null, volumes);
                }
                break;
            }
            case 9: {
                int code = (Integer)args[0];
                String msg = (String)args[1];
                break;
            }
            // 远端视频统计
            case 10: {
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats)args[0];
                // Besides the remote stats, each update rewrites the local tile's info from the
                // preferred profile index, since the local stream has no incoming stats.
                if (layoutType == 0) {
                    gridVideoViewContainer.addVideoInfo(stats.uid, new VideoInfo(stats.width, stats.height, stats.delay, stats.rendererOutputFrameRate, stats.receivedBitrate));

                    // The resolution and frame-rate string arrays are read at the same index, so
                    // they must have entries in matching order.
                    int localUid = getLocalUid();
                    int idx = getVideoProfileIndex();
                    String resolution = getResources().getStringArray(R.array.string_array_resolutions)[idx];
                    String fps = getResources().getStringArray(R.array.string_array_frame_rate)[idx];
                    String[] resArray = resolution.split("x");
                    int targetWidth = Integer.valueOf(resArray[0]);
                    int targetHeight = Integer.valueOf(resArray[1]);

                    // The local tile always reports the larger side as width: "360x640" becomes
                    // 640x360, with delay 0 and bitrate 0.
                    gridVideoViewContainer.addVideoInfo(localUid
                            , new VideoInfo((targetWidth > targetHeight? targetWidth:targetHeight), (targetWidth > targetHeight? targetHeight:targetWidth)
                                            , 0
                                            , Integer.valueOf(fps)
                                            , 0
                                    ));

                }
                break;
            }
            // 出错
            case 13: {
                int err = (Integer)args[0];
                Logger.error("程序出错:" + err);
                break;
            }
            // 音频路线改变
            case 18: {
                onHeadsetPlugged((Integer)args[0]);
                break;
            }
            //网络质量
            case 19: {
                int uid = (Integer)args[0];
                int txQuality = (Integer)args[1];
                int rxQuality = (Integer)args[2];

                // uid 0 is the local connection and feeds the status bar; other uids update their
                // own tile.
                if(uid==0)
                    updateNetworkState(uid, txQuality, rxQuality);
                else
                    gridVideoViewContainer.updateNetworkQuality(remoteSurfaces, getLocalUid(), uid, txQuality);

                // Refreshed on each network-quality event, so the online count lags joins and
                // leaves until the next such report.
                updateOnlineCount(remoteSurfaces.size());
                break;
            }
            default:
                break;
        }
    }


    /**
     * Status 1 marks a video mute and 0 clears it. In the focused layout the focused user's change
     * goes to the large view; any other uid is refreshed through the dock adapter.
     */
    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        HashMap<Integer, Integer> status = new HashMap<>();
        status.put(uid, muted ? 1 : 0);

        // Any layoutType other than 0 or 1 ignores the change.
        if (layoutType == 0) {
            gridVideoViewContainer.notifyUiChanged(remoteSurfaces, uid, status, null);
        } else if (layoutType == 1) {
            VideoUserItem focusedItem = gridVideoViewContainer.getItem(0);

            // Item 0 of the container is the focused user in layout 1, because setSmallViewLayout
            // fills it with that single surface.
            if (focusedItem.uid == uid) {
                gridVideoViewContainer.notifyUiChanged(remoteSurfaces, uid, status, null);
            } else {
                Logger.info("SmallVideoViewAdapter call notifyUiChanged " + remoteSurfaces + " " + (focusedItem.uid & 0xFFFFFFFFL)
                        + " target: " + (uid & 0xFFFFFFFFL) + "==" + uid + " " + status);
                smallVideoAdapter.notifyUiChanged(remoteSurfaces, focusedItem.uid, status, null );
            }
        }
    }

    /**
     * With isPreview false only the preview is stopped; surface and uid are ignored.
     */
    protected void setupLocalPreview(boolean isPreview, SurfaceView surface, int uid) {
        if (isPreview) {
            getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            getRtcEngine().startPreview();
        } else
            getRtcEngine().stopPreview();
    }
    /**
     * Only logged; a tile is added later, when onFirstRemoteVideoDecoded reports the user's first
     * frame.
     */
    @Override
    public void onUserJoined(int uid) {
        Logger.info("onUserJoined " + (uid & 0xFFFFFFFFL));
    }

    /**
     * Tiles are created on the first decoded frame, so a user whose video never decodes gets no
     * tile.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Logger.info("onFirstRemoteVideoDecoded " + (uid & 0xFFFFFFFFL) + " " + width + " " + height  + " " + elapsed);

        addRemoteView(uid);
    }
    /**
     * 对方离开
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        Logger.info("onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason);

        removeRemoteView(uid);
    }

    /**
     * 加入房间成功
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Logger.info("onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL)+ " " + elapsed);

    }

    @Override
    public void finish() {
        // Releases the room before the activity finishes; the hang-up button also ends the call
        // through this method.
        if(roomManager != null)
            roomManager.release();
        super.finish();
    }

    /**
     * Leaves the channel, then stops the preview.
     */
    private void leaveRoom() {
        leaveChannel(channelId);
        setupLocalPreview(false, null, 0);
    }

    /**
     * Posted to the UI thread like engine events, since remoteSurfaces and the layouts are only
     * touched there.
     */
    private void removeRemoteView(int uid){
        runOnUiThread(() ->  {
            if (isFinishing()) {
                return;
            }

            // A uid that never got a surface is ignored, which also absorbs repeated offline
            // callbacks.
            if(remoteSurfaces.remove(uid) == null)
                return;

            int focusedUid  = -1;
            if (smallVideoAdapter != null) {
                focusedUid = smallVideoAdapter.getFocusedUid();
            }
            Logger.log("doRemoveRemoteUi " + (uid & 0xFFFFFFFFL) + " " + (focusedUid& 0xFFFFFFFFL)+ " " + layoutType );

            // If the grid is showing or the focused user left, the grid is rebuilt; otherwise the
            // focused view is rebuilt around the same user without the departed one.
            if (layoutType == 0 ||uid == focusedUid) {
                resetGridLayout();
            } else {
                setSmallViewLayout(focusedUid);
            }
        });
    }

    /**
     * Creates and binds a renderer for a newly decoded remote user, then redraws whichever layout
     * is active.
     */
    private void addRemoteView(int uid){
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            // A second first-frame callback for the same uid is ignored, so each uid has at most
            // one surface.
            if(remoteSurfaces.containsKey(uid))
                return;

            SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
            remoteSurfaces.put(uid, surface);

            // Captured before the layout calls below, which may change layoutType.
            boolean useDefaultLayout = layoutType == 0;

            // New remote surfaces start on top so they sit above a focused view;
            // setSmallViewLayout reorders them when it runs.
            surface.setZOrderOnTop(true);
            surface.setZOrderMediaOverlay(true);

            getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));

            int focusedUid  = -1;
            if (useDefaultLayout) {
                Logger.info("doRenderRemoteUi LAYOUT_TYPE_DEFAULT " + (uid & 0xFFFFFFFFL));

                resetGridLayout();
            } else {
                // Before the dock exists there is no focused uid to keep, so the new user is
                // focused.
                if (smallVideoAdapter == null) {
                    focusedUid = uid;
                } else {
                    focusedUid = smallVideoAdapter.getFocusedUid();
                }

                Logger.info("doRenderRemoteUi LAYOUT_TYPE_SMALL " + (uid & 0xFFFFFFFFL) + " " + (focusedUid& 0xFFFFFFFFL));

                setSmallViewLayout(focusedUid);
            }
        });
    }

    /**
     * Derives the local uid from the account: with an underscore the text after the first one is
     * converted, e.g. "a_42" gives StringUtils.toInt("42"); otherwise the whole account is.
     */
    private int getLocalUid() {
        String account = UserManager.getUserAccount();
        if(account!=null){
            // split keeps only the second segment, so "a_42_7" yields "42".
            String[] parts=account.split("_");
            if(parts.length>1)
                return StringUtils.toInt(parts[1]);
            else
                return StringUtils.toInt(UserManager.getUserAccount());
        }else{
            return StringUtils.toInt(UserManager.getUserAccount());
        }
    }


    /**
     * Returns the first surface keyed by 0 or by the local uid, or null if none is stored.
     */
    private SurfaceView findLocalSurfaceView() {
        SurfaceView localSurface = null;
        for (HashMap.Entry<Integer, SurfaceView> entry : remoteSurfaces.entrySet()) {
            if (entry.getKey() == 0 || entry.getKey() == getLocalUid()) {
                localSurface = entry.getValue();
                break;
            }
        }
        return localSurface;
    }

    /**
     * Reads the saved profile index, defaulting to 2; an index past the last entry of
     * VideoProfiles.PROFILES is reset to 2 and written back so later reads agree.
     */
    private int getVideoProfileIndex() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int profileIndex = pref.getInt("pref_profile_index", 2);

        if (profileIndex > VideoProfiles.PROFILES.length - 1) {
            profileIndex = 2;

            // save the new value
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("pref_profile_index", profileIndex);
            editor.apply();
        }

        return profileIndex;
    }
    /**
     * Updates the local tile's video status through the same path used for remote users.
     */
    private void setLocalVideoMuted(boolean muted){
        onRemoteUserVideoMuted(getLocalUid(), muted);
    }
    /**
     * Must run before initRtcEngine and initViews, which rely on channelId and roomManager.
     */
    private void initRoomInfo() {
        roomManager = RoomManager.getInstance();

        channelId = RoomManager.getInstance().getChannelName();
        Logger.log("音视频房间号:" + channelId);
    }

    /**
     * Runs once after the first layout pass, so the grid container has its size before the local
     * preview is added to it.
     */
    private void initViews() {
        gridVideoViewContainer = findViewById(R.id.grid_video_view_container);
        gridVideoViewContainer.setItemEventHandler(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onDoubleClick(View view, int position) {
                onItemDoubleClick(view, position);
            }

            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        // The local preview is lowered in z-order so remote surfaces set on top draw above it.
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        setupLocalPreview(true, surface, getLocalUid());
        surface.setZOrderOnTop(false);
        surface.setZOrderMediaOverlay(false);

        // Registering the preview under the local uid lets the grid, the dock and
        // findLocalSurfaceView treat it like any other tile.
        remoteSurfaces.put(getLocalUid(), surface);

        gridVideoViewContainer.initViewContainer(this, getLocalUid(), remoteSurfaces, false);

        // Joining happens only after the preview is bound, so local video is ready when the
        // channel opens.
        joinChannel();

        // Hardware volume keys adjust the voice-call stream during the call.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        //底部按钮
        hangupButton = findViewById(R.id.qav_bottombar_hangup);//挂断
        muteButton = findViewById(R.id.qav_bottombar_mute);//静音
        switchCameraButton= findViewById(R.id.qav_bottombar_switchcamera);//切换摄像头
        handfreeButton = findViewById(R.id.qav_bottombar_handfree);//扬声器
        cameraButton = findViewById(R.id.qav_bottombar_camera);//摄像头

        // This does nothing if the engine was never created. If MediaPlayer.create returned null
        // or start fails, the player is dropped and the call still ends. A tone that plays to its
        // end releases its player.
        hangupButton.setOnClickListener(v -> {
            if (rtcEngine != null) {
                if (hangupPlayer == null) {
                    hangupPlayer = MediaPlayer.create(CCPApplication.getInstance(), R.raw.hangup);
                }
                try {
                    Logger.log("播放挂断提示音");
                    hangupPlayer.setOnCompletionListener(MediaPlayer::release);
                    hangupPlayer.start();
                } catch (Exception e){
                    Logger.log("播放挂断提示音"+e);
                    hangupPlayer = null;
                }
                ToastUtils.showWithIcon("通话时长：" + timeText.getText(), R.drawable.hang_up);
                finish();
            }
        });

        // The speaker icon is not set here; it follows the route event that the engine sends after
        // the switch.
        handfreeButton.setOnClickListener(v -> toggleSpeaker(v));

        //摄像头关闭开启
        cameraButton.setOnClickListener( v -> onVideoMuteClicked(v));
        //摄像头切换
        switchCameraButton.setOnClickListener( v -> getRtcEngine().switchCamera());
        //麦克风关闭开启
        muteButton.setOnClickListener( v -> onVoiceMuteClicked(v));

        //房间状态布局
        roomStateLayout = findViewById(R.id.ll_room_state);
        netStateText = findViewById(R.id.tv_locat_net);

        timeText = findViewById(R.id.tv_time);
        onlineCountText = findViewById(R.id.tv_num);
        // The clock starts when the views are ready, not when the channel join succeeds.
        startTime=System.currentTimeMillis();
        startTimer();
        // Also assigns floatTimeText, which updateCallTime needs before it can drive the floating
        // clock.
        floatWindowHelper = new FloatWindowHelper(this);
        minimizeButton=findViewById(R.id.qav_bottombar_minimize_voice_off);
        minimizeButton.setOnClickListener(v -> {
            if (floatWindowHelper!= null) {
                // On API 23 and later, without overlay permission, the user is sent to the overlay
                // settings screen and the call screen stays in front.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        builder.setTitle("提示");
                        builder.setLayout(R.layout.view_base_dialog);
                        builder.setMessage("请开启「"+CommonHelper.getAppName(CCPApplication.getInstance())+"」的悬浮窗权限，确保应用音视频的正常使用");
                        builder.setPositiveButton("去设置", (dialog, which) -> {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                        });
                        builder.create().show();
                    }else {
                        goBackToConsultation();
                    }
                } else {
                    // Below API 23 PermissionUtil decides whether a check is needed; without
                    // permission it requests one instead of minimizing.
                    if (PermissionUtil.needCheckPermission()) {
                        if (OverlayPermissionUtil.hasPermission(this)) {
                            goBackToConsultation();
                        }else{
                            PermissionUtil.requestPermission(this);
                        }
                    } else {
                        goBackToConsultation();
                    }
                }
            }
        });

        // Roles 1 and 2 label the button as voice-only and role 3 as viewing the medical record,
        // matching goBackToConsultation; other roles keep the layout text.
        if(roomManager.getRole() == 1) minimizeButton.setText("仅语音");
        else if(roomManager.getRole() == 2) minimizeButton.setText("仅语音");
        else if(roomManager.getRole() == 3) minimizeButton.setText("看病历");

    }

    /**
     * Role 3 opens the consultation screen with consultationMode 1 and the current consultation;
     * other roles send the task to the background. Either way onPause then shows the floating
     * window.
     */
    private void goBackToConsultation() {
        if (RoomManager.getInstance().getRole() == 3) {
            Intent intent = new Intent(this, ConsultationMedicalMainActivity.class);
            intent.putExtra("consultationMode", 1);
            intent.putExtra("consultation", RoomManager.getInstance().getConsultation());
            startActivity(intent);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Builds the floating window shown while the call is in the background; tapping it reopens
     * this activity.
     */
    private class FloatWindowHelper {
        private final LinearLayout floatLayout;
        private final FloatWindow floatWindow;
        FloatWindowHelper(Activity activity){
            View floatView= LayoutInflater.from(activity).inflate(R.layout.float_view,null);
            floatWindow=new FloatWindow(CCPApplication.getInstance());
            // Writes the outer activity's floatTimeText, which is how updateCallTime reaches the
            // floating clock.
            floatTimeText=floatView.findViewById(R.id.tv_float_time);

            floatLayout=floatView.findViewById(R.id.ll_float);
            floatWindow.setView(floatView);

            // Same flags as restartActivity: starting from the application context needs NEW_TASK,
            // and REORDER_TO_FRONT reuses the running call screen.
            floatWindow.setOnFloatClickListener(v -> {
                //重新启动当前活动
                Intent intent = new Intent(CCPApplication.getInstance(), AgoraLiveActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CCPApplication.getInstance().startActivity(intent);
                Logger.log("重新启动活动");
            });
        }
        private void hide() {
            if(floatWindow!=null && floatWindow.isShowing()){
                floatWindow.hide();
            }
        }

        private void show() {
            if(!floatWindow.isShowing()){
                floatWindow.show();
            }
        }
    }
    /**
     * Registers this activity with a new handler, then creates the engine only if none exists yet:
     * communication profile, video on, volume reports every 200 ms with smoothing 3 and no local
     * voice detection.
     */
    private  void initRtcEngine(){
        eventHandler = new EngineEventHandler();
        eventHandler.addListener(this);

        // The listener is added before this check, so repeated calls keep registering even when
        // the engine already exists.
        if(rtcEngine != null)
            return;

        // Creation failure is logged and rethrown, which aborts onCreate instead of leaving the
        // screen without an engine.
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), eventHandler);
            rtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_COMMUNICATION);
            rtcEngine.enableVideo();
            rtcEngine.enableAudioVolumeIndication(200, 3, false);
        } catch (Exception e) {
            Logger.error(Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    // 释放资源步骤
    protected void releaseResources() {
        // Leaves the channel and stops the preview first, then stops event delivery and drops
        // every renderer reference.
        noOp();
        // 离开房间
        leaveRoom();
        eventHandler.removeListener(this);
        remoteSurfaces.clear();
    }

    private void noOp() {

    }




    /**
     * Window flags come before super.onCreate and setContentView so the call screen can turn the
     * screen on and show over the lock screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on, wakes it and shows the activity above the keyguard.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_chat_view);

        initRoomInfo();
        initRtcEngine();
        setupVideoConfig();

        // 布局完成后再初始化视图
        final View contentView = findViewById(android.R.id.content);
        // The listener removes itself on its first callback, so initViews runs exactly once per
        // onCreate even though global layout fires repeatedly.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions use the older
                // method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                initViews();
            }
        });

    }

    /**
     * After the shared release steps, local streams are muted, audio and video disabled and the
     * engine destroyed; rtcEngine must not be used after RtcEngine.destroy().
     */
    @Override
    protected void onDestroy() {
        releaseResources();

        rtcEngine.muteLocalVideoStream(true);
        rtcEngine.muteLocalAudioStream(true);
        rtcEngine.disableAudio();
        rtcEngine.disableVideo();
        rtcEngine.leaveChannel();
        RtcEngine.destroy();

        // Hides the floating window so it does not outlive the call screen.
        floatWindowHelper.hide();
        super.onDestroy();
    }

    /**
     * The back key runs the minimize button's handler instead of the superclass, so back minimizes
     * the call rather than ending it.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            minimizeButton.performClick();
            Logger.log("按下了back键   onKeyDown()");
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Leaving the screen without finishing, for example through minimize or the home key, shows
     * the floating window with the running clock.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(!isFinishing())
            floatWindowHelper.show();
    }

    /**
     * floatWindowHelper is null until initViews has run after the first layout, hence the check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(floatWindowHelper != null)
            floatWindowHelper.hide();
    }

    @Override
    protected void onUserLeaveHint() {
        Logger.info("onUserLeaveHint ");

        super.onUserLeaveHint();
    }

    /**
     * Toggles the camera only when the local preview is stored and attached to a parent view. It
     * both mutes the sent stream and turns off local capture.
     */
    public void onVideoMuteClicked(View view) {
        Logger.debug("onVoiceChatClicked " + view +" " + remoteSurfaces.size() +" video_status: " + videoMuted+" audio_status: " + audioMuted);
        // Before the first surface exists there is nothing to update, so the click is ignored.
        if(remoteSurfaces.size() == 0)
            return;

        SurfaceView localSurface = findLocalSurfaceView();
        // A detached preview means no tile shows it, so the click changes nothing and the camera
        // state is not flipped.
        if(localSurface ==null||localSurface.getParent() == null) {
            Logger.debug("onVoiceChatClicked " + view +" " + localSurface);
            return;
        }
        RtcEngine rtcEngine = getRtcEngine();
        // Flipped before the engine calls, so the icon and tile state below follow the new value.
        videoMuted = !videoMuted;
        rtcEngine.muteLocalVideoStream(videoMuted);
        rtcEngine.enableLocalVideo(!videoMuted);

        Drawable cameraDrawable =null;
        if (!videoMuted) {
            // Update mute button UI
            cameraDrawable = getResources().getDrawable(R.drawable.annet_vedio_camera_on);
        } else {
            // Update mute button UI
            cameraDrawable = getResources().getDrawable(R.drawable.annet_vedio_camera_off);
        }
        cameraButton.setCompoundDrawablesWithIntrinsicBounds(null, cameraDrawable, null, null);
        // The tag holds "camera on", the inverse of videoMuted.
        cameraButton.setTag(!videoMuted);

        setLocalVideoMuted(videoMuted);
    }

    /**
     * Toggles local audio and the mic icon; the grid tile's status is updated only while the grid
     * layout is shown.
     */
    public void onVoiceMuteClicked(View view) {
        if(remoteSurfaces.size() == 0)
            return;

        RtcEngine rtcEngine = getRtcEngine();
        // The assignment flips audioMuted and passes the new value in one step.
        rtcEngine.muteLocalAudioStream(audioMuted = !audioMuted);
        Button btn = (Button) view;

        Drawable muteDrawable=null;
        if (!audioMuted) {
            // Update mute button UI
            muteDrawable = getResources().getDrawable(R.drawable.annet_chat_mic_white);
        } else {
            // Update mute button UI
            muteDrawable = getResources().getDrawable(R.drawable.annet_chat_mic_close);
        }
        // Status 2 marks the local tile as audio-muted and 0 clears it, the same codes used for
        // remote audio events.
        if(layoutType == 0) {
            HashMap<Integer, Integer> status = new HashMap<>();
            status.put(getLocalUid(), audioMuted ? 2 : 0);
            gridVideoViewContainer.notifyUiChanged(remoteSurfaces, getLocalUid(), status, null);
        }
        muteButton.setCompoundDrawablesWithIntrinsicBounds(null, muteDrawable, null, null);
        muteButton.setTag(audioMuted);

    }
}
