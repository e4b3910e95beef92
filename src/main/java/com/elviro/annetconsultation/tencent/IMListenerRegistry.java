/*
 * Sends IM status codes to one replaceable listener and to every entry of a public listener list.
 */
package com.elviro.annetconsultation.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 状态变化的监听者
 */
public class IMListenerRegistry {
    public static final List<ImListener> listeners = new ArrayList<>();
    private static ImListener listener;

    public interface ImListener {
        void onImStatusChanged(int status);
    }

    public static void setListener(ImListener newListener) {
        listener = newListener;
    }

    /** 通知全部监听者 */
    public static void notifyStatus(int status) {
        // The single listener is called before the listed ones.
        if (listener != null) {
            listener.onImStatusChanged(status);
        }
        // Iterating over a copy lets a listener add or remove itself during the callback without a
        // ConcurrentModificationException.
        for (ImListener registered : new ArrayList<>(listeners)) {
            registered.onImStatusChanged(status);
        }
    }
}
