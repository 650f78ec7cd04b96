/*
 * Keeps the phone's latest position in two static fields that any code can read. startLocation
 * registers one callback with the fused provider, and that callback writes the fields on the main
 * thread. The callback field also serves as the started flag, so repeated calls do nothing while
 * updates are running.
 */
package com.lanvano.health.android.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * The phone's last known position (WGS-84), from Google's fused location provider.
 * googlelat and googlelong stay -1 until a fix arrives.
 */
public class AMLocationManager {
    public static double googlelat = -1;
    public static double googlelong = -1;

    /**
     * Non-null once updates have been requested. startLocation returns early while it is set, and
     * sets it back to null if the request throws.
     */
    private static LocationCallback callback;

    /**
     * Starts updates once a minute; without a location permission nothing is requested.
     */
    public static synchronized void startLocation(Context context) {
        if (callback != null) {
            return;
        }
        // Either the fine or the coarse permission is enough. With neither, callback stays null,
        // so a later call can try again once permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest request = LocationRequest.create();
        request.setInterval(60 * 1000);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // A result without a location leaves the stored coordinates, or -1, as they were.
                Location location = result == null ? null : result.getLastLocation();
                if (location != null) {
                    googlelat = location.getLatitude();
                    googlelong = location.getLongitude();
                }
            }
        };
        // The client is built on the application context, so it does not hold the caller's
        // context.
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
        try {
            client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Clearing the callback lets a later startLocation try again instead of acting as if
            // updates were running.
            callback = null;
        }
    }
}
