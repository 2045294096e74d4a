/*
 * Shows a loading screen, waits for the device's last known location, then fetches the
 * "url_gratifikasi" system setting and builds a launch URL with an encrypted token.
 * getLastLocation clears the static coordinates and calls initComponent once. It does so right
 * away when location permission is missing, or else when the location task completes, so the URL
 * fetch always follows the location step. The fetched URL and module status land in static fields,
 * then getStatusModuleGratifikasi builds a six-field token and hands the URL to
 * ModuleSettingWebview under the "gratifikasi" key.
 */
package com.seldara.digi.webview_modul.webmodul;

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

public class PNMGratifikasi extends BaseActivity {

    private ImageView not_found;
    /**
     * Static, so a URL stored by one response stays visible to later instances until it is
     * overwritten.
     */
    private static String urlWeb = "";
    /**
     * Static, but replaced by a fresh manager in every onCreate; callbacks read whichever instance
     * was set last.
     */
    private static SharedPreferenceManager sharedPrefMgr;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Coordinates as decimal strings; reset to null by getLastLocation before each lookup.
     */
    private static String latitudenya;
    private static String longitudenya;
    protected Location mLastLocation;

    /**
     * Set from the status of the fetched system setting.
     */
    private static int MODULE_STATUS;
    private static String MS;
    String backfromurl;
    Intent intentnya;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById and ButterKnife.bind can find its views.
        setContentView(R.layout.activity_loading);


        not_found = findViewById(R.id.not_found);

        sharedPrefMgr = new SharedPreferenceManager(this);

        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(PNMGratifikasi.this);
        // Starts the location step, which calls initComponent itself once it has finished.
        getLastLocation();
    }

    /**
     * Reached only from the location step; logs the page view and starts the URL fetch.
     */
    private void initComponent() {
        Formatter.firebaseLog(this, "GRATIFIKASI", "HALAMAN");
        getUrlGratifikasi();
    }

    /**
     * Retrofit delivers these callbacks on the main thread, so toasts and finish() can be called
     * directly. Only a non-null body with a true status and non-null content moves on. Each other
     * outcome, including a transport failure, shows the network toast and finishes.
     */
    private void getUrlGratifikasi() {
        try {
            ApiDigiClientNew.buildClient(PNMGratifikasi.this).create(CommonAPI.class)
                    .getSystemSettingNew("url_gratifikasi")
                    .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                            // body() is null for non-2xx HTTP responses, which sends them to the
                            // outer else branch.
                            ResponseAPI<SystemSetting> response_reg = response.body();
                            if (response_reg != null) {
                                if (response_reg.isStatus()) {
                                    SystemSetting response_body = response_reg.getContent();
                                    if (response_body != null) {
                                        MODULE_STATUS = response_body.getStatus();
                                        // Stored before getStatusModuleGratifikasi reads urlWeb.
                                        urlWeb = response_body.getSys_val();
                                        getStatusModuleGratifikasi();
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
            // Catches only exceptions thrown while building the client or queueing the call, not
            // errors inside the callback.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Decrypts the stored password and joins it with the user name, tomorrow's date and the
     * coordinates. It encrypts the result and appends it, URL-encoded, as the token query
     * parameter.
     */
    private void getStatusModuleGratifikasi() {
        Intent underconstruction = new Intent(PNMGratifikasi.this, PKMEventUrlActivity.class);
        String gratifikasi = "";
        String nik = sharedPrefMgr.getUserName();
        String pass = "";
        try {
            // If decryption throws, pass stays empty and the token is still built, with an empty
            // second field.
            pass = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adds one day to the local date; Calendar rolls the month and year over, so the last day
        // of a month yields the first of the next.
        c.add(Calendar.DATE, 1);
        String time = df.format(c.getTime());
        // Removing the dashes turns yyyy-MM-dd text into an eight-digit yyyyMMdd string.
        String times = time.replace("-", "").trim();

        // Six pipe-separated fields: user name, password, date, latitude, longitude and the
        // literal android. With no location the coordinates print as null, giving
        // |null|null|android.
        String token = nik + "|" + pass + "|" + times + "|" + latitudenya + "|" + longitudenya + "|android";
        String token_encrypt = null;
        try {
            token_encrypt = AESCrypt.encrypt(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips line breaks from the encrypted text so the token stays one unbroken value.
        String hasil = token_encrypt.replace("\n", "");
        try {
            // Encoding escapes characters such as +, / and = so the token arrives as one query
            // value; ? is appended directly to urlWeb.
            gratifikasi = urlWeb + "?token=" + URLEncoder.encode(hasil.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intentnya = getIntent();
        // Hands the URL, the module key "gratifikasi" and its title to ModuleSettingWebview with
        // the PKMEventUrlActivity intent and the launching intent.
        ModuleSettingWebview.getStatusModuleSetting(this, underconstruction, intentnya, "gratifikasi", "Gratifikasi", gratifikasi, sharedPrefMgr.getEntityName());
    }

    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        // Cleared first, so a skipped or failed lookup sends null rather than coordinates left by
        // an earlier instance.
        latitudenya = null;
        longitudenya = null;
        //Permission check
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine or coarse permission the flow continues at once, with null coordinates.
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task or a null result (no cached location) keeps both
                        // coordinates null.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                        // Runs whether or not a location was found, so the URL fetch always
                        // follows the lookup.
                        initComponent();
                    }
                });
    }

    /**
     * Opens NotifMaintenance with the given text stored under the "message" extra.
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent notifMaintenance = new Intent(PNMGratifikasi.this, NotifMaintenance.class);
        notifMaintenance.putExtra("message", message);
        startActivity(notifMaintenance);
    }
}
