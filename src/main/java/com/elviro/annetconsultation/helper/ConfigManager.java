/*
 * Process-wide holder of one SharedPreferences file chosen by name. open must run before
 * putString, and a later open sends every following write to the newly named file.
 */
package com.elviro.annetconsultation.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称打开的配置文件（SharedPreferences）
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private SharedPreferences prefs;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void open(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
