/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud), a host SDK that no registry serves and
 * that needs its native library: createUtility keeps the one utility of the process, made from the given params.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Null when the params name no appid, as the SDK refuses to start without one. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (context == null || params == null || !params.contains("appid=")) {
            return null;
        }
        utility = new SpeechUtility(params);
        return utility;
    }
}
