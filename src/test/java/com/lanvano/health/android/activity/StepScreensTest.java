/*
 * Saves StepRowItem day totals and SportsRowItem cumulative points shaped like those the band sync
 * stores. It then checks the step screen, its detail and ranking screens, and the service path
 * that stores band reports. It also holds the text and field helpers the other screen tests
 * import. field reads a private field by reflection, so chart data is checked without drawing.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.view.BarChart;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The step screens on rows saved as the band sync saves them. */
@RunWith(RobolectricTestRunner.class)
public class StepScreensTest {

    /**
     * yyyy-MM-dd in English digits is both the stored date key and the "date" extra the detail
     * screen receives.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Distance and calorie scale with step (x700, x40), so only the step count is asserted.
     */
    private static void saveDay(Calendar c, int step) {
        StepRowItem row = new StepRowItem();
        row.setDate(day(c));
        row.setYear(c.get(Calendar.YEAR));
        row.setMonth(c.get(Calendar.MONTH) + 1);
        row.setDay(c.get(Calendar.DAY_OF_MONTH));
        row.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
        row.setStep(step);
        row.setDistance(step * 700);
        row.setCalorie(step * 40);
        row.save();
    }

    /**
     * minuteOfDay counts minutes after midnight. The step, distance and calorie values are running
     * totals for the day, not counts for that hour.
     */
    private static void saveHour(String date, int minuteOfDay, int cumulativeStep) {
        SportsRowItem row = new SportsRowItem();
        row.setDate(date);
        row.setTimestamps(minuteOfDay);
        row.setStep(cumulativeStep);
        row.setDistance(cumulativeStep * 700);
        row.setCalorie(cumulativeStep * 40);
        row.save();
    }

    @Test
    public void latestDayWeeksAndHourlyBarsLeadToDetailAndRanking() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_MONTH, -21);
        // Three weeks back and today give two separate week groups.
        saveDay(old, 4000);
        saveDay(today, 350);
        saveHour(day(today), 8 * 60, 100);
        saveHour(day(today), 10 * 60 + 15, 350);

        StepActivity step = Robolectric.buildActivity(StepActivity.class).setup().get();
        assertEquals("350", text(step, R.id.step_tv));
        assertEquals(step.getString(R.string.today), text(step, R.id.date_tv));
        // Two weeks: head, day, head, day; the newest week is labelled this week.
        ListView list = step.findViewById(R.id.mListview);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(step.getString(R.string.current_week),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.week_tv)).getText().toString());
        // An older week with one day shows that day at both ends.
        String oldDay = String.format(Locale.ENGLISH, "%02d/%02d", old.get(Calendar.DAY_OF_MONTH), old.get(Calendar.MONTH) + 1);
        assertEquals(oldDay + "-" + oldDay, text(list.getAdapter().getView(2, null, list), R.id.week_tv));
        // Cumulative counts become per-hour bars: 100 at 08h, 250 at 10h.
        List<BarChart.DataItem> bars = field(step.findViewById(R.id.chart), "drawItems");
        assertEquals(2, bars.size());
        assertEquals(8, bars.get(0).hour);
        assertEquals(100, bars.get(0).value);
        assertEquals(10, bars.get(1).hour);
        assertEquals(250, bars.get(1).value);

        // Row 1 is today's row under the current week head; its Intent carries today's date.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(step).getNextStartedActivity();
        assertEquals(day(today), detail.getStringExtra("date"));
        StepDetailActivity detailScreen = Robolectric.buildActivity(StepDetailActivity.class, detail).setup().get();
        assertEquals("350", text(detailScreen, R.id.step_tv));
        List<BarChart.DataItem> detailBars = field(detailScreen.findViewById(R.id.chart), "drawItems");
        assertEquals(2, detailBars.size());

        step.findViewById(R.id.menu_iv).performClick();
        Intent ranking = shadowOf(step).getNextStartedActivity();
        StepRankingActivity rankingScreen = Robolectric.buildActivity(StepRankingActivity.class, ranking).setup().get();
        // By day: today is checked and its totals are shown; the title bar carries its label.
        assertEquals(step.getString(R.string.today), text(rankingScreen, R.id.title_tv));
        assertEquals("350", text(rankingScreen.findViewById(R.id.item_view1), R.id.value_tv));
        androidx.recyclerview.widget.RecyclerView chart = rankingScreen.findViewById(R.id.chart);
        // The ranking chart has two items for today.
        assertEquals(2, chart.getAdapter().getItemCount());
    }

    @Test
    public void twoBandReportsInAMinuteShowTheLaterTotal() {
        Calendar now = Calendar.getInstance();
        MainService service = Robolectric.buildService(MainService.class).get();
        // Two reports with the same timestamp: the detail must show 3545, the later total, not the
        // sum 4745.
        service.onStepReceived(1200, 840, 48000, now.getTimeInMillis());
        service.onStepReceived(3545, 2480, 141800, now.getTimeInMillis());
        Intent intent = new Intent().putExtra("date", day(now));
        StepDetailActivity detail = Robolectric.buildActivity(StepDetailActivity.class, intent).setup().get();
        assertEquals("3545", text(detail, R.id.step_tv));
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Looks only in the object's own class, since getDeclaredField does not search superclasses.
     * It throws NoSuchFieldException when the name is absent, and the cast to T is unchecked.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
