package com.elviro.annetconsultation.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * 聊天相关页面的基类
 */
public abstract class IMBaseActivity extends BaseActivity {

    /**
     * 接收 IM 操作结果的 Handler：105 新建群，109 会诊群（data：groupId、groupName），107 已添加好友
     */
    public static class CallHandler extends Handler {
        public CallHandler() {
            super(Looper.getMainLooper());
        }
    }
}
