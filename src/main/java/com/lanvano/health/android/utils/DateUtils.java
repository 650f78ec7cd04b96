package com.lanvano.health.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts as the database keeps them and the screens show them. Days are zero-padded
 * yyyy-MM-dd in the phone's time zone, so text order is date order in the queries.
 */
public class DateUtils {
    private static final String YMD = "yyyy-MM-dd";

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Today, e.g. 2024-03-05.
     */
    public static String getSystemDataATime() {
        return getSystemDataATime(System.currentTimeMillis());
    }

    /**
     * The day of a time in milliseconds, e.g. 2024-03-05.
     */
    public static String getSystemDataATime(long millis) {
        return format(YMD, millis);
    }

    public static String getYestedayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getSystemDataATime(calendar.getTimeInMillis());
    }

    /**
     * e.g. 2024-03-05 18:07:09
     */
    public static String getSystemDataATimeHMS(long millis) {
        return format(YMD + " HH:mm:ss", millis);
    }

    /**
     * Hours and minutes, e.g. 18:07
     */
    public static String getSystemDataAHm(long millis) {
        return format("HH:mm", millis);
    }

    /**
     * Day and month, e.g. 05/03
     */
    public static String getSystemDataATimeddMM(long millis) {
        return format("dd/MM", millis);
    }

    public static Date parseYMDToDate(String date) throws ParseException {
        return new SimpleDateFormat(YMD, Locale.ENGLISH).parse(date);
    }

    /**
     * Monday 00:00 of the current week.
     */
    public static Calendar getCurWeekFirstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday);
        return calendar;
    }
}
