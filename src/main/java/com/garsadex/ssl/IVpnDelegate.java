/*
 * Callback the VPN engine uses to report results, relogin state and random-code bytes.
 */
package com.garsadex.ssl;

/**
 * VPN引擎向SDK上报结果的回调接口。
 */
public interface IVpnDelegate {
    void vpnCallback(int nType, int nOpt);

    void reloginCallback(int reloginState, int authType);

    void vpnRndCodeCallback(byte[] vpnRndCodeData);
}
