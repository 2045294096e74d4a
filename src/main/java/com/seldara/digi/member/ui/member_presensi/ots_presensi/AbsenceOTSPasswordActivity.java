/*
 * Runs a timed password confirmation before an attendance check-in, then submits the check-in,
 * attaches the device location, may start periodic location tracking, and opens a success screen.
 * A 40-second countdown starts when the screen is built. The typed password is encrypted and
 * checked against a local member record on a background task, and a match inside the window sends
 * a check-in built from the launching "presenceBundle" extras. A successful check-in hands the
 * server's record to the location step, which may first request the fine-location permission and
 * then resumes from the permission callback. The location step reverse-geocodes the last known
 * position, posts it, fills the nama_pres to alasan_pres fields from the reply and shared
 * preferences, and launches the notification screen.
 */
package com.seldara.digi.member.ui.member_presensi.ots_presensi;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.GoogleAddressInfo;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.adapter.DeviasiPresensiArrayAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.api.TrackerAPI;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.AttendanceDeviation;
import com.seldara.digi.member.model.EmployeeTrackingConf;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_notif.NotifPresensiBerhasil;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerAlarm;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerFinisher;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerJobService;
import com.seldara.digi.member.ui.member_trash.EmpDashboardActivity;
import com.seldara.library.utils.AESCrypt;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the UI state and the check-in fields that the inner task classes share. Those classes are
 * non-static, so they read and write these fields and call this activity's methods directly.
 */
public class AbsenceOTSPasswordActivity extends AppCompatActivity {

    /**
     * Serves as the permission request code matched in onRequestPermissionsResult and also as the
     * JobScheduler job id in runTrackingJobService, so scheduling again with this id replaces the
     * earlier job.
     */
    private static final int REQUEST_FINE_LOCATION = 123;
    /**
     * Length of the confirmation window in milliseconds (40 × 1000 = 40,000). It drives both the
     * countdown and the elapsed-time check after the password is accepted.
     */
    private static final int TIMEOUT_COUNTER = 40 * 1000;
    /**
     * Tick interval of the countdown in milliseconds, so the counter view updates once per second.
     */
    private static final int FINAL_COUNTER = 1000;
    Context context = this;
    /**
     * Set once a password matches. The countdown reads it on its next tick and cancels itself, so
     * the stop takes effect up to one second later.
     */
    boolean isTimerStoped = false;
    private Bundle presenceBundle;
    private SharedPreferenceManager sharedPrefMgr;
    private AppCompatButton mVerifyButton;
    private TextInputEditText mVerifyPassText;
    private View mProgressView;
    private TextView mTimeoutCounterView;
    private TextView chooseDeviationView;
    private Dialog dialog;
    private Spinner spinnerDeviasi;
    private DeviasiPresensiArrayAdapter mAdapter;
    /**
     * Values passed to the success screen. initComponent resets them to empty strings and the
     * add-location reply overwrites them.
     */
    String nama_pres;
    String nik_pres;
    String waktu_pres;
    String lokasi_pres;
    String alasan_pres;
    /**
     * Moment the countdown started. onPostExecute measures the accept time against it instead of
     * relying on the timer alone.
     */
    private Date inTime;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Location step waiting for the permission result. doAddLocation sets it when the permission
     * is missing, and a grant clears it when the step resumes.
     */
    private AttendanceLocationAddTask pendingLocationTask;

    /**
     * Counts down from 40 seconds, showing whole seconds left; for example, 39,999 ms remaining
     * displays 39. It uses mTimeoutCounterView, so it must not start before initComponent assigns
     * that view.
     */
    CountDownTimer countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
        public void onTick(long millisUntilFinished) {
            mTimeoutCounterView.setVisibility(View.VISIBLE);
            mTimeoutCounterView.setText(millisUntilFinished / 1000 + "");

            // Cancelling here means onFinish never runs, so an accepted password suppresses the
            // timeout dialog.
            if (isTimerStoped == true) {
                this.cancel();
            }
        }

        public void onFinish() {
            mTimeoutCounterView.setVisibility(View.GONE);
            // The dialog cannot be dismissed; its follow button is the only way out and leads to
            // the dashboard.
            showCustomDialog("Informasi", "Time Out !");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_password);
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start and again on each resume, so the check repeats whenever the screen
        // returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * Shows the deviation picker and fills it from the server list. The adapter is set only when
     * the reply body is present and its status is true; a failed call is ignored and leaves the
     * spinner without items.
     */
    private void initDeviasiSpinner() {
        spinnerDeviasi = findViewById(R.id.spinner_deviasi);
        spinnerDeviasi.setVisibility(View.VISIBLE);
        chooseDeviationView = findViewById(R.id.text_view_choose_deviation);
        chooseDeviationView.setVisibility(View.VISIBLE);
        APIClient.getClient(context)
                .create(MemberAPI.class)
                .getDeviasiPresensiList()
                .enqueue(new Callback<ResponseAPI<List<AttendanceDeviation>>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<List<AttendanceDeviation>>> call, Response<ResponseAPI<List<AttendanceDeviation>>> response) {
                        ResponseAPI<List<AttendanceDeviation>> data = response.body();
                        if (data != null && data.isStatus()) {
                            List<AttendanceDeviation> list = data.getContent();
                            int res = R.layout.item_deviasi_presensi;
                            mAdapter = new DeviasiPresensiArrayAdapter(AbsenceOTSPasswordActivity.this, res, list);

                            spinnerDeviasi.setAdapter(mAdapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<AttendanceDeviation>>> call, Throwable t) {

                    }
                });
    }

    private void initComponent() {
        // The launching intent must carry this bundle. Its keys supply the deviation flag, the
        // check-in fields and the notification location.
        presenceBundle = getIntent().getBundleExtra("presenceBundle");
        sharedPrefMgr = new SharedPreferenceManager(this);
        mVerifyButton = (AppCompatButton) findViewById(R.id.verify_password_button);
        mVerifyPassText = (TextInputEditText) findViewById(R.id.verify_password_edittext);
        mProgressView = findViewById(R.id.qr_verification_progress);

        mTimeoutCounterView = findViewById(R.id.timeoutCounter);
        chooseDeviationView = findViewById(R.id.text_view_choose_deviation);
        // A non-null deviasiPresensi value switches on the deviation flow. onPostExecute tests the
        // same key before reading the spinner.
        if (presenceBundle.getString("deviasiPresensi") != null) {
            initDeviasiSpinner();
        }
        nama_pres = "";
        nik_pres = "";
        waktu_pres = "";
        lokasi_pres = "";
        alasan_pres = "";
        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userName = sharedPrefMgr.getUserName();
                String password = mVerifyPassText.getText().toString();
                try {
                    // The typed password is AES-encrypted before the lookup, so the local record
                    // is matched in encrypted form. If encryption throws, only the stack trace is
                    // printed and no check starts.
                    password = AESCrypt.encrypt(password);

                    // Trimming applies to the encrypted string, not to the typed text.
                    PasswordCheckLocalTask passwordCheckTask = new PasswordCheckLocalTask(userName, password.trim());

                    // Progress is shown and the button disabled before the task runs, so repeated
                    // taps cannot start parallel checks.
                    showProgress(true);
                    passwordCheckTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The timer and inTime start together at the end of setup, so both measure the same
        // window.
        countDownTimer.start();
        inTime = new Date();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish cannot touch views or open a dialog after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code, with a location step waiting, resumes that step. A
        // denial leaves the pending step stored and the progress view hidden.
        if (requestCode == REQUEST_FINE_LOCATION && pendingLocationTask != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AttendanceLocationAddTask task = pendingLocationTask;
            // Cleared before the retry because doAddLocation stores itself here again if the
            // permission is still missing, and that new assignment must not be overwritten
            // afterwards.
            pendingLocationTask = null;
            showProgress(true);
            task.doAddLocation();
        }
    }

    /**
     * Toggles the progress view and the verify button together, so the button is disabled exactly
     * while work is shown as running.
     */
    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mVerifyButton.setEnabled(false);
        } else {
            mVerifyButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelled before leaving so the timeout dialog cannot appear once the user has backed
        // out.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showProgress(false);
        super.onBackPressed();
    }

    /**
     * Checks the encrypted credentials against the local member store off the main thread. It
     * returns true when a matching member record exists.
     */
    private class PasswordCheckLocalTask extends AsyncTask<Void, Void, Boolean> {
        private String userName;
        private String password;

        PasswordCheckLocalTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MemberRepository memberRepository = new MemberRepository(AbsenceOTSPasswordActivity.this);
            if (memberRepository.getMemberByNameAndPassword(userName, password) != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * On a match, stops the timer, builds the check-in from the bundle and sends it only if
         * less than 40 seconds have passed since setup. On a mismatch, re-enables the form and
         * focuses the password field.
         */
        @Override
        protected void onPostExecute(Boolean verifyResult) {
            if (verifyResult) {
                isTimerStoped = true;
                Attendance attendance = new Attendance();

                attendance.setEmployeeId(presenceBundle.getString("employeeId"));
                attendance.setCheckInEntity(presenceBundle.getString("entityName"));
                attendance.setCheckInLocation(presenceBundle.getString("locationName"));
                attendance.setAbsensiId(presenceBundle.getString("absensiId"));

                // The attendance date is the device's current date in yyyy-MM-dd form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Date date = new Date();
                attendance.setAttendanceDate(sdf.format(date));

                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                sdf.format(date);

                // The selected spinner item's toString value is sent as the deviation.
                if (presenceBundle.getString("deviasiPresensi") != null) {
                    String selectedDeviasiPres = spinnerDeviasi.getSelectedItem().toString();
                    Log.i("DEVIASI", selectedDeviasiPres);
                    attendance.setAttendanceDeviation(selectedDeviasiPres);
                }

                // Elapsed time decides the outcome. For example, an accept at 39,500 ms sends the
                // check-in, while 40,000 ms or more shows the timeout dialog even though the timer
                // was just stopped.
                long diff = date.getTime() - inTime.getTime();
                // jika kurang dari 40 detik
                if (diff < TIMEOUT_COUNTER) {
                    CheckInAPITask checkInTask = new CheckInAPITask(attendance);
                    checkInTask.doCheckIn();
                } else { // lebih dari atau sama dengan 40 detik
                    mTimeoutCounterView.setVisibility(View.GONE);
                    showCustomDialog("Informasi", "Time Out !");
                }
            } else {
                showProgress(false);
                Toast.makeText(getApplicationContext(), "Password Anda Salah !", Toast.LENGTH_LONG).show();
                mVerifyPassText.requestFocus();
            }
        }
    }

    /**
     * Sends the check-in and, after a successful reply, starts the location step and, when no
     * tracking is running yet, the tracking setup. Its client comes from ApiDigiClient, while the
     * other calls on this screen use APIClient.
     */
    private class CheckInAPITask {
        AttendanceAPI attendanceAPI;
        Retrofit retrofit;

        private Attendance attendance;

        CheckInAPITask(Attendance attendance) {
            this.attendance = attendance;
            attendanceAPI = ApiDigiClient.buildClient(context).create(AttendanceAPI.class);
        }

        void doCheckIn() {
            attendanceAPI.checkIn(attendance).enqueue(new Callback<ResponseAPI<Attendance>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Attendance>> call, Response<ResponseAPI<Attendance>> response) {
                    ResponseAPI<Attendance> responseAPI = response.body();
                    // The timer is cancelled on any reply, good or bad, so the timeout dialog
                    // cannot appear while the reply is handled.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    if (responseAPI != null) {
                        if (responseAPI.isStatus()) {
                            Log.d("RESPONSE API", responseAPI.getContent().getId().toString());
                            Attendance attendance = responseAPI.getContent();
                            String additionalMessage = null;

                            // For these two response codes the server message is kept and passed
                            // to the location step; other codes pass null.
                            if ("CHECK-IN-NULL".equals(responseAPI.getResponseCode())
                                    || "CHECK-IN-MORE".equals(responseAPI.getResponseCode())) {
                                additionalMessage = responseAPI.getMessage();
                            }

                            // Progress stays visible here; the location step hides it when it
                            // finishes or fails.
                            AttendanceLocationAddTask addLocationTask = new AttendanceLocationAddTask(attendance, additionalMessage);
                            addLocationTask.doAddLocation();

                            // Tracking is set up once. The in-progress flag in shared preferences,
                            // set by both scheduling methods, stops later check-ins from
                            // scheduling again.
                            boolean isTrackingInProgress = sharedPrefMgr.isTrackingInProgress();
                            if (isTrackingInProgress == false) {
                                doTracking();
                            }
                        } else {
                            // A reply with status false gets the same connection message as a
                            // missing body.
                            showProgress(false);
                            Toast.makeText(getApplicationContext(),
                                    "Terjadi masalah koneksi ke server.\nPeriksa koneksi internet anda.\nSilahkan coba beberapa saat lagi.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showProgress(false);
                        Toast.makeText(getApplicationContext(),
                                "Terjadi masalah koneksi ke server.\nPeriksa koneksi internet anda.\nSilahkan coba beberapa saat lagi.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Attendance>> call, Throwable t) {
                    showProgress(false);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    Toast.makeText(getApplicationContext(),
                            "Terjadi masalah koneksi ke server.\nPeriksa koneksi internet anda.\nSilahkan coba beberapa saat lagi.", Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Fetches this employee's tracking configuration, where a true status means tracking is
         * required. The repeat interval and finishing hours are stored in shared preferences
         * before scheduling. A missing body or a failed call ends without tracking.
         */
        private void doTracking() {
            TrackerAPI trackerAPI = APIClient
                    .getClient(context)
                    .create(TrackerAPI.class);

            try {
                trackerAPI.getEmployeeTrackingConf(sharedPrefMgr.getEmployeeId())
                        .enqueue(new Callback<ResponseAPI<EmployeeTrackingConf>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<EmployeeTrackingConf>> call, Response<ResponseAPI<EmployeeTrackingConf>> response) {
                                ResponseAPI<EmployeeTrackingConf> responseApi = response.body();
                                if (responseApi == null) {
                                    return;
                                }
                                Boolean isNeedToTrack = responseApi.isStatus();
                                if (isNeedToTrack) {
                                    EmployeeTrackingConf empTrackConf = responseApi.getContent();
                                    sharedPrefMgr.setIsThisEmployeeNeedToTrack(true);
                                    sharedPrefMgr.setRepeatingTimeForTracking(empTrackConf.getRepeatingTime());
                                    int deltaFinishingTimeInHour = empTrackConf.getDeltaFinishingTimeInHour();
                                    sharedPrefMgr.setFinishingTrackInHour(deltaFinishingTimeInHour);
                                    doTrackingProcess(deltaFinishingTimeInHour);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<EmployeeTrackingConf>> call, Throwable t) {

                            }
                        });
            } catch (Exception e) {
                // Catches only exceptions thrown while building or enqueuing the call; errors from
                // the reply arrive in the callbacks instead.
                Toast.makeText(context, "Terjadi kesalahan! " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Rereads both flags from shared preferences just before scheduling, so a tracking run
         * that started in the meantime is not scheduled twice. Exceptions from scheduling are
         * swallowed.
         */
        private void doTrackingProcess(int deltaFinishingTimeInHour) {
            boolean isThisEmployeeNeedToTrack = sharedPrefMgr.isThisEmployeeNeedToTrack();
            boolean isTrackingInProgress = sharedPrefMgr.isTrackingInProgress();

            if (isThisEmployeeNeedToTrack == true && isTrackingInProgress == false) {
                try {
                    // Interval is in minutes. JobScheduler periodic jobs have a 15-minute minimum,
                    // which is why shorter intervals go to AlarmManager.
                    int repeatingTimeInMinutes = sharedPrefMgr.getRepeatingTimeForTracking();

                    if (repeatingTimeInMinutes < 15) // di bawah 15 menit pakai alarm manager, selebihnya pakai jobscheduler
                    {
                        runTrackerAlarmManager(repeatingTimeInMinutes, deltaFinishingTimeInHour);
                    } else {
                        runTrackingJobService(repeatingTimeInMinutes, deltaFinishingTimeInHour);
                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * Schedules a persisted periodic job that needs any network, plus a one-shot wake-up alarm
         * that fires TrackerFinisher after the finishing hours. It then marks tracking as running.
         */
        private void runTrackingJobService(int repeatingTimeInMinutes, int deltaFinishingTimeInHour) {
            ComponentName serviceComponent = new ComponentName(AbsenceOTSPasswordActivity.this, TrackerJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(REQUEST_FINE_LOCATION, serviceComponent);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPersisted(true);
            // Converts minutes to milliseconds; for example, 20 minutes gives 20 × 60 × 1000 =
            // 1,200,000 ms.
            builder.setPeriodic(repeatingTimeInMinutes * 60 * 1000);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());

            Intent intent = new Intent(AbsenceOTSPasswordActivity.this, TrackerFinisher.class);
            PendingIntent pendingIntentFinishing
                    = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

            AlarmManager alarmManagerFinishing = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // Finish time is now plus the configured hours; for example, 8 hours adds 8 ×
            // 3,600,000 = 28,800,000 ms.
            alarmManagerFinishing.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + deltaFinishingTimeInHour * 60 * 60 * 1000, pendingIntentFinishing);
            sharedPrefMgr.setTrackingInProgress(true);
        }

        /**
         * Repeats the TrackerAlarm broadcast every N minutes, starting one minute from now, and
         * sets a one-shot TrackerFinisher alarm after the finishing hours.
         */
        private void runTrackerAlarmManager(int repeatingTimeInMinutes, int deltaFinishingTimeInHour) {
            Intent intent = new Intent(AbsenceOTSPasswordActivity.this, TrackerAlarm.class);
            intent.putExtra("mydata", "pengguna");
            PendingIntent pendingIntent
                    = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // First fire is 60,000 ms from now, and the repeat is the interval in milliseconds;
            // for example, 5 minutes gives 300,000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (1 * (60 * 1000)),
                    repeatingTimeInMinutes * 60 * 1000, pendingIntent);

            Intent intentFinishing = new Intent(AbsenceOTSPasswordActivity.this, TrackerFinisher.class);
            // The repeating alarm's PendingIntent travels inside the finishing broadcast, so that
            // receiver gets the same PendingIntent that drives the tracker alarm.
            intentFinishing.putExtra("tracker_intent", pendingIntent);
            // Both broadcasts use request code 0, but they target different receiver classes, so
            // the system keeps them as separate PendingIntents.
            PendingIntent pendingIntentFinishing
                    = PendingIntent.getBroadcast(getApplicationContext(), 0, intentFinishing, 0);

            AlarmManager alarmManagerFinishing = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            alarmManagerFinishing.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + deltaFinishingTimeInHour * 60 * 60 * 1000, pendingIntentFinishing);
            sharedPrefMgr.setTrackingInProgress(true);
        }
    }

    /**
     * Reads the last known location, reverse-geocodes it and posts it with the check-in record. On
     * a reply with content, it fills the success fields and opens the notification screen.
     * Progress is hidden on every ending path.
     */
    private class AttendanceLocationAddTask {
        private Attendance attendance;
        private String additionalMessage;

        AttendanceLocationAddTask() {
        }

        AttendanceLocationAddTask(Attendance attendance, String additionalMessage) {
            this.additionalMessage = additionalMessage;
            this.attendance = attendance;
        }

        void doAddLocation() {
            // Without the permission, the progress view is hidden and the permission is requested.
            // This pass ends there; the location is sent once the permission is granted.
            if (ContextCompat.checkSelfPermission(AbsenceOTSPasswordActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showProgress(false);
                pendingLocationTask = this;
                ActivityCompat.requestPermissions(
                        AbsenceOTSPasswordActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_FINE_LOCATION
                );
            } else {
                try {
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(AbsenceOTSPasswordActivity.this);
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(AbsenceOTSPasswordActivity.this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // getLastLocation can succeed with no location, for example
                                    // when no fix is cached. The user is told to retry and nothing
                                    // is posted.
                                    if (location == null) {
                                        showProgress(false);
                                        Toast.makeText(getApplicationContext(), "Lokasi tidak ditemukan.\nSilahkan coba beberapa saat lagi.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    AttendanceAPI attendanceAPI = APIClient
                                            .getClient(context)
                                            .create(AttendanceAPI.class);

                                    GoogleAddressInfo addressInfo = getAddressInfo(location);

                                    // getAddressInfo returns an object on every path, so this
                                    // branch runs whenever a location was found. Without geocoder
                                    // results, only latitude and longitude are filled.
                                    if (addressInfo != null) {
                                        attendance.setCheckInLocality(addressInfo.getLocality());
                                        attendance.setCheckInArea(addressInfo.getAdminArea());
                                        attendance.setCheckInLat(addressInfo.getLatitue());
                                        attendance.setCheckInLong(addressInfo.getLongitude());
                                        attendance.setCheckInFeature(addressInfo.getFeatureName());

                                        attendanceAPI.addLocation(attendance).enqueue(new Callback<ResponseAPI<Attendance>>() {
                                            @Override
                                            public void onResponse(Call<ResponseAPI<Attendance>> call, Response<ResponseAPI<Attendance>> response) {
                                                // Hidden first so every reply path, including the
                                                // early return below, ends with the form enabled
                                                // again.
                                                showProgress(false);

                                                ResponseAPI<Attendance> addLocationResult = response.body();
                                                // A reply without content ends here, with no
                                                // notification and the screen left open.
                                                if (addLocationResult == null || addLocationResult.getContent() == null) {
                                                    return;
                                                }
                                                Attendance responseAttendance = addLocationResult.getContent();
                                                String deviasi = attendance.getAttendanceDeviation();

                                                // Both time strings lose their last two characters
                                                // before conversion to the stored time zone. A
                                                // check-out time, when present, is handled second
                                                // and overwrites waktu_pres.
                                                if (responseAttendance.getCheckInTime() != null) {
                                                    String _checkInTimeStr = addLocationResult.getContent().getCheckInTimeStr();
                                                    String checkInTimeString = Formatter.formatTimeZone(_checkInTimeStr.substring(0, _checkInTimeStr.length() - 2), sharedPrefMgr.getTimeZone());
                                                    // alasan_pres receives the chosen deviation, or null
                                                    // when the deviation flow was not used.
                                                    if (deviasi != null) {
                                                        nama_pres = sharedPrefMgr.getMemberName();
                                                        nik_pres = sharedPrefMgr.getEmployeeId();
                                                        waktu_pres = checkInTimeString;
                                                        lokasi_pres = attendance.getCheckInLocation();
                                                        alasan_pres = deviasi;
                                                    } else {
                                                        nama_pres = sharedPrefMgr.getMemberName();
                                                        nik_pres = sharedPrefMgr.getEmployeeId();
                                                        waktu_pres = checkInTimeString;
                                                        lokasi_pres = attendance.getCheckInLocation();
                                                        alasan_pres = deviasi;
                                                    }
                                                }
                                                if (addLocationResult.getContent().getCheckOutTime() != null) {
                                                    String _checkOutTimeStr = addLocationResult.getContent().getCheckOutTimeStr();
                                                    String checkOutTimeString = Formatter.formatTimeZone(_checkOutTimeStr.substring(0, _checkOutTimeStr.length() - 2), sharedPrefMgr.getTimeZone());
                                                    if (deviasi != null) {
                                                        nama_pres = sharedPrefMgr.getMemberName();
                                                        nik_pres = sharedPrefMgr.getEmployeeId();
                                                        waktu_pres = checkOutTimeString;
                                                        lokasi_pres = attendance.getCheckInLocation();
                                                        alasan_pres = deviasi;
                                                    } else {
                                                        nama_pres = sharedPrefMgr.getMemberName();
                                                        nik_pres = sharedPrefMgr.getEmployeeId();
                                                        waktu_pres = checkOutTimeString;
                                                        lokasi_pres = attendance.getCheckInLocation();
                                                        alasan_pres = deviasi;
                                                    }
                                                }
                                                // Runs once the reply has content, whether or not
                                                // either time was present. With neither time, the
                                                // fields keep their empty defaults.
                                                setNotifPresensiSukses();
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseAPI<Attendance>> call, Throwable t) {
                                                // Shows the raw failure message rather than the
                                                // connection message used for the check-in call.
                                                showProgress(false);
                                                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Catches exceptions from obtaining the client or registering the listener;
                    // errors inside the callbacks are not caught here.
                    showProgress(false);
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reverse-geocodes to at most one address and uses the first one. On IOException or an empty
     * result the returned object has only the coordinates set, because those are set before the lookup.
     */
    private GoogleAddressInfo getAddressInfo(Location location) {
        GoogleAddressInfo addressInfo = new GoogleAddressInfo();
        Geocoder geocoder;

        geocoder = new Geocoder(this, Locale.getDefault());
        addressInfo.setLongitude(location.getLongitude());
        addressInfo.setLatitue(location.getLatitude());
        try {
            // getFromLocation runs synchronously and is limited to one result, so the success
            // callback waits for the lookup before posting.
            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addressList != null && !addressList.isEmpty()) {
                addressInfo.setAdminArea(addressList.get(0).getAdminArea());
                addressInfo.setSubAdminArea(addressList.get(0).getSubAdminArea());
                addressInfo.setLocality(addressList.get(0).getLocality());
                addressInfo.setSubLocality(addressList.get(0).getSubLocality());
                addressInfo.setFeatureName(addressList.get(0).getFeatureName());
                addressInfo.setPostalCode(addressList.get(0).getPostalCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return addressInfo;
    }

    /**
     * Shows a non-cancelable dialog with a hidden close button. The follow button cancels the
     * timer and opens the dashboard in a cleared task, and it is the only way to leave.
     */
    private void showCustomDialog(String title, String content) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_light);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Layout params are copied from the dialog window and applied after show(), which sizes
        // the window to its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.light_dialog_title);
        dialogTitle.setText(title);
        TextView dialogContent = (TextView) dialog.findViewById(R.id.light_dialog_content);
        dialogContent.setText(content);
        final ImageButton btClose = (ImageButton) dialog.findViewById(R.id.bt_close);
        btClose.setVisibility(View.INVISIBLE);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        AppCompatButton btFollow = (AppCompatButton) dialog.findViewById(R.id.bt_follow);
        btFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                Intent in = new Intent(AbsenceOTSPasswordActivity.this, EmpDashboardActivity.class);
                // These flags clear the existing task, so this screen and the screens beneath it
                // are removed and back does not return here.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Passes the filled fields to the success screen and finishes this one so back does not return
     * to the password form. The location extra comes from the bundle's locationNameNotif key, not
     * from lokasi_pres.
     */
    private void setNotifPresensiSukses() {
        Intent justDoIt = new Intent(this, NotifPresensiBerhasil.class);
        justDoIt.putExtra("nama_pres", nama_pres);
        justDoIt.putExtra("nik_pres", nik_pres);
        justDoIt.putExtra("waktu_pres", waktu_pres);
        justDoIt.putExtra("lokasi_pres", presenceBundle.getString("locationNameNotif"));
        justDoIt.putExtra("alasan_pres", alasan_pres);
        startActivity(justDoIt);
        finish();
    }
}
