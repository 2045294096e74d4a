/*
 * Runs a timed attendance check-in screen that follows a face scan. onCreate reads the
 * "presenceBundle" and "presenceBundleFR" intent bundles, wires the views and builds a countdown
 * from the "timer" extra. When "deviasiPresensi" is present it loads a deviation list into a
 * spinner, then starts the question request through the GetQuestionPresensiFacerecogApiManager.
 * gotToPasswordPresensi restarts the countdown and the inTime window, and submitPresensi runs
 * PasswordCheckLocalTask, which builds an Attendance and passes it to CheckInAPITask when still
 * inside TIMEOUT_COUNTER. A successful check-in fills the notification fields, opens
 * NotifPresensiBerhasil and may schedule background tracking through JobScheduler or AlarmManager.
 */
package com.seldara.digi.member.ui.member_presensi.fr_presensi;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.GoogleAddressInfo;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.AdapterListJawaban;
import com.seldara.digi.member.adapter.AdapterQuestionFaceRecogPresensi;
import com.seldara.digi.member.adapter.DeviasiPresensiArrayAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.api.TrackerAPI;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.AttendanceDeviation;
import com.seldara.digi.member.model.EmployeeTrackingConf;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_notif.NotifPresensiBerhasil;
import com.seldara.digi.member.ui.member_notif.NotifPresensiGagal;
import com.seldara.digi.member.ui.member_presensi.apiManagerFacerecog.GetQuestionPresensiFacerecogApiManager;
import com.seldara.digi.member.ui.member_presensi.apiManagerFacerecog.SaveAnswerPresensiFaceRecogApiManager;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerAlarm;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerFinisher;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerJobService;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;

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
 * Most state sits in public fields, so any object handed this activity, such as the API managers
 * and question view built in getQuestionMoodPresensi, can reach the views and answer arrays
 * directly.
 */
public class AbsenceFRvalidasiMoodActivity extends AppCompatActivity {
    /**
     * Set when the instance is constructed; it is the Context passed to ApiDigiClient.buildClient
     * for every Retrofit client built here.
     */
    Context context = this;


    private static final int REQUEST_FINE_LOCATION = 123;
    /*TIMER*/
    private Dialog dialog;
    /**
     * Tick interval in milliseconds, so onTick runs about once per second and the counter view
     * shows whole seconds.
     */
    private static final int FINAL_COUNTER = 1000;
    /**
     * Static, so the last value assigned survives into later instances of this activity.
     * callTimerPresensiApi sets it to the "timer" extra in seconds times 1000. It is both the
     * countdown length and the elapsed-time limit checked in PasswordCheckLocalTask.
     */
    public static int TIMEOUT_COUNTER = 60000;
    /**
     * Created by mulaiTimer and started later by callTimerPresensiApi or gotToPasswordPresensi.
     * The cancel sites check it for null because onDestroy or onBackPressed may run before it
     * exists.
     */
    public CountDownTimer countDownTimer;

    /*REST API*/
    public GetQuestionPresensiFacerecogApiManager questionPresensiFacerecogApiManager;
    public SaveAnswerPresensiFaceRecogApiManager saveAnswerPresensiFaceRecogApiManager;

    /*COMPONENT*/
    public LinearLayout lin_htmlquestion, lin_question_new;
    public RecyclerView pertanyaan_scroll;
    public AbsenceFaceRecogShowQuestion questionFaceRecogPresensi;
    public AdapterQuestionFaceRecogPresensi adapterQuestionFaceRecogPresensi;
    public WebView wv;
    public LinearLayout lin_submit_jawab;
    public AppCompatButton submit_jawab_button, submit_jawab_button_webview;
    public View mProgressView;
    public TextView mTimeoutCounterView;
    private ImageView scan_fr;
    /**
     * Looked up only when the deviation list is needed, so it stays null otherwise;
     * PasswordCheckLocalTask checks for null before reading it.
     */
    private Spinner spinnerDeviasi;
    private DeviasiPresensiArrayAdapter mAdapter;
    Dialog dialog13;

    /*SHARED PREFERENCES*/
    public SharedPreferenceManager sharedPrefMgr;

    /*VARIABEL*/
    boolean isTimerStoped = false;
    private String id_question, selection_answer, selection_answerx;
    /**
     * select_answer_questionid and select_answer_answerid receive the arrays passed to
     * gotToPasswordPresensi, and they are assigned before submitJawabanPresensi starts the save
     * call.
     */
    public String[] get_select_answer_answerid, get_select_answer_questionid, select_answer_questionid, select_answer_answerid;
    public String[] question_id, answer_id;
    /**
     * Also looked up in initComponent whatever the bundle holds. It stays in its layout state
     * until initDeviasiSpinner makes it visible.
     */
    public TextView chooseDeviationView;

    /**
     * Must be present in the launching intent. initDeviasiSpinner, PasswordCheckLocalTask and
     * setNotifPresensiSukses read it without a null check.
     */
    private Bundle presenceBundle;
    /**
     * Supplies the "UNIQ" value that becomes the attendance face id.
     */
    private Bundle presenceBundleFR;
    private Bundle timer;
    private AdapterListJawaban mAdapterx;

    /**
     * Start of the current timing window. It is set in initComponent, reset in
     * gotToPasswordPresensi and subtracted from the submit time in PasswordCheckLocalTask.
     */
    private Date inTime;
    /**
     * Extras for the success screen. initComponent sets them to empty strings, so they stay ""
     * when the server returns no check-in time.
     */
    String nama_pres, nik_pres, waktu_pres, lokasi_pres, alasan_pres;

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * initComponent must run first because initDeviasiSpinner reads presenceBundle, which is
     * assigned there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_facerecog_2);
        initComponent();
        initDeviasiSpinner();
        getQuestionMoodPresensi();
    }

    /**
     * The spinner is filled asynchronously. Until a response with status true arrives, it has no
     * items, and PasswordCheckLocalTask then refuses the check-in. A null body, a false status or
     * a transport failure leaves it empty with no message.
     */
    private void initDeviasiSpinner() {
        String deviasiPresensi = presenceBundle.getString("deviasiPresensi");
        if (deviasiPresensi != null) {

            spinnerDeviasi = findViewById(R.id.spinner_deviasi);
            spinnerDeviasi.setVisibility(View.VISIBLE);
            chooseDeviationView = findViewById(R.id.text_view_choose_deviation);
            chooseDeviationView.setVisibility(View.VISIBLE);

            MemberAPI api = ApiDigiClient.buildClient(context).create(MemberAPI.class);
            api.getDeviasiPresensiList().enqueue(new Callback<ResponseAPI<List<AttendanceDeviation>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<AttendanceDeviation>>> call, Response<ResponseAPI<List<AttendanceDeviation>>> response) {
                    ResponseAPI<List<AttendanceDeviation>> res = response.body();
                    if (res != null) {
                        if (res.isStatus()) {
                            List<AttendanceDeviation> content = res.getContent();
                            // The adapter holds the server list in its returned order, and the
                            // spinner shows its first entry as selected by default.
                            mAdapter = new DeviasiPresensiArrayAdapter(AbsenceFRvalidasiMoodActivity.this, R.layout.item_deviasi_presensi, content);
                            spinnerDeviasi.setAdapter(mAdapter);


                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<AttendanceDeviation>>> call, Throwable t) {

                }
            });
        }

    }

    /**
     * The question view is built before call() starts the request. The save manager is created
     * right after, and submitJawabanPresensi throws a NullPointerException if it runs before this
     * assignment.
     */
    private void getQuestionMoodPresensi() {
        questionFaceRecogPresensi = new AbsenceFaceRecogShowQuestion(this);
        questionPresensiFacerecogApiManager = new GetQuestionPresensiFacerecogApiManager(this);
        questionPresensiFacerecogApiManager.call();
        saveAnswerPresensiFaceRecogApiManager = new SaveAnswerPresensiFaceRecogApiManager(this);
    }

    private void initComponent() {
        // getBundleExtra returns null when the launching intent lacks the key, and later reads on
        // these bundles would then throw.
        presenceBundle = getIntent().getBundleExtra("presenceBundle");
        presenceBundleFR = getIntent().getBundleExtra("presenceBundleFR");

        sharedPrefMgr = new SharedPreferenceManager(this);
        lin_htmlquestion = (LinearLayout) findViewById(R.id.lin_htmlquestion);
        lin_question_new = (LinearLayout) findViewById(R.id.lin_question_new);
        pertanyaan_scroll = (RecyclerView) findViewById(R.id.pertanyaan_scroll);
        pertanyaan_scroll.setLayoutManager(new GridLayoutManager(this, 1));
        pertanyaan_scroll.addItemDecoration(new SpacingItemDecoration(8, Tools.dpToPx(this, 0), false));
        pertanyaan_scroll.setHasFixedSize(true);
        pertanyaan_scroll.setNestedScrollingEnabled(false);
        // This LinearLayoutManager replaces the single-column GridLayoutManager set above, because
        // the last setLayoutManager call is the one the RecyclerView uses.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        pertanyaan_scroll.setLayoutManager(linearLayoutManager);

        wv = (WebView) findViewById(R.id.wv);
        lin_submit_jawab = (LinearLayout) findViewById(R.id.lin_submit_jawab);
        submit_jawab_button = (AppCompatButton) findViewById(R.id.submit_jawab_button);
        submit_jawab_button_webview = (AppCompatButton) findViewById(R.id.submit_jawab_button_webview);
        mProgressView = findViewById(R.id.qr_verification_progress);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
        chooseDeviationView = (TextView) findViewById(R.id.text_view_choose_deviation);

        nama_pres = "";
        nik_pres = "";
        waktu_pres = "";
        lokasi_pres = "";
        alasan_pres = "";

        inTime = new Date();

        scan_fr = (ImageView) findViewById(R.id.scan_fr);
        // Plays the scan animation as a GIF and shows the fallback image if loading fails. SOURCE
        // caching keeps the original resource data on disk.
        Glide.with(this)
                .load(R.drawable.zq_scanfr)
                .asGif()
                .error(R.drawable.img_number_verification)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(scan_fr);

        // Runs last because the timer setup touches mTimeoutCounterView, mProgressView and
        // lin_question_new, which are looked up above.
        callTimerPresensiApi();
    }

    /**
     * Both branches read the "timer" extra as seconds, so "45" gives 45000 ms. A missing or
     * non-numeric value throws before the timer exists. For "BPR" entities the countdown starts
     * here and the question layout is shown. Other entities only get a built timer, which
     * gotToPasswordPresensi starts later.
     */
    private void callTimerPresensiApi() {
        if (sharedPrefMgr.getEntityName().contains("BPR")) {
            TIMEOUT_COUNTER = 60000;
            TIMEOUT_COUNTER = Integer.valueOf(getIntent().getExtras().getString("timer")) * 1000;
            mulaiTimer();

            mTimeoutCounterView.setVisibility(View.GONE);
            countDownTimer.cancel();
            mProgressView.setVisibility(View.GONE);

            lin_question_new.setVisibility(View.VISIBLE);
            mTimeoutCounterView.setVisibility(View.VISIBLE);
            countDownTimer.start();

        } else {
            TIMEOUT_COUNTER = 60000;
            TIMEOUT_COUNTER = Integer.valueOf(getIntent().getExtras().getString("timer")) * 1000;
            mulaiTimer();
        }
    }


    /**
     * CountDownTimer.start counts down the full TIMEOUT_COUNTER again, and inTime is reset with
     * it, so the submit check measures from this call. Only non-"BPR" entities save the answers
     * immediately; for "BPR" entities the answers are just stored and the question layout hidden.
     */
    public void gotToPasswordPresensi(String[] selection_answer, String[] selection_answerx) {
        mTimeoutCounterView.setVisibility(View.GONE);
        countDownTimer.cancel();
        mProgressView.setVisibility(View.GONE);

        lin_question_new.setVisibility(View.GONE);
        mTimeoutCounterView.setVisibility(View.VISIBLE);
        countDownTimer.start();
        inTime = new Date();
        select_answer_questionid = selection_answer;
        select_answer_answerid = selection_answerx;

        if (!sharedPrefMgr.getEntityName().contains("BPR")) {
            submitJawabanPresensi();
        }
    }

    /**
     * Shows progress and hides the questions. The save manager then handles the request and its
     * result.
     */
    private void submitJawabanPresensi() {
        mProgressView.setVisibility(View.VISIBLE);
        lin_question_new.setVisibility(View.GONE);
        saveAnswerPresensiFaceRecogApiManager.call();
    }

    /**
     * The button is disabled and greyed before the task starts so a second tap cannot start
     * another check-in. Any exception while creating or starting the task is only printed.
     */
    public void submitPresensi() {
        submit_jawab_button.setEnabled(false);
        submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
        String userName = sharedPrefMgr.getUserName();
        String password = sharedPrefMgr.getPassword();
        try {
            PasswordCheckLocalTask passwordCheckLocalTask = new PasswordCheckLocalTask(userName, password.trim());
            this.showProgress(true);
            passwordCheckLocalTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds but does not start the timer, and each caller starts it. With 59999 ms left, onTick
     * shows "59". Once isTimerStoped is true, the next tick still updates the text before
     * cancelling.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                mTimeoutCounterView.setText("" + millisUntilFinished / 1000);
                if (isTimerStoped) {
                    cancel();
                }
            }

            public void onFinish() {
                mTimeoutCounterView.setVisibility(View.GONE);
                // The dialog cannot be dismissed, so its button is the only way off this screen
                // after a timeout.
                showCustomDialog("Informasi", "Time Out !");
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from trying to show a dialog for a destroyed activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shows or hides the progress view and toggles the submit buttons accordingly.
     */
    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            submit_jawab_button.setEnabled(false);
            submit_jawab_button_webview.setEnabled(false);
        } else {
            submit_jawab_button.setEnabled(true);
            submit_jawab_button_webview.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity by default. Cancelling afterwards stops the
        // countdown from later showing the timeout dialog.
        super.onBackPressed();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showProgress(false);
    }

    /* BEGIN PASSWORD CHECK TASK */
    /**
     * Builds the attendance from the presence data and submits the check-in
     * if it is still within the timeout.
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
            // No work is done here. With this body, onPostExecute runs the success branch on the
            // main thread every time.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // The next onTick cancels the countdown, so onFinish's timeout dialog does not
                // appear while check-in proceeds. The early returns below leave this flag set.
                isTimerStoped = true;
                Attendance attendance = new Attendance();
                attendance.setEmployeeId(presenceBundle.getString("employeeId"));
                attendance.setCheckInEntity(presenceBundle.getString("entityName"));
                attendance.setCheckInLocation(presenceBundle.getString("locationName"));
                attendance.setAbsensiId(presenceBundle.getString("absensiId"));
                // Bundle.getDouble returns 0.0 when the key is missing, so absent coordinates are
                // sent as 0.0.
                attendance.setCheckInLat(presenceBundle.getDouble("latitude"));
                attendance.setCheckInLong(presenceBundle.getDouble("longitude"));
                attendance.setPassword(password);
                attendance.setSimcardId(sharedPrefMgr.getSimcardId());
                attendance.setUserName(sharedPrefMgr.getUserName());
                // presenceBundleFR must be non-null here, or this line throws.
                attendance.setFaceId(presenceBundleFR.getString("UNIQ"));

                //date
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                // Formatted in the device's default time zone, because the SimpleDateFormat has no
                // zone set.
                attendance.setAttendanceDate(formatter.format(date));

                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);

                String deviasiPresensi = presenceBundle.getString("deviasiPresensi");
                // A deviation is required only when the bundle carries "deviasiPresensi". An empty
                // spinner, because the list has not loaded or its request failed, and an item
                // whose text is empty both restore the button, show a toast and stop before any
                // network call.
                if (deviasiPresensi != null) {
                    if (spinnerDeviasi != null && spinnerDeviasi.getCount() > 0) {
                        String selectedDeviasi = spinnerDeviasi.getSelectedItem().toString();
                        if (selectedDeviasi != null && !"".equals(selectedDeviasi)) {
                            Log.i("DEVIASI", selectedDeviasi);
                            mProgressView.setVisibility(View.GONE);
                            attendance.setAttendanceDeviation(selectedDeviasi);
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            submit_jawab_button.setEnabled(true);
                            submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);

                            Toast.makeText(getApplicationContext(), "Pilih Deviasi Terlebih Dahulu", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        mProgressView.setVisibility(View.GONE);
                        submit_jawab_button.setEnabled(true);
                        submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);

                        Toast.makeText(getApplicationContext(), "Deviasi tidak ditemukan. Silahkan coba scan kembali.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Elapsed time is measured from inTime, which gotToPasswordPresensi resets when it
                // restarts the countdown. For example, with timer "60", a submit 61 s after the
                // last countdown start gives 61000 ≥ 60000 and times out.
                if (date.getTime() - inTime.getTime() < TIMEOUT_COUNTER) {
                    // Reached only when the elapsed time is under the limit. The check-in request
                    // then continues asynchronously.
                    new CheckInAPITask(attendance).doCheckIn();
                } else {
                    // Restores both submit buttons, so the user stays on the screen behind the
                    // non-cancelable timeout dialog.
                    mTimeoutCounterView.setVisibility(View.GONE);
                    showCustomDialog("Informasi", "Time Out !");
                    mProgressView.setVisibility(View.GONE);
                    submit_jawab_button.setEnabled(true);
                    submit_jawab_button_webview.setEnabled(true);
                }
            } else {
                showProgress(false);
                Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                setNotifPresensiGagal("Gangguan sistem, Silahkan coba kembali!");
            }
        }
    } /* END PASSWORD CHECK TASK */

    /* BEGIN CHECK IN API TASK */
    private class CheckInAPITask {
        /**
         * A new client and AttendanceAPI are built for each check-in task.
         */
        AttendanceAPI attendanceAPI;
        private Attendance attendance;
        Retrofit retrofit;

        CheckInAPITask(Attendance attendance) {
            this.attendance = attendance;
            attendanceAPI = ApiDigiClient.buildClient(context).create(AttendanceAPI.class);
        }

        /**
         * Retrofit delivers these callbacks on the main thread. Any response cancels the
         * countdown. A null body (Retrofit gives one for non-2xx responses) shows "CKPR", and a
         * transport failure shows "CKPF"; both restore the button and finish the activity.
         */
        void doCheckIn() {
            attendanceAPI.checkInFR(attendance).enqueue(new Callback<ResponseAPI<Attendance>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Attendance>> call, Response<ResponseAPI<Attendance>> response) {
                    ResponseAPI<Attendance> res = response.body();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    if (res != null) {
                        if (res.isStatus()) {
                            // getContent() and its id must be non-null, or this line throws before
                            // the success path runs.
                            Log.d("RESPONSE API", res.getContent().getId().toString());
                            final Attendance attendance = res.getContent();
                            String errorMessage = null;
                            // For these two response codes, the server message is passed along to
                            // AttendanceLocationAddTask; any other code passes null.
                            if ("CHECK-IN-NULL".equals(res.getResponseCode()) || "CHECK-IN-MORE".equals(res.getResponseCode())) {
                                errorMessage = res.getMessage();
                            }
                            // This call opens the success screen and finishes the activity.
                            // doTracking below is started afterwards, so its callbacks may arrive
                            // after this activity is finished.
                            new AttendanceLocationAddTask(attendance, errorMessage).doAddLocation();

                            boolean trackingInProgress = sharedPrefMgr.isTrackingInProgress();
                            if (!trackingInProgress) {
                                doTracking();
                            }


                        } else {
                            // A false status shows the server's message and closes the screen
                            // instead of retrying.
                            Toast.makeText(getApplicationContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                            mProgressView.setVisibility(View.GONE);
                            submit_jawab_button.setEnabled(true);
                            submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..! Kode : CKPR", Toast.LENGTH_SHORT).show();
                        mProgressView.setVisibility(View.GONE);
                        submit_jawab_button.setEnabled(true);
                        submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Attendance>> call, Throwable t) {
                    showProgress(false);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..! Kode : CKPF", Toast.LENGTH_SHORT).show();
                    mProgressView.setVisibility(View.GONE);
                    submit_jawab_button.setEnabled(true);
                    submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
                    finish();
                }
            });
        }

        /**
         * Fetches the tracking configuration for the stored employee id. Only a non-null body with
         * status true stores the settings and schedules tracking. A false status does nothing, and
         * a transport failure only restores the button. Exceptions thrown while building or
         * enqueuing the call show the "PKTE" toast.
         */
        private void doTracking() {
            TrackerAPI trackerAPI = ApiDigiClient.buildClient(context).create(TrackerAPI.class);
            try {
                trackerAPI.getEmployeeTrackingConf(sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<EmployeeTrackingConf>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<EmployeeTrackingConf>> call, Response<ResponseAPI<EmployeeTrackingConf>> response) {
                        if (response.body() != null && response.body().isStatus()) {
                            EmployeeTrackingConf conf = response.body().getContent();
                            sharedPrefMgr.setIsThisEmployeeNeedToTrack(true);
                            // The repeating time is in minutes, which both schedulers below
                            // convert to milliseconds.
                            sharedPrefMgr.setRepeatingTimeForTracking(conf.getRepeatingTime());

                            int deltaTrackingHour = conf.getDeltaFinishingTimeInHour();
                            sharedPrefMgr.setFinishingTrackInHour(deltaTrackingHour);
                            doTrackingProcess(deltaTrackingHour);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<EmployeeTrackingConf>> call, Throwable t) {
                        submit_jawab_button.setEnabled(true);
                        submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
                    }
                });

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Periksa Kembali Koneksi Internet Anda..! Kode : PKTE", Toast.LENGTH_SHORT).show();
                mProgressView.setVisibility(View.GONE);
                submit_jawab_button.setEnabled(true);
                submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
            }
        }

        /**
         * Re-reads the flags just stored, so tracking is scheduled only once while
         * setTrackingInProgress(true) is set. JobScheduler enforces a 15-minute minimum period on
         * Android 7.0 and later. So 10 uses an alarm every 600000 ms, and 30 uses a job every
         * 1800000 ms.
         */
        private void doTrackingProcess(int finishingTimeInHour) {
            boolean isThisEmployeeNeedToTrack = sharedPrefMgr.isThisEmployeeNeedToTrack();
            boolean trackingInProgress = sharedPrefMgr.isTrackingInProgress();

            if (isThisEmployeeNeedToTrack && !trackingInProgress) {
                try {
                    int repeatingTimeForTracking = sharedPrefMgr.getRepeatingTimeForTracking();
                    if (repeatingTimeForTracking < 15) {
                        runTrackerAlarmManager(sharedPrefMgr.getRepeatingTimeForTracking(), finishingTimeInHour);
                    } else {
                        runTrackingJobService(sharedPrefMgr.getRepeatingTimeForTracking(), finishingTimeInHour);
                    }
                } catch (Exception e) {
                    submit_jawab_button.setEnabled(true);
                    submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
                }
            }
        }

        /**
         * The fixed job id means a new schedule() call replaces any pending job with id 123.
         * setPersisted keeps the job across reboots, which needs the RECEIVE_BOOT_COMPLETED
         * permission.
         */
        private void runTrackingJobService(int repeatingTime, int finishingTimeInHour) {
            int JOB_ID = 123;
            int JOB_PERIODIC_PERIOD_MINUTE = repeatingTime;
            int FINISHING_TIME_IN_HOUR = finishingTimeInHour;


            ComponentName componentName = new ComponentName(AbsenceFRvalidasiMoodActivity.this, TrackerJobService.class);
            JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .setPeriodic(JOB_PERIODIC_PERIOD_MINUTE * 60 * 1000)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) AbsenceFRvalidasiMoodActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(info);

            //finishing tracking process
            Intent rincianIntent = new Intent(AbsenceFRvalidasiMoodActivity.this, TrackerFinisher.class);
            PendingIntent trackerFinisher = PendingIntent.getBroadcast(AbsenceFRvalidasiMoodActivity.this.getApplicationContext(), 0, rincianIntent, 0);
            AlarmManager rincianAlarm = (AlarmManager) AbsenceFRvalidasiMoodActivity.this.getSystemService(ALARM_SERVICE);
            // The hours are multiplied in int before widening to long, so 8 gives 28800000 ms;
            // values above 596 hours overflow int.
            long trackingEndingTime = System.currentTimeMillis() + (FINISHING_TIME_IN_HOUR * 60 * 60 * 1000);
            rincianAlarm.set(AlarmManager.RTC_WAKEUP, trackingEndingTime, trackerFinisher);

            AbsenceFRvalidasiMoodActivity.this.submit_jawab_button.setEnabled(true);
            AbsenceFRvalidasiMoodActivity.this.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
            // Marks tracking as running, so later check-ins skip doTracking and doTrackingProcess.
            AbsenceFRvalidasiMoodActivity.this.sharedPrefMgr.setTrackingInProgress(true);
        }

        /**
         * The first broadcast fires 60 seconds from now, then every repeatingTimeInMinute minutes;
         * 5 gives 300000 ms. Since API 19, setRepeating alarms are inexact. The finishing
         * broadcast carries the repeating alarm's PendingIntent as "tracker_intent".
         */
        private void runTrackerAlarmManager(int repeatingTimeInMinute, int finishingTimeInHour) {
            final int REPEATING_TIME_IN_MINUTE = repeatingTimeInMinute;
            final int FINISHING_TIME_IN_HOUR = finishingTimeInHour;

            Intent intent = new Intent(AbsenceFRvalidasiMoodActivity.this, TrackerAlarm.class);
            intent.putExtra("mydata", "budiman");
            PendingIntent trackerIntent = PendingIntent.getBroadcast(AbsenceFRvalidasiMoodActivity.this.getApplicationContext(), 0, intent, 0);
            AlarmManager alarm = (AlarmManager) AbsenceFRvalidasiMoodActivity.this.getSystemService(ALARM_SERVICE);
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (60 * 1000), REPEATING_TIME_IN_MINUTE * 60 * 1000, trackerIntent);


            Intent rincianIntent = new Intent(AbsenceFRvalidasiMoodActivity.this, TrackerFinisher.class);
            rincianIntent.putExtra("tracker_intent", trackerIntent);
            PendingIntent trackerFinisher = PendingIntent.getBroadcast(AbsenceFRvalidasiMoodActivity.this.getApplicationContext(), 0, rincianIntent, 0);
            AlarmManager rincianAlarm = (AlarmManager) AbsenceFRvalidasiMoodActivity.this.getSystemService(ALARM_SERVICE);
            // Same int arithmetic as the job path: the hours times 3600000, before widening to
            // long.
            long trackingEndingTime = System.currentTimeMillis() + (FINISHING_TIME_IN_HOUR * 60 * 60 * 1000);
            rincianAlarm.set(AlarmManager.RTC_WAKEUP, trackingEndingTime, trackerFinisher);

            AbsenceFRvalidasiMoodActivity.this.submit_jawab_button.setEnabled(true);
            AbsenceFRvalidasiMoodActivity.this.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
            AbsenceFRvalidasiMoodActivity.this.sharedPrefMgr.setTrackingInProgress(true);
        }
    } /* END CHECK IN API TASK */

    private void submitJawaban() {


    }


    /* GET LOCATION NAME BY LATITUDE & LONGITUDE */
    private GoogleAddressInfo getAddressInfo(Location location) {
        Geocoder geocoder;
        List<Address> addresses;
        GoogleAddressInfo addressInfo = new GoogleAddressInfo();
        // Geocoder uses the device's default locale for the returned address text.
        geocoder = new Geocoder(this, Locale.getDefault());

        try {
            // getFromLocation blocks while it resolves and asks for at most one result. Only
            // IOException is caught, which returns an addressInfo with no fields set. An empty
            // result list makes get(0) throw IndexOutOfBoundsException, and that is not caught.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            String adminArea = addresses.get(0).getAdminArea(); // Sumatra Utara
            String subAdminArea = addresses.get(0).getSubAdminArea(); //Kab. xxx
            String locality = addresses.get(0).getLocality(); //Kec. xxx
            String subLocality = addresses.get(0).getSubLocality(); //Kec. xxx
            String featureName = addresses.get(0).getFeatureName(); //Kel. xxx
            String postalCode = addresses.get(0).getPostalCode(); //postal code

            //INJECT TO ADDRESS INFO OBJECT
            addressInfo.setAdminArea(adminArea);
            addressInfo.setSubAdminArea(subAdminArea);
            addressInfo.setLocality(locality);
            addressInfo.setSubLocality(subLocality);
            addressInfo.setFeatureName(featureName);
            addressInfo.setPostalCode(postalCode);
            addressInfo.setLongitude(location.getLongitude());
            addressInfo.setLatitue(location.getLatitude());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return addressInfo;

    }

    /**
     * Each call replaces dialog13 with a new non-cancelable dialog. The close button is invisible,
     * so bt_follow is the only way out. It cancels the countdown and starts BottomActivity with
     * NEW_TASK and CLEAR_TOP, which closes the activities above an existing BottomActivity in the
     * same task. The layout params are copied from the window and set to WRAP_CONTENT before
     * show().
     */
    private void showCustomDialog(String dialogTitle, String dialogMessage) {
        dialog13 = new Dialog(this);
        dialog13.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog13.setContentView(R.layout.dialog_light);
        dialog13.setCancelable(false);
        dialog13.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog13.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView titlex = (TextView) dialog13.findViewById(R.id.light_dialog_title);
        titlex.setText(dialogTitle);

        TextView contentx = (TextView) dialog13.findViewById(R.id.light_dialog_content);
        contentx.setText(dialogMessage);

        ImageButton img_close = (ImageButton) dialog13.findViewById(R.id.bt_close);
        img_close.setVisibility(View.INVISIBLE);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        AppCompatButton bt = (AppCompatButton) dialog13.findViewById(R.id.bt_follow);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                Intent i = new Intent(AbsenceFRvalidasiMoodActivity.this, BottomActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        dialog13.getWindow().setAttributes(lp);
        dialog13.show();
    }

    private void continuePresensi(String idQuestion) {

    }

    /**
     * Takes the attendance returned by the server, fills the fields for the success screen and
     * then opens that screen.
     */
    private class AttendanceLocationAddTask {
        private String additionalMessage;
        private Attendance attendance;

        AttendanceLocationAddTask() {
        }

        AttendanceLocationAddTask(Attendance attendance, String additionalMessage) {
            this.additionalMessage = additionalMessage;
            this.attendance = attendance;
        }

        /**
         * Without a check-in time, the name fields keep their initComponent values. Otherwise the
         * last two characters of getCheckInTimeStr are dropped before Formatter.formatTimeZone
         * converts it with the stored time zone, so that string must have at least two characters.
         * The fields are filled the same way with or without a deviation, and alasan_pres becomes
         * null when there is none.
         */
        void doAddLocation() {
            String checkInDeviation = attendance.getAttendanceDeviation();
            String timeStr = null;
            if (attendance.getCheckInTime() != null) {
                String checkInTimeStr = attendance.getCheckInTimeStr();
                String timestampNonTimezone = checkInTimeStr.substring(0, checkInTimeStr.length() - 2);
                timeStr = Formatter.formatTimeZone(timestampNonTimezone, sharedPrefMgr.getTimeZone());
                if (checkInDeviation != null) {
                    nama_pres = sharedPrefMgr.getMemberName();
                    nik_pres = sharedPrefMgr.getEmployeeId();
                    waktu_pres = timeStr;
                    lokasi_pres = attendance.getCheckInLocation();
                    alasan_pres = checkInDeviation;
                } else {
                    nama_pres = sharedPrefMgr.getMemberName();
                    nik_pres = sharedPrefMgr.getEmployeeId();
                    waktu_pres = timeStr;
                    lokasi_pres = attendance.getCheckInLocation();
                    alasan_pres = checkInDeviation;
                }
            }


            setNotifPresensiSukses();
        }
    }

    /**
     * The location extra comes from the bundle's "locationNameNotif", not from lokasi_pres.
     * finish() keeps Back from returning to this screen.
     */
    private void setNotifPresensiSukses() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Intent intent = new Intent(AbsenceFRvalidasiMoodActivity.this, NotifPresensiBerhasil.class);
        intent.putExtra("nama_pres", nama_pres);
        intent.putExtra("nik_pres", nik_pres);
        intent.putExtra("waktu_pres", waktu_pres);
        intent.putExtra("lokasi_pres", presenceBundle.getString("locationNameNotif"));
        intent.putExtra("alasan_pres", alasan_pres);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the failure screen with the message and finishes this activity.
     */
    private void setNotifPresensiGagal(String msg) {
        Intent intent = new Intent(AbsenceFRvalidasiMoodActivity.this, NotifPresensiGagal.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
        finish();
    }

    /**
     * Inflates toast_failed, sets its title text and shows it at the top of the screen, stretched
     * to full width.
     */
    private void toastGagalNya(String judul) {
        Toast toastNya = new Toast(getApplicationContext());
        toastNya.setDuration(Toast.LENGTH_SHORT);
        View viewNya = getLayoutInflater().inflate(R.layout.toast_failed, null);
        TextView titlex = (TextView) viewNya.findViewById(R.id.title);
        titlex.setText(judul);
        toastNya.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toastNya.setView(viewNya);
        toastNya.show();

    }
}
