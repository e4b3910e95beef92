/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), whose engine is Android-only native code and a cloud service.
 * It keeps the rooms of this process in memory (who is in each channel, who has muted audio or video, the speaker
 * and the camera in use) and fires the handler's callbacks as a room changes: join success, user joined and
 * offline, first remote video frame, audio/video muted, audio route and network quality; while in a room it reports
 * the volume of each user (at the interval enableAudioVolumeIndication asks, 0 for a muted user) and, every 2 s, each
 * remote video's stats from the profile its sender set. Like the SDK, it calls back from its own thread (one for all
 * engines, so callbacks keep their order), never the caller's. Each create() is one participant; no media is sent:
 * speak(uid, level) stands for what a user's microphone picks up.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.Map;

public class RtcEngine {
    /** channel name → participants by uid */
    private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new HashMap<>();
    private static RtcEngine current;

    private static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor();
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean videoMuted;
    private boolean audioMuted;
    private boolean speakerphone;
    private boolean frontCamera = true;
    private boolean previewing;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, Integer> priorities = new HashMap<>();
    /** the SDK's default profile until setVideoEncoderConfiguration */
    private VideoEncoderConfiguration encoderConfiguration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, VideoEncoderConfiguration.STANDARD_BITRATE,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
    private int volumeInterval;
    /** what this user's microphone picks up now (0–255), set by speak() */
    private volatile int level;
    private final List<ScheduledFuture<?>> reports = new ArrayList<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        current = new RtcEngine(handler);
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int setRemoteUserPriority(int uid, int priority) {
        priorities.put(uid, priority);
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        EVENTS.execute(() -> handler.onAudioRouteChanged(enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE));
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        if (videoMuted != muted) {
            videoMuted = muted;
            int me = uid;
            for (RtcEngine other : others()) {
                EVENTS.execute(() -> other.handler.onUserMuteVideo(me, muted));
            }
        }
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return muteLocalVideoStream(!enabled);
    }

    public int muteLocalAudioStream(boolean muted) {
        if (audioMuted != muted) {
            audioMuted = muted;
            int me = uid;
            for (RtcEngine other : others()) {
                EVENTS.execute(() -> other.handler.onUserMuteAudio(me, muted));
            }
        }
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) {
            return -17; // already in a channel
        }
        List<RtcEngine> present;
        synchronized (CHANNELS) {
            Map<Integer, RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new LinkedHashMap<>());
            present = new ArrayList<>(members.values());
            channel = channelName;
            uid = optionalUid;
            members.put(uid, this);
        }
        int me = uid;
        boolean sending = videoEnabled && !videoMuted;
        EVENTS.execute(() -> handler.onJoinChannelSuccess(channelName, me, 0));
        for (RtcEngine other : present) {
            int them = other.uid;
            boolean theySend = other.videoEnabled && !other.videoMuted;
            EVENTS.execute(() -> {
                other.handler.onUserJoined(me, 0);
                if (sending) {
                    other.handler.onFirstRemoteVideoDecoded(me, encoderConfiguration.dimensions.width, encoderConfiguration.dimensions.height, 0);
                }
                handler.onUserJoined(them, 0);
                if (theySend) {
                    handler.onFirstRemoteVideoDecoded(them, other.encoderConfiguration.dimensions.width, other.encoderConfiguration.dimensions.height, 0);
                }
            });
        }
        if (volumeInterval > 0) {
            reports.add(EVENTS.scheduleAtFixedRate(this::reportVolumes, volumeInterval, volumeInterval, TimeUnit.MILLISECONDS));
        }
        reports.add(EVENTS.scheduleAtFixedRate(this::reportVideoStats, 2, 2, TimeUnit.SECONDS));
        reportQuality();
        for (RtcEngine other : present) {
            other.reportQuality();
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        List<RtcEngine> rest = others();
        synchronized (CHANNELS) {
            Map<Integer, RtcEngine> members = CHANNELS.get(channel);
            members.remove(uid);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
        }
        channel = null;
        for (ScheduledFuture<?> report : reports) {
            report.cancel(false);
        }
        reports.clear();
        int me = uid;
        for (RtcEngine other : rest) {
            EVENTS.execute(() -> other.handler.onUserOffline(me, 0));
        }
        for (RtcEngine other : rest) {
            other.reportQuality();
        }
        return 0;
    }

    /** The stand-in's microphones: how loud the user uid, in whatever room, speaks from now on (0–255). */
    public static void speak(int uid, int level) {
        synchronized (CHANNELS) {
            for (Map<Integer, RtcEngine> members : CHANNELS.values()) {
                if (members.containsKey(uid)) {
                    members.get(uid).level = level;
                }
            }
        }
    }

    /** Everyone in the room, this user as uid 0, each at the level speak() set, 0 while muted. */
    private void reportVolumes() {
        List<RtcEngine> room = others();
        room.add(0, this);
        IRtcEngineEventHandler.AudioVolumeInfo[] speakers = new IRtcEngineEventHandler.AudioVolumeInfo[room.size()];
        int total = 0;
        for (int i = 0; i < speakers.length; i++) {
            RtcEngine e = room.get(i);
            speakers[i] = new IRtcEngineEventHandler.AudioVolumeInfo();
            speakers[i].uid = e == this ? 0 : e.uid;
            speakers[i].volume = e.audioEnabled && !e.audioMuted ? e.level : 0;
            total = Math.max(total, speakers[i].volume);
        }
        handler.onAudioVolumeIndication(speakers, total);
    }

    /** Each remote user who sends video, at the size and frame rate of the profile they set. */
    private void reportVideoStats() {
        for (RtcEngine other : others()) {
            if (other.videoEnabled && !other.videoMuted) {
                IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();
                stats.uid = other.uid;
                stats.width = other.encoderConfiguration.dimensions.width;
                stats.height = other.encoderConfiguration.dimensions.height;
                stats.rendererOutputFrameRate = other.encoderConfiguration.frameRate.value;
                handler.onRemoteVideoStats(stats);
            }
        }
    }

    /**
     * The local link is always good here: uid 0 with quality 1 (excellent) up and down.
     */
    private void reportQuality() {
        EVENTS.execute(() -> {
            handler.onNetworkQuality(0, 1, 1);
            for (RtcEngine other : others()) {
                handler.onNetworkQuality(other.uid, 1, 1);
            }
        });
    }

    private List<RtcEngine> others() {
        List<RtcEngine> list = new ArrayList<>();
        synchronized (CHANNELS) {
            Map<Integer, RtcEngine> members = channel == null ? null : CHANNELS.get(channel);
            if (members != null) {
                for (RtcEngine e : members.values()) {
                    if (e != this) {
                        list.add(e);
                    }
                }
            }
        }
        return list;
    }
}
