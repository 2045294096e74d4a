/*
 * Gathers the device's last known position and the stored user details, and hands them with a
 * PKMEventUrlActivity intent to ReqAccessTokenSystemSettingWebviewApiManager. onCreate clears the
 * coordinates and asks the fused location client for the last fix. getLastLocation then calls
 * initComponent exactly once, with coordinates that stay null when there is no permission or no
 * fix. A separate path, getUrlSurvey, reads the "url_survey" setting and stores its status and
 * value. getStatusModuleSurvey then appends the encoded user name and password to that value and
 * gives the result to ModuleSettingWebview. Coordinates, preferences and setting values sit in
 * static fields that all instances share.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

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
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenSystemSettingWebviewApiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HCDTalent extends BaseActivity {

    /**
     * These are static, so they outlive the activity and are shared by every instance. Both stay
     * null unless a location fix succeeds.
     */
    private static String latitudenya;
    private static String longitudenya;
    private static SharedPreferenceManager sharedPrefMgr;
    private ImageView not_found;
    Intent intentnya;
    private static Dialog dialogue;
    protected Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private static int MODULE_STATUS4 = 0;
    private static String MS3 = "";
    private static int MODULE_STATUS3 = 0;
    /**
     * Holds the value of the "url_survey" setting and is the base of the URL built in
     * getStatusModuleSurvey. MODULE_STATUS4 receives the status from the same response.
     */
    private static String urlSurvey = "";
    String backfromurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        not_found = findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The reset is needed because the fields are static. Without it, coordinates from an
        // earlier visit would be sent when this visit gets no fix.
        latitudenya = null;
        longitudenya = null;
        // initComponent is not called here. getLastLocation calls it, either at once when
        // permission is missing or after the location task completes.
        getLastLocation();
    }

    private void initComponent() {

        Intent intent = new Intent(HCDTalent.this, PKMEventUrlActivity.class);
        intentnya = getIntent();

        // The coordinates are either null or the String.valueOf form of a double; a latitude of
        // -6.2 arrives as "-6.2".
        ReqAccessTokenSystemSettingWebviewApiManager api = new ReqAccessTokenSystemSettingWebviewApiManager(HCDTalent.this, "/get_system_setting/url_hcd_talent", "url_hcd_talent", sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intent, intentnya, "HCD Talent", sharedPrefMgr.getEntityName(), "hcd_talent", latitudenya, longitudenya);
        api.call();

    }

    /**
     * Reads the "url_survey" system setting asynchronously. Only a response with a body, a true
     * status and non-null content moves on to getStatusModuleSurvey. Every other outcome shows a
     * toast asking the user to check their network and closes the activity.
     */
    public void getUrlSurvey() {
        try {
            Call<ResponseAPI<SystemSetting>> call = ApiDigiClientNew.buildClient(this).create(CommonAPI.class).getSystemSettingNew("url_survey");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // Retrofit gives a null body for an unsuccessful HTTP response such as a 500,
                    // which lands in the outer else.
                    ResponseAPI<SystemSetting> apiStatus = response.body();
                    if (apiStatus != null) {
                        boolean status = apiStatus.isStatus();
                        if (status) {
                            SystemSetting contentStatus = apiStatus.getContent();
                            if (contentStatus != null) {
                                MODULE_STATUS4 = contentStatus.getStatus();
                                urlSurvey = contentStatus.getSys_val();
                                getStatusModuleSurvey();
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
            // This catch covers only failures while building the client or enqueueing. Errors
            // inside the callbacks happen later and do not reach it.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    public void getStatusModuleSurvey() {

        Intent intent = new Intent(HCDTalent.this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        String pengirim_login = "";

        try {
            // Both values are URL-encoded as UTF-8, so a user name "x y" becomes "userName=x+y".
            // String.valueOf turns a null user name into the text "null".
            pengirim_login = urlSurvey+"?userName="+URLEncoder.encode(String.valueOf(sharedPrefMgr.getUserName()), "UTF-8")+"&password="+URLEncoder.encode(sharedPrefMgr.getPassword().toString(), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the empty string above would be passed on as the URL.
            e.printStackTrace();
        }

        // The built query URL, not urlSurvey alone, reaches ModuleSettingWebview under the
        // "pnm_survey" key.
        ModuleSettingWebview.getStatusModuleSetting(HCDTalent.this, intent, intentnya, "pnm_survey", "PNM Survey",  pengirim_login, sharedPrefMgr.getEntityName());
    }


    private void getLastLocation() {

        // The lookup proceeds when either fine or coarse permission is granted. Only when both are
        // denied does it skip the lookup and call initComponent with null coordinates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return;
        }
        // This listener is registered without an activity, so it is not tied to the activity's
        // lifecycle.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A successful task can still hold null when the device has no cached
                        // position, so both checks are needed.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();

                            latitudenya = String.valueOf(mLastLocation.getLatitude());
                            longitudenya = String.valueOf(mLastLocation.getLongitude());

                        }
                        // This runs on success and on failure alike, so the hand-off happens once
                        // the task completes, with or without coordinates.
                        initComponent();
                    }
                });

    }


}
