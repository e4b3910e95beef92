/*
 * Serializable Lombok record of one round: ids, user and patient names, the round time as a
 * string, and the content.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 远程查房记录
 */
@Data
public class RemoteRoundBean implements Serializable {
    private String id;
    private String userId;
    private String userName;
    private String hospitalId;
    private String patientName;
    private String roundTime;
    private String content;
}
