/*
 * Runs an audio/video call screen on Tencent TRTC: onCreate picks a one-to-one or group layout
 * from the shared ConsultationSession mode, initViews wires the bottom-bar buttons, and initTrtc
 * then enters the room. Public methods such as onVideoStateChanged and removeUser let other code
 * report room changes, which setRemoteVideo turns into bindings between user ids and the four
 * TXCloudVideoView slots. Each bottom-bar button keeps its on/off state as a Boolean tag, which
 * the toggle methods flip and other methods read. Minimizing or pressing back keeps the call
 * running in the background, and FloatTimer shows a floating elapsed-time window until the screen
 * resumes.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NetCustomMsg;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.utils.JsonUtils;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.PermissionUtil;
import com.elviro.annetconsultation.utils.OverlayPermissionUtil;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tencent.ImConfig;
import com.elviro.annetconsultation.tencent.session.ConsultationSession;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.FloatWindow;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.text.DecimalFormat;

/**
 * 音视频对话界面
 */
public class ILVLiveActivity extends MVPBaseActivity<Object, Object> implements BaseView {
    // rootLayout是TXCloudVideoView布局的父布局
    private ViewGroup rootLayout;
    // videoViews是4个视频控件
    private final TXCloudVideoView[] videoViews = new TXCloudVideoView[4];
    // localView是显示本地视频数据的窗口
    private TXCloudVideoView localView;
    /**
     * The mute, handfree, camera and switch-camera buttons each hold a Boolean tag set to true in
     * initViews; code casts getTag() to Boolean, so that tag must be set before any click or
     * lifecycle call reads it.
     */
    private Button muteButton;
    private Button handfreeButton;
    private Button cameraButton;
    private Button switchCameraButton;
    private Button hangupButton;
    /**
     * Created in onCreate after initViews and set to null in onDestroy; the minimize button and
     * onResume check it for null first.
     */
    private FloatTimer floatTimer;
    private TRTCCloud trtcCloud;
    private TextView consultationHint; //会诊提示
    private Button voiceOnlyButton;
    private ImageView userFace;
    private TextView userNameText;
    private TextView waitAnswerText;
    private RelativeLayout waitAnswerLayout;
    private ConsultationSession session;
    /**
     * Name labels over the four slots; they are only looked up in mode 3, so every method that
     * writes them returns early in other modes.
     */
    private final TextView[] nameViews = new TextView[4];
    /**
     * Lets mode 4 turn the camera off only on the first onResume; later resumes leave the camera
     * as the user set it.
     */
    boolean firstResume = true;
    // 全局变量，判断当前是否处于大画面，用于全员模式
    private boolean enlarged = false;
    // 全局变量，保存原始参数
    private ViewGroup.LayoutParams savedLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 通知对方挂断
     */
    private void notifyHangUp() {
        // Only mode 1 sends a hang-up message; every other mode returns without notifying anyone.
        if (session.getMode() == 1) { // 私聊
            // The peer is whichever of the first two slots holds a user id that is neither empty
            // nor the current user; slot 0 is tried first because swapVideoViews moves the remote
            // view there once the peer's video arrives.
            String userId = videoViews[0].getUserId();
            if (UserManager.getCurrentUserId().equals(userId) || StringUtils.isEmpty(userId)) {
                userId = videoViews[1].getUserId();
            }
            if (StringUtils.isEmpty(userId)) {
                return;
            }

            TIMMessage msg = new TIMMessage();
            //添加自定义内容
            TIMCustomElem elem = new TIMCustomElem();
            // The payload is the JSON form of a NetCustomMsg, sent as raw bytes in a custom
            // element so the receiving client can tell it apart from chat text.
            elem.setData(JsonUtils.toJson(new NetCustomMsg("HangUpTencentVideoOrAudio")).getBytes());
            msg.addElement(elem);
            // The send is asynchronous and its result is only logged; the caller finishes the
            // activity right after, without waiting for the callback.
            TIMManager.getInstance().getConversation(TIMConversationType.C2C, userId).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    Logger.log("发送挂断消息成功");
                }

                @Override
                public void onError(int code, String desc) {
                    Logger.log("发送挂断消息失败");
                }
            });

        }
    }

    private void setEncoderParams() {
        // 量化参数、qosType控制模式、vqosPreference偏好选项
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // Main stream is encoded at 15 fps and 800 kbps (TRTC bitrates are in kbps) in portrait
        // mode.
        encParam.videoFps = 15;
        encParam.videoBitrate = 800;
        encParam.videoResolution = 108;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        trtcCloud.setVideoEncoderParam(encParam);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = 2;
        qosParam.preference = 1;
        trtcCloud.setNetworkQosParam(qosParam);

        TRTCCloudDef.TRTCVideoEncParam smallStreamParam = new TRTCCloudDef.TRTCVideoEncParam();

        smallStreamParam.videoFps = 15;
        smallStreamParam.videoResolution = 104;
        smallStreamParam.videoBitrate = 100;
        smallStreamParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        // The first argument false switches the small stream off, so the params built above go
        // unused and remote subscribers get only the big stream, which the next call also prefers.
        trtcCloud.enableEncSmallVideoStream(false, smallStreamParam);
        // 订阅大画面或小画面
        trtcCloud.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * Opening an id renders it; closing it stops its rendering but leaves the id bound to its
     * slot, so the same slot is reused if it reopens.
     */
    private void setRemoteVideo(String userId, boolean isOpen) {
        if (userId.equals(UserManager.getCurrentUserId())) { // 设置自己的视频
            if (isOpen) {
                trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                trtcCloud.startRemoteView(userId, localView);
            } else {
                trtcCloud.stopRemoteView(userId);
            }
            Logger.log("设置自己的视频" + isOpen);
            return;
        }
        // An id already bound to a slot is started or stopped in place, so a user never takes a
        // second slot.
        for (TXCloudVideoView videoView : videoViews) { // 重复显示
            if (userId.equals(videoView.getUserId())) {
                if (isOpen) {
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, videoView);
                } else {
                    trtcCloud.stopRemoteView(userId);
                }
                Logger.log("已经存在视频" + isOpen);
                return;
            }
        }

        // 处理新的视频
        for (TXCloudVideoView videoView : videoViews) {
            // A free slot has an empty user id and is not localView; with one slot always local,
            // at most three remote users can be shown. Closing an unknown id binds nothing.
            if (StringUtils.isEmpty(videoView.getUserId()) && localView != videoView) { // 找到空闲点
                if (isOpen) {
                    videoView.setUserId(userId);
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, videoView);
                }

                Logger.log("处理新的视频" + isOpen);
                return;
            }
        }

        // Reached when all three non-local slots are taken; the extra user's video is not shown.
        Logger.log("视频超出限定个数" + isOpen);
    }

    /**
     * Swaps the clicked view's layout params with savedLayoutParams, which starts as MATCH_PARENT.
     * First click: the view gets full-screen params, its own params are saved and enlarged becomes
     * true; clicking the same view again restores them and sets enlarged back to false.
     */
    private void toggleVideoSize(View videoView) {
        ViewGroup.LayoutParams originalLayoutParams = videoView.getLayoutParams();
        videoView.setLayoutParams(savedLayoutParams);

        if (!enlarged) {
            // Only when enlarging is the view raised above its siblings so it covers them.
            videoView.bringToFront();
        }

        enlarged = !enlarged;
        savedLayoutParams = originalLayoutParams;

        refreshNameViews();
    }

    /**
     * Starting from the application context has no activity task, so NEW_TASK is required;
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    public static void launch() {
        Intent selfIntent = new Intent(CCPApplication.getInstance(), ILVLiveActivity.class);
        selfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        CCPApplication.getInstance().startActivity(selfIntent);
    }

    /**
     * Swaps both position and array slot of views 0 and 1; localView keeps pointing to the same
     * view object, so after a swap it may sit in slot 1.
     */
    private void swapVideoViews() {
        // 交换布局参数
        ViewGroup.LayoutParams param0 = videoViews[0].getLayoutParams();
        ViewGroup.LayoutParams param1 = videoViews[1].getLayoutParams();
        videoViews[0].setLayoutParams(param1);
        videoViews[1].setLayoutParams(param0);

        // 交换数组中的视图
        TXCloudVideoView temp = videoViews[0];
        // After the swap, the view now in slot 1 is brought to the front of rootLayout so the
        // smaller overlaid view stays visible on top.
        videoViews[0] = videoViews[1];
        videoViews[1] = temp;

        // 交换布局的视图顺序
        rootLayout.bringChildToFront(videoViews[1]);
    }

    private void switchCamera() {
        // Switching needs an active preview; the camera tag false means the preview is stopped.
        if (!(Boolean) cameraButton.getTag()) {
            ToastUtils.show("请先启动摄像头");
            return;
        }
        trtcCloud.switchCamera();
    }

    private void toggleCamera() {
        // Turning the camera on restarts the preview on localView, passing the switch-camera tag
        // as TRTC's front-camera flag.
        boolean enable = !(Boolean) cameraButton.getTag();

        Drawable drawable;
        if (enable) {
            drawable = getResources().getDrawable(R.drawable.annet_vedio_camera_on);
            trtcCloud.startLocalPreview((Boolean) switchCameraButton.getTag(), localView);
        } else {
            drawable = getResources().getDrawable(R.drawable.annet_vedio_camera_off);
            trtcCloud.stopLocalPreview();
        }
        cameraButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        cameraButton.setTag(enable);
    }

    private void toggleMic() {
        boolean enable = !(Boolean) muteButton.getTag();

        Drawable drawable;
        if (enable) {
            drawable = getResources().getDrawable(R.drawable.annet_vedio_mic_on);
            trtcCloud.startLocalAudio();
        } else {
            drawable = getResources().getDrawable(R.drawable.annet_vedio_mic_off);
            trtcCloud.stopLocalAudio();
        }
        muteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        muteButton.setTag(enable);
    }

    private void toggleSpeaker() {
        // The handfree tag true means remote audio is heard; this toggles muting of all remote
        // audio rather than switching audio output.
        boolean enable = !(Boolean) handfreeButton.getTag();

        Drawable drawable;
        if (enable) {
            drawable = getResources().getDrawable(R.drawable.annet_vedio_speaker_on);
        } else {
            drawable = getResources().getDrawable(R.drawable.annet_vedio_speaker_off);
        }

        handfreeButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        handfreeButton.setTag(enable);
        trtcCloud.muteAllRemoteAudio(!enable);
    }

    private void leaveToMain() {
        // Mode 3 opens the consultation main screen with the current consultation and
        // consultationMode 1; other modes just send the task to the back. Both first turn the
        // camera off if it is on, and onResume turns it back on later except in mode 4.
        if (session.getMode() == 3) {
            Intent intent = new Intent(ILVLiveActivity.this, ConsultationMedicalMainActivity.class);
            intent.putExtra("consultationMode", 1);
            intent.putExtra("consultation", session.getConsultation());
            if ((Boolean) cameraButton.getTag()) {
                toggleCamera();
            }
            startActivity(intent);
        } else {
            // 关闭摄像头
            if ((Boolean) cameraButton.getTag()) {
                toggleCamera();
            }
            moveTaskToBack(true);
        }
    }


    private void initTrtc(int sdkAppId, String userId, String userSig, int roomId) {
        Logger.log("初始化音视频 roomId:" + roomId);

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId,
                "", "");
        // Joins as an anchor so this user can publish audio and video, not only watch.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        RoomListener roomListener = new RoomListener(this);
        // TRTCCloud is a shared singleton; RoomListener is handed this activity.
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcCloud.setListener(roomListener);
        trtcCloud.enableCustomVideoCapture(false);
        // Local preview starts on the front camera in localView before entering the room, so
        // initViews must have set localView first.
        trtcCloud.startLocalPreview(true, localView);
        trtcCloud.startLocalAudio();
        setEncoderParams();
        trtcCloud.stopAllAudioEffects();
        // VIDEOCALL scene; the room id comes from the shared session.
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.fl_root_view);

        videoViews[0] = findViewById(R.id.tx_cloud_video_view_1);
        videoViews[1] = findViewById(R.id.tx_cloud_video_view_2);
        videoViews[2] = findViewById(R.id.tx_cloud_video_view_3);
        videoViews[3] = findViewById(R.id.tx_cloud_video_view_4);

        //一对一的本地视频显示
        if (session.getMode() == 1 || session.getMode() == 4) {
            // One-to-one modes (1 and 4) show the local camera in slot 0, which later swaps behind
            // the remote view; group modes keep it in slot 3, leaving slots 0 to 2 for remote
            // users.
            localView = videoViews[0];
        } else {
            localView = videoViews[3];
        }

        muteButton = findViewById(R.id.qav_bottombar_mute);
        // true means the microphone is on, matching startLocalAudio in initTrtc.
        muteButton.setTag(true);
        muteButton.setOnClickListener((view) -> toggleMic());

        handfreeButton = findViewById(R.id.qav_bottombar_handfree);
        handfreeButton.setTag(true);
        handfreeButton.setOnClickListener((view) -> toggleSpeaker());

        cameraButton = findViewById(R.id.qav_bottombar_camera);
        // true means the camera is on, matching startLocalPreview in initTrtc.
        cameraButton.setTag(true);
        cameraButton.setOnClickListener((view) -> toggleCamera());

        switchCameraButton = findViewById(R.id.qav_bottombar_switchcamera);
        // Passed as the front-camera flag when the preview restarts; nothing in this class changes
        // it afterwards.
        switchCameraButton.setTag(true);
        switchCameraButton.setOnClickListener(view -> switchCamera());

        hangupButton = findViewById(R.id.qav_bottombar_hangup);
        // The peer is told first in mode 1; finish then releases the session and onDestroy leaves
        // the room.
        hangupButton.setOnClickListener(view -> {
            notifyHangUp();
            finish(); // 关闭自己
        });

        consultationHint = findViewById(R.id.tv_is_consuitation);
        voiceOnlyButton = findViewById(R.id.qav_bottombar_minimize_voice_off);
        voiceOnlyButton.setOnClickListener(view -> {
            // Minimizing needs permission to draw the floating timer window; without it, the
            // screen is not left.
            if (floatTimer != null) {
                // From API 23 the overlay permission is checked through Settings; if it is
                // missing, a dialog sends the user to the system overlay settings and the call
                // screen stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getContext())) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(ILVLiveActivity.this);
                        builder.setTitle("提示");
                        builder.setLayoutRes(R.layout.view_base_dialog);
                        builder.setMessage("请开启[" + CommonHelper.getAppName(CCPApplication.getInstance()) + "]的悬浮窗权限，确保应用音视频的正常使用");
                        builder.setPositiveButton("去设置", (dialog, which) -> {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                        });
                        builder.create().show();
                    } else {
                        leaveToMain();
                    }

                } else if (PermissionUtil.needOverlayPermission()) {
                    // Below API 23, PermissionUtil decides whether the permission applies at all,
                    // and OverlayPermissionUtil checks it where it does.
                    if (!OverlayPermissionUtil.hasPermission(getContext())) {
                        PermissionUtil.requestOverlayPermission(getContext());
                    } else {
                        leaveToMain();
                    }
                } else {
                    leaveToMain();
                }
            }
        });

        userFace = findViewById(R.id.iv_user_face);
        userNameText = findViewById(R.id.tv_user_name);
        waitAnswerText = findViewById(R.id.tv_wait_answer);
        waitAnswerLayout = findViewById(R.id.rl_wait_answer);

        // In one-to-one modes a tap on either of the first two views swaps them; in other modes
        // any tap enlarges or restores the tapped view.
        if (session.getMode() == 1 || session.getMode() == 4) {
            TextViewUtils.loadAvatar(session.getUserFace(), userFace);
            TextViewUtils.setText(userNameText, session.getUserName());
            videoViews[0].setOnClickListener(v -> swapVideoViews());
            videoViews[1].setOnClickListener(v -> swapVideoViews());
        } else {
            if (session.getMode() == 2) {
                // 语音，隐藏会诊中提示
                voiceOnlyButton.setText("仅语音");
                consultationHint.setVisibility(View.INVISIBLE);
            } else if (session.getMode() == 3) {
                nameViews[0] = findViewById(R.id.tv_text_0);
                nameViews[1] = findViewById(R.id.tv_text_1);
                nameViews[2] = findViewById(R.id.tv_text_2);
                nameViews[3] = findViewById(R.id.tv_text_3);
            }

            videoViews[0].setOnClickListener(view -> toggleVideoSize(view));
            videoViews[1].setOnClickListener(view -> toggleVideoSize(view));
            videoViews[2].setOnClickListener(view -> toggleVideoSize(view));
            videoViews[3].setOnClickListener(view -> toggleVideoSize(view));
        }
    }

    private void refreshNameViews() {
        // Only mode 3 looks up the name labels, so other modes must return here.
        if (session.getMode() != 3) {
            return;
        }

        // 大画面模式下清空所有名字
        if (enlarged) {
            // An enlarged view covers the others, so every label is blanked.
            for (TextView nameView : nameViews) {
                nameView.setText("");
            }
        } else {
            // Slots 0 to 2 hold remote users in group mode; an empty slot gets a blank label.
            for (int i = 0; i < 3; i++) {
                String userId = videoViews[i].getUserId();
                if (StringUtils.isEmpty(userId)) {
                    nameViews[i].setText("");
                } else {
                    showMemberName(userId, i);
                }
            }

            // Slot 3 is localView in group mode, so it always shows the current user's name.
            showMemberName(UserManager.getCurrentUserId(), 3);
        }
    }

    public void removeUser(String userId, int reason) {
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        // Only group mode frees the slot; its id is set to empty so setRemoteVideo can hand it to
        // the next user, and the labels are refreshed.
        if (session.getMode() == 3) { // 群聊模式，对方离开，则重新设置成默认图片
            for (TXCloudVideoView videoView : videoViews) {
                if (userId.equals(videoView.getUserId())) {
                    videoView.setUserId("");
                    refreshNameViews();
                    return;
                }
            }
        }
    }

    /**
     * In one-to-one modes, the first video event from a user other than the current one ends the
     * waiting screen, shows the function bar, swaps the views so the remote video fills slot 0,
     * and turns the background black.
     */
    public void onVideoStateChanged(String userId, boolean isOpen) {
        setRemoteVideo(userId, isOpen);

        if (session.getMode() == 1 || session.getMode() == 4) { // 私聊
            if (!userId.equals(UserManager.getCurrentUserId())) { // 不是自己，一对一模式，对方已经加入
                waitAnswerLayout.setVisibility(View.GONE);
                findViewById(R.id.ll_function).setVisibility(View.VISIBLE);
                // Runs on every such event, so each one flips the two views again.
                swapVideoViews();
                rootLayout.setBackgroundResource(R.color.black);
            }
        } else if (session.getMode() == 3) {
            refreshNameViews();
        }
    }

    /**
     * Builds the label as org name, two spaces, then name; an empty id or a missing consultation
     * yields an empty label.
     */
    public void showMemberName(String userId, int index) {
        String name = "";

        if (!StringUtils.isEmpty(userId)) { // UserId 为空，则显示空文本
            Consultation consultation = ConsultationSession.getInstance().getConsultation();
            if (consultation != null) {
                for (ConsultationMember member : consultation.getMembers()) {
                    if (member.getUserId().equals(userId)) {
                        name = member.getOrgName() + "  " + member.getName();
                    }
                    // A match with the consultation's own user id uses the consultation's org name
                    // and name instead of a member entry.
                    if (consultation.getUserId().equals(userId)) {
                        name = consultation.getOrgName() + "  " + consultation.getName();
                    }
                }
            }
        }
        nameViews[index].setText(name);
    }

    @Override
    public void finish() {
        // The session is released before the activity finishes on any finish path, including
        // hang-up and exitActivity.
        if (session != null) {
            session.release();
        }
        super.finish();
    }

    public void exitActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back keeps the call alive by moving the task behind others instead of finishing; onPause
        // then shows the floating timer.
        moveTaskToBack(true);
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Lets the call screen turn the screen on, show over the lock screen, dismiss the keyguard
        // and keep the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The session mode must be read before setContentView, since it picks the one-to-one or
        // group layout that initViews searches.
        session = ConsultationSession.getInstance();
        if (session.getMode() == 1 || session.getMode() == 4) {
            setContentView(R.layout.activity_ilv_live_c2c);
        } else {
            setContentView(R.layout.activity_ilv_live_group);
        }

        // Views come before FloatTimer and initTrtc, which use localView and the button tags.
        initViews();
        floatTimer = new FloatTimer(this);

        initTrtc(ImConfig.sdkAppId, UserManager.getCurrentUserId(), ImConfig.userSig, session.getRoomId());
    }

    @Override
    protected void onDestroy() {
        // Hides the floating window before teardown; nulling it makes later lifecycle checks skip
        // it.
        if (floatTimer != null) {
            floatTimer.hideFloat();
            floatTimer = null;
        }

        for (TXCloudVideoView videoView : videoViews) {
            videoView.onDestroy();
        }
        // Leaves the room after the video views are destroyed.
        trtcCloud.exitRoom();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (TXCloudVideoView videoView : videoViews) {
            videoView.onPause();
        }

        // While finishing, no floating window is shown; when only pausing, as after minimizing or
        // back, the call continues and the window shows its elapsed time.
        if (!isFinishing()) {
            floatTimer.showFloat();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (TXCloudVideoView videoView : videoViews) {
            videoView.onResume();
        }

        if (floatTimer != null) {
            floatTimer.hideFloat(); // 隐藏小窗口

            boolean isCameraOpen = (Boolean) cameraButton.getTag();

            // Mode 4 closes the camera on its first resume only; other modes reopen a closed
            // camera on every resume, undoing the shutdown in leaveToMain.
            if (session.getMode() == 4 && firstResume) {
                firstResume = false;
                if (isCameraOpen) { // 开启了摄像头，则关闭
                    toggleCamera();
                }
            } else if (!isCameraOpen && session.getMode() != 4) { // 没有打开摄像头，自动打开摄像头
                toggleCamera();
            }
        }
    }

    public void onEmpty() {

    }

    /**
     * Floating window holding a call timer: it counts from when onCreate built it, and a tap
     * brings the call screen back to the front.
     */
    private static class FloatTimer {
        private final FloatWindow floatWindow;
        private final TextView timeText;
        private final long startCreatedAt;

        FloatTimer(Activity activity) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.float_view, null);

            // Built on the application context so the window does not depend on the activity.
            floatWindow = new FloatWindow(CCPApplication.getInstance());
            timeText = contentView.findViewById(R.id.tv_float_time);
            startCreatedAt = System.currentTimeMillis();
            // Starts a once-a-second refresh loop that runs for as long as the view's message
            // queue does; refreshTime skips the update while the window is hidden.
            show();
            floatWindow.setContentView(contentView);
            floatWindow.setOnClickListener(view -> {
                Intent selfIntent = new Intent(CCPApplication.getInstance(), ILVLiveActivity.class);
                selfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CCPApplication.getInstance().startActivity(selfIntent);

                Logger.log("重新启动活动");
            });
        }

        private void show() {
            refreshTime();
            // Re-posted on timeText each tick, so the loop keeps itself going without a separate
            // timer.
            timeText.postDelayed(() -> show(), 1000);
        }

        private void hideFloat() {
            if (floatWindow != null && floatWindow.isShowing()) {
                floatWindow.dismiss();
            }
        }

        private void showFloat() {
            if (!floatWindow.isShowing()) {
                floatWindow.show();
                refreshTime();
            }
        }

        private void refreshTime() {
            // Hidden windows skip formatting; showFloat refreshes at once on showing so the first
            // value is not stale.
            if (timeText == null || !floatWindow.isShowing()) {
                return;
            }

            // Counts from construction; e.g. 3725 s gives 3725/3600 = 1, (3725%3600)/60 = 2 and
            // 3725%60 = 5, shown as 01:02:05. The "00" pattern pads to two digits but lets hours
            // grow past 99.
            int elapsedSeconds = (int) ((System.currentTimeMillis() - startCreatedAt) / 1000);
            String hours = new DecimalFormat("00").format(elapsedSeconds / (3600));
            String minutes = new DecimalFormat("00").format((elapsedSeconds % 3600) / 60);
            String seconds = new DecimalFormat("00").format(elapsedSeconds % 60);
            timeText.setText(hours + ":" + minutes + ":" + seconds);
        }
    }
}
