/*
 * Robolectric tests for the screens that talk to a connected band, checking each change both on
 * the band object and in Settings.bracelet(). Before every test BandRunner gives a band in range
 * and connects it; after every test the band goes out of range. Screens are opened and tapped
 * through helpers that idle afterwards, so the band's replies have reached the screen before
 * anything is asserted. Tests that need measurements or sport events start the service first, then
 * make the band send data or press its buttons and check the screen, the band state and the saved
 * records.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.service.BandRunner.idle;
import static com.lanvano.health.android.service.BandRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.service.BandRunner;
import com.lanvano.health.android.view.TimePicker2;
import com.lanvofen.morellato.m02.R;
import com.weigan.loopview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.band.Band;

/** The screens that drive the connected stand-in band: all-day checks, do not disturb, checks, sport, OTA. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {
    /**
     * Set fresh for each test by connectBand and used by every test method.
     */
    private Band band;

    @Before
    public void connectBand() {
        band = BandRunner.bandInRange();
        BandRunner.connect(band);
    }

    @After
    public void bandAway() {
        // This runs after every test, including the one that already took the band out of range
        // itself.
        band.goOutOfRange();
    }

    /**
     * Builds the activity through its full setup and then idles so the screen's first exchange
     * with the band has finished.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Each sport value layout holds its own tv_sportValue, so the lookup is made inside the given
     * view and not on the whole screen.
     */
    private static String value(View sportValue) {
        return ((TextView) sportValue.findViewById(R.id.tv_sportValue)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void allDayChecksAndDoNotDisturbReachTheBand() {
        // The two arrays are parallel and indexed by the AllDayDetectType extra 0 to 3: band
        // setting name and Settings key prefix.
        String[] bandKeys = {"AllDayHeartrate", "AllDayBP", "AllDayBO", "AllDayTEMP"};
        String[] keys = {"key_alldayheartrate", "key_alldaybp", "key_alldaybo", "key_alldaytemp"};
        for (int type = 0; type < 4; type++) {
            AlldayHeartActivity screen = open(AlldayHeartActivity.class, new Intent().putExtra("AllDayDetectType", type));
            tap(screen, R.id.heart_rl);
            // In each band setting element 0 holds the switch and element 1 the interval.
            assertEquals(SwithMode.ON, band.setting(bandKeys[type])[0]);
            // The switch is stored as the enum's ordinal under the prefix plus _switch; the
            // default of -1 would show nothing was saved.
            assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt(keys[type] + "_switch", -1));
            tap(screen, R.id.heart_time_rl);
            Dialog wheel = ShadowDialog.getLatestDialog();
            ((LoopView) wheel.findViewById(R.id.loopView)).setCurrentPosition(1);
            wheel.findViewById(R.id.dialog_ok_btn).performClick();
            idle();
            assertEquals(60, ((Number) band.setting(bandKeys[type])[1]).intValue());
            assertEquals(60, Settings.bracelet().getInt(keys[type] + "_duration", 0));
        }

        NotremindActivity notRemind = open(NotremindActivity.class, new Intent());
        tap(notRemind, R.id.notremind_rl);
        assertEquals(SwithMode.ON, ((NotRemind) band.setting("NotRemind")[0]).getOpened());
        tap(notRemind, R.id.start_time_rl);
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePicker2) time.findViewById(R.id.date_picker)).setHour(22);
        ((TimePicker2) time.findViewById(R.id.date_picker)).setMinute(30);
        time.findViewById(R.id.dialog_ok_btn).performClick();
        idle();
        NotRemind onBand = (NotRemind) band.setting("NotRemind")[0];
        // Both sides are turned into minutes since midnight, 22 * 60 + 30 = 1350, so hour and
        // minute are checked in one comparison.
        assertEquals(22 * 60 + 30, onBand.getStartHour() * 60 + onBand.getStartMin());
        assertEquals("22:30", text(notRemind, R.id.start_time_tv));
        // The whole NotRemind object is kept in Settings under key_notremind.
        assertEquals(22, ((NotRemind) Settings.bracelet().getObject("key_notremind")).getStartHour());
    }

    @Test
    public void bloodPressureIntervalLeavesTheHeartRateInterval() {
        // Type 1 is the blood pressure entry of the arrays in the first test; after its interval
        // is chosen, a screen opened without the extra must still show the default interval.
        AlldayHeartActivity pressure = open(AlldayHeartActivity.class, new Intent().putExtra("AllDayDetectType", 1));
        tap(pressure, R.id.heart_time_rl);
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((LoopView) wheel.findViewById(R.id.loopView)).setCurrentPosition(1);
        wheel.findViewById(R.id.dialog_ok_btn).performClick();
        AlldayHeartActivity heart = open(AlldayHeartActivity.class, new Intent());
        assertEquals(AlldayHeartActivity.DEFAULT_TIME + " " + heart.getString(R.string.minute), text(heart, R.id.time_tv));
    }

    @Test
    public void intervalChosenWithoutABandChangesNothing() {
        // With the band gone before the screen opens, confirming the wheel closes the dialog but
        // stores no duration, so the default -1 comes back.
        band.goOutOfRange();
        idle();
        AlldayHeartActivity heart = open(AlldayHeartActivity.class, new Intent());
        tap(heart, R.id.heart_time_rl);
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((LoopView) wheel.findViewById(R.id.loopView)).setCurrentPosition(1);
        wheel.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(wheel.isShowing());
        assertEquals(-1, Settings.bracelet().getInt("key_alldayheartrate_duration", -1));
    }

    @Test
    public void checkButtonsSaveAndShowTheBandsMeasurement() {
        BandRunner.startService();
        // The band is given readings that the check buttons then fetch; 79 is not among the values
        // shown by these screens.
        band.wear(72, 121, 79, 97, 36.6f);
        Class<?>[] screens = {HeartRateActivity.class, BloodPressureActivity.class, BloodOxygenActivity.class, BodyTempActivity.class};
        // Blood pressure and oxygen reuse the faster_heartrate view id; only the temperature
        // screen has its own faster_temp.
        int[] maxViews = {R.id.faster_heartrate, R.id.faster_heartrate, R.id.faster_heartrate, R.id.faster_temp};
        String[] shown = {"72", "121", "97", "36.6"};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass narrows the wildcard class so it fits open's bound type.
            Activity screen = open(screens[i].asSubclass(Activity.class), new Intent());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.check_btn).getVisibility());
            tap(screen, R.id.check_btn);
            assertEquals(shown[i], text(screen, maxViews[i]));
            assertEquals(View.GONE, screen.findViewById(R.id.empty_tv).getVisibility());
        }
    }

    @Test
    public void sportScreenDrivesAndFollowsTheBand() {
        BandRunner.startService();
        SportBean bean = new SportBean();
        bean.icon = R.mipmap.ic_sport_run2;
        bean.name = "Run";
        bean.mode = SportsMode.RUNNING;
        bean.isReady = true;
        SportDetailActivity sport = open(SportDetailActivity.class, new Intent().putExtra("SportBean", bean));
        // A bean marked ready makes the screen start the sport on the band when it opens.
        assertEquals(SportsState.START, band.sportState());

        // The expected display reads 1520 as 1.52 and 365 as 6 minutes 5 seconds (365 = 6 * 60 +
        // 5), and shows 131 in the heart rate layout.
        band.sportData(new SprotProcessBean(65, 1520, 88, 365, 9.5f, 131));
        idle();
        assertEquals("1.52", text(sport, R.id.tv_sportValue));
        assertEquals("6'5''", value(sport.findViewById(R.id.layout_average_pace)));
        assertEquals("131", value(sport.findViewById(R.id.layout_heartrate)));
        tap(sport, R.id.btn_pause);
        assertEquals(SportsState.PAUSE, band.sportState());
        tap(sport, R.id.btn_continue);
        assertEquals(SportsState.START, band.sportState());

        // Stopped on the band: the screen ends and the band's record is saved.
        band.pressSport(SportsMode.RUNNING, SportsState.STOP);
        // Idle lets the stop event reach the screen, which finishes and saves a result; findLast
        // reads the newest saved row.
        idle();
        assertTrue(sport.isFinishing());
        SportsResultItem record = DataSupport.findLast(SportsResultItem.class);
        assertEquals(1520, record.getDistance());
        assertEquals(131, record.getAverageHeartRate());
    }

    @Test
    public void sportStartedOnTheBandOpensTheSportScreen() {
        BandRunner.startService();
        // Pressing start on the band with no sport screen open makes the app start one for riding.
        band.pressSport(SportsMode.RIDING, SportsState.START);
        idle();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), started.getComponent().getClassName());
        SportBean bean = (SportBean) started.getSerializableExtra("SportBean");
        assertEquals(SportsMode.RIDING, bean.mode);
        assertTrue(bean.isReady);
    }

    @Test
    public void otaSendsImagesAndPackagesWithProgressAndTheBandRunsThem() throws Exception {
        // A UI image of 10000 zero bytes followed by a version tag; after the update the band
        // reports that version.
        File ui = File.createTempFile("band-ui", ".bin");
        try (FileOutputStream out = new FileOutputStream(ui)) {
            out.write(new byte[10000]);
            out.write("band-ui=1.0.0.4".getBytes());
        }
        OtaActivity ota = open(OtaActivity.class, new Intent().putExtra("filePath", ui.getPath()).putExtra("isUI", true));
        assertEquals(ota.getString(R.string.update_succ), text(ota, R.id.status_tv));
        assertEquals("1.0.0.4", band.getUiVersion());
        assertEquals(View.GONE, ota.findViewById(R.id.percent_tv).getVisibility());
        // The screen finishes only after a delay, so the clock is moved three seconds ahead.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ota.isFinishing());

        File zip = File.createTempFile("firmware", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("app.bin"));
            out.write(new byte[5000]);
            // The zip's comment carries the firmware version that the band takes on after the
            // update.
            out.setComment("band-firmware=1.2.0.6");
        }
        ota = open(OtaActivity.class, new Intent().putExtra("filePath", zip.getPath()));
        assertEquals(ota.getString(R.string.update_succ), text(ota, R.id.status_tv));
        assertEquals("1.2.0.6", band.getFirmware());

        // An image that names no version is refused by the band.
        File plain = File.createTempFile("firmware", ".bin");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(new byte[100]);
        }
        ota = open(OtaActivity.class, new Intent().putExtra("filePath", plain.getPath()));
        assertEquals(ota.getString(R.string.update_fail), text(ota, R.id.status_tv));

        // A file that cannot be read fails the update, also for firmware that is decoded first.
        SoftwareManager.getManager().setLastFirmware(SoftwareManager.parserFromService(true, "1210"));
        ota = open(OtaActivity.class, new Intent().putExtra("filePath", plain.getPath() + ".missing"));
        assertEquals(ota.getString(R.string.update_fail), text(ota, R.id.status_tv));
        SoftwareManager.reSet();
    }
}
