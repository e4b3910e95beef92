/*
 * Shows the terms of service as a single full-screen TextView and sets the window title, with the
 * text read from an asset file through StringUtils.readAssetFile.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import com.elviro.annetconsultation.utils.StringUtils;

/**
 * 服务条款
 */
public class ServiceProvisionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("服务条款");
        TextView text = new TextView(this);
        // The name is resolved against the app's assets, so renaming or removing that file changes
        // what this screen shows.
        text.setText(StringUtils.readAssetFile(this, "ydyll_privacy_agreement.txt"));
        setContentView(text);
    }
}
