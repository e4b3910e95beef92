package com.elviro.annetconsultation.activity;

/**
 * U盘影像页面
 */
public class UdiskPacsActivity extends BaseActivity_ {
}
