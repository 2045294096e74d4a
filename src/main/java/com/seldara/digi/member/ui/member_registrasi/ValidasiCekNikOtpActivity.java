/*
 * Shows the OTP entry screen for the NIK check path of registration. It uses the same layout,
 * dialogs and logout flow as the sign-up OTP screen, but takes every value from the emp_info
 * bundle. The NIK, SIM card id, IP address and registration token are kept in public fields, where
 * the api manager built with this activity can read them. Submitting a non-empty OTP sends a
 * member-info request to a fixed path. The token and resend hooks have empty bodies here, so the
 * resend link only clears the input until its limit. Back and the OK button of each dialog run
 * doSilentLogout, which wipes the session and restarts at StartedPage.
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
import com.seldara.digi.member.ui.member_registrasi.apiManager.ReqAccessTokenNewCekNikRegisApiManager;
import com.seldara.digi.member.ui.member_registrasi.apiManager.RequestTokenForOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_registrasi.apiManager.SendOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class ValidasiCekNikOtpActivity extends BaseActivity {

    public String ipaddress;
    public String otp_value = "";
    public String date_now;
    public String otp_expired;
    public long date_now_int;
    public long otp_expired_int;
    public Bundle data_karyawan;
    public Bundle bundleMember;
    /**
     * Filled from emp_info and public so the api manager given this activity can read them.
     */
    public String mNik;
    public String mSimcardId;
    public String mIpaddress;
    public String mToken;

    Button otpButton;
    EditText otpEntryEdit;
    TextView failedOtpLabel;
    TextView no_hpLabel;
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String token = "";
    public String nama_login = "";
    public TextView nama_loginLabel;
    public LinearLayout lin_timeout;
    public LinearLayout lin_pesan_otp;

    int failed = 0;
    public TextView mTimeoutCounterView, txtKirimUlang;
    /**
     * Countdown length in milliseconds (60 seconds); public and not final, so other code can
     * change it before mulaiTimer builds the timer.
     */
    public static int TIMEOUT_COUNTER = 60000;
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
     * Checked on each tick; setting it true cancels the countdown at the next tick.
     */
    boolean isTimerStoped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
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
        try {
            // Every value comes from emp_info; if the bundle is missing, the first getString
            // throws and the catch sets only the phone label.
            Bundle intentExtras = getIntent().getBundleExtra("emp_info");
            no_hp = intentExtras.getString("noHp");
            // nama_login takes the NIK value, so the greeting addresses the user by NIK.
            nama_login = intentExtras.getString("nik");
            String nik = intentExtras.getString("nik");
            mNik = intentExtras.getString("nik");
            mSimcardId = intentExtras.getString("simcardId");
            mIpaddress = intentExtras.getString("ipaddress");
            mToken = intentExtras.getString("token_registrasi");

            Log.d("nik -------- > ", String.valueOf(nik));


            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Seven x's replace the first eight characters, so a 12-character formatted number
                // shows only its last four; a result shorter than eight characters throws into the
                // catch.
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

        // The yyyyMMddHHmmss pattern yields 14 digits, so the parse into a long cannot overflow.
        date_now = DateFormat.format("yyyyMMddHHmmss",Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        // otp_expired_int still holds its default of zero here.
        Log.d("Error date Now", String.valueOf(otp_expired_int));

        lin_timeout = findViewById(R.id.lin_timeout);
        // The countdown row and the OTP message row start hidden on this screen.
        lin_timeout.setVisibility(View.GONE);
        lin_pesan_otp = findViewById(R.id.lin_pesan_otp);
        lin_pesan_otp.setVisibility(View.GONE);
        mTimeoutCounterView = findViewById(R.id.timeoutCounter);
        txtKirimUlang = findViewById(R.id.txtKirimUlang);

        // requestToken has an empty body, so no token request is made when the screen opens.
        requestToken();

        otpButton.setOnClickListener(view -> {
            // Copied before validation so the api manager started by checkOTP can read the current
            // entry.
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(view -> {
            kirimUlangOTP++;
            // Taps one to three clear the input and call requestOTP, which has an empty body here;
            // the fourth and later taps show the limit dialog, since nothing resets the counter.
            if (kirimUlangOTP > 3){
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
    }

    private void requestToken() {
    }

    private void requestOTP() {
    }

    private void checkOTP() {

        // Sends a member-info request to a fixed path instead of an OTP check. The entered code is
        // not passed as an argument, but the manager receives this activity and can read
        // otpEntriedByUser and the m-prefixed fields.
        new ReqAccessTokenNewCekNikRegisApiManager(ValidasiCekNikOtpActivity.this, "/members/request_info_member_registrasi").call();

    }

    /**
     * Validates the live input; an empty entry shows an inline error and keeps focus, otherwise
     * the request starts.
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
        final Dialog dialog = new Dialog(ValidasiCekNikOtpActivity.this);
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
        CommonDialog commonDialog = new CommonDialog(ValidasiCekNikOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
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
        CommonDialog commonDialog = new CommonDialog(ValidasiCekNikOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
        TextView msg = commonDialog.findViewById(R.id.pesan_otp);
        msg.setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan login, silahkan hubungi helpdesk");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout(); // set token and member_id to null
            finish();
        });
        commonDialog.show();
    }

    /**
     * Only builds the timer; a caller must call start() on countDownTimer for ticks to begin. Each
     * tick shows whole seconds left, e.g. 42900 / 1000 = 42.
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
                // When the minute ends, the counter and its row are hidden and the resend link
                // appears.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Clears stored credentials on the calling thread, then deletes members in the background;
     * file cleanup, preference clearing and navigation follow on the main thread. Callers call
     * finish() right after this, so the async part can outlive the activity and uses the
     * application context.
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
                    memberRepository = new MemberRepository(ValidasiCekNikOtpActivity.this.getApplicationContext());
                    // delete member
                    memberRepository.deleteAllMember();

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(ValidasiCekNikOtpActivity.this.getApplicationContext(), StartedPage.class);

                    // delete profile & qrcode
                    try {
                        // Deletes the cached profile and QR images; failures are swallowed so the
                        // steps after it still run.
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
                    ValidasiCekNikOtpActivity.this.startActivity(intent);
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
