/*
 * Holds Tencent login values as static fields; sdkAppId stays 0 until it is set.
 */
package com.elviro.annetconsultation.tencent;

/**
 * 腾讯云登录参数（getSignature 应答填入）
 */
public class ImConfig {
    public static String accountType;
    public static int sdkAppId;
    public static String powerKey;
    public static String userSig;
}
