/*
 * Tests the device tab's server-backed jobs with a band connected. These cover checking and
 * downloading firmware and UI packages, offering them in a dialog, passing the file to
 * OtaActivity, unbinding on the server and opening WeChat sports. connectBandAndServer signs in
 * and stores a bracelet code in Settings. It then resets SoftwareManager, puts the band in range,
 * grants location, opens the device tab and connects, in that order. awaitUpdateDialog and
 * updateNow form the shared path: the first waits for the update dialog, and the second presses OK
 * and checks that OtaActivity was started with a file holding exactly FILE's bytes.
 */
package com.lanvofen.morellato.m02.fragment;

import static com.lanvano.health.android.network.ServerRunner.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.lanvano.health.android.activity.OtaActivity;
import com.lanvano.health.android.activity.WechatSportsActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.network.ServerRunner;
import com.lanvano.health.android.service.BandRunner;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.HomeActivity;
import com.lanvofen.morellato.m02.R;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okio.Buffer;

import standin.band.Band;
import standin.server.StandinServer;

/** The device tab's server jobs with the stand-in band connected: firmware and UI updates, unbind, WeChat sports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentServerTest {
    /**
     * The package body every test serves; updateNow compares the downloaded file with it byte for
     * byte.
     */
    private static final byte[] FILE = "band-firmware=1.2.1.0".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandinServer server;
    private StandinServer.Account account;
    private Band band;
    private HomeActivity home;

    @Before
    public void connectBandAndServer() {
        server = ServerRunner.start();
        account = ServerRunner.signIn(server);
        Settings.bracelet().putString("key_bracelet_code", "h108c");
        // Called before each test so SoftwareManager starts from its reset state and not from
        // whatever the previous test left behind.
        SoftwareManager.reSet();
        band = BandRunner.bandInRange();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_device_tv).performClick();
        BandRunner.connect(band);
    }

    @After
    public void disconnect() {
        band.goOutOfRange();
        server.stop();
        UserBean.getInstance().destory();
    }

    /** Waits out the download and App's delay before it offers the update. */
    private static Dialog awaitUpdateDialog() {
        // Each poll advances the main looper clock by 500 ms, so delayed work posted by App can
        // run while await keeps checking for a dialog.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ShadowDialog.getLatestDialog() != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private Intent updateNow(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        // Read from the application's shadow, so OtaActivity is expected to be started through the
        // application context rather than through home.
        Intent ota = shadowOf(app).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), ota.getComponent().getClassName());
        // filePath must name a file on disk whose bytes equal FILE, which shows the download
        // completed and was written in full.
        assertArrayEquals(FILE, Files.readAllBytes(new File(ota.getStringExtra("filePath")).toPath()));
        return ota;
    }

    @Test
    public void newerFirmwareIsDownloadedOfferedAndRunByTheBand() throws Exception {
        // The server holds a version 1210 package for the stored bracelet code, and the test
        // expects it to be offered as an update.
        server.putFirmware("h108c", "1210", FILE);
        App.getAPP().checkFirmware();
        Dialog dialog = awaitUpdateDialog();
        // Index 2 of getCompoundDrawables is the right-hand drawable; on ota_version it must be
        // present while an update is waiting.
        assertNotNull(((TextView) home.findViewById(R.id.ota_version)).getCompoundDrawables()[2]);
        Intent ota = updateNow(dialog);
        assertEquals("1210", ota.getStringExtra("versionCode"));
        assertFalse(ota.getBooleanExtra("isUI", true));

        Robolectric.buildActivity(OtaActivity.class, ota).setup();
        band.goOutOfRange();
        band.comeInRange();
        BandRunner.connect(band);
        assertEquals("1.2.1.0", ((TextView) home.findViewById(R.id.ota_version)).getText().toString());
        assertFalse(SoftwareManager.getManager().isNeedUpdate());
    }

    @Test
    public void anInterruptedDownloadIsFetchedAgainNotOffered() throws Exception {
        // A separate MockWebServer serves two responses in order. The first is a version check
        // pointing to a package on the same server. The second is that package's body, cut off
        // partway by DISCONNECT_DURING_RESPONSE_BODY.
        MockWebServer cut = new MockWebServer();
        cut.start();
        cut.enqueue(new MockResponse().setBody("{\"retCode\":0,\"data\":{\"version\":\"1210\",\"pack_path\":\""
                + cut.url("/files/h108c_1210.bin") + "\"}}"));
        cut.enqueue(new MockResponse().setBody(new Buffer().write(FILE)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        NetWorkManager.getInstance().setBaseUrl(cut.url("/").toString());
        App.getAPP().checkFirmware();
        // Two requests means both the check and the failed download were made. The sleep gives the
        // app time to handle the failure before the server shuts down.
        await(() -> cut.getRequestCount() == 2);
        Thread.sleep(500);
        cut.shutdown();

        // Back on the StandinServer, the same version must be downloaded again and offered.
        // updateNow then checks the file byte for byte, so a partial file kept from the cut
        // download would fail.
        NetWorkManager.getInstance().setBaseUrl(server.baseUrl());
        server.putFirmware("h108c", "1210", FILE);
        App.getAPP().checkFirmware();
        updateNow(awaitUpdateDialog());
    }

    @Test
    public void uiRowOffersANewerUiAndTellsWhenNoneIsNewer() throws Exception {
        // The firmware check runs first and the UI package is only put afterwards, so the offer
        // below comes from tapping the UI row.
        App.getAPP().checkFirmware();
        server.putUi("h108c", "1004", FILE);
        home.findViewById(R.id.ui_update_rl).performClick();
        Intent ota = updateNow(awaitUpdateDialog());
        // The default passed is false, so only an explicit true for isUI passes.
        assertEquals(true, ota.getBooleanExtra("isUI", false));

        // Cleared so the final assertNull shows that no dialog at all opened for 1003, which is
        // expected not to count as newer.
        ShadowDialog.reset();
        server.putUi("h108c", "1003", FILE);
        home.findViewById(R.id.ui_update_rl).performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return app.getString(R.string.setting_softversion_new).equals(ShadowToast.getTextOfLatestToast());
        });
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unbindUnbindsTheSnOnTheServerAndFetchesTheDetailsAgain() {
        server.addDevice(account, BandRunner.MAC, "M-02", "h108c");
        App.getAPP().getUserDetailInfo();
        // Waits until the details fetch has stored an sn for this MAC, so the unbind has an sn to
        // send.
        await(() -> UserBean.getInstance().getBandDeviceSN(BandRunner.MAC) != null);

        home.findViewById(R.id.unbind_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // Both sides are checked: the refetched device list is empty and the server account holds
        // no device.
        await(() -> UserBean.getInstance().deviceList.isEmpty());
        assertEquals(0, account.devices.size());
    }

    @Test
    public void wechatSportsShowsTheServersCodeOnlyForABoundBand() {
        // Without a bound device on the server, the tap must only show the not_in_wechat_sports
        // toast.
        home.findViewById(R.id.wechat_sports_tv).performClick();
        await(() -> app.getString(R.string.not_in_wechat_sports).equals(ShadowToast.getTextOfLatestToast()));

        StandinServer.Device device = server.addDevice(account, BandRunner.MAC, "M-02", "h108c");
        home.findViewById(R.id.wechat_sports_tv).performClick();
        // A one-slot array lets the lambda store the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(WechatSportsActivity.class.getName(), started[0].getComponent().getClassName());
        WechatSportsActivity screen = Robolectric.buildActivity(WechatSportsActivity.class, started[0]).setup().get();
        // The code shown must equal the wxqrcode the server holds for this device.
        assertEquals(device.wxqrcode, ((TextView) screen.findViewById(R.id.wechat_code_tv)).getText().toString());
    }
}
