/*
 * Holds whether a password change succeeded and the text describing the result.
 */
package com.garsadex.ssl;

/**
 * 修改密码结果。
 */
public class ChangePasswordResult {
    public boolean isSuccess;
    public String resultStr;
}
