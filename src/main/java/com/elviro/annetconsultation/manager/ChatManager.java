/*
 * Thread-safe unread counters for each session, kept in memory. An unknown session reads as 0,
 * each addUnread adds one, and clearUnread removes the entry so the session reads 0 again.
 */
package com.elviro.annetconsultation.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 各会话的未读消息数
 */
public class ChatManager {
    private final Map<String, Integer> unread = new HashMap<>();

    public synchronized int getUnread(String sessionId) {
        Integer count = unread.get(sessionId);
        return count == null ? 0 : count;
    }

    public synchronized void addUnread(String sessionId) {
        unread.put(sessionId, getUnread(sessionId) + 1);
    }

    public synchronized void clearUnread(String sessionId) {
        unread.remove(sessionId);
    }
}
