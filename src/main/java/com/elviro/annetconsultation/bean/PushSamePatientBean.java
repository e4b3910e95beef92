/*
 * Serializable Lombok wrapper around a list of push messages; PushBaseBean must also stay
 * Serializable.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 同一患者的推送消息
 */
@Data
public class PushSamePatientBean implements Serializable {
    private List<PushBaseBean> pushBaseBeanList;
}
