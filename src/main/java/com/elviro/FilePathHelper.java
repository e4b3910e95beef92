/*
 * Launches an image-only picker through Matisse and turns the URIs it returns into file system
 * paths. openPicker and openPickerWithRequestCode pass their settings to configurePicker, which
 * starts the picker with forResult, so the caller reads the chosen URIs in onActivityResult
 * through obtainResults. getPathFromUri handles file URIs and URIs with no scheme directly. For
 * content URIs it first queries the DATA column, then falls back to getDocumentPath, which picks a
 * lookup by document provider or authority and uses queryDataPath for the database reads. The
 * class holds no state and every method is static.
 */
package com.elviro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elviro.theme.ThemeRes;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.utils.PathUtils;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class FilePathHelper {

    /**
     * 图片选择器,默认可选9张
     *
     * @param activity    Activity
     * @param requestCode requestCode
     */
    public static void openPicker(Activity activity, int requestCode) {
        // Fixes the limit at 9 selectable images; call openPickerWithRequestCode for any other
        // count.
        openPickerWithRequestCode(activity, 9, requestCode);
    }

    /**
     * 图片选择器,自定义可选张数
     *
     * @param activity        Activity
     * @param maxCount        可选择图片的数量
     * @param requestCode     requestCode
     */
    public static void openPickerWithRequestCode(Activity activity, int maxCount, int requestCode) {
        // Matisse.from binds the picker to this activity, so the result comes back to that
        // activity's onActivityResult under the given requestCode.
        Matisse zhihuMatisse = Matisse.from(activity);
        configurePicker(zhihuMatisse, maxCount, requestCode);
    }

    /**
     * forResult ends the chain and launches the picker, so every option must be set before it.
     * With capture enabled, camera shots get URIs under the authority given to CaptureStrategy,
     * which is the same authority that getDocumentPath sends to getProviderPath.
     */
    private static void configurePicker(Matisse zhihuMatisse, int maxCount, int requestCode) {
        zhihuMatisse
                .choose(MimeType.ofImage(), false) // 选择 mime_type 的类型
                .capture(true)
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, "com.elviro.zhihumatisse.ui.publish.MyFileProvider")) // 设置拍照路径供照相机使用
                .countable(true)
                .maxSelectable(maxCount) // 设置选择图片的最大数量
                .gridExpectedSize(360)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)  // 图片缩略图的缩放比例
                .imageEngine(new PickerImageEngine()) // 自定义图片加载引擎
                .theme(ThemeRes.Style.Matisse_Zhihu) // 主题
                .forResult(requestCode);
    }

    /**
     * 获取图片路径
     *
     * @param data Intent
     *
     * @return 路径
     */
    public static List<Uri> obtainResults(Intent data) {
        // Pass the data Intent from onActivityResult for the requestCode given to openPicker, and
        // this returns the URIs the picker stored in it.
        return Matisse.obtainResult(data);
    }

    /**
     * 根据Url获取绝对路径
     *
     * @param context 上下文
     * @param uri     需要进行转换的路径
     *
     * @return null or 绝对路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Stays null when uri is null, when the scheme is neither file nor content, or when every
        // lookup below finds nothing.
        String filePath = null;
        if (uri != null) {
            String uriScheme = uri.getScheme();
            // A URI parsed from a bare path such as "/sdcard/a.jpg" has no scheme, and its path
            // "/sdcard/a.jpg" is returned unchanged.
            if (uriScheme == null) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
                // The first try reads the DATA column straight from the provider, which answers
                // for plain MediaStore item URIs.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 when the provider has no DATA column; filePath
                        // then stays null and the document lookup below runs.
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
                // The fallback runs only when the direct query produced no path, for example for
                // document URIs whose provider exposes no DATA column.
                if (filePath == null) {
                    filePath = getDocumentPath(context, uri);
                }
            }
        }
        return filePath;
    }

    /**
     * 根据content://返回的Uri获取绝对路径
     *
     * @param context 上下文
     * @param uri     需要进行转换的路径
     *
     * @return null or 绝对路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        // Null input returns null instead of throwing.
        if (context == null || uri == null) {
            return null;
        }
        //分割标识
        final String SPLIT_CHARS = ":";
        //转换标识字符
        final String SPLIT_SCHEME = "primary";
        String filePath = null;
        // Only document URIs enter this branch; other URIs fall through to the plain content and
        // file branches below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (PathUtils.isExternalStorageDocument(uri)) {
                //ExternalStorageProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                // For example, the id "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                // which gives the external storage directory followed by "/DCIM/a.jpg". Any other
                // volume prefix leaves filePath null.
                final String[] split = docId.split(SPLIT_CHARS);
                final String type = split[0];
                if (SPLIT_SCHEME.equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (PathUtils.isDownloadsDocument(uri)) {
                //DownloadsProvider
                final String id = DocumentsContract.getDocumentId(uri);
                // Newer versions give ids such as "raw:/storage/emulated/0/Download/a.pdf", which
                // carry the path, or "msf:12", a media id and no public_downloads row: that gives null.
                if (id.startsWith("raw:")) {
                    // substring(4) removes the four characters of "raw:", so "raw:/x/y.pdf"
                    // becomes "/x/y.pdf".
                    filePath = id.substring(4);
                } else if (TextUtils.isDigitsOnly(id)) {
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    filePath = queryDataPath(context, contentUri, null, null);
                }
            } else if (PathUtils.isMediaDocument(uri)) {
                //MediaProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(SPLIT_CHARS);
                // An id such as "image:42" gives type "image" and row id "42".
                final String type = split[0];
                // Any other type, such as "document", is looked up in the files table, which holds
                // every media row under the same _id.
                Uri contentUri = MediaStore.Files.getContentUri("external");
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The row id is bound as a selection argument rather than joined into the SQL, so
                // "image:42" queries the Images table with _id = 42.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                filePath = queryDataPath(context, contentUri, selection, selectionArgs);
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            //MediaStore (and general)
            if (isGooglePhotosUri(uri)) {
                // For the Google Photos authority, the last path segment is returned as the path
                // itself.
                filePath = uri.getLastPathSegment();
            } else if ("com.elviro.zhihumatisse.ui.publish.MyFileProvider".equals(uri.getAuthority())) {
                // Camera captures from configurePicker use this authority, so the path is rebuilt
                // from the URI segments instead of queried.
                filePath = getProviderPath(uri);
            } else {
                filePath = queryDataPath(context, uri, null, null);
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // File
            filePath = uri.getPath();
        }
        return filePath;
    }

    private static String getProviderPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() < 1) {
            return "";
        }

        StringBuilder pathBuilder = new StringBuilder();
        for (int i = 1; i < segments.size(); i++) {
            pathBuilder.append("/");
            pathBuilder.append(segments.get(i));
        }

        return pathBuilder.toString();
    }

    /**
     * 根据Uri获取path
     *
     * @param context       上下文
     * @param uri           需要进行转换的Uri
     * @param selection     sql where
     * @param selectionArgs selection.arguments
     *
     * @return null or 绝对路径
     */
    private static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // The query reads only the DATA column. If the provider lacks it, getColumnIndexOrThrow
        // throws IllegalArgumentException, and the finally block still closes the cursor.
        final String column = MediaStore.Files.FileColumns.DATA;
        final String[] projection = {MediaStore.Files.FileColumns.DATA};
        try {
            // selection and selectionArgs may both be null, and then the row the URI itself points
            // at is read.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            // Only the first row is used; an empty cursor returns null.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * google photos uri
     *
     * @param uri Uri
     *
     * @return is or not
     */
    private static boolean isGooglePhotosUri(Uri uri) {
        // The match is on the authority alone; the path is not checked.
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
