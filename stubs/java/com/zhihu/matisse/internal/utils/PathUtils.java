/*
 * Stand-in for Matisse's PathUtils (not served by a registry): which documents provider a uri comes from.
 */
package com.zhihu.matisse.internal.utils;

import android.net.Uri;

public class PathUtils {
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
