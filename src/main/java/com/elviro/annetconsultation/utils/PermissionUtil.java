/*
 * Decides whether overlay permission must be requested at runtime and opens the system screen
 * where the user grants it; needCheckPermission and requestPermission are plain aliases.
 */
package com.elviro.annetconsultation.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限：Android 6.0 起由系统设置授予（Settings.canDrawOverlays）；更早的系统在安装时已授予
 */
public class PermissionUtil {

    public static boolean needOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needCheckPermission() {
        return needOverlayPermission();
    }

    /** 打开本应用的悬浮窗权限设置页 */
    public static void requestOverlayPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets this start from a non-Activity context such as the application, where
        // startActivity would otherwise throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void requestPermission(Context context) {
        requestOverlayPermission(context);
    }
}
