/*
 * Records a tab selection only as an info log line carrying the tab number; nothing else is
 * stored.
 */
package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.utils.Logger;

/**
 * 用户操作跟踪：记录所选的标签页（0 住院、1 门诊、2 离院）。
 */
public class TrackUtils {

    public static void trackTab(int tab) {
        Logger.info("track tab: " + tab);
    }
}
