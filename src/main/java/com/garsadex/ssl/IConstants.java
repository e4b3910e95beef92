/*
 * Groups the SDK's enums for VPN mode and status, SDK mode, device language and log level.
 */
package com.garsadex.ssl;

/**
 * SDK公共常量。
 */
public interface IConstants {
    enum VPNMode { L3VPN }

    enum VPNStatus { VPNONLINE, VPNOFFLINE }

    enum SdkMode { COMMON, BYPASS }

    enum DeviceLanguage { CHINESE, ENGLISH }

    enum LogLevel { INFO, WARN, ERROR, FATAL }
}
