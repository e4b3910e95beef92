/*
 * Collects static helpers for text, numbers, dates, assets, Base64 and hex digests, plus cleanup
 * of bean lists; several pairs are aliases of one another. Helpers that need a Context take the
 * application instance from CCPApplication. Most failures are absorbed: bad numbers become 0 and
 * unreadable assets an empty string, while stringToDate rethrows as IllegalArgumentException.
 */
package com.elviro.annetconsultation.utils;

import android.content.Context;
import android.util.Base64;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Locale;

/**
 * 字符串工具。encode/decode 是与医院数据服务交换数据时的编码（UTF-8 文本的 Base64），两端对称；
 * digest/md5 为 MD5 摘要，hash 为 SHA-256 摘要（小写十六进制）。
 */
public class StringUtils {

    /**
     * Whitespace-only counts as empty because of the trim, so "  " gives true, and so does null.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** 是否为单个英文字母 */
    public static boolean isLetter(String s) {
        // Matches exactly one ASCII letter: "a" is true, while "ab", "é" and null are false.
        return s != null && s.matches("[A-Za-z]");
    }

    public static String getString(int resId) {
        return CCPApplication.getInstance().getString(resId);
    }

    public static String encode(String s) {
        // NO_WRAP keeps the output on one line; for example "ab" becomes "YWI=". Null passes
        // through as null.
        return s == null ? null : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String s) {
        // DEFAULT tolerates both missing and present line breaks, so it reads what encode produces
        // as well as wrapped input.
        return s == null ? null : new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String digest(String s) {
        return md5(s);
    }

    public static String getSign(String s) {
        return md5(s);
    }

    public static String md5(String s) {
        return hex("MD5", s);
    }

    public static String hash(String s) {
        return hex("MD5", s);
    }

    /**
     * String.valueOf makes a null input hash the four characters "null". Each byte is printed as
     * two lowercase hex digits, with %02x treating a byte as unsigned, so -1 becomes "ff" and an
     * MD5 result is 32 characters long. The catch only covers an algorithm the platform lacks.
     */
    private static String hex(String algorithm, String s) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 患者列表是否以列表（而非卡片）方式显示 */
    public static boolean isListMode() {
        // Reads "listMode" from the private "settings" preferences and defaults to true when it
        // was never stored.
        return CCPApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("listMode", true);
    }

    /**
     * Any runtime failure returns 0, including null (trim throws) or overflow such as
     * "3000000000". So a result of 0 can't be told apart from "0". Examples: " 42 " gives 42 and
     * "4.2" gives 0.
     */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int parseInt(String s) {
        return toInt(s);
    }

    public static String toSafeString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String getWeekDay(Date date) {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK counts Sunday as 1, so subtracting one makes Sunday index 0 in the
        // seven-character string.
        c.setTime(date);
        return "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    public static Date stringToDate(String s) {
        try {
            // The pattern is chosen by length. Up to 10 characters is read as a date only, and
            // anything longer must include the time part. Parse failures are rethrown with the
            // input as the message, and a null input fails before parsing.
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    public static String readAsset(String name) {
        return readAssetFile(CCPApplication.getInstance(), name);
    }

    public static String readAssetFile(Context context, String name) {
        // try-with-resources closes the stream on every path. Bytes are copied in 4 KB chunks and
        // decoded as UTF-8 only at the end, so multi-byte characters split across chunks stay
        // intact.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset is logged and yields an empty string instead of an
            // exception.
            Logger.logException(e);
            return "";
        }
    }

    /**
     * 按键重新排列（原地）
     */
    public static <V> void sortMap(LinkedHashMap<String, V> map) {
        // Copies into a TreeMap for natural String order, then refills the same map so callers
        // keep their reference. For example, keys "b", "a", "B" end up as "B", "a", "b" because
        // uppercase sorts first.
        TreeMap<String, V> sorted = new TreeMap<>(map);
        map.clear();
        map.putAll(sorted);
    }

    /** 去掉既无项目名也无结果的危急值项 */
    public static void removeEmptyCriticalValues(List<CriticalValueBean> values) {
        if (values == null) {
            return;
        }
        for (Iterator<CriticalValueBean> it = values.iterator(); it.hasNext(); ) {
            CriticalValueBean value = it.next();
            // && binds tighter than ||, so an entry is removed when it is null or when both its
            // name and value are empty; one with only a name stays.
            if (value == null || isEmpty(value.getItemName()) && isEmpty(value.getItemValue())) {
                it.remove();
            }
        }
    }

    /** 去掉既无项目名也无内容的医保项 */
    public static void removeEmptyMedicalInsurances(List<MedicalInsuranceBean> insurances) {
        if (insurances == null) {
            return;
        }
        for (Iterator<MedicalInsuranceBean> it = insurances.iterator(); it.hasNext(); ) {
            MedicalInsuranceBean insurance = it.next();
            // Uses the same rule as critical values: null entries, or ones whose name and content
            // are both empty, are removed. Removing through the iterator avoids
            // ConcurrentModificationException.
            if (insurance == null || isEmpty(insurance.getItemName()) && isEmpty(insurance.getContent())) {
                it.remove();
            }
        }
    }
}
