package com.elviro.annetconsultation.activity;

/**
 * 病历页面
 */
public class MedicalRecordActivity extends BaseActivity_ {
}
