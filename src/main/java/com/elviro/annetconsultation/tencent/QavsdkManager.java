/*
 * Holds the application context for audio/video setup in a process-wide singleton.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;

/**
 * 音视频sdk的初始化
 */
public class QavsdkManager {
    private static final QavsdkManager instance = new QavsdkManager();
    private Context context;

    private QavsdkManager() {
    }

    public static QavsdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is stored rather than the passed one, so no Activity is held
        // beyond its life.
        this.context = context.getApplicationContext();
    }

}
