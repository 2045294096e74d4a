/*
 * Loading screen that builds an encrypted, location-stamped token from the stored login and hands
 * the resulting URL to ModuleSettingWebview under the "panic_button" key. getLastLocation first
 * clears the static coordinates, fills them from the last known position when one is available,
 * and then calls initComponent. initComponent logs the page visit and fetches the
 * "url_panic_button" system setting. A response with a body, a true status and content continues
 * to getStatusModuleEds; anything else shows a network toast and finishes the screen.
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

public class PNMPanicButton extends BaseActivity {
    private ImageView not_found;
    /**
     * Static base URL, replaced on each successful fetch and read straight afterwards when the
     * token URL is built.
     */
    private static String urlWeb="";
    Intent intentnya;
    protected Location mLastLocation;
    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * Text coordinates; while null, concatenation writes "null" into the token.
     */
    private static String latitudenya;
    private static String longitudenya;
    private static int MODULE_STATUS;
    private static String MS;
    String backfromurl;
    private FusedLocationProviderClient mFusedLocationClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Starts the asynchronous chain; the coordinate reset happens inside getLastLocation
        // rather than here.
        getLastLocation();
    }

    private void initComponent()
    {
        // Logs the "PANIK_BUTTON"/"HALAMAN" event through Formatter.firebaseLog before fetching
        // the setting.
        Formatter.firebaseLog(this,"PANIK_BUTTON","HALAMAN");
        getUrlEds();
    }

    private void getUrlEds()
    {
        try {
            // Asynchronous request for the "url_panic_button" setting; the callbacks below either
            // continue the flow or close the screen.
            ApiDigiClientNew.buildClient(this).create(CommonAPI.class).getSystemSettingNew("url_panic_button").enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> mBaseResponseTadins = response.body();
                    // Retrofit returns a null body for non-2xx replies, so HTTP errors share this
                    // toast-and-finish path.
                    if (mBaseResponseTadins != null)
                    {
                        if (mBaseResponseTadins.isStatus())
                        {
                            SystemSetting data =  mBaseResponseTadins.getContent();
                            if (data != null)
                            {
                                // Reached only with body, status and content all present; urlWeb
                                // must be set before getStatusModuleEds reads it.
                                MODULE_STATUS = data.getStatus();
                                urlWeb = data.getSys_val();
                                getStatusModuleEds();
                            }else{
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else{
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
        }catch (Exception e)
        {
            // Covers exceptions while creating the client or enqueuing; failures during the
            // request arrive in onFailure instead.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    private void getStatusModuleEds()
    {
        Intent intents = new Intent(PNMPanicButton.this, PKMEventUrlActivity.class);
        String mUserName ="";
        String mPassword ="";
        mUserName = sharedPrefMgr.getUserName();
        try {
            // A decryption failure leaves mPassword as "", giving an empty second token field such
            // as "user||…".
            mPassword = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Expiry is tomorrow's date, formatted yyyy-MM-dd and then stripped of hyphens to
        // yyyyMMdd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        String tanggal_besok = sdf.format(calendar.getTime());
        // The plain token has six pipe-separated fields; with no location it reads
        // "user|pw|yyyyMMdd|null|null|android".
        String token            = null;
        // token: user|password|tomorrow's date|latitude|longitude|platform
        String token_plain      = mUserName+"|"+mPassword+"|"+tanggal_besok.replace("-","").trim()+"|"+latitudenya+"|"+longitudenya+"|"+"android";
        try
        {
            token   = AESCrypt.encrypt(token_plain);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Newlines are removed from the ciphertext before it is URL-encoded as a single query
        // value.
        String fix_token = token.replace("\n", "");
        String url = "";
        try {
            // URLEncoder escapes '+', '/' and '=' as %2B, %2F and %3D, so the token passes intact
            // as one parameter.
            url =  urlWeb + "?token="+  URLEncoder.encode(fix_token.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intentnya = getIntent();
        // Passes the target intent, the launching intent, module key, the "PRS Emergency" title,
        // URL and entity name on to ModuleSettingWebview.getStatusModuleSetting.
        ModuleSettingWebview.getStatusModuleSetting(PNMPanicButton.this, intents, intentnya, "panic_button", "PRS Emergency", url, sharedPrefMgr.getEntityName());
    }



    /**
     * Clears the static coordinates first so a position from an earlier launch cannot enter this
     * token.
     */
    private void getLastLocation() {
        // Get last location from FusedLocationProviderClient
        latitudenya = null;
        longitudenya = null;
        // With neither fine nor coarse permission the flow continues immediately using null
        // coordinates.
        if (ActivityCompat.checkSelfPermission(PNMPanicButton.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(PNMPanicButton.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {

                                // A failed task or missing cached fix keeps the coordinates null;
                                // initComponent runs either way so the screen never waits
                                // indefinitely.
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
     * Opens the maintenance notice with mess as its "message" extra, leaving this activity beneath
     * it.
     */
    private void setNotifTransaksiMaintenance(String mess) {
        Intent intent = new Intent(this, NotifMaintenance.class);
        intent.putExtra("message", mess);
        startActivity(intent);
    }
}
