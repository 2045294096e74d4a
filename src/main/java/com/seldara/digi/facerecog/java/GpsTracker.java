/*
 * Takes one snapshot of the last known position in the constructor and answers every later call
 * from that stored Location, so the getters never touch the location service again; a fresher
 * position needs a new GpsTracker.
 */
package com.seldara.digi.facerecog.java;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Reads the device's last known position once, when created: from GPS, else from the network
 * provider. canGetLocation() is false when location permission is missing, both providers are off
 * or neither has a fix yet; the coordinates are then 0.
 */
public class GpsTracker {
    private final Context context;
    private Location location;

    public GpsTracker(Context context) {
        this.context = context;
        this.location = readLastKnownLocation();
    }

    private Location readLastKnownLocation() {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Either permission is enough to go on; with only coarse permission granted, the GPS
        // branch below is skipped and the network provider is tried.
        if (!fine && !coarse) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            // GPS needs fine permission; a GPS provider that is on but has no fix yet falls
            // through to the network provider.
            if (fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps != null) {
                    return gps;
                }
            }
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // If permission is withdrawn between the check above and the call, the exception lands
            // here and counts as no location.
            return null;
        }
        return null;
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // A missing fix reads as 0, which is also a real coordinate, so callers should test
        // canGetLocation first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
