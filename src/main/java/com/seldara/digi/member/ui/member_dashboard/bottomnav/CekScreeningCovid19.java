/*
 * Screen that decides where the attendance flow goes, showing the loading layout meanwhile.
 * onCreate sets up both preference stores, starts an asynchronous last-location lookup, and then
 * initComponent opens AbsenceQrActivity and finishes right away. The other methods share the
 * static flag urlWeb, which getStatusModuleCekScreeningCovid19 reads to pick a target. The exact
 * value "1" opens ScreeningCovid19, and anything else opens AbsenceQrActivity.
 * getUrlCekScreenCovid reads a system setting, stores a timestamp in SharedPreferenceTimerApi, and
 * may call getStatusTime before routing. checkTimerApi measures the minutes since that stored
 * timestamp.
 */
package com.seldara.digi.member.ui.member_dashboard.bottomnav;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.member.model.ScreeningCovid;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;
import com.seldara.digi.webview_modul.webmodul.ScreeningCovid19;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CekScreeningCovid19 extends BaseActivity {


    private ImageView not_found;
    private static String MS;

    /**
     * Static routing flag. "1" selects the screening page and every other value selects
     * attendance. It stays "1" only while getUrlCekScreenCovid and then getStatusTime both
     * succeed.
     */
    private static String urlWeb = "";
    /**
     * Copied from the system setting's status field in getUrlCekScreenCovid.
     */
    private static int MODULE_STATUS;

    /**
     * Static coordinates filled asynchronously by getLastLocation. They stay null until a location
     * arrives or when the location permission is missing.
     */
    private static String longitudenya, latitudenya;
    protected Location mLastLocation;
    private static SharedPreferenceManager sharedPrefMgr;
    private FusedLocationProviderClient mFusedLocationClient;
    Activity activity = this;
    Intent intentnya;
    String backfromurl;
    SharedPreferenceTimerApi preferenceTimerApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        preferenceTimerApi = new SharedPreferenceTimerApi(this);
        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // getLastLocation only registers a listener. initComponent runs right after without
        // waiting, so the result may arrive after the activity has finished.
        getLastLocation();
        initComponent();

    }


    private void initComponent() {
        // Opens attendance and finishes, whatever urlWeb or the location lookup hold at this
        // point.
        Intent a = new Intent(CekScreeningCovid19.this, AbsenceQrActivity.class);
        startActivity(a);
        finish();
    }



    /**
     * Posts the employee id and absence id as a ScreeningCovid body. A true status keeps whatever
     * urlWeb the caller set. Every other outcome forces "0" before routing, so exactly one
     * navigation happens per call.
     */
    private void getStatusTime() {
        try {

            ScreeningCovid screeningCovid = new ScreeningCovid();
            screeningCovid.setNik(sharedPrefMgr.getEmployeeId());
            screeningCovid.setAbsensiid(sharedPrefMgr.getAbsensiId());

            CommonAPI webService = ApiDigiClient.buildClient(CekScreeningCovid19.this).create(CommonAPI.class);

            Call<ResponseAPI<SystemSetting>> responseAPICall = webService.getTimeScreeningCovid19(screeningCovid);
            responseAPICall.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> res = response.body();
                    if (res != null) {
                        if (res.isStatus()) {
                            // Relies on getUrlCekScreenCovid having set urlWeb to "1" before
                            // calling this method.
                            getStatusModuleCekScreeningCovid19();
                        } else {
                            urlWeb = "0";
                            getStatusModuleCekScreeningCovid19();
                        }
                    } else {
                        urlWeb = "0";
                        getStatusModuleCekScreeningCovid19();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    urlWeb = "0";
                    getStatusModuleCekScreeningCovid19();
                }
            });
        } catch (Exception e) {
            urlWeb = "0";
            getStatusModuleCekScreeningCovid19();
        }
    }


    private void getUrlCekScreenCovid() {
        try {

            CommonAPI webService = ApiDigiClientNew.buildClient(CekScreeningCovid19.this).create(CommonAPI.class);

            // Reads the setting screening_cov19_ikat_absensi. Only a successful response whose
            // content has sys_val equal to "1" continues to getStatusTime; every other path routes
            // to attendance at once.
            Call<ResponseAPI<SystemSetting>> responseAPICall = webService.getSystemSettingNew("screening_cov19_ikat_absensi");
            responseAPICall.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> res = response.body();
                    if (res != null) {
                        if (res.isStatus()) {
                            SystemSetting detailSystem = res.getContent();
                            if (detailSystem != null) {
                                MODULE_STATUS = detailSystem.getStatus();
                                if ("1".equals(detailSystem.getSys_val())) {

                                    urlWeb = detailSystem.getSys_val();

                                    // This format must match the one checkTimerApi parses, or the
                                    // stored value throws a ParseException there.
                                    String userTimeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                                    preferenceTimerApi.setScreeningCovidTimer(userTimeStamp);

                                    getStatusTime();
                                } else {
                                    urlWeb = "0";
                                    // The routing call comes before the timestamp write here.
                                    // finish() does not stop this method, so the timestamp is
                                    // still stored.
                                    getStatusModuleCekScreeningCovid19();
                                    String userTimeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                                    preferenceTimerApi.setScreeningCovidTimer(userTimeStamp);
                                }

                            } else {
                                urlWeb = "0";
                                getStatusModuleCekScreeningCovid19();
                                String userTimeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                                preferenceTimerApi.setScreeningCovidTimer(userTimeStamp);
                            }
                        } else {
                            urlWeb = "0";
                            getStatusModuleCekScreeningCovid19();
                            String userTimeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                            preferenceTimerApi.setScreeningCovidTimer(userTimeStamp);
                        }
                    } else {
                        urlWeb = "0";
                        getStatusModuleCekScreeningCovid19();
                        String userTimeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                        preferenceTimerApi.setScreeningCovidTimer(userTimeStamp);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    urlWeb = "0";
                    getStatusModuleCekScreeningCovid19();
                    String userTimeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    preferenceTimerApi.setScreeningCovidTimer(userTimeStamp);
                }
            });
        } catch (Exception e) {
            urlWeb = "0";
            getStatusModuleCekScreeningCovid19();
            String userTimeStamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
            preferenceTimerApi.setScreeningCovidTimer(userTimeStamp);
        }


    }

    private void getStatusModuleCekScreeningCovid19() {

        if ("1".equals(urlWeb)) {
            Intent a = new Intent(CekScreeningCovid19.this, ScreeningCovid19.class);
            startActivity(a);
            finish();
        } else {
            Intent a = new Intent(CekScreeningCovid19.this, AbsenceQrActivity.class);
            startActivity(a);
            finish();
        }
    }

    private void getLastLocation() {
        // Returns early only when both fine and coarse location are denied; either one granted is
        // enough to ask for the last location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // getResult is null when the device has no last known location. In that case the
                // coordinates keep their previous values.
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();

                    latitudenya = String.valueOf(mLastLocation.getLatitude());
                    longitudenya = String.valueOf(mLastLocation.getLongitude());

                }
            }
        });

    }

    private void checkTimerApi(){
        // Skips the check entirely when no timestamp has been stored yet.
        if (preferenceTimerApi.getScreeningCovidTimer() != null &&  !"".equals(preferenceTimerApi.getScreeningCovidTimer())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String userTimeNow = simpleDateFormat.format(new Date());
            String userTimeOld = preferenceTimerApi.getScreeningCovidTimer();

            Date dateUser1 = null;
            Date dateAPI = null;

            try {
                dateUser1 = simpleDateFormat.parse(userTimeOld);
                // Both times go through the same formatter, which keeps whole seconds, so the gap
                // is exact to the second.
                dateAPI = simpleDateFormat.parse(userTimeNow);

                long difference_In_Time = dateAPI.getTime() - dateUser1.getTime();
                // This is the whole gap in minutes. A gap of 125 minutes gives 125, and a gap of
                // 61 minutes gives 61.
                long differenc_In_Minuntes = difference_In_Time / (1000 * 60);

                // Only a recent check changes the route. Stored 10:00:00 and now 10:02:59 gives
                // 179000 ms, which is 2 minutes, so attendance opens. At 10:03:00 the gap is 3 and
                // nothing happens. A stored time later than now gives a negative gap, which also
                // routes to attendance.
                if (differenc_In_Minuntes <= 2) {
                    urlWeb = "0";
                    getStatusModuleCekScreeningCovid19();
                }
            } catch (ParseException e) {
                // A stored string that does not match the format is only logged, and no routing
                // happens.
                e.printStackTrace();
            }

        }
    }

}
