/*
 * Opens the Disburse Mekaar web module with an encrypted login token appended to its address.
 * onCreate clears the coordinates and starts a location lookup. When the lookup completes, or when
 * location permission is missing, initComponent logs the page view and getUrl fetches the
 * "url_disburse_mekaar" setting. getStatusModule then builds the token and hands the finished
 * address to ModuleSettingWebview. The token joins user name, decrypted password, tomorrow's date,
 * latitude and longitude with pipes, is encrypted with AESCrypt and is URL-encoded. Any failed
 * fetch shows the network-instability toast and finishes the activity.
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

public class DisburseMekaar extends BaseActivity {
    private static int MODULE_STATUS;
    private static String MS;
    /**
     * Static, so each onCreate replaces it; getStatusModule reads the user name, stored password
     * and entity name through it.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * Static store for the fetched setting's address, reused by getStatusModule after the callback
     * assigns it.
     */
    private static String urlWeb = "";
    private ImageView not_found;
    Intent intentnya;
    String backfromurl;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * Static coordinate text that outlives a single launch; getLastLocation resets it before every
     * lookup.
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

        //lokasi
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The setting fetch starts from inside getLastLocation, so it runs only after the location
        // step settles.
        getLastLocation();
    }

    private void initComponent() {
        // Logs a page-view event with the "Disburse_Mekaar" and "HALAMAN" labels before the
        // address fetch.
        Formatter.firebaseLog(DisburseMekaar.this,"Disburse_Mekaar", "HALAMAN");
        getUrl();
    }

    public void getUrl(){
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            // Setting key whose sys_val is the base address for the token query.
            Call<ResponseAPI<SystemSetting>> call = api.getSystemSettingNew("url_disburse_mekaar");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // A null body from a non-2xx reply drops through to the outer toast-and-finish
                    // branch.
                    ResponseAPI<SystemSetting> obj = response.body();
                    if (obj != null) {
                        if (obj.isStatus()) {
                            SystemSetting content = obj.getContent();
                            if (content != null) {
                                MODULE_STATUS = content.getStatus();
                                urlWeb = content.getSys_val();
                                // Reached only when body, status and content all exist, so urlWeb
                                // holds this reply's address before the token is built.
                                getStatusModule();
                            } else {

                                Toast.makeText(getApplicationContext(),
                                        "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                        Toast.LENGTH_SHORT).show();
                                finish();

                            }
                        } else {

                            Toast.makeText(getApplicationContext(),
                                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                    Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    } else {

                        Toast.makeText(getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                Toast.LENGTH_SHORT).show();
                        finish();

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(),
                            "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                            Toast.LENGTH_SHORT).show();
                    finish();

                }
            });
        }catch (Exception e){
            // Handles exceptions thrown while creating the client or enqueueing, before any
            // callback exists.
            Toast.makeText(getApplicationContext(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                    Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    public void getStatusModule(){
        Intent intentAgen = new Intent(DisburseMekaar.this, PKMEventUrlActivity.class);
        // The launching intent is read before the token is built and is passed on unchanged.
        intentnya = getIntent();

        String encryptedTokenNya;
        String user_nam = sharedPrefMgr.getUserName();
        String pass_wor = "";

        try {
            // If decrypting the stored password throws, pass_wor keeps "" and the token's password
            // field is empty.
            pass_wor = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String isi_jadi;
        int time_line = 1;
        SimpleDateFormat localPattern = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adds one day, so the date field is tomorrow's date rather than today's.
        c.add(Calendar.DATE, time_line);

        // The "yyyy-MM-dd" output without dashes yields eight digits in yyyyMMdd order.
        String UnixTimeString = localPattern.format(c.getTime()).replace("-","").trim();
        // Five fields with no platform suffix, e.g. "name|secret|yyyyMMdd|lat|lng"; without a fix
        // the tail reads "null|null".
        isi_jadi = user_nam + "|" + pass_wor + "|" + UnixTimeString + "|" + latitudenya +"|"+ longitudenya;
        try {
            encryptedTokenNya = AESCrypt.encrypt(isi_jadi); //proses encrypt token disini
        } catch (Exception e) {
            e.printStackTrace();
            encryptedTokenNya = null;
        }
        // Strips line breaks from the cipher text so none are percent-encoded into the address.
        encryptedTokenNya = encryptedTokenNya.replace("\n", "");
        String urlNya = "";
        try {
            // Encoding protects cipher characters in the query: '+' becomes %2B, '/' becomes %2F
            // and '=' becomes %3D.
            urlNya = urlWeb+"?token="+URLEncoder.encode(encryptedTokenNya.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Column key and display name handed to ModuleSettingWebview along with the tokenised
        // address.
        String colName = "disburse_mekaar";
        String namaModule = "Disburse Mekaar";
        String backurlnya = sharedPrefMgr.getEntityName();
        ModuleSettingWebview.getStatusModuleSetting(this, intentAgen,
                intentnya, colName, namaModule,
                urlNya, backurlnya);

    }


    private void getLastLocation() {
        // The coordinate fields are static, so clearing them stops a previous launch's location
        // from leaking into this token.
        latitudenya = null;
        longitudenya = null;
        // Returns only when both permissions are denied. It starts the flow at once, so the token
        // carries "null" coordinates.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();
                    latitudenya=String.valueOf(mLastLocation.getLatitude());
                    longitudenya=String.valueOf(mLastLocation.getLongitude());
                }
                // Called on success and failure alike, so the module still opens when no location
                // is available.
                initComponent();
            }
        });
    }

    private void setNotifTransaksiMaintenance(String m) {
        // Opens NotifMaintenance with the text under the "message" extra.
        Intent intent = new Intent(DisburseMekaar.this, NotifMaintenance.class);
        intent.putExtra("message", m);
        startActivity(intent);
    }


}
