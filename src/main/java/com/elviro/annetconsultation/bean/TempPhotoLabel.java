/*
 * Write-only link from one attachment id to one label id; both fields carry @Expose, so a Gson
 * that requires the annotation still writes them.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

/**
 * 附件与标签的关联
 */
public class TempPhotoLabel {
    @Expose
    private String attachmentId;
    @Expose
    private String photoLabelId;

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setPhotoLabelId(String photoLabelId) {
        this.photoLabelId = photoLabelId;
    }
}
