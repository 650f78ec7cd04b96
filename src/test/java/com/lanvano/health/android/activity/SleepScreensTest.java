/*
 * Saves SleepRowItem rows and opens the sleep screens on them, checking what they show for the
 * band address stored under key_latst_connected_mac. saveNight writes one night's totals plus its
 * segments as Gson JSON of Sleep items. Tests go from the main screen to the detail and ranking
 * screens by building each next activity from the Intent the previous one started.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.StepScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.google.gson.Gson;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** The sleep screens on a night saved for the last connected band. */
@RunWith(RobolectricTestRunner.class)
public class SleepScreensTest {
    /**
     * Stored as the last connected band, so only rows under this address reach the screens.
     */
    private static final String MAC = "C1:22:33:44:55:66";

    /** 23:00-07:00: light 120, deep 180, wake 30, light 150 minutes. */
    private static void saveNight(String mac) {
        // Today's date, in bed at minute 1380 (23:00).
        saveNight(mac, Calendar.getInstance(), 23 * 60);
    }

    /**
     * The date fields all come from c, so a night can sit in an older week. bedtime is minutes
     * after midnight and the end is fixed at 07:00 (420). Deep 180 + light 270 + wake 30 make the
     * 480-minute night, while the sleep duration 450 leaves out the 30 awake.
     */
    private static void saveNight(String mac, Calendar c, int bedtime) {
        SleepRowItem row = new SleepRowItem();
        row.setMac(mac);
        row.setDate(DateUtils.getSystemDataATime(c.getTimeInMillis()));
        row.setYear(c.get(Calendar.YEAR));
        row.setMonth(c.get(Calendar.MONTH) + 1);
        row.setDay(c.get(Calendar.DAY_OF_MONTH));
        row.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
        row.setStartTime(bedtime);
        row.setEndTime(7 * 60);
        row.setDeepSleep(180);
        row.setLightSleep(270);
        row.setWakeSleep(30);
        row.setSleepDuration(450);
        // Each segment gives a start and end minute of the day; the first crosses midnight from
        // 1380 to 60.
        row.setDetail(new Gson().toJson(Arrays.asList(
                new Sleep(SleepMode.LIGHT, 23 * 60, 60),
                new Sleep(SleepMode.DEEP, 60, 240),
                new Sleep(SleepMode.WAKE, 240, 270),
                new Sleep(SleepMode.LIGHT, 270, 420))));
        row.save();
    }

    @Test
    public void lastNightListAndTouchedSegmentLeadToDetailAndRanking() {
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        saveNight(MAC);
        saveNight("00:00:00:00:00:01");

        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        // Runs whatever the screen posted to the main looper before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sleep.getString(R.string.last_night_sleep), text(sleep, R.id.date_tv));
        // 450 minutes show as "07 " hours and " 30 " minutes, padding spaces included.
        assertEquals("07 ", text(sleep, R.id.total_hour_tv));
        assertEquals(" 30 ", text(sleep, R.id.total_minute_tv));
        assertEquals("23:00", text(sleep, R.id.start_time_tv));
        // Only this band's night: one week head and one day.
        ListView list = sleep.findViewById(R.id.mListview);
        assertEquals(2, list.getAdapter().getCount());

        // 40% along the 480-minute night is minute 192, inside the deep segment 01:00-04:00.
        View bar = sleep.findViewById(R.id.sleep_progress);
        // The bar has no layout under Robolectric, so it gets a 480-pixel width: one pixel per
        // minute of the 23:00-07:00 night.
        bar.layout(0, 0, 480, 40);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 192, 10, 0));
        assertEquals("01:00~04:00", text(sleep, R.id.sleep_time_tv));
        // Lifting the finger clears the segment label.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 192, 10, 0));
        assertEquals("", text(sleep, R.id.sleep_time_tv));

        // Row 1 is the day under the week head. Its click starts the detail screen, which shows
        // the hours unpadded ("7 ").
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(sleep).getNextStartedActivity();
        SleepDetailActivity detailScreen = Robolectric.buildActivity(SleepDetailActivity.class, detail).setup().get();
        assertEquals("7 ", text(detailScreen, R.id.total_hour_tv));
        assertEquals(" 30 ", text(detailScreen, R.id.total_minute_tv));

        // The menu icon starts the ranking screen, titled today, where 450 minutes read "07H30m".
        sleep.findViewById(R.id.menu_iv).performClick();
        Intent ranking = shadowOf(sleep).getNextStartedActivity();
        SleepRankingActivity rankingScreen = Robolectric.buildActivity(SleepRankingActivity.class, ranking).setup().get();
        assertEquals(sleep.getString(R.string.today), text(rankingScreen, R.id.title_tv));
        assertEquals("07H30m", text(rankingScreen.findViewById(R.id.item_view1), R.id.value_tv));
    }

    @Test
    public void anOlderWeekWithOneNightShowsThatDayAtBothEnds() {
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        Calendar old = Calendar.getInstance();
        // Three weeks back puts the only night in a week of its own.
        old.add(Calendar.DAY_OF_MONTH, -21);
        saveNight(MAC, old, 23 * 60);
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        ListView list = sleep.findViewById(R.id.mListview);
        // The head is expected as day/month, two digits each.
        String day = String.format(Locale.ENGLISH, "%02d/%02d", old.get(Calendar.DAY_OF_MONTH), old.get(Calendar.MONTH) + 1);
        assertEquals(day + "-" + day, text(list.getAdapter().getView(0, null, list), R.id.week_tv));
    }

    @Test
    public void weekAndMonthAverageBedtimesAcrossMidnight() {
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        // Bedtimes 22:00 (1320) and 01:00 (60). The expected 23:30 is minute 1410, the mean of
        // 1320 and 1500 when 01:00 counts as 25:00; a plain mean of 1320 and 60 would give 690,
        // which is 11:30.
        saveNight(MAC, Calendar.getInstance(), 22 * 60);
        saveNight(MAC, Calendar.getInstance(), 60);
        SleepRankingActivity ranking = Robolectric.buildActivity(SleepRankingActivity.class).setup().get();
        // The week tab and the month tab must both give the same average for these two nights.
        for (int period : new int[]{R.id.week_rbn, R.id.month_rbn}) {
            ranking.findViewById(period).performClick();
            assertEquals("23H30m", text(ranking.findViewById(R.id.item_view5), R.id.value_tv));
        }
    }
}
