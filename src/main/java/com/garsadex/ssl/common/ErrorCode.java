/*
 * Login failure codes; only OTHER exists, with no numeric value attached.
 */
package com.garsadex.ssl.common;

/**
 * 登录失败的错误码。
 */
public enum ErrorCode {
    OTHER
}
