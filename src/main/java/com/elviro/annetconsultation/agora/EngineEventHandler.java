/*
 * Receives Agora RTC engine callbacks and fans each one out to every registered RtcEventListener.
 * Join, user-joined, user-offline and first-frame callbacks go to dedicated listener methods. The
 * remaining callbacks go through fire, which passes an integer event code plus the raw arguments
 * to onRtcEvent. Listeners may be added or removed while a dispatch loop is running.
 */
package com.elviro.annetconsultation.agora;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 把声网引擎的回调转给所有监听者，事件号见 RtcEventListener.onRtcEvent
 */
public class EngineEventHandler extends IRtcEngineEventHandler {
    /**
     * A copy-on-write set lets each dispatch loop iterate a snapshot while listeners register or
     * unregister, and adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<RtcEventListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(RtcEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RtcEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (RtcEventListener listener : listeners) {
            // The elapsed time is dropped because the listener method takes only the uid.
            listener.onUserJoined(uid);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (RtcEventListener listener : listeners) {
            listener.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        // Event 6 carries the uid then the muted flag; event 7 below uses the same argument order
        // for audio.
        fire(6, uid, muted);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        fire(7, uid, muted);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        fire(8, speakers, totalVolume);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        fire(10, stats);
    }

    @Override
    public void onError(int err) {
        fire(13, err);
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        fire(18, routing);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        fire(19, uid, txQuality, rxQuality);
    }

    /**
     * Receivers must cast args by position; for example event 19 arrives as {uid, txQuality,
     * rxQuality}, boxed as Integers.
     */
    private void fire(int event, Object... args) {
        for (RtcEventListener listener : listeners) {
            listener.onRtcEvent(event, args);
        }
    }
}
