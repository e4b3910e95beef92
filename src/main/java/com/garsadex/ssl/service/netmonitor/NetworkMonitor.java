/*
 * Process-wide singleton that names the current network after an active network interface and
 * caches line-selection results per interface name. Two concurrent maps share that key: one holds
 * the LineResult, the other the input URL that produced it. isNeedSelectLine compares a URL
 * against the second map, and updateCacheNetworkInfo writes both maps. Entries are replaced per
 * interface name and never removed.
 */
package com.garsadex.ssl.service.netmonitor;

import com.garsadex.ssl.service.line.LineResult;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 取得当前网络环境，并按网络缓存最近一次选路的结果。
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /** 网络类型 → 该网络下最近一次的选路结果 */
    private final Map<String, LineResult> mCacheLines = new ConcurrentHashMap<>();
    /** 网络类型 → 得到该结果时输入的地址 */
    private final Map<String, String> mCacheInputs = new ConcurrentHashMap<>();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** 当前网络：第一个在用的非回环接口，只有回环时为回环接口；取不到时返回null */
    public NetworkBean buildNetworkInformation() {
        try {
            String type = null;
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The first interface that is up is taken even if it is a loopback, and an up
                // non-loopback interface replaces it and ends the loop. With lo and wlan0 both up
                // the name is "wlan0"; with only lo up it is "lo". Ties follow the order the
                // system enumerates interfaces in.
                if (networkInterface.isUp() && (type == null || !networkInterface.isLoopback())) {
                    type = networkInterface.getName();
                    if (!networkInterface.isLoopback()) {
                        break;
                    }
                }
            }
            if (type == null) {
                return null;
            }
            NetworkBean bean = new NetworkBean();
            bean.networkType = type;
            return bean;
        } catch (SocketException | NullPointerException e) {
            return null;
        }
    }

    /** 当前网络下没有这个地址的选路缓存时需要选路 */
    public boolean isNeedSelectLine(String inputUrl) {
        NetworkBean bean = buildNetworkInformation();
        // With no network found the answer is true, so selection runs. The same URL under a
        // different interface name also needs selection. inputUrl must not be null, because equals
        // is called on it.
        return bean == null || !inputUrl.equals(mCacheInputs.get(bean.networkType));
    }

    /** [0]选中的地址，[1]其IP形式；无缓存时为null */
    public String[] getCacheSelectLineWithAddress(String networkType) {
        LineResult result = mCacheLines.get(networkType);
        // Builds a new two-element array on each call.
        return result == null ? null : new String[]{result.selectedUrl, result.ipUrl};
    }

    public String[] getCacheCandidates(String networkType) {
        LineResult result = mCacheLines.get(networkType);
        // Never returns null: a missing entry or null candidates give an empty array; otherwise it
        // returns the cached array itself.
        return result == null || result.candidates == null ? new String[0] : result.candidates;
    }

    public String getCacheSelectLine(String networkType) {
        LineResult result = mCacheLines.get(networkType);
        return result == null ? null : result.selectedUrl;
    }

    public void updateCacheNetworkInfo(String inputUrl, LineResult lineResult, NetworkBean networkBean) {
        // ConcurrentHashMap rejects null keys and values, so a null lineResult, inputUrl or
        // networkType throws here.
        mCacheLines.put(networkBean.networkType, lineResult);
        mCacheInputs.put(networkBean.networkType, inputUrl);
    }
}
