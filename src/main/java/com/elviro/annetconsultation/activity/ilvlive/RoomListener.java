/*
 * Forwards TRTC room callbacks to the owning ILVLiveActivity. It tracks the IDs of remote users
 * now in the room, so when the last one leaves the activity is told the room is empty.
 * Video-availability changes pass straight through, and any error closes the activity.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import com.tencent.trtc.TRTCCloudListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 把TRTC房间事件交给通话界面
 */
public class RoomListener extends TRTCCloudListener {
    private final ILVLiveActivity activity;
    private final Set<String> remoteUsers = new HashSet<>();

    public RoomListener(ILVLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        remoteUsers.add(userId);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        activity.onVideoStateChanged(userId, available);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        remoteUsers.remove(userId);
        activity.removeUser(userId, reason);
        if (remoteUsers.isEmpty()) {
            activity.onEmpty();
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        activity.exitActivity();
    }
}
