package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.google.gson.Gson;

/**
 * 以 JSON 保存对象的 SharedPreferences
 */
public class SpUtil {
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs() {
        return CCPApplication.getInstance().getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        prefs().edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    public static <T> T get(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }
}
