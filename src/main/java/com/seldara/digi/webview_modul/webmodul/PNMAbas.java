/*
 * Opens a web page with a link built on the device. onCreate first tries to read the last known
 * location, then calls initComponent, which fetches the "url_pnm_abas" system setting. On success
 * the setting's status and URL go into static fields, and getStatusModuleRunningClub builds a
 * seven-field token from the user's credentials, tomorrow's date, the coordinates, the platform
 * and the profile photo value. The token is encrypted, URL-encoded, appended to the URL and handed
 * to ModuleSettingWebview under the key "pnm_abas". The steps run in a fixed order: location,
 * settings request, callback, link building, because each step reads what the one before it
 * stored.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.seldara.library.utils.AESCrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PNMAbas extends BaseActivity {
    private static String MS;
    private static int MODULE_STATUS;
    String backfromurl;
    Intent intentnya;
    /**
     * Static and set only by the settings callback, which runs before getStatusModuleRunningClub
     * reads it.
     */
    private static String urlWeb = "";
    private ImageView not_found;
    private static SharedPreferenceManager sharedPrefMgr;
    protected Location mLastLocation;
    /**
     * Static and never cleared in this class, so when no fix is read they keep a value from an
     * earlier run, or null, which string concatenation writes as "null".
     */
    private static String latitudenya, longitudenya;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);
        // Set before getLastLocation, since both the no-permission path and the lookup callback
        // lead to code that reads it.
        sharedPrefMgr = new SharedPreferenceManager(PNMAbas.this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLastLocation();
    }

    /**
     * Logs the page view, then starts the settings request; the rest of the flow continues inside
     * that request's callback.
     */
    private void initComponent() {
        Formatter.firebaseLog(PNMAbas.this, "PNM_ABAS", "HALAMAN");
        getUrlPNMAbas();
    }

    private void getUrlPNMAbas(){
        try {
            ApiDigiClientNew.buildClient(PNMAbas.this).create(CommonAPI.class).getSystemSettingNew("url_pnm_abas")
                    .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                            // A null body, which Retrofit returns for an unsuccessful HTTP status,
                            // falls through to the last else branch.
                            ResponseAPI<SystemSetting> resp = response.body();
                            if (resp != null) {
                                if (resp.isStatus()) {
                                    SystemSetting systemSetting = resp.getContent();
                                    if (systemSetting != null) {
                                        // The URL is stored before getStatusModuleRunningClub
                                        // runs, because the link is built from urlWeb.
                                        MODULE_STATUS = systemSetting.getStatus();
                                        urlWeb = systemSetting.getSys_val();
                                        getStatusModuleRunningClub();
                                    } else {
                                        // Each unusable response, whether content is missing, the
                                        // status is false or there is no body, shows the same
                                        // toast and closes the activity.
                                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                                "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                            "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                        "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                    "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }catch (Exception e){
            // Catches exceptions thrown synchronously while the client is built or the call is
            // enqueued; later errors arrive through onFailure.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                    "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void getStatusModuleRunningClub(){

        Intent intent = new Intent(this, PKMEventUrlActivity.class);
        String url = "";
        String username = sharedPrefMgr.getUserName();
        String pass = "";

        try {
            // If decryption throws, pass stays empty and the token's second field is blank.
            pass = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adds one day before formatting, and Calendar carries the change over month and year
        // ends; removing the dashes leaves eight digits in yyyyMMdd order.
        c.add(Calendar.DATE, 1);
        String newDate = df.format(c.getTime()).replace("-", "").trim();

        // Seven fields joined by "|", in the order user, password, date, latitude, longitude,
        // "android", photo; for example "ani|x1|<date>|-6.2|106.8|android|<photo>".
        String requestText = username + "|" +
                pass + "|" +
                newDate + "|" +
                latitudenya + "|" +
                longitudenya + "|" +
                "android" + "|" +
                sharedPrefMgr.getPhotoProfile();
        String encryptedString = null;
        try {
            encryptedString = AESCrypt.encrypt(requestText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes line breaks from the encrypted text so the token stays a single query value.
        encryptedString = encryptedString.replace("\n", "");

        try {
            // URLEncoder escapes characters such as "+", "/" and "=" so the token survives inside
            // the query string.
            url = urlWeb + "?token=" + URLEncoder.encode(encryptedString.toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        intentnya = getIntent();

        // The finished link goes to ModuleSettingWebview with the module key "pnm_abas", the title
        // and the entity name.
        ModuleSettingWebview.getStatusModuleSetting(this,intent,intentnya,"pnm_abas","PNM Abas",
                url,sharedPrefMgr.getEntityName());
    }

    private void getLastLocation() {
        // The lookup is skipped only when both fine and coarse permissions are missing.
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
                        // A null result means there is no cached location, and the static
                        // coordinates keep whatever values they already held.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                        initComponent();
                    }
                });
    }

    /**
     * Opens NotifMaintenance and passes the text under the extra key "message".
     */
    private void setNotifTransaksiMaintenance(String pesan) {
        Intent intent = new Intent(PNMAbas.this, NotifMaintenance.class);
        intent.putExtra("message", pesan);
        startActivity(intent);
    }
}
