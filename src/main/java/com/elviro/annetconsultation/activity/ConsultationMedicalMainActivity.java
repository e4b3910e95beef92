package com.elviro.annetconsultation.activity;

/**
 * 会诊病历主页面
 */
public class ConsultationMedicalMainActivity extends BaseActivity_ {
}
