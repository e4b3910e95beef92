/*
 * Serializable record describing one referral attachment by file name, URL and type, with every
 * field exposed to Gson.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

/**
 * 转诊附件的概要信息
 */
@Data
public class Attachment implements Serializable {
    @Expose
    private String referralId;
    @Expose
    private String fileName;
    @Expose
    private String fileUrl;
    @Expose
    private String fileType;
}
