/*
 * Saves SportsResultItem rows at chosen start times and opens the history screen, whose
 * RecyclerView interleaves date headers with records. Rows are read once the main looper has
 * idled. A record row's click starts the record screen; the test builds it from that Intent and
 * checks its fields.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.StepScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The last seven days of sports records, grouped under date headers, and one record's screen. */
@RunWith(RobolectricTestRunner.class)
public class SportsHistoryTest {

    /**
     * seconds fills both minute fields and sets the end time. Steps, calorie, pace and speed are
     * the same for every record.
     */
    private static void save(long start, SportsMode mode, int distance, int seconds) {
        SportsResultItem item = new SportsResultItem();
        item.setSn("SN1");
        item.setStartTime(start);
        item.setEndTime(start + seconds * 1000L);
        item.setMode(mode.ordinal());
        item.setMinit(seconds);
        item.setSportMinit(seconds);
        item.setStepNum(6000);
        item.setDistance(distance);
        item.setCalorie(12345);
        item.setAveragePace(330);
        item.setAverageSpeed(5.06f);
        item.setAverageHeartRate(0);
        item.setLatlon("[]");
        item.save();
    }

    @Test
    public void weekWithDateHeadersOpensTheTouchedRecord() {
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long sinceMidnight = now - midnight.getTimeInMillis();
        // At a third and at two thirds of the time since midnight, so both records fall today at
        // any hour of the run.
        save(now - sinceMidnight / 3, SportsMode.RUNNING, 5234, 3725);
        save(now - sinceMidnight * 2 / 3, SportsMode.YOGA, 0, 1800);
        // 36 h before midnight is noon the day before yesterday. Ten days back lies outside the
        // list.
        save(midnight.getTimeInMillis() - 36 * 3600 * 1000L, SportsMode.WALK, 1200, 900);
        save(midnight.getTimeInMillis() - 10 * 24 * 3600 * 1000L, SportsMode.RUNNING, 800, 600);

        SportsHistoryActivity history = Robolectric.buildActivity(SportsHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.findViewById(R.id.sporthistory_list);
        // today, run, yoga, the day before yesterday, walk; the record ten days back is left out
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(history.getString(R.string.today), text(holder(list, 0), R.id.sport_history_date_tv));
        // A distance of 5234 shows as "5.23 " plus the km string, and yoga's 1800 s shows as
        // 00:30:00.
        assertEquals("5.23 " + history.getString(R.string.km), text(holder(list, 1), R.id.sport_history_value_tv));
        assertEquals("00:30:00", text(holder(list, 2), R.id.sport_history_value_tv));
        assertEquals(history.getString(R.string.sport_walk), text(holder(list, 4), R.id.sport_history_name_tv));

        // A header opens nothing; a record opens its own screen.
        holder(list, 3).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());
        holder(list, 1).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        SportsRecorderActivity record = Robolectric.buildActivity(SportsRecorderActivity.class, open).setup().get();
        assertEquals(history.getString(R.string.sport_run), text(record, R.id.tv_sportName));
        assertEquals("12", text(record, R.id.tv_sportValue));
        // 3725 s is 1 h 2 min 5 s, and a pace of 330 s shows as 5'30''.
        assertEquals("01:02:05", text(record.findViewById(R.id.layout_duration), R.id.tv_sportValue));
        assertEquals("5.23", text(record.findViewById(R.id.layout_distance), R.id.tv_sportValue));
        assertEquals("5'30''", text(record.findViewById(R.id.layout_average_pace), R.id.tv_sportValue));
    }

    /**
     * Only laid-out positions have holders; returns the row view at position.
     */
    private static android.view.View holder(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
