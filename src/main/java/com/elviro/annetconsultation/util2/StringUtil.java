/*
 * Collects string, version and return-code helpers. Versions are compared as two numbers: the
 * package's versionCode, and the version name folded into an integer with two decimal digits per
 * segment. needsUpdate asks for an update when either remote number is larger. parseInt and
 * versionNameToNumber give 0 for bad input instead of throwing.
 */
package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elviro.annetconsultation.CCPApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // Unlike isNullText, whitespace counts as content here.
        return str == null || str.length() == 0;
    }

    /** 文本为 "null" 或空白 */
    public static boolean isNullText(String str) {
        // Covers null, blank text and "null" in any letter case, ignoring spaces around it.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static String getString(int resId) {
        return CCPApplication.getInstance().getString(resId);
    }

    public static int parseInt(String str) {
        try {
            // A null input throws on trim and is caught like a format error, so " 12 " gives 12,
            // and "abc" or null gives 0.
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 启动时检查版本更新 */
    public static boolean shouldCheckVersion() {
        return true;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A failed lookup or a missing name gives empty text, which versionNameToNumber turns into
        // 0.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** "1.2.3" → 10203: 每段两位 */
    public static int versionNameToNumber(String versionName) {
        if (isEmpty(versionName)) {
            return 0;
        }
        int number = 0;
        for (String part : versionName.split("\\.")) {
            // Non-digits are stripped from each segment first, so "1.2.3-beta" gives 1*10000 +
            // 2*100 + 3 = 10203, and an empty segment counts as 0.
            number = number * 100 + parseInt(part.replaceAll("\\D", ""));
        }
        return number;
    }

    /** 服务器版本号或版本名高于本地时需要更新 */
    public static boolean needsUpdate(int localCode, String remoteName, int remoteCode, int localNameNumber) {
        // Either test alone is enough: a remote code of 12 over a local 11 asks for an update even
        // when the names fold to equal numbers.
        return remoteCode > localCode || versionNameToNumber(remoteName) > localNameNumber;
    }

    /** 是否允许安装下载的APK */
    public static boolean canInstall() {
        // Before Android 8 there is no per-app install permission, so installing is taken as
        // allowed; from 8 on it depends on the user's grant for this app.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || CCPApplication.getInstance().getPackageManager().canRequestPackageInstalls();
    }

    public static String createUniqueId() {
        // A random UUID without its dashes: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** MD5摘要（32位小写十六进制） */
    public static String encode(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff stops sign extension, so each byte prints as exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always available, so this wraps checked exceptions that are not
            // expected at runtime.
            throw new IllegalStateException(e);
        }
    }

    public static String getRandomToken() {
        byte[] bytes = new byte[16];
        // 16 random bytes become a 32-character lowercase hex token.
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** 长连接返回码 */
    public static String codeToText(int code) {
        // A code not listed shows the failure text with the number in parentheses, for example 7.
        switch (code) {
            case 0:
                return "成功";
            case -5:
                return "与上次连接相同";
            case 500:
                return "连接参数为空";
            default:
                return "失败（" + code + "）";
        }
    }

    /** 医院数据服务返回码 */
    public static String getErrorMessage(int code) {
        // Only -1 gets the cannot-connect text; every other code, 0 included, is shown as a
        // service error with its number.
        if (code == -1) {
            return "无法连接医院数据服务";
        }
        return "医院数据服务错误（" + code + "）";
    }

    /** 去掉列表中的空项 */
    public static <T> List<T> convertList(List<T> list) {
        List<T> result = new ArrayList<>();
        // Returns a new list and leaves the input unchanged; a null list throws.
        for (T item : list) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }
}
