/*
 * Keeps messages in one in-memory list for the whole process and filters them by session ID on
 * read. All access goes through the instance lock.
 */
package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.bean.MessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地会话消息记录：发出的消息按会话保存，供会话界面显示
 */
public class MessageStore {
    private static final MessageStore INSTANCE = new MessageStore();
    private final List<MessageItem> messages = new ArrayList<>();

    public static MessageStore getInstance() {
        return INSTANCE;
    }

    /**
     * 记录一条图片消息；没有会话号时返回 null
     */
    public synchronized MessageItem createImageMessage(String path, String sessionId) {
        // An empty session ID is rejected too, so every stored item has a non-empty session ID.
        if (sessionId == null || sessionId.isEmpty()) {
            return null;
        }
        // The timestamp is taken at creation, in epoch milliseconds.
        MessageItem item = new MessageItem(sessionId, MessageItem.TYPE_IMAGE, path, System.currentTimeMillis());
        messages.add(item);
        return item;
    }

    public synchronized List<MessageItem> getMessages(String sessionId) {
        // Returns a new list in insertion order; a null or unknown session ID yields an empty
        // list.
        List<MessageItem> result = new ArrayList<>();
        for (MessageItem item : messages) {
            if (item.getSessionId().equals(sessionId)) {
                result.add(item);
            }
        }
        return result;
    }
}
