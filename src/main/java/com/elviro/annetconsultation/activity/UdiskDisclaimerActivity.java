package com.elviro.annetconsultation.activity;

/**
 * U盘影像免责声明页面
 */
public class UdiskDisclaimerActivity extends BaseActivity_ {
}
