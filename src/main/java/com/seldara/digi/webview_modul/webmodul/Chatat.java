/*
 * Reads the last known device location, fetches the "url_chatat" setting, and builds an AESCrypt
 * token from the decrypted credentials, tomorrow's date and the coordinates. It sends the URL
 * carrying the token to ModuleSettingWebview. getLastLocation reaches initComponent either at once
 * when neither location permission is granted or from its completion listener, so the fetch always
 * follows the location attempt. getUrlChatat calls getStatusModuleChatat only on a successful
 * response with content; every other outcome shows the same toast and finishes. Static fields
 * carry the coordinates and base URL between these asynchronous steps.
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
import com.seldara.library.utils.AESCrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Chatat extends BaseActivity {
    private static int MODULE_STATUS;
    private static String MS;
    /**
     * Static and replaced on each onCreate; getStatusModuleChatat reads user name, password and
     * entity name from it.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    private ImageView not_found;
    /**
     * Text coordinates, or null when no location was read; a null ends up as the text "null"
     * inside the token.
     */
    private static String latitudenya;
    private static String longitudenya;
    /**
     * Base URL from the setting value; it stays at its last fetched value across instances because
     * it is static.
     */
    private static String urlWeb = "";
    Intent intentnya;
    String backfromurl;
    protected Location mLastLocation;
    /**
     * Must be built before getLastLocation, which calls it whenever a location permission is
     * granted.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Entry point of the chain; initComponent is reached only through getLastLocation.
        getLastLocation();
    }

    private void initComponent() {
        Formatter.firebaseLog(this, "CHATAT", "HALAMAN");
        getUrlChatat();
    }

    private void getUrlChatat() {
        try {
            // Setting key that makes getSystemSettingNew return this module's URL.
            final String codeUrlChatat = "url_chatat";

            CommonAPI apiService = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            Call<ResponseAPI<SystemSetting>> call = apiService.getSystemSettingNew(codeUrlChatat);
            // Returns at once; the token is built only after onResponse accepts the setting.
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // A non-2xx response has a null body in Retrofit and falls into the outer else
                    // branch.
                    final ResponseAPI<SystemSetting> result = response.body();
                    if (result != null) {
                        if (result.isStatus()) {
                            SystemSetting resultSetting = result.getContent();
                            if (resultSetting != null) {
                                MODULE_STATUS = resultSetting.getStatus();
                                // Stored statically before getStatusModuleChatat reads it.
                                urlWeb = resultSetting.getSys_val();
                                getStatusModuleChatat();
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

    private void getStatusModuleChatat() {
        Intent uriWebIntent = new Intent(Chatat.this, PKMEventUrlActivity.class);
        String url = "";
        String username = sharedPrefMgr.getUserName();
        String password = "";

        try {
            // The password is kept encrypted in preferences and decrypted here; on failure it
            // remains "" in the payload.
            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds one day in the default time zone, with month and year rollover handled by Calendar.
        // Removing the dashes from yyyy-MM-dd leaves an eight-digit yyyyMMdd value.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar5 = Calendar.getInstance();
        calendar5.add(Calendar.DATE, 1);
        // token payload: user|password|tomorrow (yyyyMMdd)|latitude|longitude|platform
        String dataEds = username + "|" + password + "|" + dateFormatter.format(calendar5.getTime()).replace("-", "").trim() + "|" + latitudenya + "|" + longitudenya + "|android";

        String encrypted = null;
        try {
            // Leaves encrypted null if AESCrypt throws.
            encrypted = AESCrypt.encrypt(dataEds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes line breaks from the encrypted text so the token stays on one line.
        String result5 = encrypted.replace("\n", "");

        try {
            // Encoding keeps characters such as '+', '/' and '=' from being read as query syntax;
            // they become %2B, %2F and %3D.
            url = urlWeb + "?token=" + URLEncoder.encode(result5.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intentnya = getIntent();
        // Uses module key "chatat" and title "Chatat" along with the token URL, the entity name
        // and both intents.
        ModuleSettingWebview.getStatusModuleSetting(Chatat.this, uriWebIntent, intentnya, "chatat", "Chatat", url, sharedPrefMgr.getEntityName());
    }

    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        // Reset first so stale static coordinates from an earlier instance cannot reach the token.
        latitudenya = null;
        longitudenya = null;
        // Only when both fine and coarse permissions are missing is the lookup skipped; either one
        // allows it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // A successful task may still carry a null Location when the provider has no
                // cached fix, so both checks are needed.
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();

                    latitudenya = String.valueOf(mLastLocation.getLatitude());
                    longitudenya = String.valueOf(mLastLocation.getLongitude());
                }
                // Always called after the lookup finishes, so the flow goes on with or without
                // coordinates.
                initComponent();
            }
        });
    }

    /**
     * Opens NotifMaintenance with the given text under the extra key "message".
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent dialogIntent = new Intent(this, NotifMaintenance.class);
        dialogIntent.putExtra("message", message);
        startActivity(dialogIntent);
    }
}
