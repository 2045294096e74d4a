package com.seldara.digi.common.location;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Gets the device's location for a screen and tells the screen, through {@link Listener}, what it
 * needs from the user on the way: the location permission, switched-on location services, and no
 * mock locations (unless allowed). Locations come from the fused location provider while the
 * assistant is started ({@link #start()} in onResume, {@link #stop()} in onPause).
 *
 * The screen forwards its permission results to {@link #onPermissionsUpdated(int, int[])} and its
 * activity results to {@link #onActivityResult(int, int)}.
 */
public class LocationAssistant {

    private static final String TAG = "LocationAssistant";

    /** Request code of the location permission request; the screens ask for it with 1 as well. */
    public static final int REQUEST_LOCATION_PERMISSION = 1;
    /** Request code of the location settings screen opened by {@link #changeLocationSettings()}. */
    public static final int REQUEST_LOCATION_SETTINGS = 8001;

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public enum Accuracy {
        HIGH, MEDIUM, LOW, PASSIVE
    }

    public enum ErrorType {
        /** The location settings could not be checked or changed. */
        SETTINGS,
        /** The location could not be retrieved. */
        RETRIEVAL
    }

    /**
     * What a screen does for the assistant. The screens that listen for a location also take the
     * result of a QR scan, so the listener is a scanner result handler too.
     */
    public interface Listener extends ZXingScannerView.ResultHandler {
        /** The location permission is missing; usually answered with requestAndPossiblyExplainLocationPermission(). */
        void onNeedLocationPermission();

        /** The user should be told why the permission is needed, then requestLocationPermission() called. */
        void onExplainLocationPermission();

        /** The user declined for good; the listeners open the app's settings page. */
        void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        /** Location services are off; usually answered with changeLocationSettings(). */
        void onNeedLocationSettingsChange();

        /** The location settings screen could not be opened; the listeners open the system settings. */
        void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNewLocationAvailable(Location location);

        /** A location came from a mock provider; the listeners open the developer options. */
        void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onError(ErrorType type, String message);
    }

    private final Context context;
    private final Activity activity;
    private final Listener listener;
    private final int priority;
    private final long updateInterval;
    private final boolean allowMockLocations;

    private boolean verbose;
    private boolean started;
    private boolean updatesRequested;
    private boolean permissionPermanentlyDeclined;
    private FusedLocationProviderClient fusedClient;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            for (Location location : result.getLocations()) {
                onLocation(location);
            }
        }
    };

    public LocationAssistant(Context context, Listener listener, Accuracy accuracy, long updateInterval,
                             boolean allowMockLocations) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.listener = listener;
        this.updateInterval = updateInterval;
        this.allowMockLocations = allowMockLocations;
        switch (accuracy == null ? Accuracy.HIGH : accuracy) {
            case MEDIUM:
                priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
                break;
            case LOW:
                priority = Priority.PRIORITY_LOW_POWER;
                break;
            case PASSIVE:
                priority = Priority.PRIORITY_PASSIVE;
                break;
            default:
                priority = Priority.PRIORITY_HIGH_ACCURACY;
        }
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Starts delivering locations, first asking the listener for whatever is missing. */
    public void start() {
        started = true;
        acquireLocation();
    }

    /** Stops the location updates. */
    public void stop() {
        started = false;
        if (updatesRequested && fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
        updatesRequested = false;
    }

    /** Shows the system's location permission request, unless the permission is already granted. */
    public void requestLocationPermission() {
        if (hasLocationPermission()) {
            return;
        }
        if (activity == null) {
            log("No activity to request the location permission from");
            return;
        }
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Asks the listener to explain the permission first when the system says the user should be told
     * why; requests it straight away otherwise.
     */
    public void requestAndPossiblyExplainLocationPermission() {
        if (hasLocationPermission()) {
            return;
        }
        if (activity != null
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            listener.onExplainLocationPermission();
        } else {
            requestLocationPermission();
        }
    }

    /** To be called from the screen's onRequestPermissionsResult. */
    public void onPermissionsUpdated(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        if (hasLocationPermission()) {
            log("Location permission granted");
            permissionPermanentlyDeclined = false;
            if (started) {
                acquireLocation();
            }
            return;
        }
        if (activity != null
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Denied with "don't ask again" (or by policy): only the app's settings page can change it.
            log("Location permission permanently declined");
            permissionPermanentlyDeclined = true;
            listener.onLocationPermissionPermanentlyDeclined(v -> openAppSettings(), (dialog, which) -> {
                dialog.dismiss();
                openAppSettings();
            });
        } else {
            log("Location permission declined");
        }
    }

    /** Opens the system's location settings so the user can switch location services on. */
    public void changeLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            listener.onFallBackToSystemSettings(v -> openSystemSettings(), (dialog, which) -> {
                dialog.dismiss();
                openSystemSettings();
            });
        }
    }

    /** To be called from the screen's onActivityResult. */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_LOCATION_SETTINGS) {
            return;
        }
        if (isLocationEnabled()) {
            if (started) {
                acquireLocation();
            }
        } else {
            listener.onError(ErrorType.SETTINGS, "Location services are still disabled");
        }
    }

    private void acquireLocation() {
        if (!hasLocationPermission()) {
            if (!permissionPermanentlyDeclined) {
                listener.onNeedLocationPermission();
            }
            return;
        }
        if (!isLocationEnabled()) {
            listener.onNeedLocationSettingsChange();
            return;
        }
        if (updatesRequested) {
            return;
        }
        try {
            if (fusedClient == null) {
                fusedClient = LocationServices.getFusedLocationProviderClient(context);
            }
            fusedClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null && started) {
                    onLocation(location);
                }
            });
            LocationRequest request = new LocationRequest.Builder(priority, updateInterval)
                    .setMinUpdateIntervalMillis(updateInterval / 2)
                    .build();
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            updatesRequested = true;
            log("Location updates requested every " + updateInterval + " ms");
        } catch (SecurityException e) {
            listener.onError(ErrorType.RETRIEVAL, "Location permission missing: " + e.getMessage());
        } catch (RuntimeException e) {
            listener.onError(ErrorType.RETRIEVAL, "Location could not be retrieved: " + e.getMessage());
        }
    }

    private void onLocation(Location location) {
        if (location == null) {
            return;
        }
        if (!allowMockLocations && isMock(location)) {
            log("Mock location detected");
            listener.onMockLocationsDetected(v -> openDeveloperSettings(), (dialog, which) -> {
                dialog.dismiss();
                openDeveloperSettings();
            });
            return;
        }
        log("New location " + location.getLatitude() + "," + location.getLongitude());
        listener.onNewLocationAvailable(location);
    }

    @SuppressWarnings("deprecation")
    private static boolean isMock(Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        }
        return location.isFromMockProvider();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startSafely(intent);
    }

    private void openSystemSettings() {
        startSafely(new Intent(Settings.ACTION_SETTINGS));
    }

    private void openDeveloperSettings() {
        startSafely(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    private void startSafely(Intent intent) {
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            listener.onError(ErrorType.SETTINGS, "Settings screen not available: " + intent.getAction());
        }
    }

    private void log(String message) {
        if (verbose) {
            Log.i(TAG, message);
        }
    }
}
