/*
 * Tracks audio-video login state only through a stored user id: login records it when both id and
 * signature are non-empty, exitRoom succeeds only while logged in, and logout or reset clears it.
 */
package com.elviro.annetconsultation.av.control;

import android.content.Context;

import com.elviro.annetconsultation.util2.StringUtil;

/**
 * 音视频（QAV）控制类：登录状态
 */
public class AvControl {

    private String userId;

    public AvControl(Context context) {
    }

    /** 用票据登录，0 为成功 */
    public int login(String userId, String userSig) {
        // Either value empty returns -1 and leaves any earlier login in place.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(userSig)) {
            return -1;
        }
        this.userId = userId;
        return 0;
    }

    public void logout() {
        exitRoom();
        userId = null;
    }

    /** 退出当前房间，0 为成功；未登录时失败 */
    public int exitRoom() {
        if (userId == null) {
            return 1;
        }
        return 0;
    }

    public void reset() {
        logout();
    }
}
