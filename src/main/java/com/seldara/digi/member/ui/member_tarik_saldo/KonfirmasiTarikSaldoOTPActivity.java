/*
 * Confirms a balance withdrawal with a one-time code. On creation it requests an OTP send, reads
 * the withdrawal details from the launching intent, and wires the confirm button and the resend
 * link. Confirming requires an expiry value, reduces it to digits, parses it along with the
 * current time, checks that a code was typed, and then asks for an access token for the cash-out
 * transaction path. The public fields are reachable by code holding this activity, including the
 * API managers, which are each built with it. A countdown can be built to show the remaining
 * seconds, and a silent logout clears the session before restarting at the start page.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetCreateTarikSaldoOTPApiManager;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.ReqAccessTokenCreateTarikSaldoOTPApiManager;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.SendOtpApiManager;

import java.io.File;
import java.util.Calendar;

public class KonfirmasiTarikSaldoOTPActivity extends AppCompatActivity {

    SendOtpApiManager otpApiManager;
    public SharedPreferenceManager sharedPrefMgr;
    OtpEditText otpEdit;
    TextView failedOtpLabel;
    Button otpButton;
    /**
     * Withdrawal details copied from the intent extras, plus the entered code and the OTP expiry;
     * all are kept as strings.
     */
    public String otpEntried, otp_expired, date_now, otp_value, biaya_admin, nama_bank, no_rek, atas_nama, jmlh_penarikkan, jmlh_diterima, saldo, status_sms, ipaddress;
    public CountDownTimer countDownTimer;
    public TextView mTimeoutCounterView, txtKirimUlang;
    int failed = 0;
    /**
     * Holds the current time as a yyyyMMddHHmmss number. Because the fields run from most to least
     * significant, comparing two such longs compares the two times.
     */
    public long date_now_int ;
    public long otp_expired_int ;
    /**
     * The countdown length is 60000 ms, which is 60 seconds. It is public static and not final, so
     * it can be changed for every instance.
     */
    public static int TIMEOUT_COUNTER = 60000; // Time to wait in milliseconds until timeout is reached
    /**
     * The tick interval, and also the divisor that turns the remaining milliseconds into whole
     * seconds.
     */
    private static final int FINAL_COUNTER = 1000;
    public LinearLayout lin_timeout;

    /**
     * Each tick reads this flag, so setting it to true cancels the timer on the next tick rather
     * than at once.
     */
    boolean isTimerStoped = false;
    /**
     * The profile and QR images deleted during a silent logout sit under this directory, relative
     * to external storage.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    GetCreateTarikSaldoOTPApiManager createTarikSaldoOTPApiManager;
    ReqAccessTokenCreateTarikSaldoOTPApiManager tokenCreateTarikSaldoOTPApiManager;
    private MemberRepository memberRepository;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_konfirmasi_tariksaldo_otp_activity);
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The security check runs on both start and resume, so it is repeated each time the screen
        // returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        // The OTP request goes out as soon as the screen is set up, before the intent extras are
        // read or the views are bound.
        sendOtp();

        Intent intent = getIntent();
        jmlh_penarikkan   = intent.getStringExtra("jmlh_penarikkan");
        biaya_admin       = intent.getStringExtra("biaya_admin");
        nama_bank         = intent.getStringExtra("bank");
        no_rek            = intent.getStringExtra("no_rek");
        atas_nama         = intent.getStringExtra("atas_nama");
        jmlh_diterima     = intent.getStringExtra("jmlh_diterima");
        saldo             = intent.getStringExtra("saldo");
        status_sms        = intent.getStringExtra("status_sms");

        otpEdit = (OtpEditText) findViewById(R.id.sms_otp_input);
        // The code field takes focus so the user can type at once.
        otpEdit.setCursorVisible(true);
        otpEdit.setFocusableInTouchMode(true);
        otpEdit.requestFocus();

        failedOtpLabel      = (TextView) findViewById(R.id.otp_gagal);
        lin_timeout         = (LinearLayout) findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
        txtKirimUlang       = (TextView) findViewById(R.id.txtKirimUlang);
        otpButton           = (Button) findViewById(R.id.btn_sms_otp);
        otpButton.setOnClickListener(view -> {
            doCekOtp();
        });

        txtKirimUlang.setOnClickListener( view -> {
            // Each tap on resend builds a new SendOtpApiManager.
            sendOtp();
        });

    }

    public void sendOtp(){
        // Each call replaces the previous manager held in this field.
        otpApiManager = new SendOtpApiManager(this);
        otpApiManager.call();
    }

    private void doCekOtp() {
        otpEntried = otpEdit.getText().toString();

        // This pattern always yields 14 digits, which fits easily in a long (up to 19 digits).
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();

        date_now_int = Long.parseLong(date_now);

        // Without an expiry from the OTP send response there is nothing to compare against, so
        // confirmation stops here until one arrives.
        if (otp_expired == null) {
            Toast.makeText(this, "Kode OTP belum diterima, silahkan coba lagi..!!", Toast.LENGTH_LONG).show();
            return;
        }

        // Dashes, colons and spaces are removed so otp_expired takes the same digit-only shape as
        // date_now.
        otp_expired = otp_expired.replace("-","");
        otp_expired = otp_expired.replace(":","");
        otp_expired = otp_expired.replace(" ","");
        // A value shaped like "yyyy-MM-dd HH:mm:ss" becomes 14 digits here. The stripped value is
        // written back to the field, so pressing confirm again strips it again without any change.
        otp_expired = otp_expired.trim();

        // Long.parseLong expects only digits to remain after the stripping above. The result is
        // kept in a field rather than compared in this method.
        otp_expired_int = Long.parseLong(otp_expired);

        if (TextUtils.isEmpty(otpEdit.getText().toString()))
        {
            otpEdit.setError("Nomor OTP harus diisi !");
            otpEdit.requestFocus();
            return;
        }

        // Reached only when an expiry is present and the code field is not empty.
        createTarikSaldo();

    }

    public void createTarikSaldo(){
        // Each call builds a new token manager for the "/cashout/transaksis_v2" path.
        tokenCreateTarikSaldoOTPApiManager = new ReqAccessTokenCreateTarikSaldoOTPApiManager(this, "/cashout/transaksis_v2");
        tokenCreateTarikSaldoOTPApiManager.call();
    }

    private void showDialogWhenOtpFailed() {
        // The dialog cannot be cancelled, so the OK button is the only way out, and it also closes
        // this activity.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_failed_otp);
        // A transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));;

        Button ok = (Button) dialog.findViewById(R.id.ok);
        // if button is clicked, close the custom dialog
        ok.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        dialog.create();
        dialog.show();
    }
    private void showAlert () {
        // Shows the expired-code message; like the failed-code dialog, it can only be left through
        // OK, which finishes the activity.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title_warning = (TextView) dialog.findViewById(R.id.title_warning);
        TextView body_warning = (TextView) dialog.findViewById(R.id.body_warning);

        title_warning.setText("Informasi : ");
        body_warning.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        Button ok = (Button) dialog.findViewById(R.id.ok);

        ok.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        dialog.create();
        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen directly, without any confirmation.
        finish();
    }

    public void mulaiTimer() {
        // This only builds the timer; counting starts when start() is called on countDownTimer.
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long l) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division truncates the remaining time: 59500 ms shows "59".
                mTimeoutCounterView.setText(l / FINAL_COUNTER + "");

                if (isTimerStoped){
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                    // When the countdown ends, the counter and the timeout row are hidden and the
                    // resend link is shown.
                    mTimeoutCounterView.setVisibility(View.GONE);
                    lin_timeout.setVisibility(View.GONE);
                    txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    public void doSilentLogout() {
        // The client info and token are cleared first, on the calling thread, before the
        // background work starts.
        try {
            TokenManager mgr = new TokenManager(this);
            mgr.saveClientInfo(null, null);
            mgr.saveToken(null);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    memberRepository = new MemberRepository(KonfirmasiTarikSaldoOTPActivity.this.getApplicationContext());
                    // Stored members are deleted in doInBackground, off the main thread.
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent intent = new Intent(KonfirmasiTarikSaldoOTPActivity.this.getApplicationContext(), StartedPage.class);

                    try {
                        // Any exception while deleting the cached images is ignored, so the logout
                        // still clears preferences and navigates.
                        File directory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileMember = new File(directory, PROFILE_FILE_NAME);
                        File qrMember = new File(directory, QRCODE_MEMBER_FILE_NAME);
                        if (profileMember.exists()) {
                            profileMember.delete();
                        }
                        if (qrMember.exists()) {
                            qrMember.delete();
                        }
                    } catch (Exception e) {

                    }

                    sharedPrefMgr.clear();
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so the user cannot
                    // press back into the logged-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }.execute();


        } catch (Exception e) {
            // This only catches errors raised while setting up; it does not catch errors thrown
            // later inside the AsyncTask callbacks.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
