/*
 * Process-wide singleton whose init only records the Application under a lock and performs no
 * other setup.
 */
package com.elviro.annetconsultation.app;

import android.app.Application;

/**
 * 首个页面启动时的初始化入口；本版本的各SDK已在 CCPApplication.onCreate 中初始化，这里只记下应用已启动
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();
    private Application application;

    public static AppInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Application app) {
        application = app;
    }
}
