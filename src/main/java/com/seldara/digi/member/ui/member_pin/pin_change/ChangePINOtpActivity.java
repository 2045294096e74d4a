/*
 * Screen for the OTP step of a PIN change. onCreate reads the new and old PIN extras, then
 * initComponent shows a partly hidden phone number and a greeting, wires the buttons and requests
 * an OTP at once. Sending and checking the code go through API manager objects built fresh for
 * each call with this activity and an endpoint path. Failure paths (a fourth resend tap and the
 * dialogs for an expired or repeatedly wrong code) end in doSilentLogout. That method clears
 * tokens, stored members, cached images and preferences, then restarts at StartedPage with an
 * emptied task. The device security check runs on both start and resume.
 */
package com.seldara.digi.member.ui.member_pin.pin_change;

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
import com.seldara.digi.member.ui.member_pin.pin_change.apimanager.CheckOtpPINApiManager;
import com.seldara.digi.member.ui.member_pin.pin_change.apimanager.RequestTokenForOtpPINApiManager;
import com.seldara.digi.member.ui.member_pin.pin_change.apimanager.SendOtpPINApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class ChangePINOtpActivity extends BaseActivity {

    CheckOtpPINApiManager CheckOtpPINApiManager;
    RequestTokenForOtpPINApiManager RequestTokenForOtpPINApiManager;
    SendOtpPINApiManager SendOtpPINApiManager;

    /**
     * kirimUlangOTP counts resend taps. The fourth tap triggers sendOtpInvalid instead of another
     * request.
     */
    int failed = 0, kirimUlangOTP = 0;
    public String otp_expired, pin_karyawan, username_login, no_hp = "", ipaddress, token = "", change_pin, otp_value = "", tokenSend = "", nama_login, reset_pin_cek, change_pin_cek;

    /**
     * The countdown lasts TIMEOUT_COUNTER milliseconds and ticks every FINAL_COUNTER milliseconds,
     * so the label counts down in whole seconds from about 60.
     */
    public static int TIMEOUT_COUNTER = 60000;
    private static final int FINAL_COUNTER = 1000;
    public CountDownTimer countDownTimer;
    public String date_now, pin_lama;
    public long date_now_int, otp_expired_int;
    /**
     * Checked on every tick. Setting it true cancels the timer at the next tick, and a cancelled
     * CountDownTimer does not call onFinish.
     */
    boolean isTimerStoped = false;

    TextView failedOtpLabel;
    EditText otpEntryEdit;
    public TextView nama_loginLabel;
    TextView no_hpLabel;
    Button otpButton;
    public TextView txtKirimUlang;
    public LinearLayout lin_timeout;
    public TextView mTimeoutCounterView;

    public String otpEntriedByUser="";
    public SharedPreferenceManager sharedPrefMgr;
    private MemberRepository memberRepository;

    /**
     * These two files in IMAGE_DIRECTORY on external storage are deleted during doSilentLogout.
     */
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    public String pinNew,pinOld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
        // If the intent has no extras, getExtras returns null and the resulting exception leaves
        // both PIN fields null.
        try {
            final Bundle bundle = getIntent().getExtras();
            pinNew = bundle.getString("pin_karyawan");
            pinOld = bundle.getString("pin_lama");
        } catch (Exception e){
            pinNew = null;
            pinOld = null;
        }
        initComponent();
    }
    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(ChangePINOtpActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(ChangePINOtpActivity.this);
    }

    private void initComponent() {
        //region Set Username Displays
    	sharedPrefMgr = new SharedPreferenceManager(this);
		no_hpLabel = (TextView) findViewById(R.id.no_hp);
		nama_loginLabel = (TextView) findViewById(R.id.nama_login);

		
      	try {
      	    no_hp = sharedPrefMgr.getNoHp();
            nama_login = sharedPrefMgr.getMemberName();

      	    // An empty number shows a placeholder. Otherwise only the characters from index 8 are
      	    // shown behind a fixed prefix, so a 12-character number shows its last four. A number
      	    // shorter than 8 characters makes substring throw, and the catch then shows the
      	    // placeholder.
      	    if ("".equals(no_hp)) { 
      	    	no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
      	    	
      	    } else {
      			no_hp   = Formatter.reFormatNoHP(no_hp);
      	    	no_hpLabel.setText("xxxxxxx"+no_hp.substring(8).trim());
      	    }

      	    // The greeting uses the member name first, then username_login, then a generic
      	    // wording.
      	    if (!"".equals(nama_login) && nama_login!=null) {
      	    	nama_loginLabel.setText("Hai. "+nama_login + ", Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            }else if(!"".equals(username_login) && username_login!=null){
                nama_loginLabel.setText("Hai. "+username_login + ", Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
      	    } else {
      	    	nama_loginLabel.setText("Hai. Karyawan, Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
      	    }
      	    
      	} catch (Exception e) {
      		no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
      	}
        //endregion

        //region Set Params from Intent
        try {
            // getStringExtra returns null for a missing key, so these fields can be null. The
            // fallback values apply only if the call throws.
            pin_karyawan = getIntent().getStringExtra("pin_karyawan");
        } catch (Exception e) {
            pin_karyawan = "" ;
        }

        try {
            change_pin = getIntent().getStringExtra("change_pin");
        } catch (Exception e) {
            change_pin = "false" ;
        }

        try {
            pin_lama = getIntent().getStringExtra("pin_lama");
        } catch (Exception e) {
            pin_lama = "false" ;
        }

        try {
            reset_pin_cek = getIntent().getStringExtra("reset_pin");
        } catch (Exception e) {
            reset_pin_cek = "false" ;
        }

        try {
            change_pin_cek = getIntent().getStringExtra("change_pin");
        } catch (Exception e) {
            change_pin_cek = "" ;
        }
        //endregion

        //region Init View Component
        otpEntryEdit = findViewById(R.id.sms_otp_input);
        failedOtpLabel = findViewById(R.id.otp_gagal);
        otpButton = findViewById(R.id.btn_sms_otp);
        // The yyyyMMddHHmmss pattern yields a 14-digit number whose numeric order matches time
        // order, so it can be parsed into a long for comparison. otp_expired_int is still 0 when
        // it is logged below.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        Log.d("Error date Now", String.valueOf(otp_expired_int));
        lin_timeout = findViewById(R.id.lin_timeout);

        mTimeoutCounterView = findViewById(R.id.timeoutCounter);
        txtKirimUlang = findViewById(R.id.txtKirimUlang);
        //endregion

        //region on Click Listener

        otpButton.setOnClickListener(view -> {
            // The text is copied into otpEntriedByUser before validation, so the field holds even
            // an empty entry.
            otpEntriedByUser=otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        // Taps one to three request a new OTP. From the fourth tap on, the user is logged out
        // through sendOtpInvalid.
        txtKirimUlang.setOnClickListener(view -> {
            ++kirimUlangOTP;
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                requestOTP();
            }
        });
        //endregion

        requestOTP();
    }

    private void requestToken () {
        RequestTokenForOtpPINApiManager = new RequestTokenForOtpPINApiManager(ChangePINOtpActivity.this);
        RequestTokenForOtpPINApiManager.call();
    }

    /**
     * Each call builds a new manager with this activity and the endpoint path, so repeated resends
     * never reuse an earlier request object.
     */
    private void requestOTP () {
        SendOtpPINApiManager = new SendOtpPINApiManager(ChangePINOtpActivity.this, "/members/request_otp_change_pin");
        SendOtpPINApiManager.call();
    }

    private void checkOTP () {
        CheckOtpPINApiManager = new CheckOtpPINApiManager(ChangePINOtpActivity.this, "/members/check_otp_change_pin");
        CheckOtpPINApiManager.call();
    }

    private void processOtpEntriedByUser () {
        // Empty input shows an inline error and keeps focus on the field, and no check request is
        // sent.
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    //region Show Alert
    private void showAlert() {

        // The dialog cannot be cancelled, so OK is the only way out, and OK logs out and closes
        // this screen.
        final Dialog dialog = new Dialog(ChangePINOtpActivity.this);
        dialog.setCancelable(false);
        //use the expired-OTP layout for this dialog
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));

        TextView head = dialog.findViewById(R.id.title_warning);
        TextView txt = dialog.findViewById(R.id.body_warning);
        head.setText("Informasi : ");
        txt.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");
        Button ok = dialog.findViewById(R.id.ok);

        ok.setOnClickListener(v -> {
            dialog.dismiss();
            doSilentLogout();
            finish();
        });

        dialog.create();
        dialog.show();
    }

    private void sendOtpInvalid() {
        final CommonDialog dialog = new CommonDialog(this,R.layout.zb_common_dialog_failed_otp);

        ((TextView) dialog.findViewById(R.id.pesan_otp)).setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        // This callback runs after OK and ends the flow the same way as the expired-code alert.
        dialog.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout();
            finish();
        });

        dialog.show();
    }

    private void notifyIfOtpInvalid() {
        final CommonDialog dialog = new CommonDialog(this,R.layout.zb_common_dialog_failed_otp);

        ((TextView) dialog.findViewById(R.id.pesan_otp)).setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan login, silahkan hubungi helpdesk");
        dialog.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout();
            finish();
        });

        dialog.show();
    }

    //endregion

    public void mulaiTimer() {
        // Only builds the timer and never starts it. The caller must call start() on
        // countDownTimer.
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                mTimeoutCounterView.setText("" + millisUntilFinished/1000);

                if(isTimerStoped){
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the counter and timeout row are hidden and the resend link
                // appears.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    public void doSilentLogout() {
        try {
            TokenManager tokenManager = new TokenManager(getApplicationContext());
            // Tokens are cleared at once on the calling thread. The member table is deleted in
            // doInBackground, off the main thread.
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
                    // onPostExecute runs on the main thread after the deletion, so navigation
                    // happens only once local members are gone.
                    Intent mIntent = new Intent(getApplicationContext(), StartedPage.class);

                    try {
                        File cacheDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileImgCache = new File(cacheDir, PROFILE_FILE_NAME);
                        File qrImgCache = new File(cacheDir, QRCODE_MEMBER_FILE_NAME);
                        if (profileImgCache.exists()) {
                            profileImgCache.delete();
                        }
                        if (qrImgCache.exists()) {
                            qrImgCache.delete();
                        }
                    } catch (Exception e){
                    }

                    sharedPrefMgr.clear();
                    // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to
                    // screens from before logout.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                }
            }.execute();

        } catch (Exception exception) {
            // If setup throws, only a toast is shown and no navigation takes place.
            Toast.makeText(getApplicationContext(), "Error: "+ exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen without logging out or cancelling a running timer.
        finish();
    }
}
