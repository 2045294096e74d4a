/*
 * Runs the QR attendance check-in screen: it starts a countdown, fills the deviation spinner,
 * loads attendance questions for entities whose name lacks "BPR", and then takes a password. The
 * deviation and question lists are reused from preferences when they were fetched no more than two
 * minutes ago. Otherwise they are fetched again. On verify, the password is AES-encrypted and an
 * Attendance is built from presenceBundle. If the time since inTime is still under
 * TIMEOUT_COUNTER, the request goes to an API manager. Otherwise a Time Out dialog sends the user
 * back to BottomActivity. initComponent must run before the deviation check, and mulaiTimer must
 * build countDownTimer before any code starts or cancels it.
 */
package com.seldara.digi.member.ui.member_presensi.qr_presensi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.GoogleAddressInfo;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.AdapterListJawaban;
import com.seldara.digi.member.adapter.AdapterQuestionPresensi;
import com.seldara.digi.member.adapter.DeviasiPresensiArrayAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.api.TrackerAPI;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.AttendanceDeviation;
import com.seldara.digi.member.model.EmployeeTrackingConf;
import com.seldara.digi.member.model.QuestionPresensi;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_notif.NotifPresensiBerhasil;
import com.seldara.digi.member.ui.member_presensi.apimanager.BPRSavePresensiApiManager;
import com.seldara.digi.member.ui.member_presensi.apimanager.GetQuestionPresensiApiManager;
import com.seldara.digi.member.ui.member_presensi.apimanager.SaveAnswerPresensiApiManager;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.apiManager.ReqAccessTokenSavePresensiApiManager;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerAlarm;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerFinisher;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerJobService;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;
import com.seldara.library.utils.AESCrypt;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Many fields are public so that helper objects given this activity, such as the API managers and
 * AbsenceQrShowQuestion, can reach them. Renaming or narrowing them may affect those classes.
 */
public class AbsenceQrPasswordActivity extends AppCompatActivity {
    /**
     * Also used as the JobScheduler job id in runTrackingJobService. Scheduling again with the
     * same id replaces the earlier tracking job.
     */
    private static final int REQUEST_FINE_LOCATION = 123;
    /**
     * Tick interval in milliseconds for the countdown. onTick divides the remaining time by the
     * same 1000 to show whole seconds.
     */
    private static final int FINAL_COUNTER = 1000;
    public AbsenceQrShowQuestion absenceQrShowQuestion;
    public RecyclerView pertanyaan_scroll;
    public WebView wv;
    public LinearLayout lin_submit_jawab;
    private LinearLayout lin_ans_img_1;
    private LinearLayout lin_ans_img_2;
    private LinearLayout lin_ans_img_3;
    private LinearLayout lin_ans_img_4;
    private LinearLayout lin_ans_img_5;
    public LinearLayout lin_htmlquestion;
    public LinearLayout lin_question_new;
    private ImageView ans_img_1;
    private ImageView ans_img_2;
    private ImageView ans_img_3;
    private ImageView ans_img_4;
    private ImageView ans_img_5;
    private TextView ans_txt_1;
    private TextView ans_txt_2;
    private TextView ans_txt_3;
    private TextView ans_txt_4;
    private TextView ans_txt_5;
    private Dialog dialog;
    private Dialog loadingDialog;
    Context context = this;
    private String selection_answerx;
    private String selection_answer;
    private String id_question;
    private String desc_selection_answer;
    public AppCompatButton submit_jawab_button, submit_jawab_button_webview;
    private ImageView scan_barcode;
    private TextView desc_mood, question_img;
    private Spinner spinnerDeviasi;
    private TextView chooseDeviationView;
    private DeviasiPresensiArrayAdapter mAdapter;
    private AdapterListJawaban mAdapterx;
    public AdapterQuestionPresensi questionPresensiAdapter;
    GetQuestionPresensiApiManager questionPresensiApi;
    public SaveAnswerPresensiApiManager saveAnswerPresensiApi;
    private FusedLocationProviderClient mFusedLocationClient;
    private TextInputEditText mVerifyPassText;
    public AppCompatButton mVerifyButton;
    public View mProgressView;
    public View mProgressView1;
    public TextView mTimeoutCounterView;
    public Bundle presenceBundle;
    public SharedPreferenceManager sharedPrefMgr;
    public SharedPreferenceTimerApi preferenceTimerApi;
    public String deviationDesc;
    public CardView lin_password, lin_mood_answer_image;
    /**
     * Static, so the value outlives a single screen. callTimerPresensiApi sets it to 60000 in both
     * branches before building the timer. It is both the countdown length and the submit deadline
     * checked in PasswordCheckLocalTask.
     */
    public static int TIMEOUT_COUNTER = 30000;
    /**
     * Null until mulaiTimer first runs. gotToPasswordPresensi and checkTimerApiQuestionPresensi
     * call cancel and start on it without a null check.
     */
    public CountDownTimer countDownTimer;
    private Date inTime;
    /**
     * Success-screen values written by AttendanceLocationAddTask and sent by
     * setNotifPresensiSukses. initComponent sets them to empty strings, so the extras are never
     * null when the check-in time is missing.
     */
    public String lokasi_pres, nama_pres, nik_pres, waktu_pres, alasan_pres;

    public String[] question_id;
    public String[] answer_id;
    /**
     * Set by gotToPasswordPresensi from the caller's answer selections and kept on the activity
     * for later steps.
     */
    public String[] select_answer_questionid;
    public String[] select_answer_answerid;
    public String[] get_select_answer_questionid;
    public String[] get_select_answer_answerid;

    /**
     * PasswordCheckLocalTask sets this once verification goes ahead. The next onTick then cancels
     * the countdown, so onFinish and its Time Out dialog do not follow.
     */
    boolean isTimerStoped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_password);
        // Reads presenceBundle and creates both preference helpers. checkTimerApiDeviasi at the
        // end of onCreate depends on these, so this call must stay first.
        initComponent();
        ans_txt_1 = (TextView) findViewById(R.id.ans_txt_1);
        ans_txt_2 = (TextView) findViewById(R.id.ans_txt_2);
        ans_txt_3 = (TextView) findViewById(R.id.ans_txt_3);
        ans_txt_4 = (TextView) findViewById(R.id.ans_txt_4);
        ans_txt_5 = (TextView) findViewById(R.id.ans_txt_5);
        lin_ans_img_1 = (LinearLayout) findViewById(R.id.lin_ans_img_1);
        lin_ans_img_2 = (LinearLayout) findViewById(R.id.lin_ans_img_2);
        lin_ans_img_3 = (LinearLayout) findViewById(R.id.lin_ans_img_3);
        lin_ans_img_4 = (LinearLayout) findViewById(R.id.lin_ans_img_4);
        lin_ans_img_5 = (LinearLayout) findViewById(R.id.lin_ans_img_5);
        lin_password = (CardView) findViewById(R.id.lin_password);
        lin_mood_answer_image = (CardView) findViewById(R.id.lin_mood_answer_image);
        lin_submit_jawab = (LinearLayout) findViewById(R.id.lin_submit_jawab);
        lin_htmlquestion = (LinearLayout) findViewById(R.id.lin_htmlquestion);
        lin_question_new = (LinearLayout) findViewById(R.id.lin_question_new);

        pertanyaan_scroll = (RecyclerView) findViewById(R.id.pertanyaan_scroll);
        pertanyaan_scroll.setLayoutManager(new GridLayoutManager(this, 1));
        pertanyaan_scroll.addItemDecoration(new SpacingItemDecoration(8, Tools.dpToPx(this, 0), false));
        pertanyaan_scroll.setHasFixedSize(true);
        pertanyaan_scroll.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // This vertical LinearLayoutManager is the one in effect, because it replaces the
        // GridLayoutManager set a few lines above.
        pertanyaan_scroll.setLayoutManager(mLayoutManager);
        wv = (WebView) findViewById(R.id.wv);

        submit_jawab_button = (AppCompatButton) findViewById(R.id.submit_jawab_button);
        submit_jawab_button_webview = (AppCompatButton) findViewById(R.id.submit_jawab_button_webview);
        question_img = (TextView) findViewById(R.id.question_img);

        spinnerDeviasi = (Spinner) findViewById(R.id.spinner_deviasi);
        // Runs once per instance from onCreate. The question and timer setup runs from onStart, so
        // it repeats each time the screen starts again.
        checkTimerApiDeviasi();
    }

    /**
     * Both branches set a 60-second limit and rebuild the timer through mulaiTimer. For a "BPR"
     * entity it skips the questions and shows the password card with the countdown running. For
     * other entities the timer is built but not started here. checkTimerApiQuestionPresensi starts
     * it when it uses cached questions.
     */
    private void callTimerPresensiApi() {
        if (sharedPrefMgr.getEntityName().contains("BPR")) {
            TIMEOUT_COUNTER = 60000;
            mulaiTimer();
            mTimeoutCounterView.setVisibility(View.GONE);
            countDownTimer.cancel();
            mProgressView.setVisibility(View.GONE);
            lin_mood_answer_image.setVisibility(View.GONE);
            lin_question_new.setVisibility(View.GONE);
            lin_password.setVisibility(View.VISIBLE);
            mTimeoutCounterView.setVisibility(View.VISIBLE);
            // Cancelling the freshly built timer before start is harmless, and start then runs the
            // full 60000 ms from now.
            countDownTimer.start();
        } else {
            TIMEOUT_COUNTER = 60000;
            mulaiTimer();
            callQuestionPresensiApi();
        }
    }

    /**
     * The question manager and AbsenceQrShowQuestion must exist before
     * checkTimerApiQuestionPresensi, because it calls questionPresensiApi and
     * absenceQrShowQuestion. saveAnswerPresensiApi is created afterwards and is needed only by
     * submitJawabanPresensi.
     */
    public void callQuestionPresensiApi() {
        questionPresensiApi = new GetQuestionPresensiApiManager(AbsenceQrPasswordActivity.this);
        absenceQrShowQuestion = new AbsenceQrShowQuestion(AbsenceQrPasswordActivity.this);
        checkTimerApiQuestionPresensi();
        saveAnswerPresensiApi = new SaveAnswerPresensiApiManager(AbsenceQrPasswordActivity.this);
    }

    /**
     * Does anything only when the bundle carries a non-null "deviasiPresensi" value. A "BPR"
     * entity is switched to the BPR list endpoint before enqueueing. On success it fills the
     * spinner and caches the list as JSON with a fetch time.
     */
    private void initDeviasiSpinner() {
        String deviasiPresensi = presenceBundle.getString("deviasiPresensi");
        if (deviasiPresensi != null) {

            spinnerDeviasi.setVisibility(View.VISIBLE);
            chooseDeviationView = (TextView) findViewById(R.id.text_view_choose_deviation);
            chooseDeviationView.setVisibility(View.VISIBLE);

            MemberAPI memberAPI = ApiDigiClient.buildClient(context).create(MemberAPI.class);

            Call<ResponseAPI<List<AttendanceDeviation>>> apiCall = memberAPI.getDeviasiPresensiList();

            if (sharedPrefMgr.getEntityName().contains("BPR")) {
                apiCall = memberAPI.getDeviasiPresensiListBPR("BPR");
            }

            apiCall.enqueue(new Callback<ResponseAPI<List<AttendanceDeviation>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<AttendanceDeviation>>> call, Response<ResponseAPI<List<AttendanceDeviation>>> response) {
                    ResponseAPI<List<AttendanceDeviation>> api = response.body();
                    if (api != null) {
                        // If the body reports a false status, nothing is shown and the spinner
                        // stays empty. PasswordCheckLocalTask then stops with its "not found"
                        // toast, because getCount() is 0.
                        if (api.isStatus()) {
                            List<AttendanceDeviation> deviationList = api.getContent();
                            mAdapter = new DeviasiPresensiArrayAdapter(AbsenceQrPasswordActivity.this, R.layout.item_deviasi_presensi, deviationList);
                            spinnerDeviasi.setAdapter(mAdapter);
                            String objectToJson = new Gson().toJson(deviationList);
                            preferenceTimerApi.setDeviasiList(objectToJson);
                            // This pattern must match the one checkTimerApiDeviasi parses. A
                            // different format would throw ParseException there and skip the
                            // spinner.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            String timerNow = sdf.format(new Date());
                            preferenceTimerApi.setDeviasiTimer(timerNow);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),"Cek Koneksi Internet Anda..!! Kode : CDG",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<AttendanceDeviation>>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(),"Cek Koneksi Internet Anda..!! Kode : CDG",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Switches from the question card to the password card and restarts the countdown from its
     * full length. It resets inTime so the submit deadline counts from this moment. For entities
     * other than "BPR" the answers are sent at once through submitJawabanPresensi. For "BPR"
     * entities they are only stored.
     */
    public void gotToPasswordPresensi(String[] select_answer_questionid, String[] select_answer_answerid) {
        mTimeoutCounterView.setVisibility(View.GONE);
        countDownTimer.cancel();
        mProgressView.setVisibility(View.GONE);
        lin_mood_answer_image.setVisibility(View.GONE);
        lin_question_new.setVisibility(View.GONE);
        lin_password.setVisibility(View.VISIBLE);
        mTimeoutCounterView.setVisibility(View.VISIBLE);
        countDownTimer.start();
        inTime = new Date();
        this.select_answer_questionid = select_answer_questionid;
        this.select_answer_answerid = select_answer_answerid;
        if (!sharedPrefMgr.getEntityName().contains("BPR")) {
            submitJawabanPresensi();
        }
    }

    /**
     * Shows the second progress view and hides both question layouts before handing off.
     * saveAnswerPresensiApi must already exist, which callQuestionPresensiApi ensures.
     */
    private void submitJawabanPresensi() {
        mProgressView1.setVisibility(View.VISIBLE);
        lin_mood_answer_image.setVisibility(View.GONE);
        lin_question_new.setVisibility(View.GONE);
        saveAnswerPresensiApi.call();
    }

    private void initComponent() {

        // Every later getString and getDouble call on presenceBundle has no null check, so the
        // launching intent must supply this extra.
        presenceBundle = getIntent().getBundleExtra("presenceBundle");

        sharedPrefMgr = new SharedPreferenceManager(this);
        preferenceTimerApi = new SharedPreferenceTimerApi(this);

        mVerifyButton = (AppCompatButton) findViewById(R.id.verify_password_button);
        mVerifyPassText = (TextInputEditText) findViewById(R.id.verify_password_edittext);

        mProgressView = findViewById(R.id.qr_verification_progress);
        mProgressView1 = findViewById(R.id.qr_verification_progress1);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);

        chooseDeviationView = (TextView) findViewById(R.id.text_view_choose_deviation);

        scan_barcode = (ImageView) findViewById(R.id.scan_barcode);

        ans_img_1 = (ImageView) findViewById(R.id.ans_img_1);
        ans_img_2 = (ImageView) findViewById(R.id.ans_img_2);
        ans_img_3 = (ImageView) findViewById(R.id.ans_img_3);
        ans_img_4 = (ImageView) findViewById(R.id.ans_img_4);
        ans_img_5 = (ImageView) findViewById(R.id.ans_img_5);


        nama_pres = "";
        nik_pres = "";
        waktu_pres = "";
        lokasi_pres = "";
        alasan_pres = "";

        // The button is disabled and greyed at once to block repeat taps, and failure paths turn
        // it back on. If encryption throws, the stack trace is printed, the button stays disabled
        // and the loading dialog stays open.
        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVerifyButton.setEnabled(false);
                mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                String userName = sharedPrefMgr.getUserName();
                String password = mVerifyPassText.getText().toString();
                try {
                    loadingDialog = new Dialog(AbsenceQrPasswordActivity.this);
                    // Status "1" shows the full-screen loading dialog. showProgress(false) or the
                    // error branches of PasswordCheckLocalTask dismiss it later.
                    initilizeProgressBar(AbsenceQrPasswordActivity.this, loadingDialog, "1");
                    String encryptedPass = AESCrypt.encrypt(password);
                    // The task receives the ciphertext with surrounding whitespace trimmed, and
                    // that trimmed text becomes the Attendance password.
                    new PasswordCheckLocalTask(userName, encryptedPass.trim()).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Start time for the submit deadline. It is set again whenever the countdown is rebuilt or
        // restarted, so the elapsed time counts from the latest restart.
        inTime = new Date();

        // Plays the animated scan image from the drawable. SOURCE caching keeps the original data,
        // and if loading fails the view falls back to plain white.
        Glide.with(this).
                load(R.drawable.zq_scanbarcode)
                .asGif()
                .error(R.color.white)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(scan_barcode);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen gives a fresh 60-second countdown. For
        // entities other than "BPR" it also repeats the question check.
        callTimerPresensiApi();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels any previous timer and builds a new one. Callers decide when to start it. Ticks
     * arrive about once per second.
     */
    public void mulaiTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        inTime = new Date();
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division truncates: 59,400 ms left shows "59", and 999 ms left shows
                // "0".
                mTimeoutCounterView.setText("" + millisUntilFinished / 1000);
                // A cancelled CountDownTimer does not call onFinish. Once verification has begun,
                // the timer stops at the next tick and the Time Out dialog does not appear.
                if (isTimerStoped) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Timeout leaves the user in a non-cancelable dialog whose only active button
                // returns to BottomActivity.
                mTimeoutCounterView.setVisibility(View.GONE);
                showCustomDialog("Informasi", "Time Out !");
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed so its window does not outlive the activity. The timer
        // is cancelled so onFinish cannot try to show a dialog on a destroyed screen.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Hiding also dismisses loadingDialog when one exists. The button is only enabled again here,
     * and its grey background is left unchanged.
     */
    public void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) mVerifyButton.setEnabled(false);
        else mVerifyButton.setEnabled(true);
        if (!show && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps the Time Out dialog from appearing after the user has left.
        // showProgress(false) closes any open loading dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showProgress(false);
        super.onBackPressed();
    }

    /**
     * Asks the Geocoder for one address near the location and copies its area fields. On
     * IOException it returns an object with none of the fields set, not even latitude and
     * longitude, because those setters come after the lookup.
     */
    private GoogleAddressInfo getAddressInfo(Location location) {
        GoogleAddressInfo googleAddressInfo = new GoogleAddressInfo();

        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            googleAddressInfo.setAdminArea(addresses.get(0).getAdminArea());
            googleAddressInfo.setSubAdminArea(addresses.get(0).getSubAdminArea());
            googleAddressInfo.setLocality(addresses.get(0).getLocality());
            googleAddressInfo.setSubLocality(addresses.get(0).getSubLocality());
            googleAddressInfo.setFeatureName(addresses.get(0).getFeatureName());
            googleAddressInfo.setPostalCode(addresses.get(0).getPostalCode());
            googleAddressInfo.setLongitude(location.getLongitude());
            googleAddressInfo.setLatitue(location.getLatitude());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return googleAddressInfo;
    }

    /**
     * Sends the Attendance to checkInV3. On success it opens the success screen through
     * AttendanceLocationAddTask and may start location tracking.
     */
    private class CheckInAPITask {
        private Attendance attendance;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit;

        CheckInAPITask(Attendance attendance) {
            this.attendance = attendance;
            this.attendanceAPI = ApiDigiClient.buildClient(context).create(AttendanceAPI.class);
        }

        void doCheckIn() {
            Call<ResponseAPI<Attendance>> apiCall = attendanceAPI.checkInV3(attendance);
            apiCall.enqueue(new Callback<ResponseAPI<Attendance>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Attendance>> call, Response<ResponseAPI<Attendance>> response) {

                    ResponseAPI<Attendance> api = response.body();
                    // Any response, good or bad, stops the countdown so the Time Out dialog cannot
                    // interrupt the result handling.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (api != null) {
                        if (api.isStatus()) {
                            Log.d("RESPONSE API", api.getContent().getId().toString());
                            Attendance attendance = api.getContent();
                            String additionalMessage = null;
                            // Only these two response codes copy the server message into
                            // additionalMessage. Every other success code leaves it null.
                            if ("CHECK-IN-NULL".equals(api.getResponseCode())
                                    || "CHECK-IN-MORE".equals(api.getResponseCode())) {
                                additionalMessage = api.getMessage();
                            }
                            // doAddLocation ends in setNotifPresensiSukses, which starts the
                            // success screen and calls finish(). The tracking request below is
                            // still enqueued afterwards and uses this activity's context.
                            new AttendanceLocationAddTask(attendance, additionalMessage).doAddLocation();

                            // The in-progress flag keeps repeated check-ins from scheduling a
                            // second tracker.
                            if (!sharedPrefMgr.isTrackingInProgress()) {
                                doTracking();
                            }
                        } else {
                            // A false status shows the server's own message and makes the button
                            // usable again. The loading dialog is not dismissed on this path.
                            Toast.makeText(getApplicationContext(), api.getMessage(), Toast.LENGTH_SHORT).show();

                            mProgressView.setVisibility(View.GONE);
                            mVerifyButton.setEnabled(true);

                            mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..! Kode : CKPR", Toast.LENGTH_SHORT).show();
                        mVerifyButton.setEnabled(true);
                        mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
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
                    mVerifyButton.setEnabled(true);

                    mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                }
            });
        }

        /**
         * Loads the tracking configuration for this employee. On a successful body it stores the
         * tracking flag, the repeat interval in minutes and the finishing delay in hours, then
         * schedules tracking. A body that is null or has a false status does nothing.
         */
        private void doTracking() {
            TrackerAPI trackerApi = ApiDigiClient.buildClient(context).create(TrackerAPI.class);
            try {
                trackerApi.getEmployeeTrackingConf(sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<EmployeeTrackingConf>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<EmployeeTrackingConf>> call, Response<ResponseAPI<EmployeeTrackingConf>> response) {
                        if (response.body() != null && response.body().isStatus()) {
                            EmployeeTrackingConf conf = response.body().getContent();
                            sharedPrefMgr.setIsThisEmployeeNeedToTrack(true);
                            sharedPrefMgr.setRepeatingTimeForTracking(conf.getRepeatingTime());
                            int deltaFinishingTimeInHour = conf.getDeltaFinishingTimeInHour();
                            sharedPrefMgr.setFinishingTrackInHour(deltaFinishingTimeInHour);
                            doTrackingProcess(deltaFinishingTimeInHour);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<EmployeeTrackingConf>> call, Throwable t) {
                        mVerifyButton.setEnabled(true);
                        mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                    }
                });
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),"Periksa Kembali Koneksi Internet Anda..! Kode : PKTE",Toast.LENGTH_SHORT).show();

                mProgressView.setVisibility(View.GONE);
                mVerifyButton.setEnabled(true);

                mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);

                lin_password.setVisibility(View.VISIBLE);
            }
        }

        private void doTrackingProcess(int deltaFinishingTimeInHour) {
            // Both conditions come from preferences: the flag doTracking has just stored, and the
            // in-progress flag that a successful schedule sets.
            if (sharedPrefMgr.isThisEmployeeNeedToTrack() && (!sharedPrefMgr.isTrackingInProgress())) {
                try {
                    int repeatingTimeInMinutes = sharedPrefMgr.getRepeatingTimeForTracking();
                    // JobScheduler periodic jobs cannot repeat faster than 15 minutes, so shorter
                    // intervals use a repeating alarm. For example, 10 minutes uses an alarm every
                    // 600,000 ms, while 30 minutes uses a job with a 1,800,000 ms period.
                    if (repeatingTimeInMinutes < 15) {
                        runTrackerAlarmManager(repeatingTimeInMinutes, deltaFinishingTimeInHour);
                    } else {
                        // do jobscheduler
                        runTrackingJobService(repeatingTimeInMinutes, deltaFinishingTimeInHour);
                    }
                } catch (Exception e) {
                    mVerifyButton.setEnabled(true);

                    mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                }
            }
        }

        /**
         * Schedules a persisted periodic job that needs any network, then sets a one-shot wake-up
         * alarm that broadcasts to TrackerFinisher after the finishing delay. It then makes the
         * button usable again and marks tracking as in progress.
         */
        private void runTrackingJobService(int repeatingTimeInMinutes, int deltaFinishingTimeInHour) {
            ComponentName componentName = new ComponentName(AbsenceQrPasswordActivity.this, TrackerJobService.class);
            // Minutes are converted to int milliseconds. For example, 20 minutes gives 1,200,000.
            int repeatingTimeInMillis = (60 * 1000) * repeatingTimeInMinutes;
            JobInfo info = new JobInfo.Builder(AbsenceQrPasswordActivity.REQUEST_FINE_LOCATION, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .setPeriodic(repeatingTimeInMillis)
                    .build();

            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(info);

            // do finish task
            Intent stopServiceIntent = new Intent(AbsenceQrPasswordActivity.this, TrackerFinisher.class);
            PendingIntent stopServicePending = PendingIntent.getBroadcast(AbsenceQrPasswordActivity.this.getApplicationContext(),
                    0, stopServiceIntent, 0);
            AlarmManager stopServiceAlaramManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The delay is int arithmetic: 8 hours gives 28,800,000 ms. Values up to 596 hours fit
            // in an int before the product overflows.
            stopServiceAlaramManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (deltaFinishingTimeInHour * 60 * 60 * 1000), stopServicePending);

            mVerifyButton.setEnabled(true);

            mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);

            // Marks tracking as started so later check-ins skip doTracking.
            sharedPrefMgr.setTrackingInProgress(true);
        }

        /**
         * The first tracker broadcast fires one minute from now and then repeats at the configured
         * interval. For example, 5 minutes gives a first alarm at +60,000 ms, then one every
         * 300,000 ms. A separate one-shot alarm fires TrackerFinisher after the finishing delay.
         */
        private void runTrackerAlarmManager(int repeatingTimeInMinutes, int deltaFinishingTimeInHour) {
            Intent trackerIntent = new Intent(AbsenceQrPasswordActivity.this, TrackerAlarm.class);
            trackerIntent.putExtra("mydata", "budiman");
            PendingIntent workPendingIntent = PendingIntent.getBroadcast(AbsenceQrPasswordActivity.this.getApplicationContext(),
                    0, trackerIntent, 0);
            AlarmManager workAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            int repeatingTimeInMillis = (60 * 1000) * repeatingTimeInMinutes;
            workAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1 * 60 * 1000), repeatingTimeInMillis, workPendingIntent);

            // do finish task
            Intent stopIntent = new Intent(AbsenceQrPasswordActivity.this, TrackerFinisher.class);
            // The repeating alarm's PendingIntent is handed to TrackerFinisher under
            // "tracker_intent".
            stopIntent.putExtra("tracker_intent", workPendingIntent);
            PendingIntent stopIntentPending = PendingIntent.getBroadcast(AbsenceQrPasswordActivity.this.getApplicationContext(),
                    0, stopIntent, 0);
            AlarmManager stopIntentManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            stopIntentManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (deltaFinishingTimeInHour * 60 * 60 * 1000), stopIntentPending);

            mVerifyButton.setEnabled(true);

            mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);

            sharedPrefMgr.setTrackingInProgress(true);
        }
    }

    /**
     * Copies check-in details into the activity's *_pres fields and then opens the success screen.
     * additionalMessage is only stored on the object.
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
            String alasanPresensi = attendance.getAttendanceDeviation();
            // When the server returns no check-in time, the *_pres fields keep their empty
            // defaults, and the success screen still opens below.
            if (attendance.getCheckInTime() != null) {
                String timeLoc = attendance.getCheckInTimeStr();
                // Drops the last two characters before converting to the user's time zone. The
                // string must be at least two characters long, or substring throws.
                String cookTimeLoc = timeLoc.substring(0, timeLoc.length()-2);
                String waktuAbsensi = Formatter.formatTimeZone(cookTimeLoc, sharedPrefMgr.getTimeZone());
                if (alasanPresensi != null) {
                    nama_pres = sharedPrefMgr.getMemberName();
                    nik_pres = sharedPrefMgr.getEmployeeId();
                    waktu_pres = waktuAbsensi;
                    lokasi_pres = attendance.getCheckInLocation();
                    alasan_pres = alasanPresensi;
                } else {
                    nama_pres = sharedPrefMgr.getMemberName();
                    nik_pres = sharedPrefMgr.getEmployeeId();
                    waktu_pres = waktuAbsensi;
                    lokasi_pres = attendance.getCheckInLocation();
                    alasan_pres = alasanPresensi;
                }
            }
            setNotifPresensiSukses();
        }


    }

    /**
     * The location extra is read from presenceBundle's "locationNameNotif", not from lokasi_pres.
     * finish() removes this screen, so Back from the success screen does not return here.
     */
    public void setNotifPresensiSukses() {

        Intent i = new Intent(AbsenceQrPasswordActivity.this, NotifPresensiBerhasil.class);
        i.putExtra("nama_pres",nama_pres);
        i.putExtra("nik_pres",nik_pres);
        i.putExtra("waktu_pres",waktu_pres);
        i.putExtra("lokasi_pres", presenceBundle.getString("locationNameNotif"));
        i.putExtra("alasan_pres",alasan_pres);
        startActivity(i);
        finish();
    }

    /**
     * doInBackground returns true without doing any work, so onPostExecute runs on the main
     * thread. From there it builds the Attendance and chooses between submitting and timing out.
     */
    private class PasswordCheckLocalTask extends AsyncTask<Void, Void, Boolean> {

        private String userName;
        private String password;

        PasswordCheckLocalTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Makes the countdown cancel itself at its next tick.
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
                // This is the trimmed AES ciphertext from the click listener, not the typed text.
                attendance.setPassword(password);
                attendance.setSimcardId(sharedPrefMgr.getSimcardId());
                attendance.setUserName(sharedPrefMgr.getUserName());

                // The date stamp and the deadline check below both use the same Date, dtx, taken
                // once here.
                SimpleDateFormat sdfxx = new SimpleDateFormat("yyyy-MM-dd");
                Date dtx = new Date();
                String cTimex = sdfxx.format(dtx);
                attendance.setAttendanceDate(cTimex);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                String cTime = sdf.format(dtx);

                // A deviation is required only when the bundle carries "deviasiPresensi". An empty
                // spinner, for example after a failed list fetch, stops here and asks the user to
                // scan again.
                if (presenceBundle.getString("deviasiPresensi") != null) {
                    if (spinnerDeviasi == null || spinnerDeviasi.getCount() <= 0) {
                        loadingDialog.dismiss();
                        mProgressView.setVisibility(View.GONE);
                        mVerifyButton.setEnabled(true);
                        mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                        Toast.makeText(getApplicationContext(), "Deviasi tidak ditemukan. Silahkan coba scan qr kembali.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The spinner text comes from the selected item's toString. An empty result
                    // counts as no choice.
                    deviationDesc = spinnerDeviasi.getSelectedItem().toString();

                    if (deviationDesc == null || "".equals(deviationDesc)) {
                        loadingDialog.dismiss();
                        mProgressView.setVisibility(View.GONE);
                        mVerifyButton.setEnabled(true);
                        mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                        Toast.makeText(getApplicationContext(), "Pilih Deviasi Terlebih Dahulu", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("DEVIASI", deviationDesc);

                    mProgressView.setVisibility(View.GONE);
                    attendance.setAttendanceDeviation(deviationDesc);
                }

                // Elapsed milliseconds since the latest countdown restart compared with TIMEOUT_COUNTER. For example,
                // with 60000, 45,000 elapsed proceeds and 61,000 shows Time Out.
                long duration = dtx.getTime() - inTime.getTime();
                if (duration < TIMEOUT_COUNTER) {
                    // "BPR" entities use BPRSavePresensiApiManager, which is not given this
                    // Attendance. Other entities pass it, together with the "/checkin/v3" path, to
                    // the token-request manager.
                    if (sharedPrefMgr.getEntityName().contains("BPR")) {
                        new BPRSavePresensiApiManager(AbsenceQrPasswordActivity.this).call();
                    } else {
                        new ReqAccessTokenSavePresensiApiManager(AbsenceQrPasswordActivity.this, "/checkin/v3", attendance).call();
                    }
                } else {
                    // Past the deadline, the loading dialog is closed before the Time Out dialog
                    // opens, and the button becomes usable again.
                    mTimeoutCounterView.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                    showCustomDialog("Informasi", "Time Out !");

                    mProgressView.setVisibility(View.GONE);
                    mVerifyButton.setEnabled(true);

                    mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                }
            } else {
                showProgress(false);
                Toast.makeText(getApplicationContext(), "Password yang anda input salah ..!!", Toast.LENGTH_SHORT).show();
                mVerifyPassText.requestFocus();

                mProgressView.setVisibility(View.GONE);
                mVerifyButton.setEnabled(true);

                mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose close button is hidden and does nothing, so bt_follow
     * is the only way out. The window size is applied after show() so it affects the shown window.
     * If anything throws, for example showing on a finishing activity, a toast is shown instead.
     */
    private void showCustomDialog(String title, String content) { // custom dialog
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_light);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            TextView t = (TextView) dialog.findViewById(R.id.light_dialog_title);
            t.setText(title);

            TextView c = (TextView) dialog.findViewById(R.id.light_dialog_content);
            c.setText(content);

            ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
            bt_close.setVisibility(View.INVISIBLE);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            AppCompatButton bt_follow = (AppCompatButton) dialog.findViewById(R.id.bt_follow);
            bt_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    Intent intent = new Intent(AbsenceQrPasswordActivity.this, BottomActivity.class);
                    // CLEAR_TASK together with NEW_TASK starts BottomActivity as the only activity
                    // in a fresh task, which removes this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });


            dialog.show();
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Time Out..!! Kode: TOE",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Reuses cached questions when the stored fetch time is at most two whole minutes old. Minutes
     * come from integer division: a fetch at 10:00:00 checked at 10:02:59 gives 2 and uses the
     * cache, while 10:03:00 gives 3 and fetches again. With no stored time it always fetches. On
     * ParseException only the stack trace is printed, and neither the questions nor the password
     * card are shown here.
     */
    private void checkTimerApiQuestionPresensi() {
        if (preferenceTimerApi.getQuestionPresensiTimer() != null && (!"".equals(preferenceTimerApi.getQuestionPresensiTimer()))) {
            long minutes = 0;
            long hours = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String timerNow = sdf.format(new Date());
            String timerApi = preferenceTimerApi.getQuestionPresensiTimer();

            Date d1;
            try {
                d1 = sdf.parse(timerApi);
                Date d2 = sdf.parse(timerNow);

                long different = d2.getTime() - d1.getTime();

                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                minutes = different / minutesInMilli;
                hours = (different / hoursInMilli) % 24;
                if (minutes > 2) {
                    questionPresensiApi.call();
                } else {

                    Gson gson = new Gson();
                    String objectJson = preferenceTimerApi.getQuestionPresensiList();
                    // An empty cached list means there are no questions to ask, so it goes
                    // straight to the password card with the countdown running.
                    if (objectJson.isEmpty()) {
                        lin_password.setVisibility(View.VISIBLE);
                        countDownTimer.cancel();
                        mTimeoutCounterView.setVisibility(View.VISIBLE);
                        countDownTimer.start();
                    } else {
                        // TypeToken keeps the generic List type so Gson can rebuild
                        // QuestionPresensi elements from the cached JSON.
                        List<QuestionPresensi> questionPresensis = gson.fromJson
                                (objectJson, new
                                        TypeToken<List<QuestionPresensi>>() {
                                        }.getType());
                        countDownTimer.cancel();
                        mTimeoutCounterView.setVisibility(View.VISIBLE);
                        countDownTimer.start();
                        // The password card is hidden while the questions are shown.
                        // gotToPasswordPresensi brings it back.
                        lin_password.setVisibility(View.GONE);
                        absenceQrShowQuestion.showQuestion(questionPresensis);

                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            questionPresensiApi.call();
        }
    }

    /**
     * Uses the same two-minute rule as the question cache. When the cache is stale or missing, it
     * calls initDeviasiSpinner, which checks the bundle key itself. When the cache is fresh, it
     * fills the spinner from the cache only if the bundle asks for a deviation.
     */
    private void checkTimerApiDeviasi() {
        if (preferenceTimerApi.getDeviasiTimer() != null && (!"".equals(preferenceTimerApi.getDeviasiTimer()))) {
            long minutes = 0;
            long hours = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String timerNow = sdf.format(new Date());
            String timerApi = preferenceTimerApi.getDeviasiTimer();

            Date d1;
            try {
                d1 = sdf.parse(timerApi);
                Date d2 = sdf.parse(timerNow);

                long different = d2.getTime() - d1.getTime();

                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                minutes = different / minutesInMilli;
                hours = (different / hoursInMilli) % 24;
                if (minutes > 2) {
                    initDeviasiSpinner();
                } else {
                    String deviasiPresensi = presenceBundle.getString("deviasiPresensi");
                    if (deviasiPresensi != null) {
                        Gson gson = new Gson();
                        String objectJson = preferenceTimerApi.getDeviasiList();
                        spinnerDeviasi.setVisibility(View.VISIBLE);
                        chooseDeviationView = (TextView) findViewById(R.id.text_view_choose_deviation);
                        chooseDeviationView.setVisibility(View.VISIBLE);
                        // An empty cache shows a toast and leaves the spinner empty.
                        // PasswordCheckLocalTask will then stop with its "not found" message.
                        if (objectJson.isEmpty()) {
                            Toast.makeText(getApplicationContext(),"Cek Koneksi Internet Anda..!! Kode : CDGE",Toast.LENGTH_SHORT).show();
                        } else {
                            List<AttendanceDeviation> questionPresensis = gson.fromJson
                                    (objectJson, new
                                            TypeToken<List<AttendanceDeviation>>() {
                                            }.getType());
                            mAdapter = new DeviasiPresensiArrayAdapter(this, R.layout.item_deviasi_presensi, questionPresensis);
                            spinnerDeviasi.setAdapter(mAdapter);
                        }

                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            initDeviasiSpinner();
        }
    }

    /**
     * Status "1" shows a full-screen loading dialog with a transparent background, and any other
     * value dismisses it. requestWindowFeature must come before setContentView, which Android
     * requires. The dialog is cancelable, so Back can close it.
     */
    public static void initilizeProgressBar(Activity cp, Dialog dialog, String status) {
        if ("1".equals(status)) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.zp_dialog_loading_new);
            dialog.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

}
