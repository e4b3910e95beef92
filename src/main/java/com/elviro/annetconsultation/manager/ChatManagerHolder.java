/*
 * Eagerly created singleton that owns one ChatManager and one NoticeManager, so every caller
 * shares the same chat unread counts and friend-notice count.
 */
package com.elviro.annetconsultation.manager;

/**
 * 聊天与通知的数据
 */
public class ChatManagerHolder {
    private static final ChatManagerHolder instance = new ChatManagerHolder();
    private final ChatManager chatManager = new ChatManager();
    private final NoticeManager noticeManager = new NoticeManager();

    public static ChatManagerHolder getInstance() {
        return instance;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public NoticeManager getNoticeManager() {
        return noticeManager;
    }
}
