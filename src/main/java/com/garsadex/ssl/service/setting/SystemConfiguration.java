/*
 * Singleton holding the auth cipher string and the GM mode number, readable through getters and
 * starting as the empty string and 0.
 */
package com.garsadex.ssl.service.setting;

/**
 * SDK系统配置：认证请求使用的加密套件与国密模式（空串与0为默认）。
 */
public class SystemConfiguration {
    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    private String mAuthCipher = "";
    private long mGMMode = 0;

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    public String getAuthCipher() {
        return mAuthCipher;
    }

    public long getGMMode() {
        return mGMMode;
    }
}
