/*
 * Runtime permission helper that keeps pending callbacks in a static map keyed by request code.
 * requestPermissions answers at once when every permission is already granted. Otherwise it stores
 * the callback and asks the system, and the activity must forward the result to
 * onRequestPermissionsResult. That method removes the callback and reports granted only if every
 * result is granted. The remaining helpers show a denial dialog that closes the activity, or open
 * the app's system settings page.
 */
package com.elviro.annetconsultation.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.elviro.annetconsultation.R;

/**
 * 动态权限申请：结果由 BaseActivity_.onRequestPermissionsResult 转交回来
 */
public class PermissionUtil {

    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    /** 已全部授权时直接回调 onGranted，否则向用户申请 */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            // A second request with the same code replaces the stored callback, so only the newest
            // callback receives the result.
            callbacks.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        // Unknown codes, or codes already answered, are ignored, so a repeated result never calls
        // back twice.
        if (callback == null) {
            return;
        }
        callbacks.remove(requestCode);
        // Any single denied permission produces onDenied. An empty grantResults array skips the
        // loop and falls through to onGranted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        callback.onGranted();
    }

    /** 权限被拒绝的提示，确定后关闭页面 */
    public static void showDeniedTip(Activity activity, String message) {
        // The dialog cannot be cancelled, so the OK button, which finishes the activity, is the
        // only way to dismiss it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.annet_prompt)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.annet_ok, (dialog, which) -> activity.finish())
                .create().show();
    }

    /** 打开本应用的系统设置页（权限被拒绝时由用户手动开启） */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
