/*
 * Asks for external storage read and write permission at startup and reports whether it was
 * granted.
 */
package com.elviro.annetconsultation.v2.welcome;

import android.Manifest;
import android.app.Activity;

import com.elviro.annetconsultation.m.StartupTask;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionUtil;

/**
 * 申请存储权限
 */
public class PermissionTask extends StartupTask<Boolean> {

    private final Activity activity;

    public PermissionTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean run() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request is made on the UI thread with request code 1. run returns null, and the
        // outcome comes later when the callback hands true or false to onResult.
        activity.runOnUiThread(() -> PermissionUtil.requestPermissions(activity, 1, permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                onResult(true);
            }

            @Override
            public void onDenied() {
                onResult(false);
            }
        }));
        return null;
    }
}
