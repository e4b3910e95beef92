/*
 * Opens the private SharedPreferences file with the given name; the same name always opens the
 * same file.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 获取
 */
public class PreferenceHelper {

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
