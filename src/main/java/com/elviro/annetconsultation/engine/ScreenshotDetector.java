/*
 * Detects screenshots by watching the shared images table of MediaStore and, when one appears
 * while the app is in the foreground, shows a privacy warning dialog over the MainActivity found
 * in ActivityStack. registerScreenshotObserver must be called with a ContentResolver to start
 * watching; the file-name and age checks decide whether a new image counts. applyScreenCaptureFlag
 * separately turns the window's FLAG_SECURE on or off for one activity, based on the selected
 * hospital's configuration and a stored preference.
 */
package com.elviro.annetconsultation.engine;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util.PreferenceHelper;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.WatermarkHelper;
import com.elviro.annetconsultation.tencent.ForegroundTracker;

public class ScreenshotDetector {

    private static final String imageUriString = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    /**
     * Only name, file path and added time are read; the path is what the name check and the log
     * use.
     */
    private static final String[] imageProjection = { MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED };

    /**
     * The English keyword is matched case-insensitively, so "Screenshot_01.png" passes, while the
     * two Chinese keywords are matched on the path as given.
     */
    private static boolean isScreenshotName(String path) {
        String lowerCasePath = path.toLowerCase();
        return lowerCasePath.contains("screenshot") || path.contains("截屏") || path.contains("截图");
    }

    /**
     * Both values are in seconds; with now at 1000, images added at 995 or 1008 pass, and one
     * added at 985 is 15 seconds off and fails.
     */
    private static boolean isWithinSeconds(long nowSeconds, long addedSeconds) {
        return Math.abs(nowSeconds - addedSeconds) <= 10L;
    }

    public static void registerScreenshotObserver(ContentResolver resolver) {
        // With a null Handler the callback runs on a binder thread, which is why the dialog is
        // posted through runOnUiThread.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri.toString().startsWith(imageUriString)) {
                    Cursor cursor = null;
                    try {
                        // Sorting newest first and reading only the first row picks the most
                        // recent image under the changed URI.
                        cursor = resolver.query(uri, imageProjection, null, null, "date_added DESC");
                        if (cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                            // DATE_ADDED is stored in seconds, so the current millisecond time is
                            // divided by 1000 before comparing.
                            long currentTime = System.currentTimeMillis() / 1000L;
                            LogUtil.log("path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);
                            if (isScreenshotName(path) && isWithinSeconds(currentTime, dateAdded) && ForegroundTracker.getInstance().isForeground()) {
                                Activity activity = ActivityStack.getInstance().getActivity("MainActivity");
                                if (activity != null) {
                                    activity.runOnUiThread(() -> CommonHelper.showInfoDialog(activity, "申明", "您使用了截屏功能。患者信息属隐私范围，使用者有责任保护好信息，绝不泄露，严禁转载。凡违规者，医院有权按奖惩条例予以处理。情节严重者按党纪党规、法律法规严肃处理。"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }
        };
        // Passing true also delivers changes for child URIs such as a single image's row, which
        // onChange then accepts by prefix match.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public static void applyScreenCaptureFlag(Activity activity, boolean shouldPreventCapture) {
        NewHospitalBean selectedHospital = DataCache.getInstance().getHospitalCache().getSelectedHospital();
        if (selectedHospital == null) {
            LogUtil.log(WatermarkHelper.class, "selectedHospital == null");
            return;
        }
        if (selectedHospital.getOrganizationConfig() == null) {
            LogUtil.log(WatermarkHelper.class, "organizationConfig == null");
            return;
        }

        // When the hospital has watermarking set to "1", the window flags are left untouched;
        // otherwise the stored preference, which defaults to true, and the caller's argument must
        // both be true to block capture, and any other combination clears FLAG_SECURE.
        if (!"1".equals(selectedHospital.getOrganizationConfig().getIsWatermark())) {
            boolean preventCapture = PreferenceHelper.getPreferences(CCPApplication.getInstance(), "screen_capture").getBoolean("prohibit_capture", true);
            if (preventCapture && shouldPreventCapture) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }
}
