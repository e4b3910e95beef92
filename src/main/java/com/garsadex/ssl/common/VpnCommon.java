/*
 * Two kinds of helpers: isEncapsulationApp reads a boolean flag from the app's own manifest
 * meta-data, and ipToLong and longToIp convert between a dotted IPv4 string and a long holding its
 * four octets.
 */
package com.garsadex.ssl.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * SDK公共工具方法。
 */
public class VpnCommon {
    /** 被封装工具封装的APP在manifest中带有该meta-data，此时SDK不工作（BYPASS） */
    private static final String META_ENCAPSULATION = "garsadex.encapsulation";

    public static boolean isEncapsulationApp(Context context) {
        try {
            // GET_META_DATA is needed here, or info.metaData would not carry the manifest entries.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or an absent key both give false, as does an unknown
            // package name in the catch below.
            return info.metaData != null && info.metaData.getBoolean(META_ENCAPSULATION, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "a.b.c.d" → 网络字节序的长整数 a<<24|b<<16|c<<8|d */
    public static long ipToLong(String ip) {
        long ret = 0;
        for (String part : ip.trim().split("\\.")) {
            ret = (ret << 8) | (Long.parseLong(part) & 0xff);
        }
        return ret;
    }

    public static String longToIp(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }
}
