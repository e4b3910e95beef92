/*
 * Stand-in for Tencent TRTC (com.tencent.trtc), whose SDK is Android-only native code and a cloud service.
 * It keeps the rooms of this process in memory (who is in each room, whose camera is on, local audio, remote audio
 * muted, camera facing) and fires the listener's callbacks as a room changes: entered, remote user entered / left,
 * user video available or not. startRemoteView(userId, view) leaves the view's user id to the app, as the SDK does.
 * No media is sent.
 * sharedInstance() is the app's participant; each further instance is another participant.
 */
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the TRTC SDK, the settings calls here (custom capture, encoder, QoS, small stream, stream
 * priority, audio effects, fill mode) have empty bodies and change nothing; only room, camera and
 * audio flags are kept.
 */
public class TRTCCloud {
    /** room id → participants by user id */
    private static final Map<Integer, Map<String, TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud shared;

    private TRTCCloudListener listener = new TRTCCloudListener() {
    };
    private Integer roomId;
    private String userId;
    private boolean cameraOn;
    private boolean frontCamera = true;
    private boolean audioOn;
    private boolean remoteAudioMuted;
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) {
            shared = new TRTCCloud();
        }
        return shared;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enableCustomVideoCapture(boolean enable) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    public int setPriorRemoteVideoStreamType(int streamType) {
        return 0;
    }

    public void stopAllAudioEffects() {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        this.localView = view;
        setCamera(true);
    }

    public void stopLocalPreview() {
        setCamera(false);
    }

    /**
     * Only flips the flag; no camera is switched, unlike the SDK.
     */
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startLocalAudio() {
        audioOn = true;
    }

    public void stopLocalAudio() {
        audioOn = false;
    }

    public void muteAllRemoteAudio(boolean mute) {
        remoteAudioMuted = mute;
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    /**
     * Only remembers the view; the SDK also draws that user's video into it.
     */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    /**
     * The scene argument is ignored, and any non-empty userSig passes, where the SDK has the cloud
     * check it.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params.sdkAppId == 0 || params.userSig == null || params.userSig.isEmpty()) {
            listener.onError(-100018, "userSig is not valid");
            return;
        }
        List<TRTCCloud> present;
        synchronized (ROOMS) {
            Map<String, TRTCCloud> members = ROOMS.computeIfAbsent(params.roomId, k -> new LinkedHashMap<>());
            present = new ArrayList<>(members.values());
            roomId = params.roomId;
            userId = params.userId;
            members.put(userId, this);
        }
        // Always 1 here; the SDK passes the time entering took in milliseconds, or a negative
        // error code.
        listener.onEnterRoom(1);
        for (TRTCCloud other : present) {
            other.listener.onRemoteUserEnterRoom(userId);
            if (cameraOn) {
                other.listener.onUserVideoAvailable(userId, true);
            }
            listener.onRemoteUserEnterRoom(other.userId);
            if (other.cameraOn) {
                listener.onUserVideoAvailable(other.userId, true);
            }
        }
    }

    public void exitRoom() {
        if (roomId == null) {
            return;
        }
        List<TRTCCloud> rest = others();
        synchronized (ROOMS) {
            Map<String, TRTCCloud> members = ROOMS.get(roomId);
            members.remove(userId);
            if (members.isEmpty()) {
                ROOMS.remove(roomId);
            }
        }
        roomId = null;
        remoteViews.clear();
        for (TRTCCloud other : rest) {
            if (cameraOn) {
                other.listener.onUserVideoAvailable(userId, false);
            }
            other.listener.onRemoteUserLeaveRoom(userId, 0);
        }
        listener.onExitRoom(0);
    }

    private void setCamera(boolean on) {
        if (cameraOn == on) {
            return;
        }
        cameraOn = on;
        for (TRTCCloud other : others()) {
            other.listener.onUserVideoAvailable(userId, on);
        }
    }

    private List<TRTCCloud> others() {
        List<TRTCCloud> list = new ArrayList<>();
        synchronized (ROOMS) {
            Map<String, TRTCCloud> members = roomId == null ? null : ROOMS.get(roomId);
            if (members != null) {
                for (TRTCCloud c : members.values()) {
                    if (c != this) {
                        list.add(c);
                    }
                }
            }
        }
        return list;
    }
}
