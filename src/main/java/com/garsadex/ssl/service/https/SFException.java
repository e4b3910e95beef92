/*
 * Checked exception carrying an int error code with its message; the one-argument constructor sets
 * the code to 0.
 */
package com.garsadex.ssl.service.https;

/**
 * 网络请求失败时抛出的异常，带错误码（HTTP状态码，或0：未得到应答）。
 */
public class SFException extends Exception {
    private final int mErrorCode;

    public SFException(String message) {
        this(message, 0);
    }

    public SFException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
