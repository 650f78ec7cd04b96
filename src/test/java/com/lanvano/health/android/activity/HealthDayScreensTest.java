/*
 * Robolectric tests for the heart rate, blood pressure, blood oxygen and body temperature day
 * screens, fed with rows saved through LitePal by small helper methods. Before each test the user
 * singleton is cleared, a last connected mac is stored and today's date text is taken. Each test
 * saves rows for today plus rows that must be left out, then reads the list rows, the highest and
 * lowest views and the chart entries. It then moves to another day through the screen's own query
 * method, and finally saves one more row and sends the update broadcast, which brings the screen
 * back to today with the new row.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.morellato.m02.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The four day screens, on rows saved as the app saves them: the day as yyyy-MM-dd text and, for
 * heart rate and blood pressure, the mac of the last connected bracelet.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDayScreensTest {
    /**
     * Heart rate and blood pressure rows saved with this mac are shown; rows under any other mac
     * are not.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";
    private static final String OTHER_DAY = "2001-01-01";
    private String today;

    @Before
    public void lastConnectedBraceletNoUser() {
        UserBean.getInstance().destory();
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        // Taken in the same yyyy-MM-dd form the helpers save, so today's rows match the screen's
        // query.
        today = DateUtils.getSystemDataATime();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the list shows in the given view of each row. */
    private static List<String> rows(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.listview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null view makes the adapter build each row fresh, so every row is read
            // even if the list has not laid it out.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Float> chartValues(Activity activity) {
        List<Float> values = new ArrayList<>();
        LineChart chart = activity.findViewById(R.id.line_chart);
        // Only the first data set is read, in the chart's own order, which runs oldest first.
        for (Entry entry : chart.getData().getDataSets().get(0).getYVals()) {
            values.add(entry.getVal());
        }
        return values;
    }

    private static void assertEmptyDay(Activity activity, int maxId, int minId) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());
        // An empty day shows the empty text, hides the list and leaves the adapter with no rows.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.empty_data), text(activity, maxId));
        assertEquals(activity.getString(R.string.empty_data), text(activity, minId));
    }

    private static void broadcast(Activity activity, String action) {
        // Idling after sending lets the screen's receiver run and reload before the caller
        // asserts.
        activity.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void heart(String mac, String date, int minute, int value) {
        HeartrateRowItem row = new HeartrateRowItem();
        row.setMac(mac);
        row.setDate(date);
        // Timestamps are minutes of the day, so 10 * 60 + 5 = 605 is shown as 10:05.
        row.setTimestamps(minute);
        row.setHeartrate(value);
        row.save();
    }

    @Test
    public void heartRateShowsTheBraceletsDayAndReloadsTodayOnUpdate() {
        heart(MAC, today, 10 * 60 + 5, 0);
        heart(MAC, today, 9 * 60, 80);
        heart(MAC, today, 8 * 60 + 30, 65);
        // Other mac, same day: must not appear.
        heart("AA:AA:AA:AA:AA:AA", today, 7 * 60, 40);
        // Right mac, other day: must not appear, though 150 would be the highest value.
        heart(MAC, "2000-12-31", 7 * 60, 150);
        HeartRateActivity screen = Robolectric.buildActivity(HeartRateActivity.class).setup().get();

        assertEquals(screen.getString(R.string.today), text(screen, R.id.date_tv));
        // The list runs newest first, while the chart and its x labels run oldest first: 65, 80,
        // then 0.
        assertEquals("[10:05, 09:00, 08:30]", rows(screen, R.id.time_tv).toString());
        assertEquals("[0, 80, 65]", rows(screen, R.id.heartrate_tv).toString());
        // a 0 reading is no lowest value once a real one follows
        assertEquals("80", text(screen, R.id.faster_heartrate));
        assertEquals("65", text(screen, R.id.lower_heartrate));
        assertEquals("[65.0, 80.0, 0.0]", chartValues(screen).toString());
        LineChart chart = screen.findViewById(R.id.line_chart);
        assertEquals("[08:30, 09:00, 10:05]", chart.getData().getXVals().toString());

        screen.quertHeartRate(OTHER_DAY);
        // The day passed as 2001-01-01 is shown as 01/01/2001.
        assertEquals("01/01/2001", text(screen, R.id.date_tv));
        assertEmptyDay(screen, R.id.faster_heartrate, R.id.lower_heartrate);
        // On an empty day the chart is left with no data at all.
        assertNull(chart.getData());

        heart(MAC, today, 11 * 60, 120);
        broadcast(screen, "com.android.mltcode.ACTION_UPDATE_HEARTRATE");
        assertEquals(screen.getString(R.string.today), text(screen, R.id.date_tv));
        // The broadcast reloads today even though the screen was showing another day; the 11:00
        // row comes first.
        assertEquals("[120, 0, 80, 65]", rows(screen, R.id.heartrate_tv).toString());
        assertEquals("120", text(screen, R.id.faster_heartrate));
    }

    private static void pressure(String mac, String date, int minute, int high, int low) {
        BloodPRowItem row = new BloodPRowItem();
        row.setMac(mac);
        row.setDate(date);
        row.setTimestamps(minute);
        row.setHigh(high);
        row.setLow(low);
        row.save();
    }

    @Test
    public void bloodPressureShowsTheBraceletsDayAndReloadsTodayOnUpdate() {
        pressure(MAC, today, 10 * 60 + 15, 128, 0);
        pressure(MAC, today, 10 * 60, 135, 85);
        pressure(MAC, today, 6 * 60, 118, 76);
        pressure("AA:AA:AA:AA:AA:AA", today, 6 * 60, 180, 40);
        BloodPressureActivity screen = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();

        assertEquals("[10:15, 10:00, 06:00]", rows(screen, R.id.time_tv).toString());
        // Each row shows high~low; the lowest view shows 76 among the lows 0, 85 and 76, so the 0
        // is not taken.
        assertEquals("[128~0, 135~85, 118~76]", rows(screen, R.id.heartrate_tv).toString());
        assertEquals("135", text(screen, R.id.faster_heartrate));
        assertEquals("76", text(screen, R.id.lower_heartrate));

        screen.quertHeartRate(OTHER_DAY);
        assertEmptyDay(screen, R.id.faster_heartrate, R.id.lower_heartrate);
        // The empty text is specific to blood pressure.
        assertEquals(screen.getString(R.string.no_blood_pressure), text(screen, R.id.empty_tv));

        pressure(MAC, today, 12 * 60, 140, 90);
        broadcast(screen, "com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE");
        assertEquals(4, rows(screen, R.id.heartrate_tv).size());
        assertEquals("140", text(screen, R.id.faster_heartrate));
    }

    /**
     * Oxygen rows carry no mac, so every row saved for the day is shown.
     */
    private static void oxygen(String date, int minute, int value) {
        BloodORowItem row = new BloodORowItem();
        row.setDate(date);
        row.setTimestamps(minute);
        row.setValue(value);
        row.save();
    }

    @Test
    public void bloodOxygenShowsTheDayAndReloadsTodayOnUpdate() {
        oxygen(today, 12 * 60 + 34, 98);
        oxygen(today, 9 * 60, 0);
        oxygen(today, 8 * 60, 95);
        oxygen(OTHER_DAY, 8 * 60, 90);
        BloodOxygenActivity screen = Robolectric.buildActivity(BloodOxygenActivity.class).setup().get();

        // Values get a percent sign in the list; the lowest is 95, so the 0 reading is passed over
        // again.
        assertEquals("[98%, 0%, 95%]", rows(screen, R.id.heartrate_tv).toString());
        assertEquals("98", text(screen, R.id.faster_heartrate));
        assertEquals("95", text(screen, R.id.lower_heartrate));
        assertEquals("[95.0, 0.0, 98.0]", chartValues(screen).toString());

        screen.quertHeartRate(OTHER_DAY);
        // The other day holds exactly the single 90 reading saved for it.
        assertEquals("[90%]", rows(screen, R.id.heartrate_tv).toString());
        screen.quertHeartRate("2001-01-02");
        assertEmptyDay(screen, R.id.faster_heartrate, R.id.lower_heartrate);
        assertEquals(screen.getString(R.string.no_blood_oxygen), text(screen, R.id.empty_tv));

        oxygen(today, 13 * 60, 97);
        broadcast(screen, "com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN");
        // The new 13:00 reading is listed before the three from before.
        assertEquals("[97%, 98%, 0%, 95%]", rows(screen, R.id.heartrate_tv).toString());
    }

    private static void temperature(String userid, int hour, int minute, float value) {
        // Today with hour and minute replaced; the seconds stay those of the current time.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        BodyTemperatureRowItem row = new BodyTemperatureRowItem();
        // without a bound device or a signed-in user the screen reads the rows kept under "0"
        row.setSn("0");
        row.setUserid(userid);
        // Date text and timestamp come from the same millis, so the row falls on today.
        row.setDate(DateUtils.getSystemDataATime(at.getTimeInMillis()));
        row.setTimestamps(at.getTimeInMillis());
        row.setTemperature(value);
        row.save();
    }

    @Test
    public void bodyTemperatureShowsTheDayAndReloadsTodayOnUpdate() {
        temperature("0", 9, 30, 36.5f);
        temperature("0", 8, 0, 37.25f);
        // Saved under another user id, so the screen leaves it out.
        temperature("7", 7, 0, 39f);
        BodyTempActivity screen = Robolectric.buildActivity(BodyTempActivity.class).setup().get();

        assertEquals(screen.getString(R.string.today), text(screen, R.id.date_tv));
        assertEquals("[09:30, 08:00]", rows(screen, R.id.time_tv).toString());
        // The list rounds to one decimal, 37.25 becoming 37.3, while the highest view keeps 37.25.
        assertEquals("[36.5, 37.3]", rows(screen, R.id.heartrate_tv).toString());
        assertEquals("37.25", text(screen, R.id.faster_temp));
        assertEquals("36.5", text(screen, R.id.lower_temp));
        assertEquals("[37.25, 36.5]", chartValues(screen).toString());

        // This screen takes year, month and day as numbers and shows the date as 2001-01-01,
        // unlike the other screens' day format.
        screen.qryFemaleBodyTemperatures(2001, 1, 1);
        assertEquals(OTHER_DAY, text(screen, R.id.date_tv));
        assertEmptyDay(screen, R.id.faster_temp, R.id.lower_temp);

        temperature("0", 10, 0, 38f);
        broadcast(screen, "com.android.mltcode.ACTION_UPDATE_BODY_TEMPERATURE");
        assertEquals("[10:00, 09:30, 08:00]", rows(screen, R.id.time_tv).toString());
        // 38f is shown as 38.0, and being the highest it replaces 37.25.
        assertEquals("38.0", text(screen, R.id.faster_temp));
    }
}
