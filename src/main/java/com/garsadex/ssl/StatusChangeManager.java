/*
 * Process-wide singleton that keeps status listeners. notifyStatusListener calls each registered
 * listener in order of registration, on the caller's thread.
 */
package com.garsadex.ssl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 保存状态监听者，并在状态变更时逐个通知。
 */
public class StatusChangeManager {
    private static final StatusChangeManager INSTANCE = new StatusChangeManager();

    /**
     * The copy-on-write list lets listeners add or remove themselves while a notification runs.
     * Such changes affect the next notification, not the one in progress.
     */
    private final CopyOnWriteArrayList<OnStatusChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public static StatusChangeManager getInstance() {
        return INSTANCE;
    }

    public void addStatusChangedListener(OnStatusChangedListener listener) {
        // Keeps one entry per listener, compared with equals, so a second add of the same listener
        // is ignored.
        mListeners.addIfAbsent(listener);
    }

    public void removeStatusChangedListener(OnStatusChangedListener listener) {
        mListeners.remove(listener);
    }

    public void clearStatusChangedListener() {
        mListeners.clear();
    }

    public void notifyStatusListener(IConstants.VPNStatus status, StatusChangedReason reason) {
        for (OnStatusChangedListener listener : mListeners) {
            listener.onStatusCallback(status, reason);
        }
    }
}
