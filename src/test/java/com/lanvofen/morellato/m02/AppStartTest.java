/*
 * Checks how HomeActivity behaves at launch, once with no session and once after a simulated
 * restart. With no session it must finish itself and start LoginActivity. For the restart, the
 * test signs in against a StandinServer, then clears the UserBean session. It leaves Settings
 * entries for a band that was connected but not bound, and expects three things: the home screen
 * stays open, the same sn comes back, and the account ends up with exactly that band's MAC.
 * stopServer runs after every test so neither a server nor a session carries into the next one.
 */
package com.lanvofen.morellato.m02;

import static com.lanvano.health.android.service.BandRunner.MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.ServerRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

/** The app starts: App is created from the manifest and the launcher opens, with the session kept or at login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Stays null in the first test, which never starts a server, so stopServer checks for null
     * before stopping it.
     */
    private StandinServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // UserBean is reached through getInstance, so its session is cleared here rather than left
        // for the next test.
        UserBean.getInstance().destory();
    }

    @Test
    public void startWithoutASessionOpensLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startRestoresTheSessionAndTheServerBindsTheLastBand() {
        server = ServerRunner.start();
        StandinServer.Account account = ServerRunner.signIn(server);
        server.addModel("Watch", "M-02", "h108c", "120");
        // Kept so it can be compared with the sn the app restores after the restart below.
        String sn = UserBean.getInstance().sn;
        // A restart: what the app keeps on the phone is left, with a band connected but not yet bound.
        UserBean.getInstance().destory();
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        Settings.bracelet().putString("key_latst_connected_name", "M-02");
        // A false value stored under the MAC key is the mark of a band not yet bound on the
        // server, which the restart is expected to act on.
        Settings.bracelet().putBoolean(MAC, false);

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertTrue(home.findViewById(R.id.home_content_fl).isShown());
        assertEquals(sn, UserBean.getInstance().sn);
        // Binding reaches the server off the main flow, so the test waits until the account lists
        // exactly one device before checking its MAC.
        ServerRunner.await(() -> account.devices.size() == 1);
        assertEquals(MAC, account.devices.get(0).mac);
    }
}
