/*
 * Gates startup on the privacy agreement. A stored acceptance in the "agree_user_agreement"
 * preferences yields true straight away. Otherwise a dialog with the agreement text from assets is
 * built on the UI thread, run returns null, and the buttons decide the result.
 */
package com.elviro.annetconsultation.v2.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.m.StartupTask;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.view.CustomDialog;

/**
 * 隐私协议：已同意（prefs "agree_user_agreement"）则通过，否则弹出协议由用户选择
 */
public class PrivacyAgreementTask extends StartupTask<Boolean> {

    private final Activity activity;

    public PrivacyAgreementTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean run() {
        SharedPreferences prefs = activity.getSharedPreferences("agree_user_agreement", Context.MODE_PRIVATE);
        if (prefs.getBoolean("agree_user_agreement", false)) {
            return true;
        }
        activity.runOnUiThread(() -> new CustomDialog.Builder(activity)
                .setTitle("《用户隐私协议》")
                .setContentLayout(R.layout.view_full_dialog)
                .setMessage(StringUtils.readAssetFile(activity, "ydyll_privacy_agreement.txt"))
                .setPositiveButton("同意", (dialog, which) -> {
                    // Only acceptance is saved, before the dialog closes, so a user who declines
                    // is shown the agreement again the next time this task runs.
                    prefs.edit().putBoolean("agree_user_agreement", true).apply();
                    dialog.dismiss();
                    onResult(true);
                })
                .setNegativeButton("不同意", (dialog, which) -> {
                    // CustomDialog does not close itself when a listener is set, hence the
                    // explicit dismiss in both handlers.
                    dialog.dismiss();
                    onResult(false);
                })
                .create().show());
        return null;
    }
}
