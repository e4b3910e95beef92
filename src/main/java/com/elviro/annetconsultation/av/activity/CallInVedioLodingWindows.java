package com.elviro.annetconsultation.av.activity;

import com.elviro.annetconsultation.activity.BaseActivity_;

/**
 * 视频来电页面
 */
public class CallInVedioLodingWindows extends BaseActivity_ {
}
