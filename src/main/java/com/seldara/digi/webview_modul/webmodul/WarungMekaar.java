/*
 * Loading screen that looks up the device's last known place once it is created, then asks for a
 * webview access token for the Warung Mekaar employee module. It hands the request manager a
 * PKMEventUrlActivity intent to open and the intent this screen was started with. onCreate sets up
 * the preference store and the fused location client before getLastLocation runs. A place that is
 * found travels as latitude and longitude strings, and empty strings stand for no place. The
 * coordinates sit in public static fields, so they outlive this instance.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;

public class WarungMekaar extends BaseActivity {

    private ImageView not_found;
    protected Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Static, so each onCreate replaces the one instance that every WarungMekaar shares; the
     * location callbacks read it only after onCreate has set it.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    public static String latitudenya = "";
    public static String longitudenya = "";
    /**
     * Second copy of the place, set only on a successful fix and cleared by a failed or cancelled
     * lookup. It is not reset when a new lookup starts, so a previous visit's values stay until
     * one of those outcomes happens.
     */
    public static String latitudenya1 = "";
    public static String longitudenya1 = "";
    Intent intentnya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        not_found = (ImageView) findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        Formatter.firebaseLog(this, "EDS","HALAMAN");

        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Runs last because the lookup needs the client created just above.
        getLastLocation();
    }

    private void getLastLocation() {
        // Either fine or coarse permission is enough. With neither, nothing is looked up and the
        // token is asked for without a place.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            intentnya = getIntent();
            // Same request as the success path, but with empty strings in both coordinate slots.
            new ReqAccessTokenUrlWebviewApiManager(WarungMekaar.this, "/webview/request_token", "url_warung_mekaar_karyawan", sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), new Intent(WarungMekaar.this, PKMEventUrlActivity.class), intentnya, "Warung Mekaar", sharedPrefMgr.getEntityName(), "warung_mekaar_karyawan", "", "").call();
            return;
        }
        // this visit's place, or none when the lookup gives no fix
        latitudenya = "";
        longitudenya = "";
        // Bound to this activity, so Play services drops the listener if the activity stops before
        // the lookup ends, and then no token request is sent from here.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // Without a fix (a null result, a failure or a cancel) the token is asked for
                // without a place.
                if (task.isSuccessful() && task.getResult() != null) {

                    mLastLocation = task.getResult();
                    latitudenya = String.valueOf(mLastLocation.getLatitude());
                    longitudenya = String.valueOf(mLastLocation.getLongitude());
                    latitudenya1 = latitudenya;
                    longitudenya1 = longitudenya;
                }
                Intent intent = new Intent(WarungMekaar.this, PKMEventUrlActivity.class);
                intentnya = getIntent();
                new ReqAccessTokenUrlWebviewApiManager(WarungMekaar.this, "/webview/request_token", "url_warung_mekaar_karyawan", sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intent, intentnya, "Warung Mekaar", sharedPrefMgr.getEntityName(), "warung_mekaar_karyawan", latitudenya, longitudenya).call();
            }
        });
        // a failed or cancelled lookup clears this visit's place
        mFusedLocationClient.getLastLocation().addOnFailureListener(WarungMekaar.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                latitudenya1 = "";
                longitudenya1 = "";

            }
        });
        mFusedLocationClient.getLastLocation().addOnCanceledListener(WarungMekaar.this, new OnCanceledListener() {
            @Override
            public void onCanceled() {
                latitudenya1 = "";
                longitudenya1 = "";
            }
        });
    }
}
