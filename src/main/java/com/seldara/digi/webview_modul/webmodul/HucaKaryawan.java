/*
 * Looks up the HUCA page address from the "url_huca" system setting and passes it, with a
 * PKMEventUrlActivity intent and the stored entity name, to ModuleSettingWebview. onCreate starts
 * a last-known-location lookup and, without waiting for it, logs a page event and sends the
 * setting request. The request's callback decides what follows. A valid setting leads to the
 * module hand-off, while a missing body, a false status, null content or a network failure shows a
 * connection toast and finishes the activity. The coordinates are kept in static fields but are
 * not part of the request or the hand-off.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ModuleSettingWebview;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HucaKaryawan extends BaseActivity {

    /**
     * These are static and not reset in onCreate, so values from an earlier instance remain until
     * a new fix replaces them.
     */
    private static String latitudenya;
    private static String longitudenya;
    private static SharedPreferenceManager sharedPrefMgr;
    private ImageView not_found;
    Intent intentnya;
    protected Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private static int MODULE_STATUS = 0;
    private static String MS;
    /**
     * Filled from the setting response. Being static, it persists after the activity finishes and
     * is overwritten by each successful lookup.
     */
    private static String urlWeb = "";
    String backfromurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The location lookup is asynchronous, so initComponent runs before any fix arrives; the
        // setting request does not depend on it.
        getLastLocation();
        initComponent();
    }

    private void initComponent() {
        // The page event is logged before the request, so it is recorded even when the lookup
        // later fails.
        Formatter.firebaseLog(HucaKaryawan.this, "HUCA", "HALAMAN");
        getUrlEds();
    }

   // Get url huca
    private void getUrlEds() {
        // Only the branch with non-null content continues; the other three outcomes end the screen
        // with the same toast. For example, an HTTP error response gives a null body from Retrofit
        // and takes the outer else.
        try {
            Call<ResponseAPI<SystemSetting>> call = ApiDigiClientNew.buildClient(this).create(CommonAPI.class).getSystemSettingNew("url_huca");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> apiStatus = response.body();
                    if (apiStatus != null) {
                        boolean status = apiStatus.isStatus();
                        if (status) {
                            SystemSetting contentStatus = apiStatus.getContent();
                            if (contentStatus != null) {
                                MODULE_STATUS = contentStatus.getStatus();
                                urlWeb = contentStatus.getSys_val();
                                // This call comes only after urlWeb is assigned, because
                                // getStatusModuleEds reads it.
                                getStatusModuleEds();
                            } else {
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            // This catch covers exceptions while building the client or enqueueing, not those
            // raised later inside the callbacks.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void getStatusModuleEds() {
        Intent intent = new Intent(HucaKaryawan.this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        // Passes urlWeb unchanged, without the query parameters that HCDTalent appends, under the
        // "huca" key.
        ModuleSettingWebview.getStatusModuleSetting(HucaKaryawan.this, intent, intentnya, "huca", "HUCA", urlWeb, sharedPrefMgr.getEntityName());
    }

    private void getLastLocation() {
        // The lookup runs when either fine or coarse permission is granted. With both denied, it
        // returns and the coordinates keep their previous values.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A successful task may still carry a null location when no position is
                        // cached, hence the second check.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                    }
                });
    }


    private void setNotifTransaksiMaintenance(String notif) {
        // Shows NotifMaintenance with the notice text under the "message" extra. finish is not
        // called, so this activity stays underneath.
        Intent i = new Intent(HucaKaryawan.this, NotifMaintenance.class);
        i.putExtra("message", notif);
        startActivity(i);
    }

}
