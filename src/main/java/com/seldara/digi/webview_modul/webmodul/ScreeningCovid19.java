/*
 * Loading screen for the Covid-19 screening webview. It clears and then tries to read the last
 * known location, fetches the 'url_screening_cov19' system setting, and appends an AES-encrypted
 * token built from the stored credentials, tomorrow's date and the coordinates. Calls run onCreate
 * → getLastLocation → initComponent → getUrlScreening → getStatusModuleScreening →
 * ModuleSettingWebview, and the location and setting steps are asynchronous. A 'cek_open_screen'
 * extra decides whether the webview intent is marked with 'cek_screen'. Any failed or empty
 * setting response shows a network toast and finishes.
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

public class ScreeningCovid19 extends BaseActivity {

    private static SharedPreferenceManager sharedPrefMgr;
    private static String urlWeb = "";
    /**
     * Static coordinates shared across instances. onCreate resets both to null so a previous
     * instance's location is not reused, and they stay null if no fix is read.
     */
    private static String latitudenya;
    private static String longitudenya;
    String backfromurl;
    Intent intentnya;
    private ImageView not_found;
    private static int MODULE_STATUS;
    private static String MS;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;

    public ScreeningCovid19() {
    }

    /**
     * Holds the 'cek_open_screen' extra, or null when the intent carries no extras.
     */
    private String cek_open_screen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        not_found = (ImageView)findViewById(R.id.not_found);

        try {
            // getExtras() returns null when the intent has no extras; the resulting exception is
            // caught and leaves the flag null.
            cek_open_screen = getIntent().getExtras().getString("cek_open_screen");
        }catch (Exception e){
            cek_open_screen = null;
        }

        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        latitudenya = null;
        longitudenya = null;
        // Has to run after the coordinates are cleared, since its callback writes the fresh values
        // that the token later reads.
        getLastLocation();
    }


    private void initComponent(){
        // Called once per lookup: directly when both location permissions are denied, otherwise
        // from the location completion callback.
        getUrlScreening();

    }

    private void getUrlScreening(){
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            // Asynchronous. The token step runs only from onResponse, and only when the body, its
            // status and its content are all valid.
            Call<ResponseAPI<SystemSetting>> result = api.getSystemSettingNew("url_screening_cov19");
            result.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI responseServer = response.body();
                    if (null != responseServer) {
                        if (responseServer.isStatus()) {
                            SystemSetting systemSettingModel = (SystemSetting) responseServer.getContent();
                            if (null != systemSettingModel){
                                MODULE_STATUS = systemSettingModel.getStatus();
                                urlWeb = systemSettingModel.getSys_val();

                                getStatusModuleScreening();

                            }else {
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else {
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

    private void getStatusModuleScreening(){
        Intent openModulActivity = null;
        String url ="";

        // A value of exactly "1" opens the webview without extras; anything else, including null,
        // adds cek_screen=1.
        if("1".equals(cek_open_screen)){
            openModulActivity = new Intent(this, PKMEventUrlActivity.class);
        }else {
            openModulActivity = new Intent(this, PKMEventUrlActivity.class);
            openModulActivity.putExtra("cek_screen", "1");
        }

        String username = sharedPrefMgr.getUserName();
        String pass=null;
        try {
            // A password that cannot be decrypted becomes an empty string, which keeps the token's
            // field count fixed.
            pass = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        }catch (Exception e){
            e.printStackTrace();
            pass = "";
        }

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);  // number of days to add
        // Tomorrow's date as yyyy-MM-dd with the dashes removed, giving eight digits in yyyyMMdd
        // form.
        String currentDate = dateformat.format(c.getTime());
        currentDate = currentDate.replace("-", "").trim();

        // With no location the coordinate fields read 'null'. For example, user 'u1' with password
        // 'p' gives 'u1|p|yyyyMMdd|null|null|android'.
        String genToken=username+"|"+pass+"|"+currentDate+"|"+latitudenya+"|"+longitudenya+"|android";

        String token = null;
        try {
            token = AESCrypt.encrypt(genToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        token = token.replace("\n","");

        try {
            // Only 'token=' is appended, with no '?' or '&', so the separator must already be part
            // of the configured URL. The token is URL-encoded, and url stays empty if encoding
            // throws.
            url = urlWeb + "token=" + URLEncoder.encode(token.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        intentnya= getIntent();
        // ModuleSettingWebview receives this module key and title along with the prepared intent,
        // the incoming intent and the URL.
        ModuleSettingWebview.getStatusModuleSetting(this, openModulActivity, intentnya, "screening_covid19", "Screening Covid-19", url,
                sharedPrefMgr.getEntityName());
    }



    private void getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        // The listener fires on both success and failure, so initComponent always runs. A null
        // result (no cached fix) leaves the coordinates null.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();

                            latitudenya = String.valueOf(mLastLocation.getLatitude()) ;
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                        initComponent();
                    }
                });
    }

    private void setNotifTransaksiMaintenance(String message){
        Intent openActivity = new Intent(this, NotifMaintenance.class);
        openActivity.putExtra("message", message);
        startActivity(openActivity);
    }//END seNotifTransaksiMaintenance

}//END class
