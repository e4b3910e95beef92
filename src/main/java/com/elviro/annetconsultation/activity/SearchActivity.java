package com.elviro.annetconsultation.activity;

/**
 * 搜索页（extra fromActivity：从哪个页面进入）
 */
public class SearchActivity extends BaseActivity {
}
