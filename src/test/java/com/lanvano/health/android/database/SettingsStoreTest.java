/*
 * Checks that Settings.bracelet() stores ints, strings, booleans and whole objects, and that they
 * are still there after a simulated app restart. restart() makes writes durable and empties the
 * preferences cache, so every read after it comes from disk. The second test shows that a key can
 * hold an int and an object at once, and how remove and clear affect both. The third test drives a
 * band callback on DeviceFragment and checks that AlldayHeartActivity reads the stored switch and
 * interval.
 */
package com.lanvano.health.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.activity.AlldayHeartActivity;
import com.lanvofen.morellato.m02.R;
import com.lanvofen.morellato.m02.fragment.DeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Settings.bracelet() keeps what the screens and the band callbacks put in it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    /** Writes reach the disk and the in-memory copies are dropped, as when the app starts again. */
    private static void restart() throws Exception {
        // Blocks until queued asynchronous preference writes have finished, so nothing is lost
        // when the cache is dropped on the next line.
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        // Nulling the process-wide SharedPreferences cache forces the next read to load the
        // preference file again.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    @Test
    public void valuesOfEveryKindSurviveARestart() throws Exception {
        Settings settings = Settings.bracelet();
        settings.putInt("key_target", 8000);
        settings.putString("key_latst_connected_mac", "C0:FF:EE:00:00:01");
        // Any string can be a key, including a MAC address; false is stored so that the default of
        // true would show a lost write.
        settings.putBoolean("C0:FF:EE:00:00:01", false);
        NotRemind notRemind = new NotRemind();
        notRemind.setOpened(SwithMode.ON);
        notRemind.setStartHour(22);
        notRemind.setEndMin(30);
        // The object's fields must come back after the restart, so the test checks the switch, the
        // start hour and the end minute one by one.
        settings.putObject("key_notremind", notRemind);
        ArrayList<String> list = new ArrayList<>();
        list.add("step");
        settings.putObject("key_display", list);
        restart();

        assertEquals(8000, settings.getInt("key_target", 5000));
        assertEquals("C0:FF:EE:00:00:01", settings.getString("key_latst_connected_mac", ""));
        assertFalse(settings.getBoolean("C0:FF:EE:00:00:01", true));
        NotRemind read = (NotRemind) settings.getObject("key_notremind");
        assertEquals(SwithMode.ON, read.getOpened());
        assertEquals(22, read.getStartHour());
        assertEquals(30, read.getEndMin());
        // This compares by equals, so a list read back from storage passes if it holds the same
        // single "step" entry.
        assertEquals(list, settings.getObject("key_display"));
    }

    /**
     * Shows that object values and primitive values sit side by side, and that reading an object
     * never falls back to a primitive.
     */
    @Test
    public void aKeyHoldsAnOrdinalBesideAnObjectAndNoObjectReadsNull() {
        Settings settings = Settings.bracelet();
        assertNull(settings.getObject("key_drinkwater"));
        settings.putInt("key_target", 6000);
        // An int stored under a key does not count as an object, so getObject still returns null.
        assertNull(settings.getObject("key_target"));

        // DeviceFragment keeps the do-not-disturb switch as an ordinal, NotremindActivity the
        // whole window as an object, under the same key.
        settings.putObject("key_notremind", new NotRemind());
        settings.putInt("key_notremind", SwithMode.ON.ordinal());
        assertEquals(SwithMode.ON.ordinal(), settings.getInt("key_notremind", SwithMode.OFF.ordinal()));
        // The int written after the object did not replace it, so both values live under one key.
        assertTrue(settings.getObject("key_notremind") instanceof NotRemind);

        settings.remove("key_notremind");
        assertNull(settings.getObject("key_notremind"));
        // remove drops both values: the object reads null and getInt returns the caller's default
        // of -1.
        assertEquals(-1, settings.getInt("key_notremind", -1));
        settings.clear();
        // After clear, the 6000 written earlier is gone and the default of 5000 is returned.
        assertEquals(5000, settings.getInt("key_target", 5000));
    }

    /**
     * This runs the band's all-day blood pressure report through DeviceFragment, then opens the
     * all-day screen with detect type 1 to read the stored values.
     */
    @Test
    public void switchOrdinalsFromTheBandReadBackOnTheAllDayScreen() throws Exception {
        DeviceFragment fragment = new DeviceFragment();
        fragment.onAlldayBpReceived(SwithMode.ON, 0);
        restart();
        AlldayHeartActivity screen = Robolectric.buildActivity(AlldayHeartActivity.class,
                new android.content.Intent().putExtra("AllDayDetectType", 1)).setup().get();
        assertTrue(((CheckBox) screen.findViewById(R.id.heart_switch)).isChecked());
        // a reported interval of 0 is kept as 120 minutes
        assertTrue(((TextView) screen.findViewById(R.id.time_tv)).getText().toString().startsWith("120 "));
        // With the switch on, the mask over the settings is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.mask_v).getVisibility());

        // There is no restart here, so the screen built next reads the values just written through
        // the same store.
        fragment.onAlldayBpReceived(SwithMode.OFF, 30);
        screen = Robolectric.buildActivity(AlldayHeartActivity.class,
                new android.content.Intent().putExtra("AllDayDetectType", 1)).setup().get();
        assertFalse(((CheckBox) screen.findViewById(R.id.heart_switch)).isChecked());
        assertTrue(((TextView) screen.findViewById(R.id.time_tv)).getText().toString().startsWith("30 "));
        // With the switch off, the mask is shown again, and the interval of 30 is kept as it came.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mask_v).getVisibility());
    }
}
