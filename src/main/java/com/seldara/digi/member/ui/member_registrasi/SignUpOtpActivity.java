/*
 * Shows the sign-up OTP entry screen. It reads the phone number, name and two bundles from the
 * launching intent, masks the number, and asks an api manager for a token as soon as the views are
 * bound. Each api manager is built with the activity itself, so it can reach public fields such as
 * otpEntriedByUser, no_hp and the bundles. The submit button starts the OTP check, and the resend
 * link requests a new OTP up to three times. Back and the OK button of each dialog run
 * doSilentLogout, which wipes the stored session and restarts at StartedPage, then finish this
 * screen.
 */
package com.seldara.digi.member.ui.member_registrasi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_registrasi.apiManager.CheckOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_registrasi.apiManager.RequestTokenForOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_registrasi.apiManager.SendOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class SignUpOtpActivity extends BaseActivity {

    public String ipaddress;
    public String otp_value = "";
    public String date_now;
    public String otp_expired;
    /**
     * date_now parsed as a number; the 14 digits fit easily in a long, which holds up to 19.
     */
    public long date_now_int;
    public long otp_expired_int;
    public Bundle data_karyawan;
    public Bundle bundleMember;

    Button otpButton;
    EditText otpEntryEdit;
    TextView failedOtpLabel;
    TextView no_hpLabel;
    /**
     * Copy of the OTP input taken on each submit tap; public so an api manager given this activity
     * can read it.
     */
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String token = "";
    public String nama_login = "";
    public TextView nama_loginLabel;
    public LinearLayout lin_timeout;

    int failed = 0;
    public TextView mTimeoutCounterView, txtKirimUlang;
    /**
     * Countdown length in milliseconds (60 seconds); it is public, static and not final, so other
     * code can change it before mulaiTimer builds the timer.
     */
    public static int TIMEOUT_COUNTER = 60000;
    /**
     * Tick interval, also used as the divisor that turns milliseconds into whole seconds.
     */
    private static final int FINAL_COUNTER = 1000;
    public CountDownTimer countDownTimer;
    /**
     * Resend tap count; it is incremented before the check, so the fourth tap is the first to hit
     * the limit.
     */
    int kirimUlangOTP = 0;

    /**
     * Appended to the external storage root in doSilentLogout to locate the cached profile and QR
     * images.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    public SharedPreferenceManager sharedPrefMgr;
    SendOtpRegistrasiApiManager sendOtpRegistrasiApiManager;
    CheckOtpRegistrasiApiManager checkOtpRegistrasiApiManager;
    RequestTokenForOtpRegistrasiApiManager tokenForOtpRegistrasiApiManager;

    private MemberRepository memberRepository;
    /**
     * Checked on each tick; setting it true cancels the countdown at the next tick, not
     * immediately.
     */
    boolean isTimerStoped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
        // Logs the screen view before any view lookup.
        Formatter.firebaseLog(this, "REGISTRASI_OTP", "HALAMAN");

        initComponent();
    }

    public void onStart() {
        super.onStart();
        // Runs in both onStart and onResume, so the check runs twice each time the screen comes to
        // the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        no_hpLabel = findViewById(R.id.no_hp);
        nama_loginLabel = findViewById(R.id.nama_login);
        // Any exception in this block jumps to the catch, which sets only the phone label and
        // skips the greeting. Examples are a missing bundle, where getString on null throws, or a
        // formatted number shorter than eight characters, where substring throws.
        try {
            Bundle intentExtras = getIntent().getExtras();
            no_hp = intentExtras.getString("no_hp");
            nama_login = intentExtras.getString("nama");

            Bundle karyawanBundle = getIntent().getBundleExtra("emp_info");
            Bundle memberBundle = getIntent().getBundleExtra("bundle_Member");

            data_karyawan = karyawanBundle;
            bundleMember = memberBundle;

            // Both nik values are read only for the debug log, but a missing bundle still makes
            // these calls throw.
            String nik = data_karyawan.getString("nik");
            String nik_ = bundleMember.getString("nik");

            Log.d("nik -------- > ", String.valueOf(nik));
            Log.d("nik_ -------- > ", String.valueOf(nik_));


            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Seven x's replace the first eight characters, so a 12-character formatted number
                // shows only its last four.
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }

            if ("".equals(nama_login)) {
                nama_loginLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                nama_loginLabel.setText("Hai.. Selamat Datang " + nama_login + ", Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            }

        } catch (Exception e) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }
        otpEntryEdit = findViewById(R.id.sms_otp_input);
        failedOtpLabel = findViewById(R.id.otp_gagal);
        otpButton = findViewById(R.id.btn_sms_otp);

        // The yyyyMMddHHmmss pattern yields 14 digits, so Long.parseLong cannot overflow here.
        date_now = DateFormat.format("yyyyMMddHHmmss",Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        // otp_expired_int still holds its default of zero at this point, because nothing has
        // assigned it yet.
        Log.d("Error date Now", String.valueOf(otp_expired_int));

        lin_timeout = findViewById(R.id.lin_timeout);
        mTimeoutCounterView = findViewById(R.id.timeoutCounter);
        txtKirimUlang = findViewById(R.id.txtKirimUlang);

        // Called only after every view and intent field above is set, because the api manager
        // receives this activity and may read those fields.
        requestToken();

        otpButton.setOnClickListener(view -> {
            // The text is copied into the public field before validation so the api manager
            // started by checkOTP can read the current entry.
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(view -> {
            kirimUlangOTP++;
            // Taps one to three clear the input and request a new OTP; the fourth and later taps
            // show the limit dialog, since nothing in this class resets the counter.
            if (kirimUlangOTP > 3){
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
    }

    /**
     * A new api manager is created on every call rather than reused.
     */
    private void requestToken() {
        tokenForOtpRegistrasiApiManager = new RequestTokenForOtpRegistrasiApiManager(this);
        tokenForOtpRegistrasiApiManager.call();
    }

    private void requestOTP() {
        sendOtpRegistrasiApiManager = new SendOtpRegistrasiApiManager(this);
        sendOtpRegistrasiApiManager.call();
    }

    private void checkOTP() {
        checkOtpRegistrasiApiManager = new CheckOtpRegistrasiApiManager(this);
        checkOtpRegistrasiApiManager.call();
    }

    /**
     * Validates the live input, not otpEntriedByUser; an empty entry shows an inline error and
     * keeps focus, otherwise the check call starts.
     */
    private void processOtpEntriedByUser() {
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    /**
     * Not cancelable, so only the OK button closes it, and that button also logs out and closes
     * this screen.
     */
    private void showAlert() {
        final Dialog dialog = new Dialog(SignUpOtpActivity.this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView title = dialog.findViewById(R.id.title_warning);
        final TextView body_message = dialog.findViewById(R.id.body_warning);
        title.setText("Informasi : ");
        body_message.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            doSilentLogout(); // set token and member_id to null
            finish();
        });

        dialog.create();
        dialog.show();
    }

    /**
     * Shown once resend taps exceed three; after OK the session is wiped and this screen finishes.
     */
    private void sendOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(SignUpOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
        TextView msg = commonDialog.findViewById(R.id.pesan_otp);
        msg.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> {

            doSilentLogout(); // set token and member_id to null
            finish();
        });
        commonDialog.show();
    }

    /**
     * Uses the same dialog and OK flow as sendOtpInvalid, with the message for three wrong
     * entries.
     */
    private void notifyIfOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(SignUpOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
        TextView msg = commonDialog.findViewById(R.id.pesan_otp);
        msg.setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan login, silahkan hubungi helpdesk");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout(); // set token and member_id to null
            finish();
        });
        commonDialog.show();
    }

    /**
     * Only builds the timer and stores it in countDownTimer; a caller must call start() on it for
     * ticks to begin. Each tick shows whole seconds left, e.g. 59500 / 1000 = 59.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                mTimeoutCounterView.setText("" + (millisUntilFinished) / FINAL_COUNTER);
                //if stop pressed
                if (isTimerStoped)
                    cancel();
            }

            //when finish counter remaining
            @Override
            public void onFinish() {
                // When the full minute ends, the counter and its row are hidden and the resend
                // link appears.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Clears stored credentials on the calling thread, then deletes members on a background
     * thread. File cleanup, preference clearing and navigation follow on the main thread in
     * onPostExecute. Callers call finish() right after this, so the async part can outlive the
     * activity, which is why it uses the application context.
     */
    public void doSilentLogout() {
        try {
            // delete from local db
            TokenManager tokenManager = new TokenManager(getApplicationContext());
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // The repository is built on the worker thread and kept in the field.
                    memberRepository = new MemberRepository(SignUpOtpActivity.this.getApplicationContext());
                    // delete member
                    memberRepository.deleteAllMember();

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(SignUpOtpActivity.this.getApplicationContext(), StartedPage.class);

                    // delete profile & qrcode
                    try {
                        // Deletes the cached profile and QR images from external storage; failures
                        // are swallowed so preference clearing and navigation still happen.
                        File file = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(file, PROFILE_FILE_NAME);
                        File qrcodeFile = new File(file, QRCODE_MEMBER_FILE_NAME);
                        if (profileFile.exists()) {
                            profileFile.delete();
                        }
                        if (qrcodeFile.exists()) {
                            qrcodeFile.delete();
                        }
                    } catch (Exception e) {

                    }
                    // Reached even if file deletion failed.
                    sharedPrefMgr.clear();

                    // NEW_TASK with CLEAR_TASK makes StartedPage the root of a fresh task,
                    // removing earlier screens from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SignUpOtpActivity.this.startActivity(intent);
                }
            }.execute();

        } catch (Exception e) {
            // Covers the token reset and the launch of the task; exceptions thrown later on the
            // worker thread are not caught here.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen; it wipes the session and restarts at the
        // start page.
        doSilentLogout(); // set token and member_id to null
        finish();
    }
}
