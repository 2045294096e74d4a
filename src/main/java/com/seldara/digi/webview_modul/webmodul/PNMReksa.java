/*
 * Opens the PNM Reksa web module from a loading screen, after first trying to read the device's
 * last known location. onCreate sets up preferences and the fused location client. getLastLocation
 * then fills the static latitude and longitude when it can, and in every branch continues into
 * initComponent. initComponent hands the user name, SIM id, entity name and coordinates to a
 * token-request manager aimed at PNMReksaUrlActivity. A second path, getUrl, reads the
 * url_reksa_dana setting; getStatusModule then builds a URL with the user name and password as
 * query parameters and passes it to ModuleSettingWebview.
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
import com.seldara.digi.webview_modul.openurlwebview.PNMReksaUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 2 tipe, open url langsung atau pakai send token

public class PNMReksa extends BaseActivity {
    /**
     * Base URL taken from the setting's sys_val in getUrl. Being static, it is shared by every
     * instance and keeps its last value across launches until it is overwritten.
     */
    private static String urlWeb = "";
    /**
     * Static manager, reassigned in each onCreate. initComponent and getStatusModule read the user
     * name, SIM id, password and entity name from it.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * Holds the status field of the last url_reksa_dana setting received.
     */
    private static int MODULE_STATUS;
    private static String MS;

    private ImageView not_found;

    /**
     * Created in onCreate before getLastLocation runs, because getLastLocation calls it.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;

    /**
     * Decimal strings from String.valueOf, so a latitude of 1.5 becomes "1.5". They stay null
     * until a location is read, and being static they keep a fix from an earlier launch.
     */
    private static String latitudenya;
    private static String longitudenya;

    String backfromurl;
    /**
     * Incoming intent, captured again before each hand-off so the manager or ModuleSettingWebview
     * gets the intent this activity was launched with.
     */
    Intent intentnya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found=findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Location lookup is started last so that initComponent, which it triggers, runs with the
        // preferences and client already in place.
        getLastLocation();
    }

    /**
     * Runs once the location step ends. The target intent i is not started here; it is passed to
     * the manager together with the launching intent.
     */
    private void initComponent() {
        Intent i = new Intent(PNMReksa.this, PNMReksaUrlActivity.class);
        Formatter.firebaseLog(PNMReksa.this, "PNM_REKSA", "HALAMAN");

        intentnya = getIntent();

        // Arguments in order: request path, setting key url_reksa_dana_v2, user name, SIM id,
        // target and launching intents, title, entity name, module key pnm_reksa_v2, then the
        // coordinates, which are null if no location has been read on any launch.
        new ReqAccessTokenUrlWebviewApiManager(PNMReksa.this,
                "/webview/request_token",
                "url_reksa_dana_v2",
                sharedPrefMgr.getUserName(),
                sharedPrefMgr.getSimcardId(),
                i, intentnya,
                "PNM Reksa",
                sharedPrefMgr.getEntityName(),
                "pnm_reksa_v2",
                latitudenya, longitudenya).call();
    }

    /**
     * Reads the url_reksa_dana setting asynchronously. The callbacks run later, so nothing after
     * enqueue can rely on urlWeb.
     */
    public void getUrl(){
        try {
            CommonAPI commonAPI = ApiDigiClientNew.buildClient(PNMReksa.this).create(CommonAPI.class);
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew("url_reksa_dana");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(
                        Call<ResponseAPI<SystemSetting>> call,
                        Response<ResponseAPI<SystemSetting>> response
                ) {
                    ResponseAPI<SystemSetting> respon = response.body();
                    // Three nested checks (body present, status true, content present) must all
                    // pass before urlWeb is set; each failure leads to the same toast and
                    // finish().
                    if (respon != null) {
                        if (respon.isStatus()) {
                            SystemSetting setting = respon.getContent();

                            if (setting != null) {
                                MODULE_STATUS = setting.getStatus();
                                urlWeb = setting.getSys_val();
                                // Called only after urlWeb is assigned, because getStatusModule
                                // appends the query string to it.
                                getStatusModule();
                            } else {
                                Toast.makeText(PNMReksa.this.getApplicationContext(),
                                        "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(PNMReksa.this.getApplicationContext(),
                                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(PNMReksa.this.getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                // Transport errors such as having no connection end the same way as a bad
                // response.
                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Toast.makeText(PNMReksa.this.getApplicationContext(),
                            "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building the client or enqueuing the call, not those
            // raised inside the callbacks.
            Toast.makeText(this.getApplicationContext(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //request url reksa dana, method get
    public void getStatusModule() {
        // Builds urlWeb?userName=...&password=... with each value URL-encoded as UTF-8; for
        // example, a user name "a b" becomes a+b.
        Intent i = new Intent(PNMReksa.this, PNMReksaUrlActivity.class);
        String encoded_url = "";
        try {
            encoded_url = urlWeb
                    + "?userName=" + URLEncoder.encode(String.valueOf(sharedPrefMgr.getUserName()), "UTF-8")
                    + "&password=" + URLEncoder.encode(sharedPrefMgr.getPassword().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice;
            // if it were, encoded_url would stay empty.
            e.printStackTrace();
        }

        intentnya = getIntent();
        // Hands the built URL, module key pnm_reksa and title to ModuleSettingWebview along with
        // the target and launching intents.
        ModuleSettingWebview.getStatusModuleSetting(PNMReksa.this,
                i,
                intentnya,
                "pnm_reksa",
                "PNM Reksa",
                encoded_url,
                sharedPrefMgr.getEntityName()
        );
    }

    /**
     * The skip branch runs only when both fine and coarse permission are missing. If, for example,
     * only coarse is granted, the fused client is still asked.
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
        // getLastLocation can yield a null result when no fix is cached. That case and a failed
        // task both leave the coordinates unchanged.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();

                    latitudenya =  String.valueOf(mLastLocation.getLatitude());
                    longitudenya =  String.valueOf(mLastLocation.getLongitude());
                }
                // Called whether or not a location was obtained, so the module opens with
                // coordinates from this fix, from an earlier one, or null.
                initComponent();
            }
        });
    }

    /**
     * Starts NotifMaintenance with the given text under the message extra key.
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent i = new Intent(PNMReksa.this, NotifMaintenance.class);
        i.putExtra("message", message);
        startActivity(i);
    }
}
