/*
 * Starts a webview token request for an event page and adds the device's last known location when
 * one is available. Without either location permission, the request goes out at once with empty
 * coordinates. With permission, the fused location provider is asked for a last location; once
 * that lookup ends, the request is sent with whatever coordinates were read. Public static fields
 * hold the coordinates, and the copies ending in "1" keep the last successful fix for other code
 * to read, and are cleared when a lookup fails or is cancelled.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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

public class PKMEvent extends BaseActivity {
    Intent intentnya;
    private static SharedPreferenceManager sharedPrefMgr;
    protected Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Public static copies that are set only when a fix is read and reset to empty by the failure
     * and cancel listeners.
     */
    public static String latitudenya1 = "", longitudenya1 = "";
    /**
     * The coordinates passed to the token request; getLastLocation resets them to empty before
     * each lookup with permission.
     */
    public static String latitudenya = "", longitudenya = "";

    private ImageView not_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);
        // The static manager is replaced on each creation and must be set before getLastLocation,
        // which reads the username, SIM id and entity name from it.
        sharedPrefMgr = new SharedPreferenceManager(PKMEvent.this);
        Formatter.firebaseLog(this, "PKM_EVENT", "HALAMAN");
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLastLocation();

    }

    private void getLastLocation() {
        // The early branch runs only when both permissions are missing; holding either one, coarse
        // or fine, lets the lookup run.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted, nothing to read: the token is asked for without a place
            intentnya = getIntent();
            // Same request as the located branch, but the two trailing coordinate arguments are
            // empty strings.
            new ReqAccessTokenUrlWebviewApiManager(PKMEvent.this, "/webview/request_token", "url_event_pkm",
                    sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), new Intent(PKMEvent.this, PKMEventUrlActivity.class), intentnya,
                    "PKM Event", sharedPrefMgr.getEntityName(), "event_pkm", "", "").call();
            return;
        }
        // this visit's place, or none when the lookup gives no fix
        latitudenya = "";
        longitudenya = "";
        // The complete listener fires on success, failure and cancel alike, so the token request
        // is sent once the lookup ends; because it is tied to this activity, it is removed in
        // onStop and no request is sent if the activity stops first.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete( Task<Location> task) {
                        // getResult is null when the provider has no cached location; then both
                        // coordinates stay "" from the reset above. A fix at -6.2, 106.8 becomes
                        // "-6.2" and "106.8".
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());

                            // The public copies change only on a successful fix, so a null result
                            // leaves their earlier values in place.
                            latitudenya1 = latitudenya;
                            longitudenya1 = longitudenya;
                        }
                        Intent intent = new Intent(PKMEvent.this, PKMEventUrlActivity.class);
                        intentnya = getIntent();

                        ReqAccessTokenUrlWebviewApiManager reqDataTokenUrlWebviewApi = new ReqAccessTokenUrlWebviewApiManager(PKMEvent.this,
                                "/webview/request_token", "url_event_pkm",
                                sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intent, intentnya,
                                "PKM Event",sharedPrefMgr.getEntityName(),
                                "event_pkm",latitudenya, longitudenya);
                        reqDataTokenUrlWebviewApi.call();
                    }
                });

        // A separate getLastLocation call whose failure listener only clears the public copies; it
        // sends no token request.
        mFusedLocationClient.getLastLocation()
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        latitudenya1="";
                        longitudenya1="";


                    }
                });

        // A third lookup whose cancel listener clears the public copies in the same way.
        mFusedLocationClient.getLastLocation()
                .addOnCanceledListener(this, new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        latitudenya1="";
                        longitudenya1="";
                    }
                });
    }
}
