/*
 * Covers the rows of the device tab and the activities they start, checking each screen against
 * the band from BandRunner, against Settings and against its own list views. connectOnDeviceTab
 * signs in, puts the band in range, builds HomeActivity, switches to the device tab and connects.
 * close pauses, stops and destroys the activity before taking the band away and stopping the
 * server. Some tests build a screen from the intent the tab started; others build it directly
 * after seeding Settings or DeviceFragment with data. Contacts is registered only by the contacts
 * test. device finds the device fragment, and row reads the first text line of a list row.
 */
package com.lanvofen.morellato.m02.fragment;

import static com.lanvano.health.android.service.BandRunner.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.activity.CameraActivity;
import com.lanvano.health.android.activity.ClockActivity;
import com.lanvano.health.android.activity.ContactsActivity;
import com.lanvano.health.android.activity.CountryListActivity;
import com.lanvano.health.android.activity.DisplaySortActivity;
import com.lanvano.health.android.activity.InfoChooseActivity;
import com.lanvano.health.android.activity.NotremindActivity;
import com.lanvano.health.android.activity.TimeStyleActivity;
import com.lanvano.health.android.activity.WatchfaceActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.ConstactBean;
import com.lanvano.health.android.network.ServerRunner;
import com.lanvano.health.android.service.BandRunner;
import com.lanvano.health.android.view.TimePicker2;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.HomeActivity;
import com.lanvofen.morellato.m02.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.band.Band;
import standin.server.StandinServer;

/** The band tab's rows and the screens they open, each doing its job on the data the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private Band band;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private StandinServer server;

    /** The phone's contacts: Ann with one number, Bob with two. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its column names from the caller's projection, and each row
            // supplies three values in that order: an id, a name and a number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, "Ann", "111"});
            cursor.addRow(new Object[]{2L, "Bob", "222"});
            cursor.addRow(new Object[]{2L, "Bob", "333"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void connectOnDeviceTab() {
        server = ServerRunner.start();
        ServerRunner.signIn(server);
        band = BandRunner.bandInRange();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.home_tab_device_tv).performClick();
        idle();
        BandRunner.connect(band);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        band.goOutOfRange();
        server.stop();
    }

    /**
     * Looks the fragment up by type rather than by visibility, and fails the test if the device
     * tab was never added.
     */
    private DeviceFragment device() {
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceFragment) {
                return (DeviceFragment) fragment;
            }
        }
        throw new AssertionError("no device tab");
    }

    /**
     * Builds a fresh row view from the adapter with no view to reuse and reads its text1, so the
     * result is what the adapter shows at that position.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void eachRowOpensItsScreenWhileTheBandIsConnected() {
        // Parallel arrays: rows[i] must start screens[i]; for example, alram_rl must start
        // ClockActivity.
        int[] rows = {R.id.alram_rl, R.id.weather_rl, R.id.watchface_rl, R.id.contact_rl, R.id.camera_rl};
        Class<?>[] screens = {ClockActivity.class, CountryListActivity.class, WatchfaceActivity.class,
                ContactsActivity.class, CameraActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void clockListsTheAlarmsTheBandReported() {
        Alarm work = new Alarm();
        work.setHour(7);
        work.setMinute(5);
        // The five low bits are set, and the expected text below reads them as Mon Tue Wed Thu
        // Fri.
        work.setRepeat(0b0011111);
        work.setMode(SwithMode.ON);
        // Given no repeat or mode, this alarm is expected to be listed as once and off.
        Alarm once = new Alarm();
        once.setHour(21);
        once.setMinute(30);
        // Passed straight to the fragment's clock callback as though the band had reported it; the
        // ClockActivity built afterwards must list what was stored.
        device().onClockReceived(Arrays.asList(work, once));
        idle();

        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        ListView list = clock.findViewById(R.id.clock_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("07:05", row(list, 0));
        TextView detail = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        // The expected format is day names, then two spaces, then the on or off text.
        assertEquals("Mon Tue Wed Thu Fri  " + clock.getString(R.string.home_clock_on), detail.getText().toString());
        detail = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text2);
        assertEquals(clock.getString(R.string.home_clock_once) + "  " + clock.getString(R.string.home_clock_off), detail.getText().toString());
    }

    @Test
    public void clockAddsAndSwitchesAlarmsOnTheBand() {
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        // Adding opens a time picker, where only the hour is set to 6. The band must then hold one
        // alarm with hour 6, repeat 0 and mode ON.
        clock.findViewById(R.id.clock_add_btn).performClick();
        ((TimePicker2) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).setHour(6);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        idle();
        List<Alarm> held = (List<Alarm>) band.setting("Clock")[0];
        assertEquals(1, held.size());
        assertEquals(Arrays.asList(6, 0, SwithMode.ON), Arrays.asList(held.get(0).getHour(), held.get(0).getRepeat(), held.get(0).getMode()));

        ListView list = clock.findViewById(R.id.clock_lv);
        // Tapping the only alarm must switch it OFF on the band, and a newly built ClockActivity
        // must read back that single alarm as once and off.
        list.performItemClick(null, 0, 0);
        assertEquals(SwithMode.OFF, ((List<Alarm>) band.setting("Clock")[0]).get(0).getMode());
        list = Robolectric.buildActivity(ClockActivity.class).setup().get().findViewById(R.id.clock_lv);
        assertEquals(1, list.getAdapter().getCount());
        TextView detail = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals(clock.getString(R.string.home_clock_once) + "  " + clock.getString(R.string.home_clock_off), detail.getText().toString());
    }

    @Test
    public void countryChosenIsShownOnTheWeatherRow() {
        home.findViewById(R.id.weather_rl).performClick();
        // Started for a result, so the chosen country returns through receiveResult below rather
        // than through a plain start.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, started).setup().get();
        ListView list = countries.findViewById(R.id.country_lv);
        int france = -1;
        // Finds France's position by its label instead of assuming where it sits in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("France".equals(list.getAdapter().getItem(i))) {
                france = i;
            }
        }
        list.performItemClick(null, france, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        assertEquals("France", shadowOf(countries).getResultIntent().getStringExtra(CountryListActivity.EXTRA_COUNTRY));
        assertEquals("FR", shadowOf(countries).getResultIntent().getStringExtra(CountryListActivity.EXTRA_COUNTRY_CODE));
        assertTrue(countries.isFinishing());

        // Robolectric does not deliver the result by itself, so the result code and intent are
        // passed to home here.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("France", BandRunner.text(home, R.id.weather_city_tv));
        // A new HomeActivity must also show France, so the choice has to be kept beyond the first
        // activity's view.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        again.findViewById(R.id.home_tab_device_tv).performClick();
        idle();
        assertEquals("France", BandRunner.text(again, R.id.weather_city_tv));
    }

    @Test
    public void doNotDisturbHoursShowWhatTheBandHolds() {
        NotRemind night = new NotRemind();
        night.setOpened(SwithMode.ON);
        night.setStartHour(22);
        night.setEndHour(7);
        // Set through the command sender; the activity is then paused and resumed so the tab is
        // refreshed before its row is tapped.
        BraceletManager.getManager().getCmdSender().setNotRemind(night);
        controller.pause().resume();
        idle();
        home.findViewById(R.id.notremind_time_rl).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NotremindActivity.class.getName(), started.getComponent().getClassName());
        NotremindActivity screen = Robolectric.buildActivity(NotremindActivity.class, started).setup().get();
        assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.notremind_switch)).isChecked());
        // With hours 22 and 7 and no minutes set, the times show as 22:00 and 07:00: the hour is
        // padded to two digits and the minutes are zero.
        assertEquals("22:00", BandRunner.text(screen, R.id.start_time_tv));
        assertEquals("07:00", BandRunner.text(screen, R.id.end_time_tv));
    }

    @Test
    public void watchPictureChosenShowsOnTheDeviceTab() {
        WatchfaceActivity faces = Robolectric.buildActivity(WatchfaceActivity.class).setup().get();
        ((ListView) faces.findViewById(R.id.watchface_lv)).performItemClick(null, 2, 2);
        assertEquals("2", SPUtils.getStringValue(faces, "ImageColor"));
        assertTrue(faces.isFinishing());

        controller.pause().resume();
        ImageView watch = home.findViewById(R.id.iv_watch);
        assertEquals(R.mipmap.watch3, shadowOf(watch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactWithSeveralNumbersKeepsTheNumbersChosen() {
        // Registered under the contacts authority so ContactsActivity's queries reach Contacts.
        // READ_CONTACTS is granted before the screen is built.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.contacts_lv);
        // Three cursor rows become two list entries because rows with the same id are merged,
        // giving "Bob\n222, 333".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob\n222, 333", row(list, 1));

        // Ann has only one number, so a tap checks her row directly.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isItemChecked(0));

        // Bob has several numbers, so a tap starts InfoChooseActivity for a result instead of
        // checking him at once.
        list.performItemClick(null, 1, 1);
        Intent choose = shadowOf(contacts).getNextStartedActivityForResult().intent;
        assertEquals(InfoChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra(InfoChooseActivity.EXTRA_FORM_CONTACT, false));
        InfoChooseActivity chooser = Robolectric.buildActivity(InfoChooseActivity.class, choose).setup().get();
        ((ListView) chooser.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        chooser.findViewById(R.id.confirm_tv).performClick();

        // After the result is passed back, Bob shows only 333, and both his row and Ann's are
        // checked.
        shadowOf(contacts).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Bob\n333", row(list, 1));
        assertTrue(list.isItemChecked(1));
        assertTrue(list.isItemChecked(0));
        // The band receives the two checked contacts in list order, each with exactly the numbers
        // chosen.
        List<ConstactBean> held = (List<ConstactBean>) band.setting("Contacts")[0];
        assertEquals(Arrays.asList("Ann", "Bob"), Arrays.asList(held.get(0).getName(), held.get(1).getName()));
        assertEquals(Arrays.asList(Arrays.asList("111"), Arrays.asList("333")), Arrays.asList(held.get(0).getPhoneno(), held.get(1).getPhoneno()));

        // A rebuilt ContactsActivity must keep Bob's narrowed number and Ann's check mark.
        list = Robolectric.buildActivity(ContactsActivity.class).setup().get().findViewById(R.id.contacts_lv);
        assertEquals("Bob\n333", row(list, 1));
        assertTrue(list.isItemChecked(0));
    }

    @Test
    public void cameraAppTakesThePhotoShown() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.camera_take_btn).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // A 4 by 3 bitmap returned in the data extra, the form a capture result takes without an
        // output file; assertSame proves the view shows that same bitmap.
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView shown = camera.findViewById(R.id.camera_photo_iv);
        assertSame(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void timeStyleChosenIsTheOnlyOneOn() {
        // Three styles with ids 1 to 3 and only the first ON, stored before the screen is built so
        // the screen reads them from Settings.
        ArrayList<TimeStyleItem> styles = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            TimeStyleItem item = new TimeStyleItem();
            item.setId(id);
            item.setMode(id == 1 ? SwithMode.ON : SwithMode.OFF);
            styles.add(item);
        }
        Settings.bracelet().putObject("key_time_style", styles);
        TimeStyleActivity screen = Robolectric.buildActivity(TimeStyleActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.time_style_lv);
        // Checked position 0 matches the single style that is ON.
        assertEquals(0, list.getCheckedItemPosition());

        // Choosing position 2 turns it ON and both others OFF, in Settings and on the band alike.
        list.performItemClick(null, 2, 2);
        List<TimeStyleItem> stored = (List<TimeStyleItem>) Settings.bracelet().getObject("key_time_style");
        assertEquals(Arrays.asList(SwithMode.OFF, SwithMode.OFF, SwithMode.ON),
                Arrays.asList(stored.get(0).getMode(), stored.get(1).getMode(), stored.get(2).getMode()));
        List<TimeStyleItem> held = (List<TimeStyleItem>) band.setting("TimeStyle")[0];
        assertEquals(SwithMode.ON, held.get(2).getMode());
        assertEquals(SwithMode.OFF, held.get(0).getMode());
    }

    @Test
    public void displayItemsAreShownHiddenAndMovedUp() {
        // Seeded the same way as the time styles: ids 1 to 3, with only id 1 ON.
        ArrayList<DisplayItem> items = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            DisplayItem item = new DisplayItem();
            item.setId(id);
            item.setMode(id == 1 ? SwithMode.ON : SwithMode.OFF);
            items.add(item);
        }
        Settings.bracelet().putObject("key_display", items);
        DisplaySortActivity screen = Robolectric.buildActivity(DisplaySortActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.display_sort_lv);
        assertTrue(list.isItemChecked(0));

        // A tap at position 1 switches id 2 ON. A long click at position 2 then moves id 3 up one
        // place, giving the order 1, 3, 2.
        list.performItemClick(null, 1, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        List<DisplayItem> stored = (List<DisplayItem>) Settings.bracelet().getObject("key_display");
        assertEquals(Arrays.asList(1, 3, 2), Arrays.asList(stored.get(0).getId(), stored.get(1).getId(), stored.get(2).getId()));
        assertEquals(SwithMode.ON, stored.get(2).getMode());
        // The row text is home_display_item filled with the item's id, here 3 now sitting at
        // position 1.
        assertEquals(screen.getString(R.string.home_display_item, 3), row(list, 1));
        // Id 2, now at position 2, stays checked after the move.
        assertTrue(list.isItemChecked(2));
        // The band must hold the same order as Settings.
        List<DisplayItem> held = (List<DisplayItem>) band.setting("DisplayItems")[0];
        assertEquals(Arrays.asList(1, 3, 2), Arrays.asList(held.get(0).getId(), held.get(1).getId(), held.get(2).getId()));
    }
}
