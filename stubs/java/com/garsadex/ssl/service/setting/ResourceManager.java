/*
 * Stand-in for the VPN SDK's resource list (the L3VPN resources the gateway grants, kept by the native engine):
 * the stand-in gateway grants no L3VPN resource, so a login completes at its first phase (vpnCallback 2/17).
 */
package com.garsadex.ssl.service.setting;

public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public boolean containL3vpnRc() {
        return false;
    }
}
