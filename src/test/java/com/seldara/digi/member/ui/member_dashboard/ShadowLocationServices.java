/*
 * Replaces the LocationServices factory in Robolectric, so each fused location client the app asks
 * for is a dynamic proxy built here. getLastLocation() is read at call time, so a fix set after a
 * client was created is still returned. Object methods are answered by identity, methods returning
 * boolean give false, and every other method gives null.
 */
package com.seldara.digi.member.ui.member_dashboard;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * The device's fused location client, as Play services would give it: getLastLocation() completes
 * with the fix set by the test (or with none). Other calls answer nothing.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    /** The device's last known position; null = no fix yet. */
    public static Location lastLocation;

    /**
     * Builds a Location from the "fused" provider that has only latitude and longitude set.
     */
    public static Location at(double latitude, double longitude) {
        Location l = new Location("fused");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return client();
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client();
    }

    private static FusedLocationProviderClient client() {
        // Each call makes a new proxy, and equals compares by identity, so two clients from
        // separate calls are never equal.
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "fused location client (test)";
                        default: break;
                    }
                    if ("getLastLocation".equals(method.getName())) {
                        // Tasks.forResult returns an already successful task, so success listeners
                        // receive lastLocation, which may be null.
                        return Tasks.forResult(lastLocation);
                    }
                    // A boolean method cannot return null, because unboxing null for a primitive
                    // return type throws NullPointerException.
                    if (method.getReturnType() == boolean.class) {
                        return false;
                    }
                    return null;
                });
    }
}
