/*
 * Shows a fixed patient-photo label as the whole content view, after BaseActivity's own onCreate
 * setup has run. Nothing here loads or displays any photos.
 */
package com.elviro.annetconsultation.activity.cameramode;

import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * 病情照片：病人的照片
 */
public class CameraModeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("病情照片");
        setContentView(textView);
    }
}
