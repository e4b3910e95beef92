/*
 * Carries a share-request payload as an untyped object fixed at construction.
 */
package com.elviro.annetconsultation.service.event;

/**
 * 分享请求（ShareRecordToAcademic）
 */
public class ShareEvent {
    private final Object data;

    public ShareEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
