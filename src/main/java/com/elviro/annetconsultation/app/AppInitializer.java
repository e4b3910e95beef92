package com.elviro.annetconsultation.app;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 首个页面启动时的一次性初始化：X5 浏览内核
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();
    private boolean initialized;

    public static AppInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Application app) {
        if (initialized) {
            return;
        }
        initialized = true;
        QbSdk.initX5Environment(app, null);
    }
}
