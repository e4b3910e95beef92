/*
 * Holds the state of the current call in one static instance, with Lombok generating getters and
 * setters for the instance fields.
 */
package com.elviro.annetconsultation.tencent.session;

import com.elviro.annetconsultation.bean.Consultation;

import lombok.Getter;
import lombok.Setter;

/**
 * 当前音视频通话：模式（1 私聊，2 语音，3 群聊，4 私聊且先关摄像头）、房间号、会诊和对方信息
 */
@Getter
@Setter
public class ConsultationSession {
    private static ConsultationSession instance = new ConsultationSession();

    private int mode;
    private int roomId;
    private Consultation consultation;
    private String userFace;
    private String userName;

    public static ConsultationSession getInstance() {
        return instance;
    }

    /** 通话结束，清空会话 */
    public void release() {
        // Swaps in a new empty object, which getInstance returns from then on; references taken
        // earlier still point to the old state.
        instance = new ConsultationSession();
    }
}
