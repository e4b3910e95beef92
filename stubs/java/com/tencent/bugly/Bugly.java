/*
 * Stand-in for Tencent Bugly (crash reports, upgrades and hot patches), a hosted service: its SDK reports to the
 * service's own servers from the first call, so this plain stand-in only keeps what the app hands it.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static Context applicationContext;
    private static String appId;

    public static synchronized void init(Context context, String appId, boolean isDebug) {
        applicationContext = context.getApplicationContext();
        Bugly.appId = appId;
    }
}
