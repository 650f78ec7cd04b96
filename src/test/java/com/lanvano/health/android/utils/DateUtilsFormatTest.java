/*
 * Checks DateUtils' text formats and the dates it works out. Each test sets the JVM-wide default
 * zone and locale itself, and @After puts the original defaults back. The first test fixes both
 * the zone and the locale to check padding and Latin digits. The second compares today, yesterday
 * and the start of the week with Calendar, and the third checks that a date in another form is
 * refused.
 */
package com.lanvano.health.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The date texts the queries compare and the screens show. */
public class DateUtilsFormatTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    /**
     * TimeZone and Locale defaults are global to the JVM, so restoring them keeps other tests from
     * inheriting GMT+08:00 or Arabic.
     */
    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void formatsArePaddedLatinDigitsInThePhonesZone() throws ParseException {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // An Arabic default locale would print non-Latin digits if the formats followed it, so the
        // expected strings show they do not.
        Locale.setDefault(new Locale("ar"));
        long millis = 1709629629000L; // 2024-03-05 09:07:09 UTC
        assertEquals("2024-03-05", DateUtils.getSystemDataATime(millis));
        assertEquals("2024-03-05 17:07:09", DateUtils.getSystemDataATimeHMS(millis));
        // At GMT+08:00, 09:07 UTC is 17:07 local time.
        assertEquals("17:07", DateUtils.getSystemDataAHm(millis));
        assertEquals("05/03", DateUtils.getSystemDataATimeddMM(millis));
        // a screen's day text parses back to that day's midnight
        assertEquals(millis - (17 * 3600 + 7 * 60 + 9) * 1000L, DateUtils.parseYMDToDate("2024-03-05").getTime());
    }

    @Test
    public void todayYesterdayAndWeekStartFollowTheCalendar() {
        Calendar now = Calendar.getInstance();
        assertEquals(DateUtils.getSystemDataATime(now.getTimeInMillis()), DateUtils.getSystemDataATime());
        now.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(DateUtils.getSystemDataATime(now.getTimeInMillis()), DateUtils.getYestedayTime());

        Calendar monday = DateUtils.getCurWeekFirstDay();
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        // None of the three fields can be negative, so a sum of 0 means hour, minute and second
        // are all zero.
        assertEquals(0, monday.get(Calendar.HOUR_OF_DAY) + monday.get(Calendar.MINUTE) + monday.get(Calendar.SECOND));
        // Whole days since Monday 00:00 of this week must lie between 0 on Monday and 6 on Sunday.
        long daysBack = (System.currentTimeMillis() - monday.getTimeInMillis()) / (24 * 3600 * 1000L);
        assertFalse(daysBack < 0 || daysBack > 6);
    }

    @Test(expected = ParseException.class)
    public void aTextThatIsNoDayIsRefused() throws ParseException {
        // This is a day-first, slash-separated text rather than yyyy-MM-dd.
        DateUtils.parseYMDToDate("05/03/2024");
    }
}
