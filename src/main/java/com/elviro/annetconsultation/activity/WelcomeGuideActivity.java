/*
 * Shows the first-launch guide layout, and tapping its enter button opens the v2 login screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;

/**
 * 首次启动的引导页，进入后到登录页
 */
public class WelcomeGuideActivity extends BaseActivity_ {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        findViewById(R.id.btn_guide_enter).setOnClickListener(v -> {
            startActivity(new Intent(this, V2LoginActivity.class));
            // Calling finish() after startActivity takes the guide off the back stack, so pressing
            // Back on the login screen leaves the app instead of returning to the guide.
            finish();
        });
    }
}
