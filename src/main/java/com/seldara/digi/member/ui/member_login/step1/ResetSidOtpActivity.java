/*
 * Handles the SMS one-time code step of the reset flow. It reads the phone number and related
 * registration values from the launching intent, shows a masked number, and runs a 60-second
 * countdown after which a resend link appears. The submit button checks that a code was typed and
 * then hands this activity to CheckOtpResetSidApiManagerNew with a members path. Each resend tap
 * hands it to SendOtpResetSIDApiManager until the fourth tap, which shows a limit dialog and
 * closes the screen. The API managers receive the activity itself, and the values read here are
 * exposed as public fields.
 */
package com.seldara.digi.member.ui.member_login.step1;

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
import android.view.Window;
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
import com.seldara.digi.member.ui.member_login.step1.apiManagerSID.CheckOtpResetSidApiManagerNew;
import com.seldara.digi.member.ui.member_login.step1.apiManagerSID.SendOtpResetSIDApiManager;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.CheckOtpResetPasswordApiManager;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.CheckOtpResetPasswordApiManagerNew;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.SendOtpResetPasswordApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class ResetSidOtpActivity extends BaseActivity {


    /**
     * This is the countdown tick interval in milliseconds; with a 60000 ms total the display
     * updates about once per second for 60 seconds.
     */
    private static final int FINAL_COUNTER = 1000;
    /**
     * The field is static and public, so one value is shared by every instance of this screen;
     * mulaiTimer reads it each time it builds a timer.
     */
    public static int TIMEOUT_COUNTER = 60000;
    TextView no_hpLabel, failedOtpLabel;
    Button otpButton;
    EditText otpEntryEdit;
    int failed = 0;
    public TextView mTimeoutCounterView, txtKirimUlang;
    public LinearLayout lin_timeout;
    public CountDownTimer countDownTimer;
    int kirimUlangOTP = 0;
    public String otpEntriedByUser = "", date_now, no_hp = "", token = "",
            username = "", ipaddress_user = "", tokenregister_user = "", nik_user = "", simcard_user = "",
            simcardnew_user = "", mUserNameasli = "";
    public String otp_expired, otp_value = "";

    public long otp_expired_int, date_now_int;
    public String ipaddress;

    private MemberRepository memberRepository;

    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    SharedPreferenceManager sharedPrefMgr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
        //FirebaseLog
        Formatter.firebaseLog(ResetSidOtpActivity.this,"RESET_OTP","HALAMAN");

        sharedPrefMgr = new SharedPreferenceManager(this);

        initComponent();
    }


    @Override
    public void onStart() {
        super.onStart();

        // The same check runs again in onResume, so it also repeats each time the screen returns
        // to the foreground, not only on first start.
        DoubleCheckedSecurity.doubleCheckSecurity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();



        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void requestToken()
    {

        // A fresh timer is built first; cancel then start makes counting begin from the full
        // duration. The resend link is hidden until onFinish shows it again.
        mulaiTimer();
        mTimeoutCounterView.setVisibility(View.VISIBLE);
        TIMEOUT_COUNTER = 60000;
        lin_timeout.setVisibility(View.VISIBLE);
        txtKirimUlang.setVisibility(View.GONE);
        countDownTimer.cancel();
        countDownTimer.start();
    }

    private void requestOTP() {
        SendOtpResetSIDApiManager sendOtpResetPasswordApiManager = new SendOtpResetSIDApiManager(this);
        sendOtpResetPasswordApiManager.call();
    }

    private void checkOTP()
    {

        // The checker gets the activity and the endpoint path; the code to verify is read from the
        // activity's state rather than passed here.
        CheckOtpResetSidApiManagerNew checkOtpResetSidApiManagerNew = new CheckOtpResetSidApiManagerNew(ResetSidOtpActivity.this,"/members/members_sid_self");

        checkOtpResetSidApiManagerNew.call();
    }

    private void initComponent()
    {
        no_hpLabel = (TextView)findViewById(R.id.no_hp);

        try
        {
            // A launch without extras makes this throw, and the catch below shows the placeholder
            // number instead.
            Bundle bval = getIntent().getExtras();
            no_hp = bval.getString("no_hp");
            username = bval.getString("username");
            tokenregister_user = bval.getString("token_registrasi");
            ipaddress_user = bval.getString("ipaddress");
            nik_user = bval.getString("nik");
            simcard_user = bval.getString("simcard");
            simcardnew_user = bval.getString("simcard_new");
            // An empty number gets the normalized "-" placeholder rather than a masked value.
            if("".equals(no_hp))
            {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            }
            else
            {
                no_hp = Formatter.reFormatNoHP(no_hp);
                 // Only the characters from index 8 onward are kept behind seven x's; for a
                 // 12-character formatted number that leaves the last 4 digits. A result shorter
                 // than 8 characters throws, and the catch shows the placeholder; the extras were
                 // already read by then.
                 String nohp_disable = no_hp.substring(8).trim();
                 no_hpLabel.setText("xxxxxxx"+nohp_disable);
            }
        }
        catch(Exception e)
        {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }


        otpEntryEdit = (EditText)findViewById(R.id.sms_otp_input);
        failedOtpLabel = (TextView)findViewById(R.id.otp_gagal);
        otpButton = (Button)findViewById(R.id.btn_sms_otp);

        // The time is formatted as yyyyMMddHHmmss and parsed into a 14-digit long, so later
        // moments compare as larger numbers.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now",String.valueOf(date_now_int));
        Log.d("Error date Now",String.valueOf(otp_expired_int));
        lin_timeout = (LinearLayout)findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView)findViewById(R.id.timeoutCounter);
        txtKirimUlang = (TextView)findViewById(R.id.txtKirimUlang);

        // requestToken touches lin_timeout, mTimeoutCounterView and txtKirimUlang, so it must run
        // after those views are looked up.
        requestToken();

        otpButton.setOnClickListener(view -> {
            // The typed code is stored in the public field before validation, so it is already set
            // when checkOTP hands this activity to the checker.
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(view -> {
            // Taps 1 to 3 clear the input and request a new code; the fourth tap, when the count
            // reaches 4, shows the limit dialog, whose OK closes the screen.
            kirimUlangOTP = kirimUlangOTP + 1;
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });

    }


    private void processOtpEntriedByUser()
    {
        String otpUserInput = otpEntryEdit.getText().toString();

        // An empty entry shows an inline error and never reaches the server.
        if(TextUtils.isEmpty(otpUserInput))
        {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        }
        else
        {
            checkOTP();
        }
    }//end processOtpEntriedByUser

    private void showAlert() {

        Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titlewarning = (TextView) dialog.findViewById(R.id.title_warning);
        TextView titlebody = (TextView) dialog.findViewById(R.id.body_warning);
        titlewarning.setText("Informasi : ");
        titlebody.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");
        Button btnclose = (Button) dialog.findViewById(R.id.ok);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        });
        dialog.create();
        dialog.show();
    }

    private void notifyIfOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesanOtp = commonDialog.findViewById(R.id.pesan_otp);
        pesanOtp.setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan reset password, silahkan hubungi helpdesk");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            finish();
        });
        commonDialog.show();
    }

    private void sendOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesanOtp = commonDialog.findViewById(R.id.pesan_otp);
        pesanOtp.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            finish();
        });
        commonDialog.show();
    }

    boolean isTimerStoped = false;

    /**
     * Each call replaces the countDownTimer reference with a new, unstarted timer; the caller must
     * start it.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // The display shows whole seconds left, rounded down: 59999 ms becomes 59.
                mTimeoutCounterView.setText(millisUntilFinished / 1000 + "");

                // Once the flag is true, the next tick cancels the timer, so onFinish does not run
                // and the resend link stays hidden.
                if (isTimerStoped) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // At the end the countdown is hidden and the resend link is shown, which is the
                // only place it becomes visible again.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen without any dialog or navigation.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching views after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    public void doSilentLogout(){
        try {
            TokenManager tokenManager = new TokenManager(this);
            // Client info and token are cleared synchronously, before the background cleanup
            // starts.
            tokenManager.saveClientInfo(null,null);
            tokenManager.saveToken(null);


            //clear locally stored member data
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... param) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    // The member database rows are deleted on a background thread; the steps in
                    // onPostExecute run on the main thread only after this finishes.
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    Intent startedpage = new Intent(getApplicationContext(), StartedPage.class);

                    //hapus file profile pict
                    try {
                        // Cached profile and QR images under the app's external images folder are
                        // removed; any failure here is swallowed, so clearing preferences and
                        // navigation still happen.
                        File mediaStorageDir = new File (Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File mFileNameProfile = new File(mediaStorageDir,PROFILE_FILE_NAME);
                        File mFileNameQRCode = new File(mediaStorageDir,QRCODE_MEMBER_FILE_NAME);
                        if(mFileNameProfile.exists())
                        {
                            mFileNameProfile.delete();
                        }
                        if(mFileNameQRCode.exists())
                        {
                            mFileNameQRCode.delete();
                        }
                    }catch(Exception e){

                    }
                    sharedPrefMgr.clear();

                    // CLEAR_TASK together with NEW_TASK empties the current task, so back cannot
                    // return to the signed-in screens.
                    startedpage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startedpage);
                }
            }.execute();

        }
        catch (Exception e) {
            // Reached only if creating TokenManager, saving to it or starting the task throws;
            // errors inside the background task are not caught here.
            Toast.makeText(getApplicationContext(),"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }//end doSilentLogout

    CheckOtpResetPasswordApiManager checkOtpResetPasswordApiManager;

    CheckOtpResetPasswordApiManagerNew checkOtpResetPasswordApiManagernew;

    SendOtpResetPasswordApiManager sendOtpResetPasswordApiManager;

}
