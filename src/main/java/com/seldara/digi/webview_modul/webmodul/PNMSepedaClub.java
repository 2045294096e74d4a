/*
 * Opens the sepeda club web page through PKMEventUrlActivity, after building an encrypted login
 * token for it. onCreate shows a loading layout and calls getLastLocation, which tries to read the
 * device's last known position. Whether or not a position arrives, it then calls initComponent,
 * which logs the page view and requests the "url_sepeda_club" system setting. On success,
 * getStatusModuleRunningClub encrypts user name, password, tomorrow's date, coordinates, platform
 * and profile path into one token and appends it to the setting's URL. ModuleSettingWebview
 * receives the result, while any failed setting request shows a toast and closes the activity.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.seldara.library.utils.AESCrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PNMSepedaClub extends BaseActivity {
    private ImageView not_found;
    String backfromurl;
    Intent intentnya;
    private static String MS;
    /**
     * Base URL taken from the setting's sys_val. It is static, so every instance of this class
     * shares it, and it is read by getStatusModuleRunningClub right after being set.
     */
    private static String urlWeb = "";
    private static SharedPreferenceManager sharedPrefMgr;
    private static int MODULE_STATUS;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * Latitude and longitude are kept as decimal text and cleared to null at the start of each
     * lookup. When there is no permission or no fix they stay null, and string concatenation then
     * puts the text "null" into the token.
     */
    private static String latitudenya;
    private static String longitudenya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        // Must be set before getLastLocation, because the callback chain it starts reads user data
        // from this manager.
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Starts the whole flow: the network request runs only after the location step finishes,
        // so the coordinates are already known when the token is built.
        getLastLocation();
    }

    private void initComponent() {

        Formatter.firebaseLog(PNMSepedaClub.this, "PNM_SEPEDA", "HALAMAN");

        getUrlSepedaClub();
    }


    /**
     * Enqueues the request asynchronously, and Retrofit delivers the callbacks on the main thread.
     * Each unusable outcome ends the same way, with a toast and finish(), so the user never stays
     * on the loading screen.
     */
    private void getUrlSepedaClub() {
        try {
            Call<ResponseAPI<SystemSetting>> call = ApiDigiClientNew.
                    buildClient(this).create(CommonAPI.class).getSystemSettingNew("url_sepeda_club");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> resonse = response.body();
                    // A null body, a false status or missing content all count as failure. Only a
                    // setting that is present moves the flow forward.
                    if (resonse != null) {
                        if (resonse.isStatus()) {
                            SystemSetting systemSetting = resonse.getContent();
                            if (systemSetting != null) {
                                // Both values must be stored before getStatusModuleRunningClub
                                // runs, because that method reads urlWeb to build the page
                                // address.
                                MODULE_STATUS = systemSetting.getStatus();
                                urlWeb = systemSetting.getSys_val();
                                getStatusModuleRunningClub();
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

    private void getStatusModuleRunningClub() {
        Intent i = new Intent(this, PKMEventUrlActivity.class);
        String urlSepedaClub = "";

        // A setting value "base" becomes "base?token=", and the URL-encoded token is appended at
        // the end.
        String originalInput = urlWeb + "?token=";
        String tokenSepedaClub = null;

        String userName = sharedPrefMgr.getUserName();
        String password = "";
        try {
            // If decryption throws, password stays the empty string, so the token is still built
            // with an empty second field.
            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Adds one day before formatting, so the value is tomorrow's date; Calendar rolls the
        // month and year over at their ends. Removing the hyphens turns yyyy-MM-dd into an
        // eight-digit yyyyMMdd string.
        cal.add(Calendar.DATE, 1);
        String date = simpleDateFormat.format(cal.getTime()).replace("-", "").trim();
        String lat = latitudenya;
        String lng = longitudenya;
        String platformCode = "android";
        String profilePath = sharedPrefMgr.getPhotoProfile();
        // Seven fields are joined in a fixed order by "|", for example
        // user|pass|date|lat|lng|android|path. The receiving side depends on this order, and a
        // missing location gives "null" in the lat and lng places.
        String valueToken = userName + "|" + password + "|" + date + "|" + lat + "|" + lng + "|" + platformCode + "|" + profilePath;

        try {
            tokenSepedaClub = AESCrypt.encrypt(valueToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes any line breaks from the encrypted text so they are not carried into the query
        // value.
        tokenSepedaClub = tokenSepedaClub.replace("\n", "");

        try {
            // URL encoding turns characters such as "+", "/" and "=" in the encrypted text into
            // %-escapes, so the query parameter reaches the server intact.
            urlSepedaClub = originalInput + URLEncoder.encode(tokenSepedaClub, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        intentnya = getIntent();
        // Passes the prepared intent, the caller's intent, the module key, the title, the
        // tokenised URL and the entity name; ModuleSettingWebview handles the rest of the launch.
        ModuleSettingWebview.getStatusModuleSetting(this, i, intentnya,
                "sepeda_club", "PNM Sepeda Club", urlSepedaClub, sharedPrefMgr.getEntityName());
    }

    private void getLastLocation() {
        latitudenya = null;
        longitudenya = null;
        // Either fine or coarse permission is enough. Without both, the lookup is skipped and the
        // flow continues at once with null coordinates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // getResult() can be null when the device has no recent fix, and the
                        // coordinates then stay null.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                        // Called outside the success check, so the page still opens when the
                        // location lookup fails.
                        initComponent();
                    }
                });
    }

    /**
     * Opens NotifMaintenance and passes the given text as the "message" extra.
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent i = new Intent(PNMSepedaClub.this, NotifMaintenance.class);
        i.putExtra("message", message);
        startActivity(i);

    }

}
