/*
 * Shows a loading screen that opens the employee complaint web module, but only once microphone
 * access is granted. onCreate starts an asynchronous last-location lookup, then checks
 * RECORD_AUDIO; without it, flow pauses until onRequestPermissionsResult either resumes it or
 * closes the screen. With permission, getUrlEds fetches the "url_digi_aduan_karyawan" setting and
 * passes its value to getStatusModuleEds, which hands it to ModuleSettingWebview together with an
 * intent for DigiAduanKaryawanUrlActivity. Any failed fetch shows the same network toast and
 * finishes the activity.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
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
import com.seldara.digi.webview_modul.openurlwebview.DigiAduanKaryawanUrlActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DigiAduanKaryawan extends BaseActivity {
    private ImageView not_found;

    /**
     * Static, so it is shared by every instance; each onCreate replaces it before
     * getStatusModuleEds reads the entity name from it.
     */
    private static SharedPreferenceManager sharedPrefMgr;

    /**
     * Holds the status field of the most recently fetched setting, written in the response
     * callback.
     */
    private static int MODULE_STATUS;
    /**
     * Filled only by the location callback, as decimal strings; they stay at their previous values
     * (null at first) when no location is returned.
     */
    private static String latitudenya, longitudenya;
    protected Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    Intent intentnya;
    /**
     * Its value equals the literal 1 used in the later requestPermissions calls in onCreate, so
     * the results of those requests are also handled by the matching branch of
     * onRequestPermissionsResult.
     */
    private final static int MICROPHONE_PERMISSION_CODE = 1;
    /**
     * Starts empty and is overwritten with the setting value right before getStatusModuleEds reads
     * it.
     */
    private static String urlWeb = "";
    String backfromurl;
    private static String MS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);

        sharedPrefMgr = new SharedPreferenceManager(this);

        ButterKnife.bind(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Started before the microphone gate, so the location lookup runs whether or not the
        // module opens; nothing waits for its result.
        getLastLocation();

        // Without RECORD_AUDIO the method returns after requesting it, so the remaining checks run
        // only on a launch where the permission is already held.
        if (isMicrophonePermissionGranted()) {
            initComponent();
        } else {
            requestMicrophonePermission();
            return;
        }

        // Below API 23 permissions are granted at install time, so there is nothing to request at
        // runtime.
        if (Build.VERSION.SDK_INT < 23)
            return ;

        // RECORD_AUDIO was already confirmed at the gate above before this point is reached.
        if (!com.seldara.digi.common.utils.Formatter.hasPermissions(getApplicationContext(), new String[] {android.Manifest.permission.RECORD_AUDIO})) {

            ActivityCompat.requestPermissions(this, new String[] {

                    android.Manifest.permission.RECORD_AUDIO

            }, 1);
        }
        if (Build.VERSION.SDK_INT < 23)
            return ;

        // Requested with the same code 1, so its result also goes through the microphone branch of
        // onRequestPermissionsResult.
        if (!com.seldara.digi.common.utils.Formatter.hasPermissions(getApplicationContext(), new String[] {android.Manifest.permission.MODIFY_AUDIO_SETTINGS})) {

            ActivityCompat.requestPermissions(this, new String[] {

                    android.Manifest.permission.MODIFY_AUDIO_SETTINGS

            }, 1);
        }
    }

    private void initComponent() {
        // Logs the page event before the fetch, so the event is recorded even if the fetch later
        // fails.
        Formatter.firebaseLog(DigiAduanKaryawan.this, "DIGI_ADUAN", "HALAMAN");
        getUrlEds();
    }

    /**
     * The fetch is asynchronous, so onCreate returns before the URL is known. Every failure path
     * (null body, false status, null content, transport failure, or an exception while building
     * the call) shows the same toast and finishes.
     */
    private void getUrlEds() {
        try {

            final Call<ResponseAPI<SystemSetting>> get_sys = ApiDigiClientNew
                    .buildClient(this)
                    .create(CommonAPI.class)
                    .getSystemSettingNew("url_digi_aduan_karyawan");

            // Retrofit delivers these callbacks on the Android main thread, which is why they can
            // show toasts and call finish directly.
            get_sys.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {

                    // Retrofit returns a null body for non-2xx HTTP responses, so server errors
                    // take the outer else branch.
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (responseAPI != null) {
                        if (responseAPI.isStatus()) {
                            SystemSetting dataResponse = responseAPI.getContent();

                            if (dataResponse != null) {
                                MODULE_STATUS = dataResponse.getStatus();
                                urlWeb = dataResponse.getSys_val();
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
            // Only catches exceptions thrown while building or enqueueing the call; exceptions
            // inside the callbacks are not caught here.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean isMicrophonePermissionGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestMicrophonePermission() {
        // The rationale flag is true only after the user has denied the permission before, so the
        // explanatory toast appears on repeat requests only.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(this, "Izin mikrofon diperlukan untuk merekam audio", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_PERMISSION_CODE);
    }

    /**
     * Any request code other than 1 is passed to the superclass only. For code 1, a grant restarts
     * the flow through initComponent and a denial closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MICROPHONE_PERMISSION_CODE) {
            // An empty result array, as when the permission dialog is interrupted, counts as a
            // denial and finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initComponent();
            } else {
                finish();
            }
        }
    }

    /**
     * Reads urlWeb, so it must run only after the response callback has set it. The target intent,
     * the launching intent, the module key, the title and the entity name are all passed on, and
     * ModuleSettingWebview decides what to open.
     */
    private void getStatusModuleEds() {
        Intent eds_webview = new Intent(this, DigiAduanKaryawanUrlActivity.class);
        intentnya = getIntent();
        String intentnyaUrl = DigiAduanKaryawan.urlWeb;

        ModuleSettingWebview.getStatusModuleSetting(this,
                eds_webview,
                intentnya,
                "digi_aduan_karyawan",
                "Aduan Karyawan",
                intentnyaUrl,
                sharedPrefMgr.getEntityName());
    }

    /**
     * The lint warning is suppressed because the method checks the permission itself before
     * calling into the location client.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // check if permissions are given
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Holding either fine or coarse location is enough; with neither, no lookup happens
            // and the coordinates stay unset.
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(
                            this,
                            new OnCompleteListener<Location>() {
                                @Override
                                public void onComplete(Task<Location> task) {
                                    // The result can be null when the device has no cached
                                    // location, so the null check prevents a crash on getLatitude.
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        mLastLocation = task.getResult();
                                        latitudenya = String.valueOf(mLastLocation.getLatitude());
                                        longitudenya = String.valueOf(mLastLocation.getLongitude());
                                    }
                                }
                            });
        }
    }

    /**
     * Opens NotifMaintenance with the given text as the "message" extra.
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent notifTransaksiMaintenace = new Intent(this, NotifMaintenance.class);
        notifTransaksiMaintenace.putExtra("message", message);
        startActivity(notifTransaksiMaintenace);
    }
}
