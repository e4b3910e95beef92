/*
 * Hands out the fixed drawable resources the app uses and reads settings from SharedPreferences
 * owned by the application instance. Unlock type and safe keyboard come from the app_config file,
 * and the long-connection host and port come from IPConfig. Nothing here writes, and each getter
 * re-reads the preferences on every call.
 */
package com.elviro.annetconsultation;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.utils.StringUtils;

/**
 * 应用配置：界面资源、手势与键盘设置、长连接地址。
 */
public class AppConfig {

    /**
     * Opens app_config through the application instance, so it works only once that instance
     * exists.
     */
    private static SharedPreferences prefs() {
        return CCPApplication.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static int getButtonBackground() {
        return R.drawable.shape_button_bg;
    }

    public static int getCodeButtonBackground() {
        return R.drawable.shape_code_button_bg;
    }

    public static int getCardIcon() {
        return R.drawable.ic_card_function;
    }


    public static int getUnlockType() {
        return prefs().getInt("unlockType", 0);
    }

    public static boolean isSafeKeyboardEnabled() {
        return prefs().getBoolean("safeKeyboard", false);
    }

    /** 长连接（医院数据服务）地址：配置页（ConfigActivity）保存的 IP 与端口 */
    public static String getLongConnHost() {
        return CCPApplication.getInstance().getSharedPreferences("IPConfig", Context.MODE_PRIVATE).getString("ip", "");
    }

    public static int getLongConnPort() {
        // The port is stored as a string and converted by StringUtils.toInt, so what an empty or
        // non-numeric value becomes is decided by that helper.
        return StringUtils.toInt(CCPApplication.getInstance().getSharedPreferences("IPConfig", Context.MODE_PRIVATE).getString("port", ""));
    }
}
