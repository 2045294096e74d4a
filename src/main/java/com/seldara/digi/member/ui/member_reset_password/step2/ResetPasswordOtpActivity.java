/*
 * Drives the OTP step of password reset: reads the phone number and name passed by the first step,
 * masks the number for display, and starts a token request as soon as the views are bound.
 * Verification and resending go through separate api managers created with this activity, which
 * can read and set its public fields such as otp_expired_int or countDownTimer. The submit button
 * checks for a non-empty code before verifying, and the resend link allows three resends before
 * closing the screen. Helpers build a 60-second countdown that swaps the counter for the resend
 * link, show dialogs for expired or repeatedly wrong codes, and clear stored login data on silent
 * logout.
 */
package com.seldara.digi.member.ui.member_reset_password.step2;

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
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.CheckOtpResetPasswordApiManager;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.CheckOtpResetPasswordApiManagerNew;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.RequestTokenForOtpApiManager;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.SendOtpResetPasswordApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class ResetPasswordOtpActivity extends BaseActivity {

    /**
     * File names and folder under external storage that doSilentLogout deletes the profile and QR
     * images from.
     */
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME  = "Profile.jpg";
    private static final String IMAGE_DIRECTORY     = "/M2Pay/Images";

    Button otpButton;
    EditText otpEntryEdit;
    TextView no_hpLabel;
    TextView failedOtpLabel;


    RequestTokenForOtpApiManager tokenForOtpApiManager;
    SendOtpResetPasswordApiManager sendOtpResetPasswordApiManager;
    CheckOtpResetPasswordApiManager checkOtpResetPasswordApiManager;
    CheckOtpResetPasswordApiManagerNew checkOtpResetPasswordApiManagernew;
    public String ipaddress;
    public String otp_expired;
    public long otp_expired_int;

    public LinearLayout lin_timeout;
    /**
     * Length of the OTP countdown in milliseconds; with FINAL_COUNTER at 1000 the countdown ticks
     * about once a second, sixty times in all.
     */
    public static int TIMEOUT_COUNTER = 60 * 1000; // 60 seconds
    private static final int FINAL_COUNTER = 1000; // 1 second
    public CountDownTimer countDownTimer;
    public TextView mTimeoutCounterView;
    public TextView txtKirimUlang;
    public String date_now;
    public long date_now_int;
    SharedPreferenceManager sharedPrefMgr;

    private MemberRepository memberRepository;

    int failed = 0;
    /**
     * Counts resend taps; it is incremented before being checked, so taps one to three resend and
     * the fourth ends the screen.
     */
    int kirimUlangOTP = 0;
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String token = "";
    public String username = "";
    public String ipaddress_user = "";
    public String tokenregister_user = "";
    public String nik_user = "";
    public String simcard_user = "";
    public String mUserNameasli = "";
    public String otp_value = "";
    /**
     * Checked on each tick so a countdown can be stopped from outside; once cancelled, onFinish
     * does not run and the resend link stays hidden.
     */
    boolean isTimerStoped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
        Formatter.firebaseLog(this,"RESET_OTP","HALAMAN");

        sharedPrefMgr = new SharedPreferenceManager(this);

        initComponent();
        initValidatorAndManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The security check runs both when the screen becomes visible and each time it returns to
        // the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void requestToken() {
        tokenForOtpApiManager = new RequestTokenForOtpApiManager(this);
        tokenForOtpApiManager.call();
    }

    private void requestOTP() {
        sendOtpResetPasswordApiManager = new SendOtpResetPasswordApiManager(this);
        sendOtpResetPasswordApiManager.call();
    }

    private void checkOTP() {
        // Path handed to the verifying manager, which uses it together with the code held in
        // otpEntriedByUser.
        String pathLocationApi = "/members/request_info_member_forgot_pass";
        checkOtpResetPasswordApiManagernew = new CheckOtpResetPasswordApiManagerNew(this,pathLocationApi);
        checkOtpResetPasswordApiManagernew.call();
    }

    private void initValidatorAndManager() {
    }

    private void initComponent() {
        no_hpLabel = (TextView) findViewById(R.id.no_hp);
        try{
            // Missing extras make getString throw on a null Bundle, which lands in the catch and
            // shows the placeholder instead of a number.
            Bundle extras = getIntent().getExtras();
            no_hp = extras.getString("no_hp");
            username = extras.getString("username");
            tokenregister_user = extras.getString("token_registrasi");
            ipaddress_user = extras.getString("ipaddress");
            nik_user = extras.getString("nik");
            simcard_user = extras.getString("simcard");
            mUserNameasli = extras.getString("mUserNameasli");
            if("".equals(no_hp)){
                // An empty number shows a normalized dash instead of a masked one.
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            }else{
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Keeps everything after the eighth character of the reformatted number; a
                // 12-character number shows as seven x's plus its last 4 digits. A number shorter
                // than 8 characters throws here and falls back to the placeholder.
                String tempNoHpForDisplay = no_hp.substring(8).trim();
                no_hpLabel.setText("xxxxxxx"+tempNoHpForDisplay);
            }
        }catch (Exception e){
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }
        otpEntryEdit = (EditText) findViewById(R.id.sms_otp_input);
        failedOtpLabel = (TextView) findViewById(R.id.otp_gagal);
        otpButton = (Button) findViewById(R.id.btn_sms_otp);
        // The yyyyMMddHHmmss text becomes a 14-digit long whose numeric order follows time order,
        // so it can be compared with otp_expired_int as a plain number.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        // otp_expired_int is still its default here, because requestToken has not been called yet.
        Log.d("Error date Now", String.valueOf(otp_expired_int));

        lin_timeout = (LinearLayout) findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
        txtKirimUlang = (TextView) findViewById(R.id.txtKirimUlang);

        // The token request starts as soon as the views are bound, before the user can press
        // either button.
        requestToken();

        otpButton.setOnClickListener(view -> {
            // The entered code is captured into the public field before validation, so the
            // verifying manager reads the same text that was checked.
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });
        txtKirimUlang.setOnClickListener(view -> {
            kirimUlangOTP = kirimUlangOTP + 1;
            if(kirimUlangOTP > 3){
                sendOtpInvalid();
            }else{
                // The old entry is cleared so a code typed for the previous OTP is not submitted
                // against the new one.
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
    }

    private void processOtpEntriedByUser(){
        // Empty input shows an inline error on the field and makes no request.
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    private void showAlert() {
        Dialog dialog= new Dialog(this);
        // Not cancelable, so the only way out is the OK button, which goes to LoginActivity and
        // closes this screen.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView mTitle = (TextView) dialog.findViewById(R.id.title_warning);
        final TextView mBody = (TextView) dialog.findViewById(R.id.body_warning);
        mTitle.setText("Informasi : ");
        mBody.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");
        final Button okay = (Button) dialog.findViewById(R.id.ok);
        okay.setOnClickListener(p1 -> {
            dialog.dismiss();
            startActivity (new Intent (getApplicationContext(), LoginActivity.class));
            finish();
        });
        dialog.create();
        dialog.show();
    }
    private void notifyIfOtpInvalid() {
        // Both failure dialogs close this screen when OK is pressed, sending the user back to the
        // previous step.
        CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView ConfirmasiOTP = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        ConfirmasiOTP.setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan reset password, silahkan hubungi helpdesk");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            finish();
        });
        commonDialog.show();

    }
    private void sendOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView ConfirmasiOTP = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        ConfirmasiOTP.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            finish();
        });
        commonDialog.show();
    }

    public void mulaiTimer() {
        // Only builds the timer; counting starts when start() is called on countDownTimer, and
        // each call replaces the previous instance.
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                /* Perubahan terjadi setiap 1 Detik. */
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division drops the remainder, so 59500 ms left shows as 59.
                mTimeoutCounterView.setText(millisUntilFinished / 1000 + "");  // Dibagi 1000 dari millisUntilFinished karena satuan timer dalam mili detik (0,001)
                // The flag is checked after the display update, so the tick that cancels still
                // shows its number.
                if (isTimerStoped) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out the counter and its row are hidden and the resend link takes
                // their place.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so back always closes this screen.
        finish();
    }
    public void doSilentLogout() {
        try {
            TokenManager tokenManager = new TokenManager(this);
            // Client info and token are cleared synchronously before the background work starts.
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Member rows are deleted off the main thread; navigation waits for
                    // onPostExecute, so StartedPage opens only after the deletion ends.
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        File path = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File fileProfile = new File(path, PROFILE_FILE_NAME);
                        File fileQRMember = new File(path, QRCODE_MEMBER_FILE_NAME);
                        // Missing images are skipped, and any error while deleting is ignored so
                        // the logout still completes.
                        if (fileProfile.exists()) {
                            fileProfile.delete();
                        }
                        if (fileQRMember.exists()) {
                            fileQRMember.delete();
                        }
                    } catch (Exception ignore) {
                    }
                    sharedPrefMgr.clear();
                    // CLEAR_TASK with NEW_TASK makes StartedPage the only activity in a fresh
                    // task, dropping this screen and everything below it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }.execute();
        }catch (Exception e){
            // Only errors raised while starting the logout land here; failures inside the
            // background work are not caught by this block.
            Toast.makeText(getApplicationContext(), "Error: " +e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
