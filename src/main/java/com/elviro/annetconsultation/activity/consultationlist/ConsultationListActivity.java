package com.elviro.annetconsultation.activity.consultationlist;

import com.elviro.annetconsultation.activity.BaseActivity_;

/**
 * 会诊列表页面
 */
public class ConsultationListActivity extends BaseActivity_ {
}
