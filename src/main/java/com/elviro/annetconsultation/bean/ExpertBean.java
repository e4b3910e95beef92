/*
 * Serializable Lombok record with an expert's user id, name and avatar URL.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 会诊专家
 */
@Data
public class ExpertBean implements Serializable {
    private String userId;
    private String name;
    private String headIconUrl;
}
