/*
 * Mutable holder for the current network's interface name, filled by NetworkMonitor.
 */
package com.garsadex.ssl.service.netmonitor;

/**
 * 当前网络环境：networkType为当前在用的网络接口名。
 */
public class NetworkBean {
    public String networkType;
}
