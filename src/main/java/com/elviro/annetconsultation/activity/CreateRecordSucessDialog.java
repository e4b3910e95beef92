package com.elviro.annetconsultation.activity;

/**
 * 自定义病历创建成功提示（此处仅作日志标签）
 */
public class CreateRecordSucessDialog {
}
