/*
 * Reads the device's ANDROID_ID from secure settings and uses it as the device identifier.
 */
package com.elviro.annetconsultation.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
