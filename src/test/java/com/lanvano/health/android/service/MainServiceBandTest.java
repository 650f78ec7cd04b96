/*
 * Runs MainService against a Band and a local test server with a signed-in account. Each test gets
 * a fresh band in range, and @Before starts the server and signs in before the test body runs. The
 * tests check three things: reconnecting to the stored MAC when the app starts and after the band
 * is lost; binding the band to the account on the server; and turning the steps and sleep the band
 * synced into LitePal rows for today.
 */
package com.lanvano.health.android.service;

import static com.lanvano.health.android.service.BandRunner.MAC;
import static com.lanvano.health.android.service.BandRunner.idle;
import static com.lanvano.health.android.service.BandRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.network.ServerRunner;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.morellato.m02.HomeActivity;
import com.lanvofen.morellato.m02.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.band.Band;
import standin.server.StandinServer;

/** The app's service with the stand-in band: reconnecting at start and after a loss, saving what the band syncs. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceBandTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own band in range.
     */
    private final Band band = BandRunner.bandInRange();
    private StandinServer server;
    private StandinServer.Account account;

    @Before
    public void signIn() {
        server = ServerRunner.start();
        account = ServerRunner.signIn(server);
    }

    @After
    public void bandAway() {
        // The band leaves range and the server stops, so the next test starts without a band or a
        // server.
        band.goOutOfRange();
        server.stop();
    }

    @Test
    public void appStartConnectsTheStoredBandWithoutATap() {
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_device_tv).performClick();
        idle();
        // HomeActivity shows the connecting status before the service runs, because the service is
        // only requested at this point.
        assertEquals(home.getString(R.string.connecting1), text(home, R.id.connect_status_tv));

        // The activity asked for MainService, but Robolectric does not run that request, so it is
        // started by hand on the next lines.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        BandRunner.startService();
        assertEquals(home.getString(R.string.connected), text(home, R.id.connect_status_tv));

        // Lost, then back in range: connected again.
        band.goOutOfRange();
        // The main looper is run so the disconnect callback is delivered before isConnected is
        // checked.
        idle();
        assertFalse(BraceletManager.getManager().isConnected());
        band.comeInRange();
        // Nothing calls connect here; the reconnect comes from the app itself once the band is
        // back in range.
        idle();
        assertTrue(BraceletManager.getManager().isConnected());
        assertEquals(home.getString(R.string.connected), text(home, R.id.connect_status_tv));
    }

    @Test
    public void aBandBoundAfterLoginIsBoundOnTheServerAtOnce() {
        server.addModel("Watch", "M-02", "h108c", "120");
        BandRunner.startService();
        BandRunner.connect(band);
        // The bind request goes out on OkHttp threads, so await keeps running the main looper
        // until the server records the device.
        ServerRunner.await(() -> account.devices.size() == 1);
        assertEquals(MAC, account.devices.get(0).mac);
    }

    @Test
    public void whatTheBandRecordedIsSavedAsRowsOnceBound() {
        // The two walks add up to 1500 steps and 60000 in the third argument, which the day row
        // reports as calories.
        band.walk(1000, 700, 40000);
        band.walk(500, 350, 20000);
        // 23:00 to 01:00 light, to 05:00 deep, 20 minutes awake.
        List<Sleep> night = Arrays.asList(new Sleep(SleepMode.LIGHT, 1380, 60), new Sleep(SleepMode.DEEP, 60, 300),
                new Sleep(SleepMode.WAKE, 300, 320));
        band.sleep(night);
        BandRunner.startService();
        BandRunner.connect(band);

        String today = DateUtils.getSystemDataATime();
        List<SportsRowItem> points = DataSupport.where("date=?", today).order("timestamps asc").find(SportsRowItem.class);
        // The rows are sorted by timestamp, so the last point holds the running total of 1500
        // steps.
        assertEquals(1500, points.get(points.size() - 1).getStep());
        List<StepRowItem> days = DataSupport.where("date=?", today).find(StepRowItem.class);
        assertEquals(1, days.size());
        assertEquals(1500, days.get(0).getStep());
        assertEquals(60000, days.get(0).getCalorie());

        SleepRowItem sleep = DataSupport.where("date=? AND mac=?", today, MAC).find(SleepRowItem.class).get(0);
        // Light sleep runs from 1380 across midnight to 60, which is 1440 - 1380 + 60 = 120
        // minutes; deep sleep is 300 - 60 = 240; awake is 320 - 300 = 20.
        assertEquals(120, sleep.getLightSleep());
        assertEquals(240, sleep.getDeepSleep());
        assertEquals(20, sleep.getWakeSleep());
        // The duration of 360 is light plus deep (120 + 240) and does not include the 20 minutes
        // awake.
        assertEquals(360, sleep.getSleepDuration());
        // The start is the first segment's start and the end is the last segment's end, both in
        // minutes of the day.
        assertEquals(1380, sleep.getStartTime());
        assertEquals(320, sleep.getEndTime());
    }
}
