/*
 * Shows a loading screen, then after five seconds shows a PIN-confirmed toast, stores the current
 * time through setExp_pin, and replaces the whole task with QuickMenuActivity. The delayed step is
 * posted on loadingHandler, and onDestroy removes it, so a screen closed early never navigates.
 * DoubleCheckedSecurity runs on every start and resume.
 */
package com.seldara.digi.member.ui.member_login.step3;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PINLoading extends BaseActivity {

    Intent intentnya;
    String backfromurl;
    private ImageView not_found;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    private static int MODULE_STATUS;
    /**
     * Static, so all instances share it, and each onCreate assigns it again before the delayed
     * runnable reads it.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    private static String latitudenya, longitudenya, MS;
    private static String urlWeb = "";
    private Handler loadingHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        sharedPrefMgr = new SharedPreferenceManager(this);

        // A no-argument Handler created in onCreate is bound to the main thread's looper, so the
        // runnable may touch UI and start activities.
        loadingHandler = new Handler();
        loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The format gives day-month-year and 24-hour time, using the default locale and
                // time zone.
                String timeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                ToastActivity.toastSuksesNya("PIN PNMDigi terkonfirmasi."                        , getApplicationContext(), getLayoutInflater());
                sharedPrefMgr.setExp_pin(timeStamp);
                Intent bottomNavActIntent = new Intent(getApplicationContext(), QuickMenuActivity.class);

                // NEW_TASK together with CLEAR_TASK empties the current task, so QuickMenuActivity
                // becomes its root and Back cannot return to the login screens.
                bottomNavActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(bottomNavActIntent);
                PINLoading.this.finish();
            }
        }, 5000);

    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (loadingHandler != null) {
            // Passing null removes every pending runnable and message; without it the delayed
            // navigation would still fire after this activity is destroyed.
            loadingHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }



}
