/*
 * LitePal row that records one user operation with its id, content and timestamp.
 */
package com.elviro.annetconsultation.bean;

import org.litepal.crud.DataSupport;

/**
 * 用户行为记录（本地数据库表）
 */
public class UserBehavior extends DataSupport {
    private String userId;
    private int operationId;
    private String content;
    private long timestamp;

    /**
     * Private, so outside code must use the four-argument constructor.
     */
    private UserBehavior() {
    }

    public UserBehavior(String userId, int operationId, String content, long timestamp) {
        this.userId = userId;
        this.operationId = operationId;
        this.content = content;
        this.timestamp = timestamp;
    }

    public int getOperationId() {
        return operationId;
    }
}
