package com.elviro.annetconsultation.activity;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity_ {
}
