/*
 * Holds the current call's channel name, role and consultation in a process-wide singleton with
 * Lombok getters and setters.
 */
package com.elviro.annetconsultation.agora;

import com.elviro.annetconsultation.bean.Consultation;

import lombok.Getter;
import lombok.Setter;

/**
 * 当前声网通话房间：频道名、角色（1、2 仅语音，3 看病历）和会诊
 */
@Getter
@Setter
public class RoomManager {
    private static RoomManager instance = new RoomManager();

    private String channelName;
    private int role;
    private Consultation consultation;

    public static RoomManager getInstance() {
        return instance;
    }

    /** 通话结束，清空房间 */
    public void release() {
        // Swaps in a fresh instance rather than clearing fields, so references taken earlier from
        // getInstance keep the old values.
        instance = new RoomManager();
    }
}
