/*
 * Opens the PNM Shop web page through PKMEventUrlActivity, with login data and coordinates added
 * as query parameters. onCreate shows a loading layout and calls getLastLocation, which reads the
 * last known position if permission allows and then calls initComponent. initComponent logs the
 * page view and getUrl requests the "url_mdm" system setting. When the setting arrives,
 * getStatusModule appends the user name, stored password, latitude and longitude to its value and
 * hands the URL to ModuleSettingWebview. A failed or empty setting response shows a toast and
 * finishes the activity.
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
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PNMShop extends BaseActivity {
    private ImageView not_found;
    String backfromurl;
    Intent intentnya;
    private static String MS;
    /**
     * Base URL from the setting's sys_val, static and shared by all instances of this class, and
     * read in getStatusModule.
     */
    private static String urlWeb = "";
    private static SharedPreferenceManager sharedPrefMgr;
    private static int MODULE_STATUS;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * Static coordinate text. This class never resets it, so if no new fix arrives, whatever an
     * earlier lookup in the same process stored is what gets sent.
     */
    private static String latitudenya;
    private static String longitudenya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The setting request starts only from within getLastLocation, so the coordinates are
        // settled before the URL is built.
        getLastLocation();
    }

    private void initComponent() {
        Formatter.firebaseLog(PNMShop.this, "PNM_SHOP", "HALAMAN");

        getUrl();
    }

    /**
     * Asynchronous request. Every path other than a present setting ends with a toast and
     * finish().
     */
    public void getUrl() {
        try {
            Call<ResponseAPI<SystemSetting>> call = ApiDigiClientNew.
                    buildClient(this).create(CommonAPI.class).getSystemSettingNew("url_mdm");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> resonse = response.body();
                    if (resonse != null) {
                        if (resonse.isStatus()) {
                            SystemSetting systemSetting = resonse.getContent();
                            if (systemSetting != null) {
                                // urlWeb must be assigned before getStatusModule runs, because
                                // that method builds the URL from it.
                                MODULE_STATUS = systemSetting.getStatus();
                                urlWeb = systemSetting.getSys_val();
                                getStatusModule();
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
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void getStatusModule() {
        Intent i = new Intent(this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        String urlMDM = "";
        try {
            // Builds base?userName=...&password=...&latitude=...&longitude=.... User name and
            // password are URL-encoded, so "a b" becomes "a+b". The password is sent as stored,
            // with no decryption. A null user name becomes the text "null" through String.valueOf.
            urlMDM = urlWeb +
                    "?userName=" + URLEncoder.encode(String.valueOf(sharedPrefMgr.getUserName()), "UTF-8")
                    + "&password=" + URLEncoder.encode(sharedPrefMgr.getPassword().toString(), "UTF-8")
                    + "&latitude=" + latitudenya
                    + "&longitude=" + longitudenya;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Uses module key "pnm_shop" and title "PNM Shop"; ModuleSettingWebview receives both
        // intents together with the built URL.
        ModuleSettingWebview.getStatusModuleSetting(this, i, intentnya,
                "pnm_shop", "PNM Shop", urlMDM, sharedPrefMgr.getEntityName());
    }

    private void getLastLocation() {
        // Either location permission is enough. Without both, the flow moves on to initComponent
        // at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                        // Runs whether or not the lookup succeeded, so the page still opens
                        // without a fix.
                        initComponent();
                    }
                });
    }
}
