/*
 * Finds the nearest office location for the signed-in member and decides whether they may go on to
 * the QR password attendance screen. onCreate sets up the views, then checkWhiteList stores the
 * member's whitelist flag and starts the first getOTSLocation lookup. Later lookups run on
 * onStart, on any permission result and from the reload buttons. Each lookup reads the fused
 * provider's last known location and asks the server for the nearest location. Members who are not
 * whitelisted must be within that location's permitted radius; whitelisted members skip the
 * distance check. When an office is accepted, a 60-second countdown starts, and btn_lanjut packs
 * two bundles into an intent for AbsenceQrPasswordActivity, asking for confirmation first if the
 * office's entity does not match the registered one.
 */
package com.seldara.digi.member.ui.member_presensi.ots_presensi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.Result;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.TokenManager;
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
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;
import com.seldara.digi.member.ui.member_trash.FormProfileDataActivity;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the LocationAssistant listener. Its callbacks near the end of the class only show
 * dialogs for permissions, settings and mock locations; the lookup itself never uses
 * LocationAssistant's location updates.
 */
public class AbsenceOTSFindLocActivity extends BaseActivity implements View.OnClickListener, LocationAssistant.Listener {
    //pengecekan permission
    private static final String[] INITIAL_PERMS = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA };
    /**
     * Request code for the first-run permission request; onRequestPermissionsResult does not tell
     * it apart from other codes.
     */
    private static final int RESULT_PERMS_INITIAL = 1339;
    private static final String PREF_IS_FIRST_RUN = "firstRun";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Countdown length in milliseconds. It is static and public, and each lookup resets it to
     * 60000 just before mulaiTimer reads it.
     */
    public static int TIMEOUT_COUNTER = 60000;
    /**
     * Tick interval of the countdown in milliseconds, so the shown seconds change once per tick.
     */
    private static final int FINAL_COUNTER = 1000;

    private SharedPreferences prefs;

    Context context = this;
    private Toolbar toolbar;
    Button btn_lanjut, btn_kembali;
    private String TAG = AbsenceOTSFindLocActivity.class.getSimpleName();
    private LocationAssistant locationAssistant; // Startup geolocation
    /**
     * presenceBundleFR starts as the bundle received from the launching intent, but both continue
     * handlers replace it with a new bundle built from the FR string fields.
     */
    Bundle presenceBundle, presenceBundleFR;

    private PermissionRequest mPermissionRequest;

    SharedPreferenceManager sharedPrefMgr;

    String latitude, longitude;
    /**
     * These FR values are copied as they stand into presenceBundleFR each time the member
     * continues.
     */
    String statusFR = "";
    String distanceFR = "";
    String absenIdFR = "";
    String namaFR = "";
    String usernameFR = "";
    String nikFR = "";
    String UniqFR = "";

    private String locationName, entityName, employeeId, absensiId, locationNameNotif;
    private Member member;

    private TextView testjar;

    public CountDownTimer countDownTimer;
    TextView timeoutCounter;
    LinearLayout lin_timer;

    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    private static final int REQUEST_FINE_LOCATION = 1;
    /**
     * Last known coordinates as strings; they are sent to the nearest-location API and parsed back
     * for the distance calculation.
     */
    private String latitudenya, longitudenya;
    Dialog dialog12;
    private ImageButton btn_help;
    private FloatingActionButton btn_home, btn_reload;
    private TextView find_location;
    private ImageView gambar_aftergif;
    private GifImageView gambar_gif;
    private TextView loc_tempat;
    private LinearLayout lin_reload_close;
    private Button verify_password_button;
    private Dialog dialog;

    // distance to the nearest office location
    private double distanceTo;
    CardView card_lokasi;
    private View mProgressView;

    private MemberRepository memberRepository;

    boolean isTimerStoped = false;
    /** Set once checkWhiteList has answered; until then the lookup waits for it. */
    private boolean whitelistChecked = false;

    /**
     * Order matters here: initComponent must run before checkWhiteList because the whitelist
     * request reads the employee id from sharedPrefMgr. The Retrofit callback arrives later on the
     * main thread, so mFusedLocationClient and locationAssistant are set by the time it calls
     * getOTSLocation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presensi_ots);

        // Read here, but replaced when the member taps btn_lanjut, so this value is only kept if
        // the member never continues.
        presenceBundleFR = getIntent().getBundleExtra("presenceBundleFR");

        find_location = findViewById(R.id.find_location);
        gambar_aftergif = findViewById(R.id.gambar_aftergif);
        gambar_gif = findViewById(R.id.gambar_gif);
        loc_tempat = findViewById(R.id.loc_tempat);
        card_lokasi = findViewById(R.id.card_lokasi);
        verify_password_button = findViewById(R.id.verify_password_button);
        verify_password_button.setOnClickListener(this);

        lin_reload_close = findViewById(R.id.lin_reload_close);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Also sends the member to the logout flow when no token is stored, but onCreate carries
        // on afterwards.
        initComponent();

        //check white list
        checkWhiteList();

        //panggil pengecekan iji permission
        requestLocationPermission();
        ButterKnife.bind(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Three permission requests can start in this method: fine location here, the full
        // INITIAL_PERMS set on first run, and LocationAssistant's own request. All their results
        // come back through onRequestPermissionsResult.
        if (isFirstRun()) {
            ActivityCompat.requestPermissions(this, INITIAL_PERMS, RESULT_PERMS_INITIAL);
        }

        // Builds the assistant that onResume starts and onPause stops; its results reach this
        // activity through the Listener callbacks further down.
        locationAssistant = new LocationAssistant(this, this, LocationAssistant.Accuracy.HIGH, 5000, false);
        locationAssistant.setVerbose(true);
        locationAssistant.requestLocationPermission();
    }

    /**
     * Asks only for fine location, and only when it is not already granted.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The OTS lookup reruns every time the activity becomes visible again, for example after
        // returning from the permission dialog or settings. The first one runs once the whitelist
        // has answered.
        if (whitelistChecked) {
            getOTSLocation();
        }
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause, so LocationAssistant only works while the activity is in
        // the foreground.
        locationAssistant.start();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationAssistant.stop();
    }

    private boolean isFirstRun()
    {
        // The key is missing before the first run, so the default of true makes this return true
        // exactly once; the stored false makes every later call return false.
        boolean ranBefore = prefs.getBoolean(PREF_IS_FIRST_RUN, true);
        if (ranBefore) {
            // first time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_IS_FIRST_RUN, false);
            editor.apply();
        }
        return ranBefore;
    }

    /**
     * Looks up the views and registers this activity as click listener for the buttons. btn_lanjut
     * is registered here too, but each successful lookup replaces its listener with its own
     * handler.
     */
    private void initComponent(){
        sharedPrefMgr = new SharedPreferenceManager(this);
        mProgressView = findViewById(R.id.qr_verification_progress);

        btn_reload = findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(this);

        btn_home = findViewById(R.id.btn_home);
        btn_home.setOnClickListener(this);

        //dapetin data dari sharedpref
        TokenManager tokenManager = new TokenManager(context);
        // Token read from local storage; a null or empty token means no logged-in session.
        String token = tokenManager.getToken();

        btn_muat_ulang = findViewById(R.id.btn_muat_ulang);
        btn_muat_ulang.setOnClickListener(this);

        btn_lanjut = findViewById(R.id.btn_lanjut);
        btn_lanjut.setOnClickListener(this);

        btn_kembali = findViewById(R.id.btn_kembali);
        btn_kembali.setOnClickListener(this);

        //jika token tidak ditemukan maka komando intent
        if (token == null || token.equals("") || sharedPrefMgr == null){
            Intent intent = new Intent(this, FormProfileDataActivity.class);
            intent.putExtra("command","logout");
            startActivity(intent);
        }

        //timeout tv
        lin_timer = findViewById(R.id.lin_timer);
        timeoutCounter = findViewById(R.id.timeoutCounter);
    }

    /**
     * Fungsi untuk pencarian lokasi OTS terdekat
     */
    @SuppressLint("SetTextI18n")
    private void getOTSLocation() {
        // One builder is shared by the three error paths below; each one sets the same title,
        // message and CLOSE button before showing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            // With neither fine nor coarse location granted, the lookup stops silently and the
            // loading animation stays up. A later permission result or onStart reruns it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The listener is tied to the activity, so Play services drops it when the activity
            // stops. If the task fails or no last location exists, nothing happens and the gif
            // keeps showing.
            mFusedLocationClient.getLastLocation().addOnCompleteListener(this, task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();

                    latitudenya = String.valueOf(mLastLocation.getLatitude());
                    longitudenya = String.valueOf(mLastLocation.getLongitude());

                    // The strings come straight from String.valueOf, so parsing them back gives
                    // the same double values used in the distance formula.
                    final Double latnya = Double.parseDouble(latitudenya);
                    final Double longnya = Double.parseDouble(longitudenya);

                    // The server receives longitude first, then latitude, both as strings. The
                    // answer is a list of locations, of which only a single entry is used.
                    APIClient.getClient(context).create(MemberAPI.class).getNearestLocation(longitudenya, latitudenya).enqueue(new Callback<ResponseAPI<List<QRLocation>>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<List<QRLocation>>> call, Response<ResponseAPI<List<QRLocation>>> response) {
                            ResponseAPI<List<QRLocation>> body = response.body();

                            // Null when the body itself is null. A body whose content is null
                            // skips every branch below, so only the gif is swapped for the still
                            // image.
                            List<QRLocation> locationList = body != null ? body.getContent() : null;

                            gambar_gif.setVisibility(View.GONE);
                            gambar_aftergif.setVisibility(View.VISIBLE);

                            if (body != null) {
                                if (body.getContent() != null) {
                                    // The flag comes from shared preferences as last written by
                                    // checkWhiteList. False selects the path that checks distance
                                    // against the permitted radius.
                                    if (!sharedPrefMgr.getWhitelist()) {
                                        // Exactly one location is required. An empty list or
                                        // several entries fall to the "not found" display below.
                                        if (locationList.size() == 1) {

                                            entityName = locationList.get(0).getEntityName();
                                            locationNameNotif = locationList.get(0).getLocationName();
                                            locationName = locationList.get(0).getEntityName();

                                            String locationNamenya = locationList.get(0).getLocationName();
                                            String entityNamenya = locationList.get(0).getName();

                                            Location targetLocation = new Location("BaseLocation");//provider name is unecessary

                                            targetLocation.setLatitude(locationList.get(0).getLatitude());
                                            targetLocation.setLongitude(locationList.get(0).getLongitude());
                                            // The permitted radius is truncated to whole metres,
                                            // e.g. 150.9 becomes 150, before the comparison.
                                            int radius = (int) locationList.get(0).getPermittedRadius();
                                            // great-circle distance in metres
                                            Double distanceNya = Math.toDegrees(Math.acos(Math.min(1.0, Math.sin(Math.toRadians(locationList.get(0).getLatitude())) * Math.sin(Math.toRadians(latnya)) + Math.cos(Math.toRadians(locationList.get(0).getLatitude())) * Math.cos(Math.toRadians(latnya))* Math.cos(Math.toRadians(locationList.get(0).getLongitude()-longnya))))) * 60.0 * 1.1515 * 1609.34;
                                            // The formula yields the arc angle in degrees times
                                            // about 111,189 metres per degree. An office 0.001
                                            // degrees of latitude north of the device on the same
                                            // longitude is about 111 m away: inside a radius of
                                            // 150, outside one of 100. Math.min(1.0, ...) keeps
                                            // rounding above 1 from making acos return NaN.
                                            // Identical points give 0.
                                            distanceTo = distanceNya;
                                            // The comparison is strict, so a distance exactly
                                            // equal to the radius counts as inside.
                                            if (distanceNya > radius){
                                                // Out of range: the office is shown with the
                                                // reload/close row, and btn_lanjut and the timer
                                                // are hidden.
                                                toastGagalNya("Anda presensi di luar radius yang diizinkan..!!");
                                                btn_lanjut.setVisibility(View.GONE);
                                                if (countDownTimer != null) {
                                                    // A countdown from an earlier in-range lookup would
                                                    // otherwise keep running and later pop the timeout
                                                    // dialog.
                                                    countDownTimer.cancel();
                                                }
                                                lin_timer.setVisibility(View.GONE);
                                                loc_tempat.setText(locationNamenya + "\n" + entityNamenya);
                                                loc_tempat.setVisibility(View.VISIBLE);
                                                card_lokasi.setVisibility(View.VISIBLE);
                                                find_location.setText("Lokasi Kantor ACME terdekat : ");
                                                lin_reload_close.setVisibility(View.VISIBLE);
                                                find_location.setVisibility(View.VISIBLE);
                                            }else if(distanceNya <= radius){

                                                loc_tempat.setText(locationNamenya + "\n" + entityNamenya);
                                                loc_tempat.setVisibility(View.VISIBLE);
                                                card_lokasi.setVisibility(View.VISIBLE);
                                                find_location.setVisibility(View.VISIBLE);
                                                find_location.setText("Lokasi Kantor ditemukan : ");
                                                btn_lanjut.setVisibility(View.VISIBLE);
                                                btn_kembali.setVisibility(View.GONE);

                                                //CountTimer
                                                if (countDownTimer != null) {
                                                    countDownTimer.cancel();
                                                }

                                                lin_timer.setVisibility(View.VISIBLE);
                                                TIMEOUT_COUNTER = 60000;
                                                // mulaiTimer only builds the timer; the start below
                                                // runs it. The cancel before start on the new
                                                // instance has no prior run to stop.
                                                mulaiTimer();

                                                countDownTimer.cancel();
                                                countDownTimer.start();

                                                // Each successful lookup installs a new handler, and
                                                // the lambda captures this lookup's targetLocation.
                                                // A reload therefore always submits the latest
                                                // office coordinates.
                                                btn_lanjut.setOnClickListener(view -> {

                                                    //CountTimer
                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                    }

                                                    // A new bundle replaces the one received in
                                                    // onCreate, filled from the FR string fields.
                                                    presenceBundleFR = new Bundle();
                                                    presenceBundleFR.putString("status", statusFR);
                                                    presenceBundleFR.putString("_distance", distanceFR);
                                                    presenceBundleFR.putString("absenId", absenIdFR);
                                                    presenceBundleFR.putString("NamaKaryawan", namaFR);
                                                    presenceBundleFR.putString("Username", usernameFR);
                                                    presenceBundleFR.putString("NIK", nikFR);
                                                    presenceBundleFR.putString("UNIQ", UniqFR);

                                                    presenceBundle = new Bundle();
                                                    presenceBundle.putString("entityName", entityName);
                                                    presenceBundle.putString("locationNameNotif", locationNameNotif);
                                                    // The key "locationName" carries entityName, not the
                                                    // locationName field.
                                                    presenceBundle.putString("locationName", entityName);
                                                    presenceBundle.putString("employeeId", sharedPrefMgr.getEmployeeId());
                                                    presenceBundle.putString("absensiId", sharedPrefMgr.getAbsensiId());
                                                    // Under the key "radius" this sends the measured
                                                    // distance to the office, not the permitted radius,
                                                    // cast to float.
                                                    presenceBundle.putFloat("radius", (float) distanceTo);
                                                    presenceBundle.putDouble("latitude", targetLocation.getLatitude());
                                                    presenceBundle.putDouble("longitude", targetLocation.getLongitude());

                                                    Intent intent = new Intent(AbsenceOTSFindLocActivity.this, AbsenceQrPasswordActivity.class);
                                                    intent.putExtra("presenceBundle", presenceBundle);
                                                    intent.putExtra("presenceBundleFR", presenceBundleFR);
                                                    // Passes the remaining seconds as shown on screen,
                                                    // e.g. "42", as text.
                                                    intent.putExtra("timer", timeoutCounter.getText().toString());

                                                    // Substring match: the member continues directly
                                                    // when the office's entity name contains the
                                                    // registered entity name; otherwise a confirmation
                                                    // dialog decides.
                                                    if (!entityName.contains(sharedPrefMgr.getEntityName())) {
                                                        //show message confirmation
                                                        notifyUserNotInRegisteredEntityArea(intent);
                                                    } else {
                                                        startActivity(intent);
                                                        // Finishing removes this screen from the back stack
                                                        // once the QR password screen opens.
                                                        finish();
                                                    }

                                                });
                                            }else {
                                                toastGagalNya("Lokasi Kantor ACME terdekat tidak ditemukan");
                                                find_location.setText("Lokasi Kantor ACME tidak ditemukan");
                                                lin_reload_close.setVisibility(View.VISIBLE);
                                                find_location.setVisibility(View.VISIBLE);
                                            }
                                        }else {
                                            // Reached for an empty list or more than one location;
                                            // btn_kembali becomes the only way forward.
                                            loc_tempat.setText("Lokasi Kantor ACME tidak ditemukan");
                                            loc_tempat.setVisibility(View.VISIBLE);
                                            card_lokasi.setVisibility(View.VISIBLE);
                                            find_location.setVisibility(View.GONE);
                                            btn_lanjut.setVisibility(View.GONE);
                                            btn_kembali.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        //response presensi, whitelist data
                                        if (locationList.size() == 1) {
                                            entityName = locationList.get(0).getEntityName();
                                            locationNameNotif = locationList.get(0).getLocationName();
                                            locationName = locationList.get(0).getEntityName();

                                            String locationNamenya = locationList.get(0).getLocationName();
                                            String entityNamenya = locationList.get(0).getName();

                                            loc_tempat.setText(locationNamenya + "\n" + entityNamenya);
                                            loc_tempat.setVisibility(View.VISIBLE);
                                            card_lokasi.setVisibility(View.VISIBLE);
                                            find_location.setVisibility(View.VISIBLE);
                                            find_location.setText("Lokasi Kantor ditemukan : ");
                                            btn_lanjut.setVisibility(View.VISIBLE);
                                            btn_kembali.setVisibility(View.GONE);

                                            //CountTimer
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }

                                            lin_timer.setVisibility(View.VISIBLE);

                                            TIMEOUT_COUNTER = 60000;
                                            mulaiTimer();

                                            countDownTimer.cancel();
                                            countDownTimer.start();

                                            btn_lanjut.setOnClickListener(new View.OnClickListener() {

                                                // The instance initializer copies the office
                                                // coordinates when the listener is created, so later
                                                // clicks use this lookup's location.
                                                Location targetLocation = new Location("BaseLocation");
                                                {
                                                    targetLocation.setLatitude(locationList.get(0).getLatitude());
                                                    targetLocation.setLongitude(locationList.get(0).getLongitude());
                                                }

                                                @Override
                                                public void onClick(View v) {

                                                    //CountTimer
                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                    }

                                                    presenceBundleFR = new Bundle();
                                                    presenceBundleFR.putString("status", statusFR);
                                                    presenceBundleFR.putString("_distance", distanceFR);
                                                    presenceBundleFR.putString("absenId", absenIdFR);
                                                    presenceBundleFR.putString("NamaKaryawan", namaFR);
                                                    presenceBundleFR.putString("Username", usernameFR);
                                                    presenceBundleFR.putString("NIK", nikFR);
                                                    presenceBundleFR.putString("UNIQ", UniqFR);

                                                    presenceBundle = new Bundle();
                                                    presenceBundle.putString("entityName", entityName);
                                                    presenceBundle.putString("locationNameNotif", locationNameNotif);
                                                    presenceBundle.putString("locationName", entityName);
                                                    presenceBundle.putString("employeeId", sharedPrefMgr.getEmployeeId());
                                                    presenceBundle.putString("absensiId", sharedPrefMgr.getAbsensiId());
                                                    presenceBundle.putFloat("radius", (float) distanceTo);
                                                    presenceBundle.putDouble("latitude", targetLocation.getLatitude());
                                                    presenceBundle.putDouble("longitude", targetLocation.getLongitude());

                                                    Intent intent = new Intent(AbsenceOTSFindLocActivity.this, AbsenceQrPasswordActivity.class);
                                                    intent.putExtra("presenceBundle", presenceBundle);
                                                    intent.putExtra("presenceBundleFR", presenceBundleFR);
                                                    intent.putExtra("timer",timeoutCounter.getText().toString());

                                                    if (!entityName.contains(sharedPrefMgr.getEntityName())) {
                                                        //show message confirmation
                                                        notifyUserNotInRegisteredEntityArea(intent);
                                                    } else {
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                }
                                            });

                                        } else {
                                            // Only a toast is shown. The gif has already been
                                            // swapped out, and the loading texts stay as they
                                            // were.
                                            toastGagalNya("Gangguan sistem, Silahkan coba kembali!");
                                        }
                                    }
                                }

                            } else {
                                // A null body is what Retrofit returns for unsuccessful HTTP
                                // responses, among other cases.
                                builder.setTitle("Informasi");
                                builder.setMessage("Gangguan sistem, Silahkan coba kembali!");
                                builder.setPositiveButton("CLOSE", (di, i) -> {
                                    di.dismiss();
                                });
                                builder.create().show();
                            }
                        }

                        // Network or conversion failure; only the dialog is shown and the member
                        // can retry with the reload buttons.
                        @Override
                        public void onFailure(Call<ResponseAPI<List<QRLocation>>> call, Throwable t) {
                            builder.setTitle("Informasi");
                            builder.setMessage("Gangguan sistem, Silahkan coba kembali!");
                            builder.setPositiveButton("CLOSE", (di, i) -> {
                                di.dismiss();
                            });
                            builder.create().show();
                        }
                    });
                }
            });
        } catch (Exception e){
            builder.setTitle("Informasi");
            builder.setMessage("Gangguan sistem, Silahkan coba kembali!");
            builder.setPositiveButton("CLOSE", (di, i) -> {
                di.dismiss();
            });
            builder.create().show();
        }
    }

    /**
     * Builds a countdown of TIMEOUT_COUNTER milliseconds ticking every FINAL_COUNTER milliseconds,
     * but does not start it; callers cancel any old timer before this and call start afterwards.
     */
    public void mulaiTimer(){
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the milliseconds, e.g. 42,300 ms left shows "42".
                timeoutCounter.setText(""+millisUntilFinished/1000);
                if(isTimerStoped){
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the counter is hidden and a modal dialog forces the member
                // back to the home screen.
                timeoutCounter.setVisibility(View.GONE);
                showCustomDialog("Informasi", "Time Out !");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks and the timeout dialog from running against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Builds a modal dialog that cannot be cancelled by back or by touching outside. The close
     * button is hidden and does nothing, so OK is the only way out.
     */
    private void showCustomDialog(String title, String msg){

        dialog12 = new Dialog(this);
        dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog12.setContentView(R.layout.dialog_light);
        dialog12.setCancelable(false);
        dialog12.setCanceledOnTouchOutside(false);

        //just modify the width to support multiple sizes!
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog12.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView txTitle = (TextView) dialog12.findViewById(R.id.light_dialog_title);
        txTitle.setText(title);
        TextView txContent = (TextView) dialog12.findViewById(R.id.light_dialog_content);
        txContent.setText(msg);

        ImageButton btn_close = dialog12.findViewById(R.id.bt_close);
        btn_close.setVisibility(View.INVISIBLE);
        btn_close.setOnClickListener(view -> {});

        // OK cancels the countdown and opens BottomActivity on a cleared task, which removes this
        // activity along with the rest of the stack.
        View button_ok = dialog12.findViewById(R.id.bt_follow);
        button_ok.setOnClickListener(view -> {
            //CountTimer
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            //back to home activity, home presence
            Intent intent = new Intent(this, BottomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        // The copied attributes with wrap-content width and height are applied just before
        // showing, so the dialog sizes to its layout.
        dialog12.getWindow().setAttributes(wmlp);
        dialog12.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // All permission results, whatever the request code, are handed to locationAssistant, and
        // the lookup is rerun. No super call is made.
        locationAssistant.onPermissionsUpdated(requestCode, grantResults);
        if (whitelistChecked) {
            getOTSLocation();
        }
    }

    /**
     * The answer is stored in shared preferences, not returned, then the lookup runs. On failure
     * or an empty body the previous flag stays.
     */
    private void checkWhiteList() {

        //setup retrofit
        ApiDigiClient.buildClient(context).create(AttendanceAPI.class).checkWhitelistAttendance(sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<WhitelistAttendance>>() {
            @Override
            public void onResponse(Call<ResponseAPI<WhitelistAttendance>> call, Response<ResponseAPI<WhitelistAttendance>> response) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceOTSFindLocActivity.this);
                if (response.body() != null) {
                    if (response.body().isStatus()) {
                        WhitelistAttendance attendance = response.body().getContent();
                        // Only the status flag is stored; the returned content is not used further
                        // here.
                        sharedPrefMgr.setWhitelist(true);
                    }else {
                        sharedPrefMgr.setWhitelist(false);
                    }
                }
                // Set before the lookup so onStart and onRequestPermissionsResult also start
                // rerunning it from now on. Both callbacks set it, so a failed check still
                // unblocks later lookups.
                whitelistChecked = true;
                getOTSLocation();
            }

            @Override
            public void onFailure(Call<ResponseAPI<WhitelistAttendance>> call, Throwable t) {
                whitelistChecked = true;
                getOTSLocation();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards the request and result codes so LocationAssistant can handle results of screens
        // it started.
        locationAssistant.onActivityResult(requestCode, resultCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_logout){
            // Deletes stored members on a background thread, then opens LoginActivity on a cleared
            // task once deletion has finished.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(AbsenceOTSFindLocActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }
                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(AbsenceOTSFindLocActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }.execute();
        } else if (id == R.id.action_profile) {
            startActivity(new Intent(this, FormProfileDataActivity.class));
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // The super result is returned for every item, including those already handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void handleResult(Result rawResult) {

    }

    private void notifyUserNotPermittedLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Informasi");
        builder.setMessage("Anda presensi di luar radius yang diizinkan !");
        builder.setPositiveButton("CLOSE", (dialog, which) -> {
            Intent intent = new Intent(this, BottomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
        builder.show();
    }
    /**
     * Asks the member whether to continue when the office's entity differs from the registered
     * one. The intent passed in already holds presenceBundle.
     */
    private void notifyUserNotInRegisteredEntityArea(final Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Konfirmasi");
        builder.setMessage("Anda presensi di lokasi di luar entitas terdaftar. \n\n Lanjut ?");
        builder.setPositiveButton("AGREE", (dialog, which) -> {
            //CountTimer
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // Marks presenceBundle, the same object already put into the intent, as a deviating,
            // face-recognition presence before the intent is started.
            presenceBundle.putString("deviasiPresensi", "DEVIATE");
            presenceBundle.putString("byFaceRecog", "BYFR");

            startActivity(intent);
            finish();
        });
        builder.setNegativeButton("DISAGREE", (dialog, which) -> {
            //CountTimer
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // DISAGREE cancels the countdown and returns to home on a cleared task, without
            // submitting anything.
            Intent intent1 = new Intent(this, BottomActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent1);
        });
        builder.show();
    }

    /**
     * Reload button that resets the screen to its searching state before rerunning the lookup.
     */
    Button btn_muat_ulang;
    @Override
    public void onClick(View view) {
        //button klik
        if (view == btn_reload){
            gambar_gif.setVisibility(View.VISIBLE);
            gambar_aftergif.setVisibility(View.GONE);
            getOTSLocation();
        }else if(view == btn_muat_ulang){
            gambar_gif.setVisibility(View.VISIBLE);
            gambar_aftergif.setVisibility(View.GONE);
            loc_tempat.setVisibility(View.GONE);
            card_lokasi.setVisibility(View.GONE);
            find_location.setVisibility(View.VISIBLE);
            find_location.setText("Sedang Mencari Lokasi ACME Terdekat..!");
            btn_lanjut.setVisibility(View.GONE);
            btn_kembali.setVisibility(View.VISIBLE);
            lin_timer.setVisibility(View.GONE);
            getOTSLocation();
        }else if(view == btn_home){
            Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
            // Home and back both return to BottomActivity without clearing the task, then finish
            // this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else if(view == btn_kembali){
            Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    //Location

    @Override
    public void onNewLocationAvailable(Location location) {

    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener view, DialogInterface.OnClickListener dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Informasi");
        builder.setMessage("Anda menggunakan mock/fake location, silahkan di-disable terlebih dahulu !. \n Akun ACMEApp anda akan di suspend jika terdetect 3 kali.");
        builder.show();
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {

    }

    @Override
    public void onNeedLocationPermission() {
        // Hands the request back to LocationAssistant, which may call onExplainLocationPermission
        // first.
        locationAssistant.requestAndPossiblyExplainLocationPermission();
    }

    @Override
    public void onExplainLocationPermission() {
        // Shows the reason for the permission; OK asks LocationAssistant again, while CANCEL
        // leaves the lookup blocked until permission is granted.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Perlu permission lokasi untuk lanjut proses presensi")
                .setPositiveButton("OK", (di, i) -> {
                    di.dismiss();
                    locationAssistant.requestLocationPermission();
                })
                .setNegativeButton("CANCEL", (di, i) -> {
                    di.dismiss();
                })
                .show();
    }

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        // OK runs the listener that LocationAssistant supplies for this case.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Anda menolak memberikan permission untuk lokasi, \n proses presensi tidak dapat dilanjutkan")
                .setPositiveButton("OK", fromDialog)
                .show();
    }

    @Override
    public void onNeedLocationSettingsChange() {
        // OK lets LocationAssistant start the change of location settings; its result comes back
        // through onActivityResult.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", (di,i )-> {
                    di.dismiss();
                    locationAssistant.changeLocationSettings();
                })
                .show();
    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        // Like the permanently-declined case, OK runs the listener supplied by LocationAssistant.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", fromDialog)
                .show();
    }
    /**
     * Shows a short toast with the custom failure layout, stretched across the top of the screen.
     * The layout is inflated without a parent because the toast owns the view.
     */
    private void toastGagalNya(final String msg){

        final Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.toast_failed, null);
        TextView txtInfo = view.findViewById(R.id.title);
        txtInfo.setText(msg);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView(view);
        toast.show();
    }
}
