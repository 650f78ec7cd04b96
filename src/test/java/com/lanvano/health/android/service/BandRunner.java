/*
 * Helpers for the band tests: they switch the Robolectric Bluetooth adapter on, put one Band with
 * a fixed MAC in range, connect to it through BraceletManager, and run the main looper so
 * callbacks posted there are delivered.
 */
package com.lanvano.health.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.android.mltcode.blecorelib.manager.BraceletManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import standin.band.Band;

/** Runs the stand-in band for the band jobs' tests: Bluetooth on, one band in range. */
public final class BandRunner {
    public static final String MAC = "C0:11:22:33:44:55";

    private BandRunner() {
    }

    public static Band bandInRange() {
        // Enables the shadow default adapter first, so the scan and connect code finds Bluetooth
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Band band = new Band(MAC, "M-02", "1.2.0.5", "1.0.0.3", 80);
        band.comeInRange();
        return band;
    }

    public static void connect(Band band) {
        BraceletManager.getManager().connect(band.getAddress());
        // The connect work is posted to the main looper, so it runs before this returns.
        idle();
    }

    public static ServiceController<MainService> startService() {
        // Only onCreate runs; no start command is sent.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        idle();
        return service;
    }

    public static void idle() {
        // Runs only the tasks that are due now, not delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
