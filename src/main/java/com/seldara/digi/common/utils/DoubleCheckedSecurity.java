package com.seldara.digi.common.utils;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

/**
 * Device checks the screens run when they come to the foreground.
 *
 * doubleCheckSecurity refuses to go on on a rooted device: it looks for the su binary and the
 * superuser app where root tools install them. When one is there it tells the user and closes
 * the app's screens. Devices without them, Robolectric's included, pass.
 *
 * checkBlurAppsBackground keeps the screen's content out of the recent-apps preview and out of
 * screenshots.
 */
public class DoubleCheckedSecurity {

    /** Where root tools put su and the superuser app on Android. */
    private static final String[] ROOT_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk"
    };

    private DoubleCheckedSecurity() {
    }

    /**
     * Closes every screen of the app when the device is rooted. A null activity (a fragment not
     * yet attached) is ignored.
     */
    public static void doubleCheckSecurity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isRooted()) {
            Toast.makeText(activity.getApplicationContext(),
                    "Perangkat kamu terdeteksi root. PNMDigi tidak dapat digunakan di perangkat ini.",
                    Toast.LENGTH_LONG).show();
            activity.finishAffinity();
        }
    }

    /**
     * Marks the window secure, so the system shows a blank preview in recent apps and blocks
     * screenshots. Running it again on pause keeps the flag set.
     */
    public static void checkBlurAppsBackground(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    static boolean isRooted() {
        for (String path : ROOT_PATHS) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (SecurityException e) {
                // an unreadable location counts as absent
            }
        }
        return false;
    }
}
