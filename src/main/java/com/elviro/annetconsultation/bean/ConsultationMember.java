/*
 * Serializable Lombok record naming one consultation member by user id, name and organization,
 * with every field exposed to Gson.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

/**
 * 会诊/转诊成员
 */
@Data
public class ConsultationMember implements Serializable {
    @Expose
    private String userId;
    @Expose
    private String name;
    @Expose
    private String orgName;
}
