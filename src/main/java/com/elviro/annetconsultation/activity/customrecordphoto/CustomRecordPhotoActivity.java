/*
 * Shows a fixed medical-record-photo label as the whole content view, after BaseActivity's own
 * setup has run. Nothing here loads or displays any photos.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * 自定义病历的照片
 */
public class CustomRecordPhotoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("病历照片");
        setContentView(textView);
    }
}
