/*
 * Client certificate types, each carrying the integer that intValue() returns.
 */
package com.garsadex.ssl.service.https;

/**
 * 客户端证书类型。
 */
public enum CertType {
    CERT_TYPE_BUS(0);

    private final int mValue;

    CertType(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }
}
