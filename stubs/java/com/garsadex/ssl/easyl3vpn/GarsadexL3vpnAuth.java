/*
 * Stand-in for the VPN SDK's L3VPN auth engine (native, not available): it keeps the login parameters in the
 * stand-in engine GarsadexAuth, which holds one parameter set for every mode.
 */
package com.garsadex.ssl.easyl3vpn;

import com.garsadex.ssl.GarsadexAuth;

public class GarsadexL3vpnAuth {
    private static final GarsadexL3vpnAuth INSTANCE = new GarsadexL3vpnAuth();

    public static GarsadexL3vpnAuth getInstance() {
        return INSTANCE;
    }

    public void setLoginParam(String key, String value) {
        GarsadexAuth.getInstance().setLoginParam(key, value);
    }
}
