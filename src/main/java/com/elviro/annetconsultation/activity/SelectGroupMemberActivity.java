/*
 * Builds its whole screen in code as a single TextView with a fixed label, and onCreate reads
 * nothing from the intent.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.widget.TextView;


/**
 * 选择讨论组成员（mode 200 病人讨论，mode 5 自定义病历讨论，结果 selectMap）
 */
public class SelectGroupMemberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("选择成员");
        // The TextView passed here becomes the activity's entire content view and replaces any
        // layout that BaseActivity may have set.
        setContentView(textView);
    }
}
