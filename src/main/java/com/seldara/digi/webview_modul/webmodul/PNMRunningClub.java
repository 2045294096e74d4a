/*
 * Opens the PNM Runner Club web page through an encrypted token built from the user's credentials,
 * tomorrow's date and the device location. onCreate prepares preferences and the fused location
 * client. getLastLocation tries to fill the static coordinates and in every branch then calls
 * initComponent, which logs the page view and fetches the url_running_club setting. On a good
 * response, getStatusModuleRunningClub builds a pipe-separated token, encrypts it, appends it as a
 * token query parameter, and passes the URL to ModuleSettingWebview with PKMEventUrlActivity as
 * the target. A missing body, false status, null content or failed call shows a network toast and
 * finishes.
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

public class PNMRunningClub extends BaseActivity {
    /**
     * Set from the setting's sys_val before getStatusModuleRunningClub runs; that method puts the
     * token query after it.
     */
    private static String urlWeb = "";
    /**
     * Static and reassigned in every onCreate; read later along the network callback path.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * Stores the status value from the setting; static like the other module fields.
     */
    private static int MODULE_STATUS;
    private static String MS;

    private ImageView not_found;

    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;

    /**
     * Null until a fix is read, in which case string concatenation writes the text null into the
     * token fields.
     */
    private static String latitudenya;
    private static String longitudenya;

    String backfromurl;
    Intent intentnya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found=findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Everything after this point happens asynchronously: first the location, then the
        // settings call.
        getLastLocation();
    }

    /**
     * Reached only after the location step finishes or is skipped, so the coordinates are final by
     * the time the token is built.
     */
    private void initComponent() {
        Formatter.firebaseLog(PNMRunningClub.this, "PNM_RUNNER", "HALAMAN");
        getUrlRunningClub();
    }


    private void getUrlRunningClub() {
        try {
            CommonAPI commonAPI = ApiDigiClientNew.buildClient(PNMRunningClub.this).create(CommonAPI.class);
            // Asynchronous request for the url_running_club setting. On Android, Retrofit delivers
            // the callbacks on the main thread.
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew("url_running_club");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(
                        Call<ResponseAPI<SystemSetting>> call,
                        Response<ResponseAPI<SystemSetting>> response
                ) {
                    ResponseAPI<SystemSetting> respon = response.body();
                    // The setting is used only when the body exists, the status is true and the
                    // content is present; every other case toasts and finishes.
                    if (respon != null) {
                        if (respon.isStatus()) {
                            SystemSetting setting = respon.getContent();

                            if (setting != null) {
                                MODULE_STATUS = setting.getStatus();
                                urlWeb = setting.getSys_val();
                                // Token building needs urlWeb, so it is chained from here rather
                                // than called directly.
                                getStatusModuleRunningClub();
                            } else {
                                Toast.makeText(PNMRunningClub.this.getApplicationContext(),
                                        "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(PNMRunningClub.this.getApplicationContext(),
                                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(PNMRunningClub.this.getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Toast.makeText(PNMRunningClub.this.getApplicationContext(),
                            "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            // Covers failures while creating the client or enqueuing the call; errors during the
            // request go to onFailure.
            Toast.makeText(this.getApplicationContext(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Token layout: userName|password|yyyyMMdd|latitude|longitude|android|photo.
     */
    private void getStatusModuleRunningClub() {
        Intent i = new Intent(PNMRunningClub.this, PKMEventUrlActivity.class);

        String url = "";

        String userName = sharedPrefMgr.getUserName();

        String pass = "";
        try {
            // The stored password is AES-decrypted first. If that throws, pass stays empty and the
            // token carries an empty field.
            pass = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        // 1 hari kedepan
        Calendar cal = Calendar.getInstance();
        // The date is tomorrow, formatted as yyyy-MM-dd and then stripped of dashes to eight
        // digits, yyyyMMdd.
        cal.add(Calendar.DATE, 1);
        String format = s.format(cal.getTime());
        format = format.replace("-", "").trim();

        // ada kemungkinan lat/lon
        String rawToken = userName
                + "|"+pass
                + "|" + format
                + "|" + latitudenya
                + "|" + longitudenya
                + "|android"
                + "|"+sharedPrefMgr.getPhotoProfile();

        // With user u, password p, coordinates 1.5 and 2.25 and photo value x, the plaintext
        // before encryption is u|p|<date>|1.5|2.25|android|x.
        String encrypt = null;
        try {
            // Encrypts the whole joined string with the library's AESCrypt.
            encrypt = AESCrypt.encrypt(rawToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Line breaks are removed so the token is a single line before URL encoding.
        encrypt = encrypt.replace("\n", "");

        try {
            // URLEncoder percent-escapes characters such as +, / and = so the token stays a single
            // query value.
            url = urlWeb + "?token="+ URLEncoder.encode(encrypt.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /*
                *menyimpan data untuk dikirim ke activity
         */

        intentnya = getIntent();
        // Module key running_club and title PNM Runner Club go to ModuleSettingWebview with the
        // built URL and both intents.
        ModuleSettingWebview.getStatusModuleSetting(PNMRunningClub.this,
            i,
            intentnya,
            "running_club",
            "PNM Runner Club",
            url,
                sharedPrefMgr.getEntityName()
        );
    }

    /**
     * Location is requested if either fine or coarse permission is granted. Only when both are
     * missing does it jump straight to initComponent.
     */
    private void getLastLocation() {
        // check jika ada permission seseorang
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // A successful task can still carry a null location when none is cached; the
                // previous static coordinates then remain.
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();

                    latitudenya =  String.valueOf(mLastLocation.getLatitude());
                    longitudenya =  String.valueOf(mLastLocation.getLongitude());
                }
                // initComponent runs in both outcomes, so a missing fix never stops the page from
                // opening.
                initComponent();
            }
        });
    }

    /**
     * Starts NotifMaintenance with the given text in the message extra.
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent i = new Intent(PNMRunningClub.this, NotifMaintenance.class);
        i.putExtra("message", message);
        startActivity(i);
    }
}
