/*
 * Opens a loading screen, tries to read the device's last known location, then fetches the
 * "url_juara_webview" system setting and builds a login URL carrying an AES-encrypted token.
 * Control runs onCreate → getLastLocation → initComponent → getUrl → the Retrofit callback →
 * getStatusModule → ModuleSettingWebview.getStatusModuleSetting, with an intent aimed at
 * PKMEventUrlActivity. The base URL and coordinates sit in static fields filled by the two
 * asynchronous callbacks. getStatusModule is reached only from the settings callback, and that
 * request starts only after the location step has completed or been skipped, so the coordinates
 * are settled before the token is built. Any failure in the settings request shows a network toast
 * and finishes the activity.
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

public class PNMJuara extends BaseActivity {
    static private int MODULE_STATUS;
    static private String MS
    ;String backfromurl;

    private ImageView not_found;
    Intent intentnya;

    static private SharedPreferenceManager sharedPrefMgr;
    /**
     * Base URL taken from the setting's sys_val. Being static, it keeps the last fetched value for
     * as long as the process lives and is shared by every instance of this activity.
     */
    private static String urlWeb="";
    /**
     * Decimal-degree strings from Location.getLatitude/getLongitude. They stay null until a fix
     * arrives, and being static they can still hold a value from an earlier launch in the same
     * process.
     */
    private static String latitudenya;
    private static String longitudenya;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain loading layout stays on screen while the location and settings calls run in the
        // background.
        setContentView(R.layout.activity_loading);
        this.not_found = (ImageView) findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Starts the whole chain. initComponent is called either here (no permission) or from the
        // location listener, so the settings request always waits for the location step.
        getLastLocation();
    }

    private void initComponent() {
        getUrl();
        Formatter.firebaseLog(PNMJuara.this,"PNM_JUARA","HALAMAN");
    }

    public void getUrl(){

        try {
            // The request is enqueued asynchronously; on Android, Retrofit delivers onResponse and
            // onFailure on the main thread, so the toasts and finish() below run on the UI thread.
            ApiDigiClientNew.buildClient(this).create(CommonAPI.class).getSystemSettingNew("url_juara_webview")
                    .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                            // body() is null for a non-2xx HTTP response, so server errors land in
                            // the outermost else branch rather than in onFailure.
                            ResponseAPI<SystemSetting> responseApi = response.body();
                            if(responseApi!=null){
                                if(responseApi.isStatus()){
                                    SystemSetting content = responseApi.getContent();

                                    if(content!=null){
                                        // The setting's status and value are stored first, because
                                        // getStatusModule reads urlWeb from the static field
                                        // instead of taking it as an argument.
                                        MODULE_STATUS = content.getStatus();
                                        urlWeb=content.getSys_val();
                                        getStatusModule();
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

                            // Reached on transport or parsing failures. The activity closes, so
                            // the user is returned to the previous screen.
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void getStatusModule(){
        Intent i = new Intent(PNMJuara.this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        String usernam = sharedPrefMgr.getUserName();
        String password = "";
        try {
            // The stored password is decrypted before it goes into the token. If decryption
            // throws, password keeps its empty-string default and the token carries an empty
            // second field.
            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // login token expires tomorrow (yyyyMMdd)
        String  tanggal;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.add rolls the month and year over, so the last day of a month becomes the first
        // of the next. Removing the dashes turns the yyyy-MM-dd text into the eight-digit yyyyMMdd
        // form.
        tanggal = sdf.format(c.getTime()).replace("-","").trim();

        // The token has five pipe-separated fields in this order: username, password, date,
        // latitude, longitude. With no fix, Java string concatenation writes the null coordinates
        // as the text "null".
        String content = usernam + "|" + password + "|" + tanggal + "|" + latitudenya + "|" + longitudenya;

        String mStringforSecureText = null;
        try {
            mStringforSecureText = AESCrypt.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Line breaks are removed from the encrypted text so it can sit in a single URL path
        // segment.
        String crypt =mStringforSecureText.replace("\n","");

        String url = "";
        try {
            // urlWeb is concatenated directly, so the setting's value needs a trailing slash. The
            // result is base + "login/" + encoded token + "/" + longitude + "/" + latitude. The
            // path gives longitude first, the reverse of the order inside the token. URLEncoder
            // uses form encoding, so a space in the token would become "+".
            url = urlWeb + "login/" + URLEncoder.encode(crypt.toString(), "UTF-8")+"/"+longitudenya+"/"+latitudenya;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Hands over the target intent, the launching intent, the module key "juara_webview", the
        // title "PNM Juara", the built URL and the entity name. What opens next is decided by
        // ModuleSettingWebview.
        ModuleSettingWebview.getStatusModuleSetting(PNMJuara.this,i,intentnya,"juara_webview","PNM Juara",url,sharedPrefMgr.getEntityName());
    }


    private void getLastLocation() {
        // The location step is skipped only when neither fine nor coarse location is granted. No
        // permission is requested here; the flow simply continues without coordinates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(
                new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // getLastLocation can succeed with a null result when no location is
                        // cached. In that case the coordinate fields keep whatever they held
                        // before.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());
                        }
                        // Called on success, on failure and on a null result alike, so the
                        // settings request is never blocked by the location lookup.
                        initComponent();
                    }
                });
    }


    /**
     * Opens NotifMaintenance and passes the given text under the "message" extra.
     */
    private void setNotifTransaksiMaintenance(String s) {
        Intent i = new Intent(PNMJuara.this, NotifMaintenance.class);
        i.putExtra("message",s);
        startActivity(i);
    }

}
