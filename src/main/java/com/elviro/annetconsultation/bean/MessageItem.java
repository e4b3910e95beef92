/*
 * Immutable chat message; the constructor sets every field once, and the fields are only read
 * afterwards.
 */
package com.elviro.annetconsultation.bean;

/**
 * 会话中的一条消息：会话号、类型、内容（图片消息为本地路径）和时间
 */
public class MessageItem {
    /**
     * Value 2, the only type constant this class names.
     */
    public static final int TYPE_IMAGE = 2;

    private final String sessionId;
    private final int type;
    private final String content;
    private final long time;

    public MessageItem(String sessionId, int type, String content, long time) {
        this.sessionId = sessionId;
        this.type = type;
        this.content = content;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
