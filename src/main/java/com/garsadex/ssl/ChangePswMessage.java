/*
 * Carries the server's password policy text for a change-password step.
 */
package com.garsadex.ssl;

/**
 * 修改密码认证信息：服务器的密码策略。
 */
public class ChangePswMessage extends BaseMessage {
    public String policyMsg;
}
