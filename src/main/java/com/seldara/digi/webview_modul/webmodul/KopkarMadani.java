/*
 * Checks a server module setting and, when the module is enabled, opens an address from another
 * setting in an external app. onCreate starts a location lookup and immediately calls
 * initComponent without waiting for it. The lookup only fills the static coordinate fields.
 * initComponent calls getUrlKopkarMadani, which fetches "url_kopkar_madani" into urlWeb and only
 * then calls getStatusModuleKopkarMadani. That method fetches the module setting for
 * "kopkar_madani", using the BPR endpoint when the entity name contains "BPR". A status of 0 shows
 * the maintenance screen with the server's message. Any other status opens the first '|'-separated
 * part of urlWeb with ACTION_VIEW and finishes the activity. Failed requests show a toast and
 * finish.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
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
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KopkarMadani extends BaseActivity {

    private static int MODULE_STATUS;
    /**
     * Static fields, written only when a location lookup succeeds with a non-null result; this
     * class never clears them.
     */
    private static String MS,latitudenya, longitudenya;
    String backfromurl;
    Intent intentnya;
    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * Static and initially empty; it is set from the setting's sys_val before
     * getStatusModuleKopkarMadani splits it.
     */
    private static String urlWeb = "";
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    private ImageView not_found ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);

        // Reassigned on every onCreate because the field is static; getStatusModuleKopkarMadani
        // reads the entity name from it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(KopkarMadani.this);

        // Returns as soon as the listener is registered. The next line therefore starts the
        // setting requests in parallel with the location lookup instead of after it.
        getLastLocation();
        initComponent();
    }

    private void initComponent() {
        getUrlKopkarMadani();
    }

    /**
     * A setting whose status is true and whose content is non-null stores urlWeb and moves on to
     * the module check. Every other outcome toasts and finishes, so the module check always runs
     * with urlWeb set.
     */
    private void getUrlKopkarMadani() {
        String urlKey = "url_kopkar_madani";
        try {
            CommonAPI commonAPIPPOB = ApiDigiClientNew.buildClient(KopkarMadani.this).create(CommonAPI.class);
            commonAPIPPOB.getSystemSettingNew(urlKey).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> systemSettingCall = response.body();
                    if (systemSettingCall != null) {
                        if (systemSettingCall.isStatus()) {
                            SystemSetting systemSetting = systemSettingCall.getContent();
                            if (systemSetting != null) {
                                MODULE_STATUS = systemSetting.getStatus();
                                urlWeb = systemSetting.getSys_val();
                                // Chained inside the success branch because the module check
                                // splits urlWeb; calling it earlier would read the empty initial
                                // value or a value from an earlier launch.
                                getStatusModuleKopkarMadani();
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

    /**
     * A second asynchronous request that decides between the maintenance screen and opening the
     * address. Its toasts use a different message from the setting fetch.
     */
    private void getStatusModuleKopkarMadani() {
        try {
            CommonAPI commonAPIPPOB = ApiDigiClientNew.buildClient(KopkarMadani.this).create(CommonAPI.class);

            Call<ResponseAPI<ModuleSetting>> moduleSettingCall;

            // If the entity name is null, the contains call below throws inside the try. That
            // lands in the outer catch, which toasts and finishes.
            String entityName = sharedPrefMgr.getEntityName();

            // This is a substring test, so any entity name containing "BPR" anywhere uses
            // getModuleSettingBPR. Every other entity uses getModuleSettingnew with the same key
            // and response type.
            if (entityName.contains("BPR")){
                moduleSettingCall = commonAPIPPOB.getModuleSettingBPR("kopkar_madani");
            } else {
                moduleSettingCall = commonAPIPPOB.getModuleSettingnew("kopkar_madani");
            }

            moduleSettingCall.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> result = response.body();
                    ModuleSetting content = null;
                    // A null body, for example from an error status with no parsed body, toasts
                    // and finishes.
                    if (result == null) {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (result.isStatus()) {
                        content = result.getContent();
                        int moduleStatus = content.getStatus();
                        String MsDesc = content.getMessage();

                        // A status of 0 shows the maintenance screen with the server's message.
                        // This branch does not call finish, so this activity stays beneath that
                        // screen.
                        if (moduleStatus == 0) {
                            setNotifTransaksiMaintenance(MsDesc);
                        } else {
                            // the setting value may hold several '|'-separated parts; the first is opened externally
                            final String[] array = urlWeb.split("\\|");
                            try {
                                // Example: a setting value "first|second" opens "first"; a value
                                // without '|' opens the whole string.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(array[0]));
                                startActivity(i);
                            } catch (Exception e){

                            }
                           // Finishes whether or not the external view started, so nothing of this
                           // activity remains after the hand-off.
                           finish();
                        }

                    } else {
                        // A false status ends the same way as a null body.
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Without either location permission, nothing happens here, because the setting requests were
     * already started from onCreate.
     */
    private void getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The listener is registered with this activity, so the Tasks API removes it when the
        // activity stops. A result that arrives after finish may never be delivered.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();

                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());

                        }
                    }
                });
    }


    /**
     * Shows NotifMaintenance with the server's message in the "message" extra; only the status-0
     * branch calls this.
     */
    private void setNotifTransaksiMaintenance(String MsDesc) {
        Intent intentz = new Intent(KopkarMadani.this, NotifMaintenance.class);
        intentz.putExtra("message", MsDesc);
        KopkarMadani.this.startActivity(intentz);
    }
}
