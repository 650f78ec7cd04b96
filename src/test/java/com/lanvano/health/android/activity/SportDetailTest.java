/*
 * Runs the sport screen for a run that only the phone's step detector counts. A Robolectric
 * step-detector sensor is registered before the screen is built, and step events are pushed to its
 * listeners. The first test follows the countdown, the clock, pause and continue, then the stop
 * dialog, the saved SportsResultItem and the record screen it opens. The second feeds steps
 * straight into onStep and checks the pace.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.StepScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.utils.DistanceUtils;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Locale;

/** A run on the phone alone: countdown, phone steps, pause, continue, and the long-press stop. */
@RunWith(RobolectricTestRunner.class)
public class SportDetailTest {

    /** The screen's clock ticks each second on the main looper, a little late each time; waits
     * of whole seconds plus a half keep clear of the tick edges. */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String duration(android.app.Activity sport) {
        return text(sport.findViewById(R.id.layout_duration), R.id.tv_sportValue);
    }

    /**
     * Each event carries the value 1 and goes to every listener the screen registered on the
     * sensor.
     */
    private static void steps(ShadowSensorManager sensors, Sensor detector, int count) {
        for (int i = 0; i < count; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(detector).setValues(new float[]{1}).build());
        }
    }

    @Test
    public void runWithoutBandIsCountedOnThePhoneAndSavedOnStop() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        // Added before the activity is built, so the sensor already exists when the screen sets up
        // its listeners.
        sensors.addSensor(detector);

        SportBean bean = new SportBean();
        bean.icon = R.mipmap.ic_sport_run2;
        bean.name = "Run";
        bean.mode = SportsMode.RUNNING;
        Intent intent = new Intent().putExtra("SportBean", bean);
        SportDetailActivity sport = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();

        // Timeline: "3" at start, "1" at 2.5 s, the detail layout visible at 4.5 s, and 00:00:02
        // at 6.5 s.
        assertEquals("3", text(sport, R.id.tv_count));
        idle(2500);
        assertEquals("1", text(sport, R.id.tv_count));
        idle(2000);
        assertEquals(View.VISIBLE, sport.findViewById(R.id.SportDetailLayout).getVisibility());
        idle(2000);
        assertEquals("00:00:02", duration(sport));

        steps(sensors, detector, 30);
        // Distance and calories are expected from the same DistanceUtils calls, compared only as
        // two-decimal text.
        String distance = String.format(Locale.ENGLISH, "%.2f", DistanceUtils.getDistanceByStep(30, 180, 0));
        assertEquals(distance, text(sport, R.id.tv_sportValue));
        assertEquals(String.format(Locale.ENGLISH, "%.2f", DistanceUtils.getCalorieByStep(30, 180, 0, 1)),
                text(sport.findViewById(R.id.layout_calories), R.id.tv_sportValue));

        // Paused: the clock and the steps stand still.
        sport.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, sport.findViewById(R.id.ll_btns).getVisibility());
        // 3 s and 10 steps while paused change neither the clock nor the distance.
        idle(3000);
        steps(sensors, detector, 10);
        assertEquals("00:00:02", duration(sport));
        assertEquals(distance, text(sport, R.id.tv_sportValue));

        sport.findViewById(R.id.btn_continue).performClick();
        assertEquals(View.VISIBLE, sport.findViewById(R.id.fl_pause).getVisibility());
        // One more second after continue gives 00:00:03; the 10 steps sent here do count.
        idle(1500);
        steps(sensors, detector, 10);
        assertEquals("00:00:03", duration(sport));

        // Under a minute the long press asks first; its stop button ends and saves the run.
        sport.findViewById(R.id.btn_stop).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(text(dialog.getWindow().getDecorView(), R.id.dialog_msg).contains("not be recorded"));
        // On this dialog the cancel-side button is the one that stops and saves the run.
        dialog.findViewById(R.id.dialog_cancel_btn).performClick();
        assertTrue(sport.isFinishing());
        Cursor rows = DataSupport.findBySQL("SELECT * FROM sportsresultitem");
        // Exactly one row in the table: the stop saved once.
        assertEquals(1, rows.getCount());
        rows.close();
        SportsResultItem saved = DataSupport.findLast(SportsResultItem.class);
        // 40 is the 30 steps before the pause plus the 10 after continue; the 10 sent while paused
        // are dropped.
        assertEquals(40, saved.getStepNum());
        assertEquals(3, saved.getMinit());
        // Times are milliseconds, the counted duration seconds.
        assertEquals(3000, saved.getEndTime() - saved.getStartTime());
        assertEquals(SportsMode.RUNNING.ordinal(), saved.getMode());

        // The stop then opens the record screen for this run, showing the same 40 steps and
        // 00:00:03.
        Intent open = shadowOf(sport).getNextStartedActivity();
        assertEquals(SportsRecorderActivity.class.getName(), open.getComponent().getClassName());
        SportsRecorderActivity record = Robolectric.buildActivity(SportsRecorderActivity.class, open).setup().get();
        assertEquals("40", text(record.findViewById(R.id.layout_steps), R.id.tv_sportValue));
        assertEquals("00:00:03", duration(record));
    }

    @Test
    public void phoneStepsShowOnTheStepsTile() {
        SportBean bean = new SportBean();
        bean.icon = R.mipmap.ic_sport_run2;
        bean.name = "Run";
        bean.mode = SportsMode.RUNNING;
        bean.isReady = true;
        Intent intent = new Intent().putExtra("SportBean", bean);
        SportDetailActivity sport = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();
        // 100.5 s of ticks puts the clock past a minute and a half, so the pace below has a real
        // duration.
        idle(100500);
        // Steps enter through onStep directly, with no sensor involved.
        sport.onStep(300);
        assertEquals("300", text(sport.findViewById(R.id.layout_steps), R.id.tv_sportValue));
        // The pace is the seconds a kilometre takes, shown as minutes and seconds.
        String[] clock = duration(sport).split(":");
        int seconds = Integer.parseInt(clock[1]) * 60 + Integer.parseInt(clock[2]);
        // Pace is seconds per km: minutes elapsed / km * 60. For example, 90 s over 0.2 km gives
        // 1.5 / 0.2 * 60 = 450, shown as 7'30''. The clock's hours field is not used.
        int pace = (int) (seconds / 60f / DistanceUtils.getDistanceByStep(300, 180, 0) * 60);
        assertEquals(pace / 60 + "'" + pace % 60 + "''", text(sport.findViewById(R.id.layout_average_pace), R.id.tv_sportValue));
    }
}
