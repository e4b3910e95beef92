/*
 * Immutable event wrapping the MessageItem that was sent, so a conversation screen that receives
 * it can add that message.
 */
package com.elviro.annetconsultation.engine.event;

import com.elviro.annetconsultation.bean.MessageItem;

/**
 * 影像截图已作为消息发出，通知会话界面
 */
public class PacsItemEvent {
    private final MessageItem messageItem;

    public PacsItemEvent(MessageItem messageItem) {
        this.messageItem = messageItem;
    }

    public MessageItem getMessageItem() {
        return messageItem;
    }
}
