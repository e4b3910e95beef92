/*
 * Static helpers for starting the IM SDK and the audio/video SDK. init logs TIMManager out before
 * initialising it with the context. createQavsdkControl returns a new AvControl on every call.
 * initAvControl passes the context to the QavsdkManager singleton.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;

import com.elviro.annetconsultation.av.control.AvControl;
import com.elviro.annetconsultation.util2.LogUtil;
import com.tencent.TIMManager;

public class ImSdkHelper {
    private static final String TAG = ImSdkHelper.class.getSimpleName();

    private ImSdkHelper() {
    }

    /**
     * 初始化IM SDK
     */
    public static void init(Context context) {
        initImSdk(context);
    }

    /**
     * 登出后重新初始化IM SDK
     */
    private static void initImSdk(Context context) {
        LogUtil.logWithTag(ImSdkHelper.class, "初始化IM SDK");
        // Logging out before init means a repeated init starts from a signed-out IM session.
        TIMManager.getInstance().logout();
        TIMManager.getInstance().init(context);
    }

    /**
     * 创建音视频sdk的管理对象
     */
    public static AvControl createQavsdkControl(Context context) {
        return new AvControl(context);
    }

    /**
     * 初始化QAV sdk
     */
    public static void initAvControl(Context context) {
        QavsdkManager.getInstance().init(context);
    }


}
