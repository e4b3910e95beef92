/*
 * Lists the patient's basic information from the panoramic record cache, one key：value line per
 * entry.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;

import com.elviro.annetconsultation.core.CdsDataManager;

import java.util.Map;

/**
 * 病人基本信息：全景病历缓存中的基本信息条目
 */
public class BaseInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        StringBuilder text = new StringBuilder();
        // Reads cache slot 0; a null map leaves the page blank.
        Map<String, String> info = CdsDataManager.getInstance().getBaseInfo(0);
        if (info != null) {
            // Lines follow the map's own iteration order, and each ends with a newline.
            for (Map.Entry<String, String> entry : info.entrySet()) {
                text.append(entry.getKey()).append("：").append(entry.getValue()).append('\n');
            }
        }
        textView.setText(text);
        setContentView(textView);
    }
}
