/*
 * One photo attachment as exchanged through Gson: eight @Expose fields, including the nested
 * PhotoLabel list, plus an unannotated localPath. id and remark have getters only, so this class
 * cannot change them once they are filled.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 拍照附件
 */
public class PhotoModeAttachment {
    @Expose
    private String id;
    @Expose
    private String attachmentOwner;
    @Expose
    private String attachmentType;
    @Expose
    private String attachmentUrl;
    @Expose
    private String orgCode;
    @Expose
    private String patientSno;
    @Expose
    private String remark;
    @Expose
    private ArrayList<PhotoLabel> photoLabels;
    /** 本地文件，不上传 */
    private String localPath;

    public String getId() {
        return id;
    }

    public String getAttachmentOwner() {
        return attachmentOwner;
    }

    public void setAttachmentOwner(String attachmentOwner) {
        this.attachmentOwner = attachmentOwner;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the stored list itself, which may be null until setPhotoLabels runs.
     */
    public ArrayList<PhotoLabel> getPhotoLabels() {
        return photoLabels;
    }

    /**
     * Keeps the caller's list without copying it.
     */
    public void setPhotoLabels(ArrayList<PhotoLabel> photoLabels) {
        this.photoLabels = photoLabels;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
