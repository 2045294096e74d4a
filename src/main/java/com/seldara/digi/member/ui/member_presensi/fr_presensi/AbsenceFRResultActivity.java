/*
 * Decides whether a face-recognition check-in may go on, using the device's last known position
 * and the nearest registered location from the server. onStart asks for permissions and then calls
 * checkWhiteList. That call asks the attendance API whether the employee is whitelisted, stores
 * the answer in SharedPreferenceManager and then runs getOTSLocation. getOTSLocation needs exactly
 * one nearby location; a user who is not whitelisted must also be inside its permitted radius. On
 * success it forwards a presence bundle, with the incoming face-match and timer extras, to the
 * mood screen, asking for confirmation first when the entity differs; every failure opens
 * NotifPresensiGagal.
 */
package com.seldara.digi.member.ui.member_presensi.fr_presensi;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.Result;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.location.LocationAssistant;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.QRLocation;
import com.seldara.digi.member.model.WhitelistAttendance;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_notif.NotifPresensiGagal;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The check-in decision comes from the fused provider's last location, not from LocationAssistant
 * updates: the assistant is only created, started and stopped with the lifecycle, and its listener
 * callbacks do nothing.
 */
public class AbsenceFRResultActivity extends BaseActivity implements LocationAssistant.Listener {
    AbsenceFRResultActivity context= this;
    private View mProgressView;
    private Button verify_password_button;
    /**
     * Requested together, under RESULT_PERMS_INITIAL, only on the first run recorded in the
     * default preferences.
     */
    private static final String[] INITIAL_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
    };

    private PermissionRequest mPermissionRequest;
    /**
     * Request code of the fine-location request made in requestLocationPermission; only a grant
     * under this code restarts the whitelist check and the lookup.
     */
    private static final int REQUEST_FINE_LOCATION = 1;
    private static final int RESULT_PERMS_INITIAL = 1339;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set only when the fused provider's last-location task succeeds with a non-null fix.
     */
    protected Location mLastLocation;

    /**
     * Preference key read by isFirstRun; a missing key counts as true.
     */
    private static final String PREF_IS_FIRST_RUN = "firstRun";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    private ImageButton btn_help;

    private LocationAssistant locationAssistant;

    private TextView testjar, find_location,loc_tempat;

    private GifImageView gambar_gif;
    private ImageView gambar_aftergif;

    private LinearLayout lin_reload_close;
    private FloatingActionButton btn_home, btn_reload;
    private Member member;
    private MemberRepository memberRepository;
    /**
     * latitudenya and longitudenya hold the text forms sent to the nearest-location API;
     * entityName, locationName and locationNameNotif come from the single location it returns.
     */
    private String employeeId, absensiId,latitudenya, longitudenya,locationNameNotif,locationName,entityName;
    private Float distanceTo;

    private Dialog dialog;
    private String TAG = "AbsenceOTSFindLocActivity";
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Built in getOTSLocation, then extended by the confirmation dialog when the user checks in
     * outside the registered entity.
     */
    Bundle presenceBundle;


    @Override
    protected void onStart() {
        super.onStart();
        // Created first because checkWhiteList reads the employee ID from it and stores the
        // whitelist flag in it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The whitelist call is asynchronous and only stores a flag. getOTSLocation runs once it
        // has answered; if the call fails, the value saved on an earlier run is used.
        checkWhiteList();

        requestLocationPermission();

        ButterKnife.bind(this);
        // Must be created before getOTSLocation runs, since it calls getLastLocation on it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // isFirstRun also writes false to the preference, so the initial permission request
        // happens only once until the app's preferences are cleared.
        if (isFirstRun()) {
            ActivityCompat.requestPermissions(this, INITIAL_PERMS, RESULT_PERMS_INITIAL);
        }


        // Created in onStart, which always runs before onResume, so the start call in onResume
        // always has an instance.
        locationAssistant = new LocationAssistant(this, this,
                LocationAssistant.Accuracy.HIGH, 5000, false);
        locationAssistant.setVerbose(true);
        locationAssistant.requestLocationPermission();
        // Permission requests above are answered asynchronously. If location permission is granted
        // later, onRequestPermissionsResult starts the lookup again.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the stop in onPause, so location updates run only while the screen is in the
        // foreground.
        locationAssistant.start();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        locationAssistant.stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; the request under this code asks for fine
        // location alone, so that entry is its answer.
        if (requestCode == REQUEST_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkWhiteList();
        }
    }

    /**
     * Calls the whitelist endpoint with the stored employee ID. Both onResponse and onFailure end
     * in getOTSLocation, so the location check always follows, whether or not the server answered.
     */
    private void checkWhiteList(){
        ApiDigiClient.buildClient(context).create(AttendanceAPI.class).checkWhitelistAttendance(sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<WhitelistAttendance>>() {
            @Override
            public void onResponse(Call<ResponseAPI<WhitelistAttendance>> call, Response<ResponseAPI<WhitelistAttendance>> response) {
                AlertDialog.Builder builder = new AlertDialog.Builder((AbsenceFRResultActivity.this));
                // A null body, as Retrofit gives for a non-2xx status, leaves the earlier stored
                // flag unchanged, yet the lookup still runs.
                if(response.body() != null){
                    if(response.body().isStatus()){
                        WhitelistAttendance content = response.body().getContent();
                        sharedPrefMgr.setWhitelist(true);
                    }else{
                        sharedPrefMgr.setWhitelist(false);
                    }
                }
                getOTSLocation();
            }
            @Override
            public void onFailure(Call<ResponseAPI<WhitelistAttendance>> call, Throwable t) {
                getOTSLocation();
            }
        });
    }

    /**
     * Asks only when fine location is not yet granted; the answer arrives later in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                    , REQUEST_FINE_LOCATION);
        }
    }
    /**
     * Returns true only while the stored flag is absent or true. For example, on the first start
     * it reads true, stores false and returns true; every later start reads false and returns
     * false.
     */
    private boolean isFirstRun() {
        final boolean isFirstRun = prefs.getBoolean(PREF_IS_FIRST_RUN, true);
        if (isFirstRun) {
            prefs.edit().putBoolean(PREF_IS_FIRST_RUN, false).apply();
        }
        return isFirstRun;
    }


    @Override
    public void handleResult(Result rawResult) {

    }

    @Override
    public void onNewLocationAvailable(Location location) {

    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {

    }

    @Override
    public void onNeedLocationPermission() {

    }

    @Override
    public void onExplainLocationPermission() {

    }

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    @Override
    public void onNeedLocationSettingsChange() {

    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    /**
     * Reads the last known location and sends it to the nearest-location endpoint, then picks one
     * of three outcomes: forward to the mood screen, ask for confirmation first, or fail through
     * setNotifPresensiGagal.
     */
    private void getOTSLocation(){
        AlertDialog.Builder builder = new AlertDialog.Builder((AbsenceFRResultActivity.this));
        try{
            // Returns silently only when both permissions are denied, so coarse location alone is
            // enough to go on.
            if (ActivityCompat.checkSelfPermission(AbsenceFRResultActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(AbsenceFRResultActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(AbsenceFRResultActivity.this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {

                            // If the task fails or there is no cached fix, nothing more happens
                            // and no message is shown.
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLastLocation = task.getResult();

                                latitudenya = String.valueOf(mLastLocation.getLatitude());
                                longitudenya = String.valueOf(mLastLocation.getLongitude());

                                // The text forms are parsed back into numbers for the distance
                                // calculation below.
                                Double latnya= Double.parseDouble(latitudenya);
                                Double longnya= Double.parseDouble(longitudenya);

                                MemberAPI memberAPI = APIClient.getClient(context).create(MemberAPI.class);
                                // The endpoint takes longitude as its first argument and latitude
                                // as its second.
                                memberAPI.getNearestLocation(longitudenya, latitudenya).enqueue(new Callback<ResponseAPI<List<QRLocation>>>() {
                                    @Override
                                    public void onResponse(Call<ResponseAPI<List<QRLocation>>> call, Response<ResponseAPI<List<QRLocation>>> response) {
                                        ResponseAPI<List<QRLocation>> body = response.body();
                                        List<QRLocation> content = body != null ? body.getContent() : null;

                                        // A body whose content is null is reported as a system
                                        // error.
                                        if (body != null) {
                                            if (body.getContent() != null) {
                                                // Users who are not whitelisted must pass the radius
                                                // check. Whitelisted users skip it and only need a
                                                // single result.
                                                if(!sharedPrefMgr.getWhitelist()){
                                                    // Zero or several returned locations both lead to
                                                    // the not-found message.
                                                    if (content.size() == 1) {
                                                        entityName = content.get(0).getEntityName();
                                                        locationNameNotif = content.get(0).getLocationName();
                                                        locationName = content.get(0).getEntityName();
                                                        String locName = content.get(0).getLocationName();
                                                        String locationCode = content.get(0).getName();

                                                        Location coords1 = new Location("BaseLocation");
                                                        coords1.setLatitude(content.get(0).getLatitude());
                                                        coords1.setLongitude(content.get(0).getLongitude());
                                                        // The cast drops any fraction of the radius, so 99.9
                                                        // m becomes 99 m.
                                                        int distanceRadius = (int) content.get(0).getPermittedRadius();

                                                        // great-circle distance in meters
                                                        double theta = longnya - (content.get(0).getLongitude());
                                                        // Spherical law of cosines: the sum is the cosine of
                                                        // the central angle between the device and the
                                                        // location.
                                                        double dist = Math.sin(Math.toRadians(content.get(0).getLatitude())) * Math.sin(Math.toRadians(latnya))
                                                                + Math.cos(Math.toRadians(content.get(0).getLatitude())) * Math.cos(Math.toRadians(latnya)) * Math.cos(Math.toRadians(theta));
                                                        // Rounding can push the argument above 1, for
                                                        // example with identical points, so it is capped
                                                        // at 1 to keep Math.acos from returning NaN.
                                                        dist = Math.min(1.0, dist);
                                                        dist = Math.acos(dist);
                                                        // The angle in degrees is converted to meters
                                                        // through 60 nautical miles per degree, 1.1515
                                                        // statute miles per nautical mile and 1609.34 m per
                                                        // mile. For example, 0.001° gives 0.001 × 60 ×
                                                        // 1.1515 × 1609.34 ≈ 111 m, which fails a 100 m
                                                        // radius.
                                                        dist = Math.toDegrees(dist);
                                                        dist = dist * 60 * 1.1515;
                                                        dist = dist * 1609.34;
                                                        // A distance exactly equal to the radius passes,
                                                        // because only a distance strictly greater fails.
                                                        if (dist > distanceRadius) {
                                                            Toast.makeText(getApplicationContext(), "Anda presensi di luar radius yang diizinkan..!!", Toast.LENGTH_SHORT).show();
                                                            setNotifPresensiGagal("Anda presensi di luar radius yang diizinkan..!!");
                                                        } else if(dist <= distanceRadius){

                                                            // Keys read by the mood screen; the byFaceRecog
                                                            // value marks a face-recognition check-in.
                                                            presenceBundle = new Bundle();
                                                            presenceBundle.putString("entityName", entityName);
                                                            presenceBundle.putString("locationNameNotif", locationNameNotif);
                                                            presenceBundle.putString("locationName", locationName);
                                                            presenceBundle.putString("employeeId", sharedPrefMgr.getEmployeeId());
                                                            presenceBundle.putString("absensiId", sharedPrefMgr.getAbsensiId());
                                                            presenceBundle.putString("byFaceRecog", "BYFR");

                                                            Intent intent = new Intent(AbsenceFRResultActivity.this, AbsenceFRvalidasiMoodActivity.class);
                                                            intent.putExtra("presenceBundle", presenceBundle);
                                                            // The mood screen also reads the face match and the time limit.
                                                            intent.putExtra("presenceBundleFR", getIntent().getBundleExtra("presenceBundleFR"));
                                                            intent.putExtra("timer", getIntent().getStringExtra("timer"));

                                                            // A substring test: a registered entity name that
                                                            // appears anywhere inside the location's entity name
                                                            // counts as the same entity and skips the dialog.
                                                            if(!entityName.contains(sharedPrefMgr.getEntityName())){
                                                                notifyUserNotInRegisteredEntityArea(intent);
                                                            }else{
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        } else {
                                                            Toast.makeText(getApplicationContext(),"Lokasi Kantor Acme terdekat tidak ditemukan", Toast.LENGTH_SHORT).show();
                                                            setNotifPresensiGagal("Lokasi Kantor Acme terdekat tidak ditemukan");
                                                        }
                                                    } else {
                                                        Toast.makeText(getApplicationContext(),"Lokasi Kantor Acme terdekat tidak ditemukan", Toast.LENGTH_SHORT).show();
                                                        setNotifPresensiGagal("Lokasi Kantor Acme terdekat tidak ditemukan");
                                                    }
                                                }else{
                                                    // For whitelisted users, distance is not checked;
                                                    // the single returned location is accepted wherever
                                                    // it is.
                                                    if (content.size() == 1) {
                                                        entityName = content.get(0).getEntityName();
                                                        locationNameNotif = content.get(0).getLocationName();
                                                        locationName = content.get(0).getEntityName();
                                                        String locName = content.get(0).getLocationName();
                                                        String locationCode = content.get(0).getName();

                                                        presenceBundle = new Bundle();
                                                        presenceBundle.putString("entityName", entityName);
                                                        presenceBundle.putString("locationNameNotif", locationNameNotif);
                                                        presenceBundle.putString("locationName", locationName);
                                                        presenceBundle.putString("employeeId", sharedPrefMgr.getEmployeeId());
                                                        presenceBundle.putString("absensiId", sharedPrefMgr.getAbsensiId());
                                                        presenceBundle.putString("byFaceRecog", "BYFR");

                                                        Intent intent = new Intent(AbsenceFRResultActivity.this, AbsenceFRvalidasiMoodActivity.class);
                                                        intent.putExtra("presenceBundle", presenceBundle);
                                                        // The mood screen also reads the face match and the time limit.
                                                        intent.putExtra("presenceBundleFR", getIntent().getBundleExtra("presenceBundleFR"));
                                                        intent.putExtra("timer", getIntent().getStringExtra("timer"));
                                                        if(!entityName.contains(sharedPrefMgr.getEntityName())){
                                                            notifyUserNotInRegisteredEntityArea(intent);
                                                        }else{
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    }
                                                    else {
                                                        // For whitelisted users, zero or several locations
                                                        // give the system-error message, not the not-found
                                                        // one.
                                                        Toast.makeText(getApplicationContext(),"Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                                                        setNotifPresensiGagal("Gangguan sistem, Silahkan coba kembali!");
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(),"Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                                                setNotifPresensiGagal("Gangguan sistem, Silahkan coba kembali!");
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(),"Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                                            setNotifPresensiGagal("Gangguan sistem, Silahkan coba kembali!");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseAPI<List<QRLocation>>> call, Throwable t) {
                                        // Network or conversion failures of the nearest-location
                                        // call end on the failure screen as a system error.
                                        Toast.makeText(getApplicationContext(),"Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                                        setNotifPresensiGagal("Gangguan sistem, Silahkan coba kembali!");
                                    }
                                });
                            }
                        }
                    });
        }catch (Exception e){
            // Catches only exceptions thrown while the request is being started; exceptions thrown
            // later inside the callbacks are not caught here.
            Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
            setNotifPresensiGagal("Gangguan sistem, Silahkan coba kembali!");
        }
    }

    /**
     * Lets the user confirm a check-in outside the registered entity. AGREE marks the bundle as a
     * deviation and opens the mood screen; DISAGREE goes back to the dashboard.
     */
    private void notifyUserNotInRegisteredEntityArea(final Intent intent){
        AlertDialog.Builder builder = new AlertDialog.Builder((AbsenceFRResultActivity.this));
        builder.setTitle("Konfirmasi");
        builder.setMessage("Anda presensi di lokasi di luar entitas terdaftar. \n\n Lanjut ?");
        builder.setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Adds the deviation flag to presenceBundle, the same object already attached to
                // the intent under "presenceBundle".
                presenceBundle.putString("deviasiPresensi", "DEVIATE");
                presenceBundle.putString("byFaceRecog", "BYFR");
                startActivity(intent);
            }
        });

        builder.setNegativeButton("DISAGREE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AbsenceFRResultActivity.this, BottomActivity.class);
                // Clears the task so the dashboard becomes the only screen and Back cannot return
                // to this check-in flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        builder.show();
    }

    /**
     * Shows the failure screen with the message under the "msg" extra and finishes this activity,
     * so Back cannot return to it.
     */
    private void setNotifPresensiGagal(String msg){
        Intent intent = new Intent(this, NotifPresensiGagal.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
        finish();
    }

}
