/*
 * Turns timestamps into display strings, formats second counts as clock-style durations, finds the
 * next day's 4 AM, and draws random signed integers. Each formatter builds a fresh
 * SimpleDateFormat in the default locale and time zone. The localized patterns splice year, month
 * and day suffixes from string resources into the pattern, so they need the application instance.
 * formatRelativeDate takes seconds, while the other date methods take milliseconds.
 */
package com.elviro.annetconsultation.util2;

import android.annotation.SuppressLint;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 日期工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * 格式化日期 - yyyy-MM-dd HH:mm
     *
     * @param time
     *            时间戳
     */
    public static String formatDateTime(long time) {
        return formatDateTimeMinute(time);
    }

    /**
     * 格式化日期 - yyyy-MM-dd
     *
     * @param time
     *            时间戳
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * 格式化日期 - yyyy-MM-dd HH:mm
     *
     * @param time
     *            时间戳
     */
    public static String formatDateTimeMinute(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * 格式化日期 - yyyy-MM-dd HH:mm:ss
     *
     * @param time
     *            时间戳
     */
    public static String formatDateTimeSeconds(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * 格式化日期 - 本地化的年月日 HH:mm:ss
     *
     * @param time
     *            时间戳
     */
    public static String formatDateTimeLocalized(long time) {
        // The resource suffixes become part of the pattern, so any ASCII letters in them would be
        // read as pattern letters rather than printed.
        return new SimpleDateFormat("yyyy" + CCPApplication.getInstance().getResources().getString(R.string.date_year)
                + "MM" + CCPApplication.getInstance().getResources().getString(R.string.date_month) + "dd"
                + CCPApplication.getInstance().getResources().getString(R.string.date_day) + " HH:mm:ss")
                .format(new Date(time));
    }

    /**
     * 格式化钟表时间
     *
     * @param time
     *            时间戳
     */
    public static String formatClockTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * 格式化时长
     *
     * @param duration
     *            时长（秒）
     */
    public static String formatDuration(int duration) {
        // Below one hour the result is mm:ss, from one hour on it is hh:mm:ss, and from 100 hours
        // on it is capped: 75 gives "01:15", 3725 gives "01:02:05", 360000 gives "99:59:59", and 0
        // or less gives "00:00".
        String result;

        if (duration <= 0) {
            result = "00:00";
        } else {
            int minutes = duration / 60;
            if (minutes < 60) {
                int seconds = duration % 60;
                result = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            } else {
                int hours = minutes / 60;
                if (hours > 99) {
                    result = "99:59:59";
                } else {
                    minutes = minutes % 60;
                    // Subtracting the whole hours and minutes leaves the same value as duration %
                    // 60: 3725 - 3600 - 120 = 5.
                    int seconds = duration - hours * 3600 - minutes * 60;
                    result = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
                }
            }
        }

        return result;
    }

    /**
     * 个位数，补零 - 考虑负数
     *
     * @param num
     *            传入数字
     */
    public static String padTwoDigits(int num) {
        // Only 0 to 9 get a leading zero; 10 and above and every negative stay as they are, so -5
        // gives "-5".
        String padded;

        if (num >= 0 && num < 10) {
            padded = "0" + Integer.toString(num);
        } else {
            padded = "" + num;
        }

        return padded;
    }

    /**
     * 格式化日期 - 友好型
     *
     * @param time
     *            时间戳（秒）
     */
    public static String formatRelativeDate(long time) {
        // 0 stands for no time and yields an empty string.
        if (time == 0) {
            return "";
        }

        Calendar date = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds.
        date.setTimeInMillis(time * 1000);
        Date dateTime = date.getTime();

        Calendar reference = Calendar.getInstance();
        // reference starts as the current instant, so any later instant shows the date only,
        // without a time.
        if (reference.before(date)) { // 未来
            return new SimpleDateFormat("yyyy"
                    + CCPApplication.getInstance().getResources().getString(R.string.date_year)
                    + "MM"
                    + CCPApplication.getInstance().getResources().getString(R.string.date_month)
                    + "dd"
                    + CCPApplication.getInstance().getResources().getString(R.string.date_day))
                    .format(dateTime);
        }

        // Truncated to today's midnight, so instants from then up to now show just HH:mm. before()
        // is strict, so an instant exactly at midnight falls to the next, older bucket and shows
        // as yesterday 00:00.
        reference.set(Calendar.HOUR_OF_DAY, 0);
        reference.set(Calendar.MINUTE, 0);
        reference.set(Calendar.SECOND, 0);
        reference.set(Calendar.MILLISECOND, 0);

        if (reference.before(date)) { // 同一天
            SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
            return clockFormat.format(dateTime);
        }

        // Now at yesterday's midnight, so anything during yesterday prints the yesterday label
        // plus HH:mm.
        reference.add(Calendar.DAY_OF_MONTH, -1);
        if (reference.before(date)) { // 昨天
            SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
            return CCPApplication.getInstance().getResources().getString(R.string.date_yesterday)
                    + " " + clockFormat.format(dateTime);
        }

        // Back to midnight today (on January 1, yesterday is in last year), then to January 1 of
        // the current year.
        reference.add(Calendar.DAY_OF_MONTH, 1);
        reference.set(Calendar.DAY_OF_MONTH, 1);
        reference.set(Calendar.MONTH, 0);

        // Within this year the month and day are unpadded: March 7 prints 3 and 7 with their
        // suffixes, not 03 and 07.
        if (reference.before(date)) { // 本年
            return new SimpleDateFormat(
                    "M"
                            + CCPApplication.getInstance().getResources()
                            .getString(R.string.date_month)
                            + "d"
                            + CCPApplication.getInstance().getResources()
                            .getString(R.string.date_day)
                            + " HH:mm").format(dateTime);
        }

        // Anything before this year gets the full padded date plus HH:mm.
        return new SimpleDateFormat(
                "yyyy" + CCPApplication.getInstance().getResources().getString(R.string.date_year)
                        + "MM"
                        + CCPApplication.getInstance().getResources()
                        .getString(R.string.date_month)
                        + "dd"
                        + CCPApplication.getInstance().getResources().getString(R.string.date_day)
                        + " HH:mm").format(dateTime);
    }

    /**
     * 次日 4:00 AM 时间戳
     *
     * @param time
     *            时间戳
     */
    public static Long getNextFourAm(Long time) {
        // Formatting to whole seconds and parsing back drops the milliseconds. The clock is then
        // set to 4:00:00.000 of the same day and one day is added, so the result is always the
        // next day's 4 AM: 02:30 gives 04:00 of the following day, not of the same day. Both an
        // input of 0 and a parse failure return null.
        Long nextFourAm = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formatted = df.format(time);
            Date result = df.parse(formatted);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(result);
            if (time != 0) {
                calendar.set(Calendar.HOUR_OF_DAY, 4);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                nextFourAm = calendar.getTime().getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nextFourAm;
    }

    public static synchronized int randomSignedInRange(int min, int range) {
        Random random = new Random();
        // nextInt(range) needs range > 0 and gives 0 to range-1, and range - min + 1 must not be
        // zero. The modulo and min then shift it: min 2, range 10 gives 0..9 % 9 = 0..8, plus 2,
        // so 2..10.
        int rand = (random.nextInt(range) % (range - min + 1) + min);

        // Either sign is about equally likely, so min 2, range 10 returns a value in -10..-2 or
        // 2..10.
        int sign = Math.random() > 0.5 ? 1 : -1;
        return sign * rand;
    }

    public static synchronized int randomSignedInRangeWithOffset(int offset, int min,
                                                                 int range) {

        // The offset is added after the sign: offset 100 with min 2, range 10 gives 90..98 or
        // 102..110. Both methods lock DateUtil.class, and this nested call re-enters the same
        // lock.
        return randomSignedInRange(min, range) + offset;
    }
}
