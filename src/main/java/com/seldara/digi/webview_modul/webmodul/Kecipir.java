/*
 * Opens a web page from a server setting and passes an encrypted token built from the stored user
 * name, the decrypted stored password, tomorrow's date and the device coordinates. onCreate logs a
 * page event, creates the location client and calls getLastLocation. That method clears the static
 * coordinates and, when a location permission is held, waits for the fused provider before calling
 * initComponent, which calls getUrl. getUrl fetches "url_kecipir" into urlWeb and then calls
 * getStatusModule. getStatusModule joins the token fields with '|', encrypts them with AESCrypt,
 * strips line breaks, URL-encodes the result and hands the URL to
 * ModuleSettingWebview.getStatusModuleSetting. Any failed setting fetch shows an error toast and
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

public class Kecipir extends BaseActivity {

    private static int MODULE_STATUS;
    /**
     * Static, but getLastLocation resets both to null at the start of each launch. This means the
     * token never carries coordinates from an earlier launch; without a fix, the token contains
     * the text "null" for them.
     */
    private static String MS,latitudenya, longitudenya;
    String backfromurl;
    Intent intentnya;
    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * Static and initially empty; it is set from the setting's sys_val before getStatusModule
     * reads it.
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

        // The page event is logged at once in onCreate, before the location lookup, unlike the URL
        // request that waits for it.
        final String event = "HALAMAN";
        final String evtItem = "KECIPIR";
        Formatter.firebaseLog(Kecipir.this, evtItem, event);

        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(Kecipir.this);

        // Starts the chain: the location lookup, then getUrl, then getStatusModule.
        getLastLocation();
    }

    private void initComponent() {
        getUrl();
    }

    /**
     * Only a body whose status is true and whose content is non-null leads to getStatusModule. A
     * null body, a false status, null content, a failure or an exception while building the call
     * each toast and finish.
     */
    public void getUrl() {
        String urlKey = "url_kecipir";
        try {
            CommonAPI commonAPIPPOB = ApiDigiClientNew.buildClient(Kecipir.this).create(CommonAPI.class);
            commonAPIPPOB.getSystemSettingNew(urlKey).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> systemSettingCall = response.body();
                    if (systemSettingCall != null) {
                        if (systemSettingCall.isStatus()) {
                            SystemSetting systemSetting = systemSettingCall.getContent();
                            if (systemSetting != null) {
                                MODULE_STATUS = systemSetting.getStatus();
                                // The fetched value becomes the base address in front of
                                // "?token=".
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

    /**
     * Builds the token in a fixed field order: user name, password, date, latitude, longitude. It
     * then encrypts, line-strips and URL-encodes the token before the hand-off, so each later step
     * depends on the earlier one.
     */
    public void getStatusModule() {
            Intent intentz = new Intent(Kecipir.this, PKMEventUrlActivity.class);
            intentnya = getIntent();


        // The stored user name is the first field of the token.
        String nopeg = sharedPrefMgr.getUserName();
        // Both stay empty if the step that fills them throws. For example, a failed decryption
        // puts an empty password field into the token, as in "u||...".
        String password = "";
        String tokenUrl="";
        try {
            // The password is kept encrypted in preferences; it is decrypted here so that its
            // plain value goes into the token.
            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Adding one day through Calendar rolls over month and year ends correctly. The date is
        // formatted as yyyy-MM-dd, and then the hyphens are removed, giving eight digits in
        // yyyyMMdd order.
        SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String tommDate = DateFor.format(cal.getTime()).replace("-", "").trim();

            // token: user|password|tomorrow's date|latitude|longitude, AES-encrypted
            String userNopegDate = nopeg + "|" + password + "|" + tommDate + "|" + latitudenya + "|"  + longitudenya;
            String cat_encrypt = null;
            try {
                cat_encrypt = AESCrypt.encrypt(userNopegDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes any line breaks in the encrypted text so that the token is a single line
            // before it is URL-encoded.
            cat_encrypt = cat_encrypt.replace("\n", "");
            try {
                // URL-encoding with UTF-8 keeps reserved characters in the encrypted text intact
                // as one query value. If the encoding throws, tokenUrl stays empty and the URL
                // ends in "?token=".
                tokenUrl = URLEncoder.encode(cat_encrypt.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The token is the only query parameter; the coordinates travel inside it.
            String url = urlWeb+"?token="+tokenUrl;

            String kecipir = "kecipir";

            // Passes the target intent, the launching intent, the module key "kecipir", a title,
            // the token URL and the entity name; ModuleSettingWebview decides what is opened.
            ModuleSettingWebview.getStatusModuleSetting(Kecipir.this, intentz, intentnya, kecipir, "Kecipir", url, sharedPrefMgr.getEntityName());

    }

    /**
     * Clearing the coordinates first means a denied permission or an empty lookup produces null
     * coordinates rather than stale ones.
     */
    private void getLastLocation() {
            latitudenya = null;
            longitudenya = null;
            // One granted permission, fine or coarse, is enough to try the lookup. Without either,
            // the URL fetch starts at once.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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
                            // Called for a successful, failed or null result alike, so the page
                            // request always follows the lookup.
                            initComponent();
                        }
                    });
        }


    /**
     * Shows NotifMaintenance with the given text in the "message" extra; this activity is not
     * finished here.
     */
    private void setNotifTransaksiMaintenance(String MsDesc) {
        Intent intent = new Intent(Kecipir.this, NotifMaintenance.class);
        intent.putExtra("message", MsDesc);
        Kecipir.this.startActivity(intent);
    }
}
