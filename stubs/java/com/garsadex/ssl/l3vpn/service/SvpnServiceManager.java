/*
 * Stand-in for the VPN SDK's L3VPN service (Android VpnService tunnel, not available on the JVM): it keeps the
 * run-time values it is given; no tunnel is built.
 */
package com.garsadex.ssl.l3vpn.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SvpnServiceManager {
    private static final SvpnServiceManager INSTANCE = new SvpnServiceManager();

    private final Map<String, String> mRunTimeInfo = new ConcurrentHashMap<>();

    public static SvpnServiceManager getInstance() {
        return INSTANCE;
    }

    public void setRunTimeInfo(String key, String value) {
        mRunTimeInfo.put(key, value == null ? "" : value);
    }
}
