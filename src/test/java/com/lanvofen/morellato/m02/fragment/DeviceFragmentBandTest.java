/*
 * Exercises the device tab of HomeActivity with a band from BandRunner in range, checking what the
 * tab sends to the band, writes to Settings and shows in its own views. openDeviceTab runs its
 * steps in a set order so the tab opens with a band available: it signs in to a StandinServer,
 * puts the band in range, grants both location permissions, builds the activity and switches to
 * the device tab. Most tests then call BandRunner.connect before tapping rows. tap, checked and
 * confirm click a view and idle, read a CheckBox, and press OK on the latest dialog. bandAway
 * takes the band out of range and stops the server after each test.
 */
package com.lanvofen.morellato.m02.fragment;

import static com.lanvano.health.android.service.BandRunner.MAC;
import static com.lanvano.health.android.service.BandRunner.idle;
import static com.lanvano.health.android.service.BandRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.activity.NotremindActivity;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.network.ServerRunner;
import com.lanvano.health.android.service.BandRunner;
import com.lanvofen.morellato.m02.HomeActivity;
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
import org.robolectric.shadows.ShadowDialog;

import standin.band.Band;
import standin.server.StandinServer;

/** The band settings tab with the stand-in band: bind, status, battery, switches, find, reset, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentBandTest {
    private Band band;
    private HomeActivity home;
    private StandinServer server;

    @Before
    public void openDeviceTab() {
        server = ServerRunner.start();
        ServerRunner.signIn(server);
        band = BandRunner.bandInRange();
        // Granted before the activity is built, so the binding taps below do not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(R.id.home_tab_device_tv);
    }

    @After
    public void bandAway() {
        band.goOutOfRange();
        server.stop();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private boolean checked(int id) {
        return ((CheckBox) home.findViewById(id)).isChecked();
    }

    /**
     * Static because it reads the latest dialog from ShadowDialog rather than from home. It
     * presses that dialog's OK button and idles so the confirmed action has run before the caller
     * asserts.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        idle();
    }

    @Test
    public void tappingTheHeaderSwitchesBluetoothOnThenBindsTheBand() {
        // Bluetooth starts off, so the first tap on the header only turns it on and a second tap
        // is needed to bind.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(home.getString(R.string.click_bind_device), text(home, R.id.connect_status_tv));
        tap(R.id.ll_device);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(BraceletManager.getManager().isConnected());

        tap(R.id.ll_device);
        assertTrue(band.isBound());
        assertEquals(home.getString(R.string.connected), text(home, R.id.connect_status_tv));
        assertEquals(MAC, text(home, R.id.mac_version));
        assertEquals("1.2.0.5", text(home, R.id.ota_version));
        assertEquals("80%", text(home, R.id.battery_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.unbind_rl).getVisibility());
        assertEquals(MAC, Settings.bracelet().getString("key_latst_connected_mac", ""));
        assertEquals("M-02", Settings.bracelet().getString("key_latst_connected_name", ""));
        // getBoolean is given true as its default, so a missing key fails just as a stored true
        // would.
        assertFalse("not yet bound on the server", Settings.bracelet().getBoolean(MAC, true));

        // Out of range the stored band is being looked for again.
        band.goOutOfRange();
        idle();
        assertEquals(home.getString(R.string.connecting1), text(home, R.id.connect_status_tv));
    }

    @Test
    public void switchesTargetAndFindReachTheBandAndSettings() {
        BandRunner.connect(band);
        // Each switch row tapped here must set ON on the band and store SwithMode.ON's ordinal in
        // Settings. The -1 defaults make a missing key fail.
        tap(R.id.handup_rl);
        // GestureEnable is held on the band as two values, and both are expected to be ON.
        assertArrayEquals(new Object[]{SwithMode.ON, SwithMode.ON}, band.setting("GestureEnable"));
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_handup", -1));
        assertTrue(checked(R.id.handup_switch));
        tap(R.id.longsit_rl);
        assertEquals(SwithMode.ON, ((Longsit) band.setting("Longsit")[0]).getMode());
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_longsit", -1));
        tap(R.id.notremind_rl);
        assertEquals(SwithMode.ON, ((NotRemind) band.setting("NotRemind")[0]).getOpened());
        tap(R.id.drink_water_rl);
        assertEquals(SwithMode.ON, band.setting("DrinkWaterAlarm")[0]);
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_dink_water_alarm", -1));

        tap(R.id.target_rl);
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((LoopView) wheel.findViewById(R.id.loopView)).setCurrentPosition(9);
        confirm();
        assertEquals(10000, band.setting("SportTarget")[0]);
        assertEquals("10000", text(home, R.id.target_tv));

        tap(R.id.findwatch_rl);
        // One tap on find must give exactly one vibration, and the dialog opened by the tap must
        // still be showing.
        assertEquals(1, band.vibrations());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theHoursScreenShowsWhatTheDoNotDisturbRowSent() {
        BandRunner.connect(band);
        // Do not disturb is switched on from the device tab, and the hours screen is then built
        // from the exact intent the tab started. That screen must show the switch on and the range
        // 00:00 to 23:59.
        tap(R.id.notremind_rl);
        tap(R.id.notremind_time_rl);
        Intent started = shadowOf(home).getNextStartedActivity();
        NotremindActivity hours = Robolectric.buildActivity(NotremindActivity.class, started).setup().get();
        assertTrue(((CheckBox) hours.findViewById(R.id.notremind_switch)).isChecked());
        assertEquals("00:00", text(hours, R.id.start_time_tv));
        assertEquals("23:59", text(hours, R.id.end_time_tv));
    }

    @Test
    public void factoryResetClearsBandRowsAndSettingsAndUnbindDropsTheBand() {
        BandRunner.connect(band);
        tap(R.id.handup_rl);
        // A heart rate row saved through LitePal, so the reset can be shown to delete stored band
        // data; findLast returning null proves the row is gone.
        HeartrateRowItem row = new HeartrateRowItem();
        row.setHeartrate(70);
        row.save();

        tap(R.id.factory_rl);
        confirm();
        // The band itself must get GestureEnable switched back to OFF.
        assertEquals(SwithMode.OFF, band.setting("GestureEnable")[0]);
        assertNull(DataSupport.findLast(HeartrateRowItem.class));
        // Settings are cleared, then filled again from the band's answers.
        assertEquals(SwithMode.OFF.ordinal(), Settings.bracelet().getInt("key_handup", -1));
        assertFalse(checked(R.id.handup_switch));

        // Unbind also goes through the confirm dialog. Afterwards the band is unbound and
        // disconnected, and the tab shows its unbound state: battery "--" and the unbind row
        // hidden.
        tap(R.id.unbind_rl);
        confirm();
        assertFalse(band.isBound());
        assertFalse(BraceletManager.getManager().isConnected());
        assertEquals(home.getString(R.string.click_bind_device), text(home, R.id.connect_status_tv));
        assertEquals("--", text(home, R.id.battery_tv));
        assertEquals(View.GONE, home.findViewById(R.id.unbind_rl).getVisibility());
    }
}
