/*
 * Checks the calendar dialog opened from HeartRateActivity. A heart rate row saved for the 20th of
 * last month should put one dot under that day cell and none under the 19th or 21st. Tapping the
 * 20th should close the dialog and show that day's date and rate on the screen. day() searches the
 * view tree depth first for the DayView showing a given number, and dots() reads that cell's
 * private accents list by reflection.
 */
package com.lanvano.health.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvano.health.android.activity.HeartRateActivity;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The heart rate screen's calendar dialog marks each day that has rows with a dot; a tapped day is shown. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDotTest {
    private static final String MAC = "C0:FF:EE:00:00:01";

    /** The day cell showing the given day of the month. */
    private static TextView day(View view, int day) {
        // Children are searched in order, and the loop stops at the first match, so the first
        // matching cell in tree order is the one returned.
        if (view instanceof ViewGroup) {
            TextView found = null;
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) {
                found = day(((ViewGroup) view).getChildAt(i), day);
            }
            return found;
        }
        boolean isDay = view.getClass().getSimpleName().equals("DayView")
                && ((TextView) view).getText().toString().equals(String.valueOf(day));
        return isDay ? (TextView) view : null;
    }

    /** The dots under the day cell showing the given day of the month. */
    private static int dots(View view, int day) throws ReflectiveOperationException {
        TextView cell = day(view, day);
        // The dots are not exposed by any method, so the size of the private accents field is read
        // instead.
        java.lang.reflect.Field accents = cell.getClass().getDeclaredField("accents");
        accents.setAccessible(true);
        return ((List<?>) accents.get(cell)).size();
    }

    @Test
    public void aRowsDayHasTheDotAndATapShowsThatDay() throws ReflectiveOperationException {
        // Clears the signed-in user before the stored MAC is set, so the screen queries rows for
        // that MAC.
        UserBean.getInstance().destory();
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        // the 20th of last month: a past day, away from today
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DATE, 1);
        month.add(Calendar.MONTH, -1);
        HeartrateRowItem row = new HeartrateRowItem();
        row.setMac(MAC);
        // Calendar.MONTH counts from 0, so 1 is added: a month index of 0 becomes "01".
        row.setDate(String.format(Locale.ENGLISH, "%04d-%02d-20", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        // Stores 9 * 60 = 540 as the row's timestamp.
        row.setTimestamps(9 * 60);
        row.setHeartrate(72);
        row.save();
        HeartRateActivity screen = Robolectric.buildActivity(HeartRateActivity.class).setup().get();

        screen.findViewById(R.id.menu_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CalendarView calendar = dialog.findViewById(R.id.calendar_view);
        // The calendar opens on the current month, so it has to step back once to show the month
        // that holds the row.
        calendar.findViewById(R.id.last_month_iv).performClick();
        // the month shown is queried once it has stayed for 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Only the 20th has a row, so its neighbours show no dots.
        assertEquals(1, dots(calendar.curMonthView, 20));
        assertEquals(0, dots(calendar.curMonthView, 21));
        assertEquals(0, dots(calendar.curMonthView, 19));

        day(calendar.curMonthView, 20).performClick();
        assertFalse(dialog.isShowing());
        // The date is shown day first on screen, for example "20/01/2024" for the row dated
        // 2024-01-20.
        assertEquals(String.format(Locale.ENGLISH, "20/%02d/%04d", month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR)),
                ((TextView) screen.findViewById(R.id.date_tv)).getText().toString());
        // With one row for the day, its value of 72 is what this field shows.
        assertEquals("72", ((TextView) screen.findViewById(R.id.faster_heartrate)).getText().toString());
    }

    @Test
    public void dateDialogWithoutATitleKeepsItsOwnTitle() {
        HeartRateActivity host = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        // The anonymous subclass only supplies an empty onChoiceDuration, since this test does not
        // pick a date.
        ChoiceDateDailog dialog = new ChoiceDateDailog(host) {
            @Override
            protected void onChoiceDuration(String year, String month, String day) {
            }
        };
        dialog.show();
        assertEquals(host.getString(R.string.choose_date), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    }
}
