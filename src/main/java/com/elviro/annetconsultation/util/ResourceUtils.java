/*
 * Gathers string helpers, MD5 and date parsing for admission times. formatDate and getDaysSince
 * both go through parse, which accepts date-only or date-time text. When parse fails, formatDate
 * falls back to the input and getDaysSince to an empty string.
 */
package com.elviro.annetconsultation.util;

import com.elviro.annetconsultation.CCPApplication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串资源、空串判断、MD5 与入院日期的计算
 */
public class ResourceUtils {

    public static boolean isEmpty(String s) {
        // Text made only of whitespace counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static String getString(int resId) {
        return CCPApplication.getInstance().getString(resId);
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative, and %032x left-pads with zeros, so a digest
            // that starts with zero bytes still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure, including a null input, yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * "2026-12-10 08:30:00" → "2026-12-10"
     */
    public static String formatDate(String time) {
        Date date = parse(time);
        return date == null ? time : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 入院第几天：入院当天为 "1"
     */
    public static String getDaysSince(String time) {
        Date date = parse(time);
        if (date == null) {
            return "";
        }
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        Calendar today = Calendar.getInstance();
        // Both ends are moved to noon before subtracting, so a 23- or 25-hour day at a
        // daylight-saving change still divides to a whole day. Admission yesterday gives 1 here
        // and "2" below; a future date gives 0 or less.
        long days = (dayStart(today) - dayStart(start)) / (24L * 3600 * 1000);
        return String.valueOf(days + 1);
    }

    private static long dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 12);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    private static Date parse(String time) {
        if (isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        try {
            // Text longer than 10 characters is read as date and time. A 16-character "yyyy-MM-dd
            // HH:mm" value gets ":00" added so that it fits the pattern with seconds.
            return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA)
                    .parse(t.length() == 16 ? t + ":00" : t);
        } catch (ParseException e) {
            // Unparseable text gives null, which each caller turns into its own fallback.
            return null;
        }
    }
}
