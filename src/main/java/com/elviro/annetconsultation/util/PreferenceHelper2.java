/*
 * Holds one app-wide SharedPreferences file behind an eagerly created singleton. init must run
 * first to choose the file; every getter and setter then reads or writes that file.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 单例 SharedPreferences 读写（先 init 指定文件名）
 */
public class PreferenceHelper2 {

    private static final PreferenceHelper2 instance = new PreferenceHelper2();
    /**
     * Null until init runs, so any get or put before that throws NullPointerException. Calling
     * init again moves every caller to the new file.
     */
    private SharedPreferences preferences;

    public static PreferenceHelper2 getInstance() {
        return instance;
    }

    public void init(Context context, String name) {
        preferences = PreferenceHelper.getPreferences(context, name);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk later, so a read right after this one
        // already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
