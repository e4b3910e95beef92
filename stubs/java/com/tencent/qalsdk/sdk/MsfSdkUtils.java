/* Stand-in for Tencent QAL's MsfSdkUtils: tells whether this process is the app's main process. */
package com.tencent.qalsdk.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class MsfSdkUtils {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.pid == Process.myPid()) {
                return context.getPackageName().equals(p.processName);
            }
        }
        return false;
    }
}
