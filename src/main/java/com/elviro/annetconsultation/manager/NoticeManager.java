/*
 * In-memory holder of the new-friend notice unread count, which starts at zero.
 */
package com.elviro.annetconsultation.manager;

/**
 * 新朋友通知的未读数
 */
public class NoticeManager {
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
