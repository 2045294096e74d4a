/*
 * Shows the OTP step of a PPOB transaction. It reads the phone number and transaction details from
 * the intent extras and masks the number. It requests a token as soon as the screen is created.
 * Submitting a non-empty code hands the activity to CheckOtpPPOBApiManager. The resend link hands
 * it to SendOtpPPOBApiManager up to three times, and a fourth tap closes the screen. Each API
 * manager is given the activity itself. mulaiTimer builds the countdown that later reveals the
 * resend link, and doSilentLogout clears stored tokens, member data, cached images and preferences
 * before restarting at StartedPage.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp;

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
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.apiManager.CheckOtpPPOBApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.apiManager.RequestTokenForOtpPPOBApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.apiManager.SendOtpPPOBApiManager;

import java.io.File;
import java.util.Calendar;

public class PPOBOtpActivity extends BaseActivity {
    /**
     * Together with the two file names below, these are used only by doSilentLogout to delete
     * cached images.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    int failed = 0;
    /**
     * Counts resend taps: taps 1 to 3 each request a new OTP, and tap 4 makes the count 4, which
     * passes the check and ends the screen.
     */
    int kirimUlangOTP = 0;
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String token = "";
    public String ipaddress;
    public String otp_value = "";
    public CountDownTimer countDownTimer;
    /**
     * Read on every tick, so setting it to true stops the timer at the next tick instead of at
     * once.
     */
    boolean isTimerStoped = false;
    EditText otpEntryEdit;
    TextView failedOtpLabel, no_hpLabel;
    Button otpButton;
    public String nominal = "";
    public String walletid_tujuan = "";
    public String produk = "";
    public String produk_terpilih = "";
    public TextView txtKirimUlang;
    public String date_now;
    public long date_now_int;
    public String otp_expired;
    public long otp_expired_int;

    public LinearLayout lin_timeout;
    public TextView mTimeoutCounterView;
    /**
     * Tick interval in milliseconds and divisor for the seconds shown. For example, 59,400 ms left
     * is displayed as 59.
     */
    private static final int FINAL_COUNTER = 1000;
    /**
     * Public, static and mutable, so a change here affects every timer built afterwards. 60000 ms
     * gives a 60-second countdown.
     */
    public static int TIMEOUT_COUNTER = 60000;

    public SharedPreferenceManager sharedPrefMgr;
    private MemberRepository memberRepository;

    RequestTokenForOtpPPOBApiManager tokenForOtpPPOBApiManager;
    SendOtpPPOBApiManager sendOtpPPOBApiManager;
    CheckOtpPPOBApiManager checkOtpPPOBApiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);

        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The security check runs on both start and resume, so it also covers returning from the
        // background.
        DoubleCheckedSecurity.doubleCheckSecurity(this);


    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        no_hpLabel = (TextView) findViewById(R.id.no_hp);
        try {
            // Missing extras make getExtras() null, and the resulting exception falls to the
            // catch, which shows a normalized "-". Fields assigned before the throw keep their
            // values.
            Bundle extra = getIntent().getExtras();
            this.no_hp = extra.getString("no_hp");
            this.nominal = extra.getString("nominal");
            this.walletid_tujuan = extra.getString("walletid_tujuan");
            this.produk = extra.getString("produk");
            this.produk_terpilih = extra.getString("produk_terpilih");
            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Shows only the characters from index 8 on. A reformatted number of 12 characters
                // shows "xxxxxxx" plus its last 4, and one shorter than 8 throws and uses the
                // fallback label.
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }
        } catch (Exception ex) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }

        otpEntryEdit = (EditText) findViewById(R.id.sms_otp_input);
        failedOtpLabel = (TextView) findViewById(R.id.otp_gagal);
        otpButton = (Button) findViewById(R.id.btn_sms_otp);

        // The 14-digit yyyyMMddHHmmss string is well within long range, so parseLong succeeds.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();

        date_now_int = Long.parseLong(date_now);

        Log.d("Error date Now", String.valueOf(date_now_int));
        Log.d("Error date Now", String.valueOf(otp_expired_int));

        lin_timeout = (LinearLayout) findViewById(R.id.lin_timeout);
        mTimeoutCounterView = findViewById(R.id.timeoutCounter);

        txtKirimUlang = findViewById(R.id.txtKirimUlang);

        // The token is requested before any user action, so later OTP calls can run after it
        // returns.
        requestToken();

        otpButton.setOnClickListener(view -> {
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(view -> {
            kirimUlangOTP += 1;
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                // The old entry is cleared so a code typed for the previous OTP is not submitted
                // against the new one.
                otpEntryEdit.setText("");
                requestOTP();
            }
        });

    }

    private void requestToken() {
        tokenForOtpPPOBApiManager = new RequestTokenForOtpPPOBApiManager(this);
        tokenForOtpPPOBApiManager.call();
    }

    private void requestOTP() {
        sendOtpPPOBApiManager = new SendOtpPPOBApiManager(this);
        sendOtpPPOBApiManager.call();
    }

    private void checkOTP() {
        checkOtpPPOBApiManager = new CheckOtpPPOBApiManager(this);
        checkOtpPPOBApiManager.call();
    }

    private void processOtpEntriedByUser() {
        // Checks the field itself. otpEntriedByUser was copied from it just before, so both hold
        // the same text.
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    private void showAlert() {
        final Dialog dialogExpired = new Dialog(this);
        // Not cancelable, so back or an outside tap cannot dismiss it; only OK does, and that also
        // closes the activity.
        dialogExpired.setCancelable(false);
        dialogExpired.setContentView(R.layout.zb_common_dialog_expired_otp);
        // A color of 0 is fully transparent, so only the layout's own background shows.
        dialogExpired.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView title_warning = (TextView) dialogExpired.findViewById(R.id.title_warning);
        TextView body_warning = (TextView) dialogExpired.findViewById(R.id.body_warning);
        title_warning.setText("Informasi : ");
        body_warning.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        Button btnOk = (Button) dialogExpired.findViewById(R.id.ok);
        btnOk.setOnClickListener(view -> {
            dialogExpired.dismiss();
            finish();
        });
        dialogExpired.create();
        dialogExpired.show();
    }

    private void sendOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesanOTP = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        pesanOTP.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            finish();
        });
        commonDialog.show();
    }

    private void notifyIfOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesanOTP = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        pesanOTP.setText("Kamu telah 3 kali salah memasukkan kode OTP. Silahkan Login Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(()->{
            doSilentLogout();
        });
        commonDialog.show();
    }

    public void mulaiTimer() {
        // Only builds the timer and replaces any earlier one; nothing here starts it.
        this.countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                mTimeoutCounterView.setText(millisUntilFinished / FINAL_COUNTER + "");
                if (isTimerStoped) cancel();
            }

            @Override
            public void onFinish() {
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);

                // When the countdown ends, the counter and timeout row are hidden and the resend
                // link is shown.
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    public void doSilentLogout() {
        try {
            TokenManager tokenManager = new TokenManager(this);
            // Stored client info and token are cleared first, on the calling thread, before the
            // background deletion begins.
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // Member rows are deleted off the main thread. onPostExecute runs on the main thread
            // after that, so file cleanup and navigation follow the deletion.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // move to login page
                    Intent i = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        // Missing files are skipped, and any exception is swallowed so the logout
                        // still clears preferences and navigates.
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File fileImageProfile = new File(mediaStorageDir, PROFILE_FILE_NAME);
                        File fileImageQrcode = new File(mediaStorageDir, QRCODE_MEMBER_FILE_NAME);
                        if (fileImageProfile.exists()) {
                            fileImageProfile.delete();
                        }
                        if (fileImageQrcode.exists()) {
                            fileImageQrcode.delete();
                        }
                    } catch (Exception ex) {

                    }
                    sharedPrefMgr.clear();
                    // These flags clear the existing task, so back cannot return to the screens
                    // from before logout.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }.execute();
        } catch (Exception ex) {
            // Only exceptions thrown while starting the logout reach this toast; failures inside
            // the background task do not.
            Toast.makeText(this.getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
