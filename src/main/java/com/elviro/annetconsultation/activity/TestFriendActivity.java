package com.elviro.annetconsultation.activity;

/**
 * 添加好友页（extra user：要添加的用户）
 */
public class TestFriendActivity extends BaseActivity {
}
