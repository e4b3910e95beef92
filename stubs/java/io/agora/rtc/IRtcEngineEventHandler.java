/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc): the event handler the engine calls as the room changes.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /**
     * Holds only some of the SDK's remote video stats fields.
     */
    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int delay;
        public int rendererOutputFrameRate;
        public int receivedBitrate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onError(int err) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }
}
