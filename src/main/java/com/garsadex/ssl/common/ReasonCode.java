/*
 * Pairs each VPN status-change reason with a fixed integer; value() gives that integer and
 * valueOf(int) maps an integer back to its constant.
 */
package com.garsadex.ssl.common;

/**
 * VPN状态变更原因码。
 */
public enum ReasonCode {
    STATUS_LOGIN_SUCCESS(0),
    STATUS_USER_LOGOUT(1),
    STATUS_VPNINFO_ERROR(2),
    STATUS_OTHER(-1);

    private final int mValue;

    ReasonCode(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /** 未知的原因码返回STATUS_OTHER */
    public static ReasonCode valueOf(int value) {
        // This overload takes an int, so it sits beside the enum's own valueOf(String) rather than
        // replacing it.
        for (ReasonCode code : values()) {
            if (code.mValue == value) {
                return code;
            }
        }
        // An unmatched number falls through to here, so valueOf(7) gives STATUS_OTHER, whose
        // value() is -1, not 7.
        return STATUS_OTHER;
    }
}
