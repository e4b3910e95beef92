/*
 * Stores objects as JSON in SharedPreferences, one private file per key, each holding a single
 * entry under that same key. put with null stores a null string, which removes the entry, so get
 * then returns null, as it does when nothing was stored. Writes are applied asynchronously.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.google.gson.Gson;

/**
 * 以 JSON 保存对象的 SharedPreferences，每个键一个文件（病人 "patientBean" 在换用户登录、登出时按文件清除）
 */
public class SpUtil {
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(String key) {
        return CCPApplication.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        prefs(key).edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    public static <T> T get(String key, Class<T> type) {
        String json = prefs(key).getString(key, null);
        // Gson errors from malformed JSON or a changed type reach the caller.
        return json == null ? null : GSON.fromJson(json, type);
    }
}
