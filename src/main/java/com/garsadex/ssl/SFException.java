/*
 * Checked exception whose only content is its message text.
 */
package com.garsadex.ssl;

/**
 * SDK调用参数有误时抛出的异常。
 */
public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
