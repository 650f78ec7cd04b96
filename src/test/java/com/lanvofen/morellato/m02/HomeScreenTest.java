/*
 * Drives HomeActivity after a sign-in against a StandinServer. It checks the main list and the
 * screen each entry starts, switching between the main and device tabs, logging out, and the
 * location-permission path that ends in a connected band. open builds the activity through setup
 * and then calls idle, so queued work has settled before any test runs. close pauses, stops and
 * destroys the activity and stops the server. The helpers shown and tap report which fragment is
 * visible and click a view and then idle, so every assertion after tap sees the click's effects.
 */
package com.lanvofen.morellato.m02;

import static com.lanvano.health.android.service.BandRunner.MAC;
import static com.lanvano.health.android.service.BandRunner.idle;
import static com.lanvano.health.android.service.BandRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.activity.AboutActivity;
import com.lanvano.health.android.activity.AccountBindActivity;
import com.lanvano.health.android.activity.BloodOxygenActivity;
import com.lanvano.health.android.activity.BloodPressureActivity;
import com.lanvano.health.android.activity.BodyTempActivity;
import com.lanvano.health.android.activity.HeartRateActivity;
import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.activity.SleepActivity;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.activity.SportsHistoryActivity;
import com.lanvano.health.android.activity.StepActivity;
import com.lanvano.health.android.activity.SyncThirdListActivity;
import com.lanvano.health.android.network.ServerRunner;
import com.lanvano.health.android.service.BandRunner;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.fragment.DeviceFragment;
import com.lanvofen.morellato.m02.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.band.Band;
import standin.server.StandinServer;

/** The launcher: the home list and what each entry opens, the two tabs, log out, finding the band. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Kept so close can walk the activity through pause, stop and destroy after each test.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private StandinServer server;

    @Before
    public void open() {
        server = ServerRunner.start();
        ServerRunner.signIn(server);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Returns the first attached fragment that is not hidden, or null when none is visible; the
     * tab tests rely on exactly one being visible at a time.
     */
    private Fragment shown() {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Calls idle after the click so the caller's assertions see whatever the click posted to the
     * main looper.
     */
    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    @Test
    public void homeShowsTheDataListUnderItsTab() {
        assertTrue(shown() instanceof MainFragment);
        assertEquals(home.getString(R.string.home_tab_main), text(home, R.id.title_tv));
        assertTrue(home.findViewById(R.id.home_tab_main_tv).isSelected());
        assertEquals(home.getString(R.string.step), text(home, R.id.main_step_tv));
        assertEquals(View.GONE, home.findViewById(R.id.back_btn).getVisibility());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // rows and screens are parallel arrays: index i pairs a list entry with the activity it
        // must start, so both need the same order and length. For example, rows[0], main_step_tv,
        // must start StepActivity.
        int[] rows = {R.id.main_step_tv, R.id.main_sleep_tv, R.id.main_heartrate_tv, R.id.main_blood_pressure_tv,
                R.id.main_blood_oxygen_tv, R.id.main_temperature_tv, R.id.main_sport_tv, R.id.main_sports_history_tv,
                R.id.main_account_bind_tv, R.id.main_sync_third_tv, R.id.main_about_tv};
        Class<?>[] screens = {StepActivity.class, SleepActivity.class, HeartRateActivity.class,
                BloodPressureActivity.class, BloodOxygenActivity.class, BodyTempActivity.class, SportActivity.class,
                SportsHistoryActivity.class, AccountBindActivity.class, SyncThirdListActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            // getNextStartedActivity takes the intent off the shadow's queue, so each loop pass
            // reads only the start caused by its own tap.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void tabsSwitchAndEachFragmentKeepsItsViews() {
        // The main fragment and its view are kept so the later assertSame checks prove that
        // switching tabs hides and shows the same instances rather than building new ones.
        MainFragment main = (MainFragment) shown();
        View mainView = main.getView();
        tap(R.id.home_tab_device_tv);
        Fragment device = shown();
        assertTrue(device instanceof DeviceFragment);
        assertTrue(main.isHidden());
        assertEquals(home.getString(R.string.home_tab_device), text(home, R.id.title_tv));
        assertEquals(home.getString(R.string.click_bind_device), text(home, R.id.connect_status_tv));
        View deviceView = device.getView();

        tap(R.id.home_tab_main_tv);
        assertSame(main, shown());
        assertSame(mainView, main.getView());
        tap(R.id.home_tab_device_tv);
        assertSame(device, shown());
        assertSame(deviceView, device.getView());
        // Two fragments after two round trips means each tab was added once and afterwards only
        // hidden or shown.
        assertEquals(2, home.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        // Set to true first so the last assertion shows that log out cleared it. Because
        // getBoolean is given true as its default, a removed key would also fail that assertion.
        SPUtils.setBooleanValue(home, "auto_login", true);
        tap(R.id.main_logout_tv);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(home.getSharedPreferences("commcenter_sp", 0).getBoolean("auto_login", true));
    }

    @Test
    public void bindingAsksForLocationThenConnectsTheBandFound() {
        // The band is put in range first and taken out of range in the finally block, so a failing
        // assertion does not leave it in range for the next test.
        Band band = BandRunner.bandInRange();
        try {
            assertFalse(MainFragment.isBandDevice());
            home.requstLocationPermissions2();
            String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
            // Both permissions are reported as denied with request code 0x01. The test then
            // expects the location-denied toast and no connection.
            home.onRequestPermissionsResult(0x01, asked,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            idle();
            assertEquals(home.getString(R.string.home_location_denied), ShadowToast.getTextOfLatestToast());
            assertFalse(BraceletManager.getManager().isConnected());

            // Granted through the application's shadow as well as reported as GRANTED, so a
            // permission check inside the activity agrees with the result it receives.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            home.onRequestPermissionsResult(0x01, asked,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            idle();
            assertTrue(BraceletManager.getManager().isConnected());
            assertEquals(MAC, BraceletManager.getManager().getDeviceAddress());
            assertTrue(MainFragment.isBandDevice());
        } finally {
            band.goOutOfRange();
        }
    }

    @Test
    public void noBandInRangeIsToldAfterTheSearch() {
        // Bluetooth is on and both permissions are granted up front, so the search starts straight
        // away while no band is in range.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home.requstLocationPermissions2();
        idle();
        // Right after the search starts there is no toast yet; the not-found message must wait for
        // the clock to advance.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Advances the main looper clock by ten seconds without real waiting, so the search's
        // delayed work runs before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(home.getString(R.string.home_band_not_found), ShadowToast.getTextOfLatestToast());
        // The search dialog must exist and be dismissed by then, not just sit behind the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BraceletManager.getManager().isConnected());
    }
}
