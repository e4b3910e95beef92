package com.elviro.annetconsultation.activity;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity_ {

    /**
     * VPN 登录成功（VpnLoginManager 回调）：本页面无需再做什么
     */
    public void onVpnLoginSuccess() {
    }
}
