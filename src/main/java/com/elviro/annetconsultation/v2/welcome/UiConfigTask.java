/*
 * Checks at startup that both button background drawables named by AppConfig resolve in the app's
 * resources. It returns true when both load and false when either is missing.
 */
package com.elviro.annetconsultation.v2.welcome;

import android.content.res.Resources;

import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.m.StartupTask;

/**
 * 界面设置：AppConfig 给出的按钮背景可以取到
 */
public class UiConfigTask extends StartupTask<Boolean> {

    @Override
    protected Boolean run() {
        Resources resources = CCPApplication.getInstance().getResources();
        try {
            // The loaded drawables are discarded; only whether the lookup throws matters.
            resources.getDrawable(AppConfig.getButtonBackground(), null);
            resources.getDrawable(AppConfig.getCodeButtonBackground(), null);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
