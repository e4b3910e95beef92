/*
 * Reports overlay permission as granted on systems before Android 6.0, and otherwise asks
 * Settings.canDrawOverlays.
 */
package com.elviro.annetconsultation.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限检查
 */
public class OverlayPermissionUtil {
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
