/*
 * Runs the account flows under Robolectric against a local server started for each test: fetching
 * user details, login and logout, changing the phone number, linking Strava and checking for an
 * app update. Each test gets a fresh server with one account. stopServer shuts the server down and
 * clears the UserBean singleton, so no session carries over to the next test. Server calls finish
 * asynchronously, so results are waited for with ServerRunner.await on a condition, usually a
 * toast text or an activity finishing. Offline cases stop the server partway through a test.
 */
package com.lanvano.health.android;

import static com.lanvano.health.android.network.ServerRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android.activity.AccountBindActivity;
import com.lanvano.health.android.activity.BindPhoneNumberActivity;
import com.lanvano.health.android.activity.CompleteMaterialActivity;
import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.activity.SyncStravaActivity;
import com.lanvano.health.android.activity.SyncThirdListActivity;
import com.lanvano.health.android.activity.VerifyPhoneNumberActivity;
import com.lanvano.health.android.activity.WebViewActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.ServerRunner;
import com.lanvano.health.android.update.AppUpdater;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.BuildConfig;
import com.lanvofen.morellato.m02.HomeActivity;
import com.lanvofen.morellato.m02.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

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

import standin.server.StandinServer;

/** The account jobs against the stand-in server: details, login and logout, phone change, Strava, app update. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {
    private static final String PHONE = "13800001111";
    private StandinServer server;
    private StandinServer.Account account;
    /**
     * Preferences and sent broadcasts are read back through this application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        server = ServerRunner.start();
        // The account's phone is PHONE, and its password is the one the successful login types.
        account = server.addAccount(PHONE, "", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
        UserBean.getInstance().destory();
    }

    private void signIn() {
        // Fills UserBean as a login would, with the server's session token in sn. Screens can then
        // call the server without going through LoginActivity.
        UserBean.getInstance().userid = String.valueOf(account.userId);
        UserBean.getInstance().sn = server.openSession(account);
        UserBean.getInstance().mobileNo = PHONE;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the started intent's target by class name, so it can be compared with an activity
     * class; an unknown name fails the test rather than returning null.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private boolean autoLogin() {
        // Reads the flag from the preferences file that SPUtils writes to; it is false when never
        // set.
        return app.getSharedPreferences("commcenter_sp", Context.MODE_PRIVATE).getBoolean("auto_login", false);
    }

    private static boolean toastIs(Activity a, int text) {
        // Only the latest toast is compared, so a ShadowToast.reset before the action stops an
        // earlier identical toast from matching.
        return a.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the button with the server away and waits for the network message. */
    private static void tapTellsTheNetwork(Activity a, int button) {
        // Resetting first stops the previous tap's toast from ending the wait at once.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        await(() -> toastIs(a, R.string.network_not_available));
    }

    @Test
    public void userDetailsAreKeptBroadcastAndTheLastBandIsBound() {
        // Data added on the server side lets the test find it later in the saved user detail.
        account.interests.add("running");
        server.addModel("Watch", "M-02", "h108c", "120");
        // The server knows one device, while the settings hold a different last-connected band.
        // After the fetch, both are in the device list and the server account holds both.
        server.addDevice(account, "C0:00:00:00:00:01", "M-02", "h108c");
        Settings.bracelet().putString("key_latst_connected_name", "M-02");
        Settings.bracelet().putString("key_latst_connected_mac", "C0:00:00:00:00:02");
        Settings.bracelet().putBoolean("C0:00:00:00:00:02", false);
        UserBean.getInstance().sn = server.openSession(account);

        App.getAPP().getUserDetailInfo();
        // getUserDetailInfo returns before the response arrives, so the test waits until the
        // device list is filled.
        await(() -> UserBean.getInstance().deviceList.size() == 2);
        assertEquals(String.valueOf(account.userId), UserBean.getInstance().userid);
        assertEquals(PHONE, UserBean.getInstance().mobileNo);
        assertEquals("h108c", UserBean.getInstance().getCurBraceletCode("M-02"));
        assertEquals(2, account.devices.size());
        // The bracelet code is found through the model name saved as the last-connected name.
        assertEquals("h108c", Settings.bracelet().getString("key_bracelet_code", ""));
        assertTrue(autoLogin());
        assertTrue(app.getSharedPreferences("user_temp_data", Context.MODE_PRIVATE)
                .getString("user_detail", "").contains("running"));
        // Other screens learn of new user details through this broadcast action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "ferace_action_user_info_change".equals(i.getAction())));
    }

    @Test
    public void loginChecksTheInputAndServerThenLogoutReturnsToIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty account and empty password checks run before any server call, so their toasts
        // are asserted right away, without await.
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(toastIs(login, R.string.login_empty_account));
        type(login, R.id.login_account_et, PHONE);
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(toastIs(login, R.string.login_empty_password));
        type(login, R.id.login_password_et, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The server refuses the wrong password, and the login screen stays open.
        await(() -> toastIs(login, R.string.login_failed));
        assertFalse(login.isFinishing());

        type(login, R.id.login_password_et, "secret");
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class, classOf(home));
        assertEquals(String.valueOf(account.userId), UserBean.getInstance().userid);
        assertTrue(autoLogin());
        // Building HomeActivity from the intent that login started runs its onCreate, which
        // restores the saved user and fetches the details. The wait confirms that the fetch filled
        // in the phone number.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        await(() -> PHONE.equals(UserBean.getInstance().mobileNo));

        AccountBindActivity screen = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        // Logging out from a BaseActivity screen clears auto_login and the session token, then
        // opens the login screen.
        screen.logout();
        assertFalse(autoLogin());
        assertNull(UserBean.getInstance().sn);
        assertEquals(LoginActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void phoneChangeWithTheServerUnreachableTellsTheNetwork() {
        UserBean.getInstance().mobileNo = PHONE;
        VerifyPhoneNumberActivity verify = Robolectric.buildActivity(VerifyPhoneNumberActivity.class).setup().get();
        BindPhoneNumberActivity phone = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup().get();
        // Both screens are created before the server stops, so only the taps below run without it.
        server.stop();
        tapTellsTheNetwork(verify, R.id.verify_get_code_tv);
        type(verify, R.id.verify_code_et, "123456");
        tapTellsTheNetwork(verify, R.id.verify_next_btn);
        assertFalse(verify.isFinishing());

        type(phone, R.id.et_phonenumber, "13900002222");
        tapTellsTheNetwork(phone, R.id.tv_vercode);
        type(phone, R.id.et_vercode, "123456");
        tapTellsTheNetwork(phone, R.id.submit_btn);
        // The change itself failing after a good code tells it too.
        ShadowToast.reset();
        // The final save step is called directly, because no valid code can be obtained while the
        // server is down.
        phone.saveUserInfo("13900002222");
        await(() -> toastIs(phone, R.string.network_not_available));
        assertFalse(phone.isFinishing());
    }

    @Test
    public void loginWithTheServerUnreachableTellsTheNetwork() {
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_et, PHONE);
        type(login, R.id.login_password_et, "secret");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> toastIs(login, R.string.network_not_available));
        assertFalse(login.isFinishing());
        assertNull(UserBean.getInstance().sn);
    }

    @Test
    public void phoneChangeVerifiesTheOldThenTheNewNumberAndEndsTheSession() {
        signIn();
        AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        // Row 0 starts the change by verifying the current number.
        bind.findViewById(R.id.account_bind_layoutrl_0).performClick();
        Intent intent = shadowOf(bind).getNextStartedActivity();
        VerifyPhoneNumberActivity verify = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, intent).setup().get();
        verify.findViewById(R.id.verify_get_code_tv).performClick();
        // The server records each code it sends, so the test reads the code the way a user would
        // receive it.
        await(() -> server.lastCode(PHONE) != null);
        type(verify, R.id.verify_code_et, server.lastCode(PHONE));
        verify.findViewById(R.id.verify_next_btn).performClick();
        await(verify::isFinishing);

        intent = shadowOf(verify).getNextStartedActivity();
        assertEquals(BindPhoneNumberActivity.class, classOf(intent));
        BindPhoneNumberActivity phone = Robolectric.buildActivity(BindPhoneNumberActivity.class, intent).setup().get();
        String newPhone = "13900002222";
        type(phone, R.id.et_phonenumber, newPhone);
        phone.findViewById(R.id.tv_vercode).performClick();
        await(() -> server.lastCode(newPhone) != null);
        // Once a code is sent, the button shows a countdown starting at 60s and stops taking taps.
        await(() -> phone.getString(R.string.code_resend, "60s").equals(text(phone, R.id.tv_vercode)));
        assertFalse(phone.findViewById(R.id.tv_vercode).isClickable());

        String code = server.lastCode(newPhone);
        // Picks a code that surely differs from the real one: "000000", unless that is the code
        // that was sent.
        type(phone, R.id.et_vercode, code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.submit_btn).performClick();
        await(() -> toastIs(phone, R.string.verifycode_error));
        // A wrong code leaves the number on the server unchanged.
        assertEquals(PHONE, account.mobileNo);

        type(phone, R.id.et_vercode, code);
        phone.findViewById(R.id.submit_btn).performClick();
        await(phone::isFinishing);
        assertEquals(newPhone, account.mobileNo);
        // A successful change ends the session: userid is cleared, and the completion screen leads
        // back to login.
        assertNull(UserBean.getInstance().userid);
        intent = shadowOf(phone).getNextStartedActivity();
        assertEquals(CompleteMaterialActivity.class, classOf(intent));
        CompleteMaterialActivity done = Robolectric.buildActivity(CompleteMaterialActivity.class, intent).setup().get();
        done.findViewById(R.id.complete_material_login_btn).performClick();
        assertEquals(LoginActivity.class, classOf(shadowOf(done).getNextStartedActivity()));
    }

    @Test
    public void codeRequestOfflineOrFailedSendsNothingAndUnlocksTheButton() {
        signIn();
        BindPhoneNumberActivity phone = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup().get();
        type(phone, R.id.et_phonenumber, "13900002222");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the request is refused on the device before any server call.
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.findViewById(R.id.tv_vercode).performClick();
        View toast = ShadowToast.getLatestToast().getView();
        // This toast uses a custom layout, and its text is in the second child view.
        assertEquals(phone.getString(R.string.network_not_available), ((TextView) ((ViewGroup) toast).getChildAt(1)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back but the server down, the request fails, the button returns to its
        // idle text and takes taps again, and no code is recorded.
        server.stop();
        phone.findViewById(R.id.tv_vercode).performClick();
        await(() -> phone.findViewById(R.id.tv_vercode).isClickable());
        assertEquals(phone.getString(R.string.get_vercode), text(phone, R.id.tv_vercode));
        assertNull(server.lastCode("13900002222"));
    }

    @Test
    public void stravaIsLinkedOnItsPageAndUnlinked() throws Exception {
        signIn();
        SyncThirdListActivity list = Robolectric.buildActivity(SyncThirdListActivity.class).setup().get();
        list.findViewById(R.id.strava_tv).performClick();
        ActivityController<SyncStravaActivity> controller =
                Robolectric.buildActivity(SyncStravaActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        SyncStravaActivity strava = controller.get();
        // Taps do nothing until the server's status has come.
        Intent[] started = new Intent[1];
        // Each poll taps the button. The tap opens the page only after the server's status has
        // arrived, so the first started intent ends the wait.
        await(() -> {
            strava.findViewById(R.id.conn_btn).performClick();
            return (started[0] = shadowOf(strava).getNextStartedActivity()) != null;
        });
        Intent intent = started[0];
        // The button still reads connect, as the account is not linked yet.
        assertEquals(strava.getString(R.string.connect), text(strava, R.id.conn_btn));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(strava.getString(R.string.sync_to_strava), text(page, R.id.title_tv));
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(intent.getStringExtra("url"), url);
        // The authorization page is loaded from this test's server.
        assertTrue(url.startsWith(server.baseUrl()));
        // The user authorizes on the page.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "web/strava/authorize")
                .post(new FormEncodingBuilder().add("userId", account.userId + "").build()).build()).execute();

        // Pausing and resuming the screen makes it ask for the status again, and once linked the
        // button offers disconnect.
        controller.pause().resume();
        await(() -> strava.getString(R.string.disconnect).equals(text(strava, R.id.conn_btn)));
        // Tapping disconnect unlinks the account on the server, which the last assertion checks.
        strava.findViewById(R.id.conn_btn).performClick();
        await(() -> strava.getString(R.string.connect).equals(text(strava, R.id.conn_btn)));
        assertFalse(account.stravaLinked);
    }

    @Test
    public void aNewerAppIsOfferedAndTheDayRecorded() {
        // A version code one above the build's own counts as a newer app.
        server.putApp(app.getPackageName(), BuildConfig.VERSION_CODE + 1, "1.2.0.6", new byte[]{1, 2});
        Activity screen = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        AppUpdater.getAppUpdater().checkUpGrade(screen, false);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString().contains("1.2.0.6"));
        // The day of the check is stored in this format, so it matches today's date as DateUtils
        // formats it.
        assertEquals(DateUtils.getSystemDataATime(), Settings.bracelet().getString("key_last_check_upgrade", ""));
        // Confirming the dialog opens the download address with an ACTION_VIEW intent.
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(server.baseUrl()));
    }

    @Test
    public void theSameAppVersionIsNotOfferedButToldWhenAsked() {
        server.putApp(app.getPackageName(), BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, new byte[]{1});
        Activity screen = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        // Passing true asks for feedback even when nothing is newer, so the newest-version toast
        // appears and no dialog is shown.
        AppUpdater.getAppUpdater().checkUpGrade(screen, true);
        await(() -> toastIs(screen, R.string.app_version_newest));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
