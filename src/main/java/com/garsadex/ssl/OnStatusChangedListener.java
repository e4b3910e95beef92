/*
 * Notified with the new VPN online status and the reason for the change.
 */
package com.garsadex.ssl;

/**
 * VPN在线状态变更回调。
 */
public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus vpnStatus, StatusChangedReason reason);
}
