/*
 * Starts a webview token request for an office page and adds the device's last known location when
 * it can be read. Without either location permission, initComponent runs at once; otherwise it
 * runs after the fused location lookup ends, whatever the outcome. The static coordinate fields
 * carry the fix from the lookup callback to initComponent.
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;

public class PNMEOffice extends BaseActivity {

    private static String MS;
    private static int MODULE_STATUS;
    String backfromurl;
    Intent intentnya;

    private static String urlWeb = "";
    private ImageView not_found;
    private static SharedPreferenceManager sharedPrefMgr;
    protected Location mLastLocation;
    /**
     * Static and assigned only in the lookup callback, so they are null until a fix is read and
     * keep an earlier fix when a later lookup finds none.
     */
    private static String latitudenya, longitudenya;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);
        // Set before getLastLocation, since both of its paths reach initComponent, which reads the
        // stored user data.
        sharedPrefMgr = new SharedPreferenceManager(PNMEOffice.this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLastLocation();
    }

    private void initComponent() {
        Formatter.firebaseLog(PNMEOffice.this, "PNM_EOFFICE", "HALAMAN");
        Intent intent = new Intent(this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        // Passes the static coordinates as they are, which may be null, where the other screens
        // pass empty strings.
        ReqAccessTokenUrlWebviewApiManager reqDataTokenUrlWebviewApi = new ReqAccessTokenUrlWebviewApiManager(PNMEOffice.this, "/webview/request_token", "url_pnm_eoffice",
                sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intent, intentnya,"PNM E-Office",
                sharedPrefMgr.getEntityName() ,"pnm_eoffice", latitudenya, longitudenya);
        reqDataTokenUrlWebviewApi.call();
    }

    private void getLastLocation() {
        // The immediate request happens only when both fine and coarse permissions are missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted, nothing to read
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete( Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                        initComponent();
                    }
                });
    }
}
