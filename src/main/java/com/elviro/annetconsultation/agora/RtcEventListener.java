package com.elviro.annetconsultation.agora;

/**
 * 声网引擎事件的接收方
 */
public interface RtcEventListener {
    /**
     * 3 数据流消息，6 远端视频开关，7 远端音频开关，8 音量提示，9 媒体错误，10 远端视频统计，13 出错，18 音频路由，19 网络质量
     */
    void onRtcEvent(int event, Object... args);

    void onUserJoined(int uid);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserOffline(int uid, int reason);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);
}
