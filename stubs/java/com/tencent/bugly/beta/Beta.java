/* Stand-in for Bugly's Beta (see com.tencent.bugly.Bugly): the patch listener, its texts and the patch switch. */
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.interfaces.BetaPatchListener;

public class Beta {

    public static BetaPatchListener betaPatchListener;
    public static String strNotificationDownloading = "正在下载";
    private static boolean enableHotfix;

    /** Turns hot patching on; the stand-in service offers no patches, so the listener is never called. */
    public static void installTinker() {
        enableHotfix = true;
    }
}
