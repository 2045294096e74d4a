/*
 * Builds an encrypted token URL from the system setting url_mtm_digi and hands it, with a
 * PKMEventUrlActivity intent, to ModuleSettingWebview, while a loading layout is shown. onCreate
 * clears any stored coordinates and starts a fused location lookup. When the lookup completes, or
 * at once without location permission, initComponent requests the setting over Retrofit. On a
 * usable reply, getStatusModuleEds joins the username, decrypted password, tomorrow's date and the
 * coordinates. It encrypts and URL-encodes the result and adds it as a token query parameter. Each
 * failure in the settings call shows the same toast and finishes the activity.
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
import retrofit2.Retrofit;

public class MTMDigi extends BaseActivity {

    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * These fields are static and shared by all instances of this activity. For that reason
     * onCreate resets the coordinates before each lookup.
     */
    private static String urlWeb = "", MS, latitudenya, longitudenya;
    private static int MODULE_STATUS = 0;

    private ImageView not_found;
    String backfromurl;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    Intent intentnya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        //empty state
        not_found = (ImageView) findViewById(R.id.not_found);

        // This must be created before the chain starts, since getStatusModuleEds reads the
        // username, password and entity name through it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The coordinates are cleared on every start, so a token never carries a position left by
        // an earlier instance. Without a fresh fix, both fields appear in the token as the text
        // null.
        latitudenya = null;
        longitudenya = null;
        // initComponent is run from the location callback, or from the early return, so the
        // coordinates are settled before the token is built.
        getLastLocation();
    }

    private void initComponent(){

        Formatter.firebaseLog(this, "MTM_DIGI", "HALAMAN" );
        getUrlDigiMerch();
    }

    private void getUrlDigiMerch() {
        try {

            Retrofit retrofit = ApiDigiClientNew.buildClient(this);
            CommonAPI service = retrofit.create(CommonAPI.class);

            // The key url_mtm_digi selects the setting. Its sys_val becomes the part of the final
            // URL before ?token=.
            Call<ResponseAPI<SystemSetting>> call = service.getSystemSettingNew("url_mtm_digi");

            // Retrofit on Android delivers these callbacks on the main thread, so they may show
            // toasts and call finish().
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call,
                                       Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> responseModel = response.body();
                    // Three cases give the same toast and finish() as a network failure: a null
                    // body (as for a non-2xx reply), a false status flag, or missing content.
                    if (responseModel != null) {
                        if (responseModel.isStatus()) {
                            SystemSetting systemSetting = responseModel.getContent();

                            if(systemSetting != null) {
                                MODULE_STATUS = systemSetting.getStatus();
                                urlWeb = systemSetting.getSys_val();
                                getStatusModuleEds();
                            }else{
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }else {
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
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The plain token is username|password|date|latitude|longitude|android. For example, user u1
     * at -6.2, 106.8 gives u1|<password>|<tomorrow as yyyyMMdd>|-6.2|106.8|android.
     */
    private void getStatusModuleEds() {
        Intent intent = new Intent(MTMDigi.this,  PKMEventUrlActivity.class);
        String url_target = "";
        String username = sharedPrefMgr.getUserName();
        String password = "";

        try {
            // If decryption throws, the password field of the token is left empty but the URL is
            // still built.
            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cNew = Calendar.getInstance();
        // Adding one day before formatting puts tomorrow's date in the token. Calendar handles
        // month and year rollover.
        cNew.add(Calendar.DATE, 1);
        String exp_date = simpleDateFormatNew.format(cNew.getTime()).replace("-","").trim();

        String input_token = username + "|" + password + "|" + exp_date + "|" + latitudenya + "|" + longitudenya + "|" + "android";
        String url_token = null;

        try {
            url_token = AESCrypt.encrypt(input_token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Line breaks in the encrypted text are removed so the token stays on one line inside the
        // URL.
        String url_token_adjusted = url_token.replace("\n", "");
        try {
            // The encoded token is added as the token parameter. For example, encrypted text
            // ending in a+b= is appended as a%2Bb%3D, so urlWeb should not already contain a query
            // string of its own.
            url_target = urlWeb + "?token=" + URLEncoder.encode(url_token_adjusted.toString(), "UTF-8");
        } catch (UnsupportedEncodingException mE) {
            mE.printStackTrace();
        }

        intentnya = getIntent();
        // The call receives the PKMEventUrlActivity intent, the starting intent, the module key
        // mtm_digi, the title MTM Digi, the built URL and the entity name. The decision about what
        // to open is made inside ModuleSettingWebview.
        ModuleSettingWebview.getStatusModuleSetting(MTMDigi.this, intent, intentnya, "mtm_digi", "MTM Digi", url_target, sharedPrefMgr.getEntityName());

    }

    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        // Either fine or coarse permission is enough. Without both, the lookup is skipped and the
        // page proceeds with null coordinates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        // The listener runs initComponent on success, failure or a null result, so the page always
        // proceeds. It is not tied to the activity, so it can fire after the activity stops.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(
                new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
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
     * Starts NotifMaintenance with the given text under the extra key message.
     */
    private void setNotifTransaksiMaintenance(String msg){
        Intent intent = new Intent(MTMDigi.this,NotifMaintenance.class);
        intent.putExtra("message",msg);
        startActivity(intent);
    }
}
