/*
 * Drives the second step of password reset, where the user types the OTP sent to their phone.
 * onCreate reads the phone number, username, registration token, IP address and NIK from the
 * launching intent, shows the number masked, requests a token at once and wires the submit button
 * and the resend text. Resends are capped, and past the cap a dialog closes the screen. The API
 * managers are each built with this activity, whose fields are public. doSilentLogout wipes the
 * saved token, member records, cached images and preferences, then restarts the app at
 * StartedPage.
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
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.CheckOtpResetPasswordApiManagerNew;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.RequestTokenForOtpApiManagerNew;
import com.seldara.digi.member.ui.member_reset_password.step2.apiManager.SendOtpResetPasswordApiManagerNew;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class ResetPasswordOtpNewActivity extends BaseActivity {

    EditText otpEntryEdit;
    TextView no_hpLabel;

    TextView failedOtpLabel;
    Button otpButton;

    public TextView mTimeoutCounterView;
    /**
     * Countdown length in milliseconds, so 60000 gives 60 seconds, ticking every FINAL_COUNTER
     * (1000 ms); it is static and not final, so changing it affects every timer built afterwards.
     */
    public static int TIMEOUT_COUNTER = 60000;
    private static final int FINAL_COUNTER = 1000;
    public String date_now, otp_expired;
    public long date_now_int, otp_expired_int;
    public CountDownTimer countDownTimer;
    public LinearLayout lin_timeout;
    public TextView txtKirimUlang;

    int failed = 0;
    /**
     * Counts taps on the resend text; it is never reset while this activity lives.
     */
    int kirimUlangOTP = 0;
    public String otpEntriedByUser = "";
    public String no_hp = "" ;
    public String ipaddress;
    public String token = "" ;
    public String username = "";
    public String tokenregister_user = "";
    public String nik_user = "";
    public String ipaddress_user = "";
    public String otp_value ="";
    /**
     * Read on each timer tick; setting it cancels the countdown at the next tick, up to one second
     * later.
     */
    boolean isTimerStoped = false;

    RequestTokenForOtpApiManagerNew tokenForOtpApiManager;
    CheckOtpResetPasswordApiManagerNew checkOtpResetPasswordApiManager;
    SendOtpResetPasswordApiManagerNew sendOtpResetPasswordApiManager;

    SharedPreferenceManager sharedPrefMgr;

    /**
     * Folder under external storage holding the profile and member QR images that doSilentLogout
     * deletes.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private MemberRepository memberRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);

        Formatter.firebaseLog(this, "RESET_OTP", "HALAMAN");


        sharedPrefMgr = new SharedPreferenceManager(this);

        initComponent();
        initValidatorAndManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeated in onResume so the check runs both when the screen becomes visible and whenever
        // it returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initValidatorAndManager() {
    }

    private void requestToken(){
        // A new manager is built on every request, so no call state carries over between requests.
        tokenForOtpApiManager = new RequestTokenForOtpApiManagerNew(this);
        tokenForOtpApiManager.call();
    }

    private void requestOTP(){
        sendOtpResetPasswordApiManager = new SendOtpResetPasswordApiManagerNew(this);
        sendOtpResetPasswordApiManager.call();
    }

    private void initComponent() {

        no_hpLabel = (TextView) this.findViewById(R.id.no_hp);

        // getExtras() returns null when the intent carries no extras, and substring(8) throws on a
        // number shorter than 8 characters; both land in the catch and show the placeholder
        // instead of crashing.
        try{
            Bundle extras = getIntent().getExtras();
            this.no_hp = extras.getString("no_hp");
            this.username = extras.getString("username");
            this.tokenregister_user = extras.getString("token_registrasi");
            this.ipaddress_user = extras.getString("ipaddress");
            this.nik_user = extras.getString("nik");

            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Keeps everything from index 8 onward behind a fixed mask: if the reformatted
                // number were 081234567890, the label would read xxxxxxx7890.
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }

        }catch (Exception e){
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }

        otpEntryEdit = (EditText) this.findViewById(R.id.sms_otp_input);

        failedOtpLabel = (TextView) this.findViewById(R.id.otp_gagal);
        otpButton = (Button) this.findViewById(R.id.btn_sms_otp);

        // The yyyyMMddHHmmss pattern puts digits from largest to smallest unit, so comparing the
        // parsed longs gives the same order as comparing the times.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        Log.d("Error date Now", String.valueOf(otp_expired_int));

        lin_timeout = (LinearLayout) this.findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView) this.findViewById(R.id.timeoutCounter);
        txtKirimUlang = (TextView) this.findViewById(R.id.txtKirimUlang);

        // The token request starts as soon as the views are bound, before the user does anything.
        requestToken();

        otpButton.setOnClickListener(v -> {
            // The OTP is stored in a public field at click time and read from there later.
            otpEntriedByUser = otpEntryEdit.getText().toString();;
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(v -> {
            // The counter goes up before the check, so taps 1 to 3 clear the input and request a
            // new OTP, and tap 4 or later only shows the limit dialog.
            kirimUlangOTP++;
            if (kirimUlangOTP > 3){
                sendOtpInvalid();
            }else{
                otpEntryEdit.setText("");
                requestOTP();
            }

        });
    }

    private void processOtpEntriedByUser() {

        // Only a truly empty field is rejected; spaces alone pass on to checkOTP.
        if(TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        }else{
            checkOTP();
        }

    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out, leading to
     * LoginActivity and closing this screen; the transparent window background lets the layout's
     * own shape show.
     */
    private void showAlert(){
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title_warning = (TextView)dialog.findViewById(R.id.title_warning);
        TextView body_warning = (TextView)dialog.findViewById(R.id.body_warning);

        title_warning.setText("Informasi : ");
        body_warning.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        Button ok = (Button)dialog.findViewById(R.id.ok);

        ok.setOnClickListener((View v) -> {
            dialog.dismiss();
            Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
            ResetPasswordOtpNewActivity.this.startActivity(mainIntent);
            ResetPasswordOtpNewActivity.this.finish();
        });
        dialog.create();
        dialog.show();
    }

    private void checkOTP() {
    }

    /**
     * The OK callback finishes the activity, ending this reset attempt.
     */
    private void notifyIfOtpInvalid() {
        final CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesan_ias = (TextView)commonDialog.findViewById(R.id.pesan_otp);
        pesan_ias.setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan reset password, silahkan hubungi helpdesk");
        commonDialog.setCommonDialogAfterOkInterface(() ->{
            finish();
        });
        commonDialog.show();
    }

    private void sendOtpInvalid() {
        final CommonDialog commonDialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesan_ias = (TextView)commonDialog.findViewById(R.id.pesan_otp);
        pesan_ias.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() ->{
            finish();
        });
        commonDialog.show();
    }

    public void mulaiTimer() {
        // This only builds the timer and stores it in countDownTimer; nothing ticks until start()
        // is called on it.
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division drops the remainder, so 45500 ms left shows as "45".
                mTimeoutCounterView.setText(millisUntilFinished / 1000 + "");
                if (isTimerStoped) {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the counter and timeout row are hidden and the resend text
                // appears in their place.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }


    @Override
    public void onBackPressed() {
        // Back only closes this screen and does not go back through showAlert's login route.
        finish();
    }

    public void doSilentLogout(){
        try {

            // Client info and token are cleared first, before the asynchronous cleanup starts.
            TokenManager tokenManager = new TokenManager(this);
            tokenManager.saveClientInfo(null,null);
            tokenManager.saveToken(null);

            // The member delete runs in doInBackground, off the main thread; onPostExecute then
            // runs on the main thread to touch files, preferences and navigation.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent i = new Intent(getApplicationContext(), StartedPage.class);

                    // Image deletion is wrapped so a storage error cannot stop the logout; the
                    // results of delete() are not checked.
                    try{


                        File destinationFile = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);

                        File filePhotoName = new File(destinationFile, PROFILE_FILE_NAME);
                        File fileqrmember =new File(destinationFile, QRCODE_MEMBER_FILE_NAME);

                        if(filePhotoName.exists()) {
                            filePhotoName.delete();
                        }

                        if(fileqrmember.exists()) {
                            fileqrmember.delete();
                        }


                    }catch (Exception ex){

                    }

                    sharedPrefMgr.clear();
                    // These flags clear the existing task, so Back from StartedPage cannot return
                    // to screens opened before the logout.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)   ;
                    startActivity(i);
                }
            }.execute();

        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
