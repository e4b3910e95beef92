/*
 * Plays the new-message alert using the application's shared media player and vibrator. Sound and
 * vibration are each gated by a flag in the "chatMsgOption" preferences.
 */
package com.elviro.annetconsultation.tencent;

import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util.PreferenceHelper;

/**
 * 信息推送
 */
public class MessageNotifier {
    private static boolean initialized = false;

    /**
     * 声音和震动提示音
     */
    public static void playNewMessageAlert() {
        SharedPreferences sharedPreferences = PreferenceHelper.getPreferences(
                CCPApplication.getInstance(), "chatMsgOption");
        // 播放声音
        boolean playSound = sharedPreferences.getBoolean("sound",
                true);
        if (playSound) {
            CCPApplication.getInstance().getMediaPlayer().start();
        }
        // 震动
        boolean playVibrate = sharedPreferences.getBoolean("shake",
                true);
        if (playVibrate) {
            // The pattern waits 100 ms and then vibrates for 400 ms; a repeat index of -1 plays it
            // once.
            CCPApplication.getInstance().getVibrator().vibrate(new long[]{100, 400},
                    -1);
        }

    }
}
