/*
 * Step message for SMS login, extending BaseMessage so it can be passed to onLoginProcess.
 */
package com.garsadex.ssl;

/**
 * 短信认证信息：手机号与重发倒计时（秒）。
 */
public class SmsMessage extends BaseMessage {
    public String phoneNum;
    public int countDown;
}
