/*
 * Runs the OTP entry screen. onCreate reads the phone number and transaction extras, shows a
 * masked number, requests a token and wires the submit button and the resend link. The token, send
 * and check API managers are each given this activity, and its public fields carry the values they
 * can read. The security check runs on every start and resume. The user may ask for the code again
 * three times; the fourth request closes the screen. doSilentLogout wipes the stored tokens, the
 * member rows, the cached images and the preferences, and then returns to the start page.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi;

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
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.apiManager.CheckOtpSahabatDigiApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.apiManager.RequestTokenOtpSahabatDigiApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.apiManager.SendOtpSahabatDigiApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class SahabatDigiOtpActivity extends BaseActivity {

    /**
     * These name the cached files under external storage that doSilentLogout deletes.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";

    SendOtpSahabatDigiApiManager sendOtpSahabatDigiApiManager;
    CheckOtpSahabatDigiApiManager checkOtpSahabatDigiApiManager;
    RequestTokenOtpSahabatDigiApiManager tokenForOtpPPOBApiManager;

    private MemberRepository memberRepository;

    public SharedPreferenceManager sharedPrefMgr;
    int failed = 0;
    /**
     * Counts clicks on the resend link; it is raised before it is checked, so only three resends
     * are allowed.
     */
    int kirimUlangOTP = 0;
    /**
     * Filled from the input field just before checkOTP runs, so the check manager can read the
     * current entry.
     */
    public String otpEntriedByUser = "";
    public String no_hp = "";

    public String token = "";
    public String nominal = "";
    public String walletid_tujuan = "";
    public String produk = "";
    public String produk_terpilih = "";

    public long  otp_expired_int;
    public String otp_expired;
    public String otp_value = "";

    /**
     * The yyyyMMddHHmmss stamp is parsed to a long, so two such stamps compare in time order as
     * plain numbers.
     */
    public long date_now_int;
    public String date_now;
    public String ipaddress;

    //Count Down Timer
    public CountDownTimer countDownTimer;
    public TextView mTimeoutCounterView;
    public LinearLayout lin_timeout;
    public TextView txtKirimUlang;

    /**
     * Used both as the tick interval in milliseconds and as the divisor to seconds. With
     * TIMEOUT_COUNTER at 60000, the first tick shows about 59999/1000, which is 59.
     */
    private static final int FINAL_COUNTER = 1000;
    /**
     * This field is static and not final, so a change to it affects every later timer in the
     * process.
     */
    public static int TIMEOUT_COUNTER = 60000;

    /**
     * Checked on every tick, so after it is set the timer cancels on the next tick, up to one
     * second later.
     */
    boolean isTimerStoped = false;

    TextView no_hpLabel;
    EditText otpEntryEdit;
    TextView failedOtpLabel;
    Button otpButton;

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
    protected void onResume(){
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        no_hpLabel = findViewById(R.id.no_hp);

        // Missing extras throw here and are caught, and the label falls back to "-". After
        // reformatting, the characters from index 8 onward are shown behind seven x's, so a
        // 12-character number shows its last four. A number shorter than 8 characters throws in
        // substring and also shows "-".
        try {
            Bundle extras = getIntent().getExtras();
            no_hp = extras.getString("no_hp");
            nominal = extras.getString("nominal");
            walletid_tujuan = extras.getString("walletid_tujuan");
            produk = extras.getString("produk");
            produk_terpilih = extras.getString("produk_terpilih");
            if("".equals(no_hp)){
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            }else{
                no_hp = Formatter.reFormatNoHP(no_hp);
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }

        } catch (Exception e) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }

        otpEntryEdit = findViewById(R.id.sms_otp_input);
        failedOtpLabel = findViewById(R.id.otp_gagal);
        otpButton = findViewById(R.id.btn_sms_otp);

        // The date is taken once, when the screen is set up, and is not refreshed later.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));

        Log.d("Error date Now",String.valueOf(otp_expired_int));

        lin_timeout = findViewById(R.id.lin_timeout);
        mTimeoutCounterView = findViewById(R.id.timeoutCounter);
        txtKirimUlang = findViewById(R.id.txtKirimUlang);

        // The token request starts as soon as the screen is built, before the user can press
        // either button.
        requestToken();

        otpButton.setOnClickListener(view -> {
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(view -> {
            kirimUlangOTP++;
            // Clicks 1 to 3 clear the input and send a new code; click 4 shows the dialog, whose
            // OK closes the screen.
            if (kirimUlangOTP > 3){
                sendOtpInvalid();
            }else{
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
    }

    private void requestToken() {
        // A new manager is created for each call, so earlier instances are simply replaced.
        tokenForOtpPPOBApiManager = new RequestTokenOtpSahabatDigiApiManager(this);
        tokenForOtpPPOBApiManager.call();
    }

    private void requestOTP() {
        sendOtpSahabatDigiApiManager = new SendOtpSahabatDigiApiManager(this);
        sendOtpSahabatDigiApiManager.call();
    }

    private void checkOTP() {
        checkOtpSahabatDigiApiManager = new CheckOtpSahabatDigiApiManager(this);
        checkOtpSahabatDigiApiManager.call();
    }

    private void processOtpEntriedByUser() {
        // An empty entry only sets an error on the field and takes focus, and no request is sent.
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which also finishes this screen.
     */
    private void showAlert() {
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title_warning = dialog.findViewById(R.id.title_warning);
        TextView body_warning = dialog.findViewById(R.id.body_warning);
        title_warning.setText("Informasi : " );
        body_warning.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");
        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(view -> {
                dialog.dismiss();
                finish();
        });
        dialog.create();
        dialog.show();
    }

    private void sendOtpInvalid() {
        CommonDialog dialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesan = dialog.findViewById(R.id.pesan_otp);
        pesan.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        dialog.setCommonDialogAfterOkInterface(() -> finish());
        dialog.show();
    }

    /**
     * Unlike the resend limit, confirming this dialog logs the user out instead of only closing
     * the screen.
     */
    private void notifyIfOtpInvalid() {
        CommonDialog dialog = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesan = dialog.findViewById(R.id.pesan_otp);
        pesan.setText("Kamu telah 3 kali salah memasukkan kode OTP. Silahkan Login Kembali..!!");
        dialog.setCommonDialogAfterOkInterface(() -> doSilentLogout());
        dialog.show();
    }

    /**
     * This only builds the CountDownTimer. The caller must call start() on it; otherwise it never
     * ticks.
     */
    public void mulaiTimer(){
        countDownTimer= new CountDownTimer(TIMEOUT_COUNTER,FINAL_COUNTER){
            public void onTick(long millisUntilFinished){
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                mTimeoutCounterView.setText(millisUntilFinished/FINAL_COUNTER+"");
                if (isTimerStoped){
                    cancel();
                }
            }
            // When the countdown ends, the counter and the timeout row are hidden and the resend
            // link is shown.
            public void onFinish(){
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Stored auth is cleared first on the calling thread. Member rows are then deleted in the
     * background. Files, preferences and navigation are handled in onPostExecute, so they run only
     * after the deletion is done.
     */
    public void doSilentLogout() {
        try {
            //clear auth
            TokenManager tokenManager = new TokenManager(this);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent loginIntent = new Intent(getApplicationContext(), StartedPage.class);
                    try{
                        // File deletion is best-effort; a missing directory or a failed delete is
                        // ignored, and the logout still goes on.
                        File directory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File f = new File(directory, PROFILE_FILE_NAME);
                        File z = new File(directory, QRCODE_MEMBER_FILE_NAME);
                        if (f.exists()) {
                            f.delete();
                        }
                        if (z.exists()) {
                            z.delete();
                        }
                    } catch (Exception e){

                    }
                    sharedPrefMgr.clear();
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot
                    // return to this screen after logout.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                }
            }.execute();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back just finishes this screen, leaving any pending OTP work as it is.
     */
    @Override
    public void onBackPressed(){
        finish();
    }
}
