/*
 * Feature switches for image AI analysis, source download and sharing; every method returns true
 * with no condition.
 */
package com.elviro.annetconsultation;

/**
 * 功能开关：影像 AI 分析、原图下载、截图保存到病人照片
 */
public class FeatureConfig {
    public static boolean isAiEnabled() {
        return true;
    }

    public static boolean isSourceDownloadEnabled() {
        return true;
    }

    public static boolean isShareEnabled() {
        return true;
    }
}
