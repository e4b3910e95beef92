package com.elviro.annetconsultation.av.activity;

import com.elviro.annetconsultation.activity.BaseActivity_;

/**
 * 视频会诊页面（extra sessionId）
 */
public class AvActivity extends BaseActivity_ {
}
