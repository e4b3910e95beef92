/*
 * Outcome of a runtime permission request. PermissionUtil calls exactly one of these methods for
 * each answered request.
 */
package com.elviro.annetconsultation.permission;

/**
 * 动态权限申请结果回调
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
