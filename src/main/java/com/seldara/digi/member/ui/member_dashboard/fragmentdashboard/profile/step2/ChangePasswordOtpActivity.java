/*
 * Runs the OTP step of a password change. It reads the phone number, new password and old password
 * from the launching intent, shows a masked number, and at once starts
 * RequestTokenForOtpChangePasswordApiManager. The verify button hands work to
 * CheckOtpChangePasswordApiManager and the resend link to SendOtpChangePasswordApiManager. Each
 * manager is built fresh per call and receives this activity, so it can reach public fields such
 * as no_hp, password, oldPassword and otpEntriedByUser. The countdown from mulaiTimer swaps itself
 * for the resend link when it ends, and doSilentLogout wipes tokens, member rows, cached images
 * and preferences before restarting at StartedPage.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager.CheckOtpChangePasswordApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager.RequestTokenForOtpChangePasswordApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager.SendOtpChangePasswordApiManager;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class ChangePasswordOtpActivity extends BaseActivity {

    /**
     * Length of the countdown in milliseconds (60 seconds). It is public and non-final, so a
     * changed value takes effect at the next mulaiTimer call.
     */
    public static int TIMEOUT_COUNTER = 60000;
    /**
     * Folder under the external storage root; doSilentLogout deletes the profile and QR images
     * from it.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    EditText otpEntryEdit;
    /**
     * Tick interval of the countdown in milliseconds, so the on-screen counter updates once per
     * second.
     */
    private static final int FINAL_COUNTER = 1000;
    public CountDownTimer countDownTimer;
    TextView failedOtpLabel;
    public TextView mTimeoutCounterView;
    public LinearLayout lin_timeout;
    Button otpButton;
    int failed = 0;
    /**
     * Counts taps on the resend link. It starts at 0 and nothing in this class resets it, so the
     * fourth tap in the activity's life ends the flow instead of requesting another code.
     */
    int kirimUlangOTP = 0;
    /**
     * Filled from the input field each time the verify button is tapped, before checkOTP runs.
     */
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String token = "";
    public String password = "";
    public String oldPassword = "";
    public String otp_value = "";
    TextView no_hpLabel;
    /**
     * Timestamps in yyyyMMddHHmmss form parsed to long. Fourteen digits fit easily in a long, and
     * two such numbers compare in the same order as the times they encode.
     */
    public long otp_expired_int;
    public long date_now_int;
    public String date_now;
    public String otp_expired;
    boolean isTimerStoped = false;
    public TextView txtKirimUlang;
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;
    private static final int PERMISSION_REQUEST_CODE = 1;
    public SharedPreferenceManager sharedPrefMgr;
    /**
     * When 1, the back button logs the user out instead of just closing. It starts at 0, and this
     * class only reads it.
     */
    public int cek_logout = 0;
    public String ipaddress;
    // web service untuk generate token relogin
    RequestTokenForOtpChangePasswordApiManager tokenForOtpApiManager;
    // web service untuk request OTP
    SendOtpChangePasswordApiManager sendOtpChangePasswordApiManager;
    // web service untuk cek OTP
    CheckOtpChangePasswordApiManager checkOtpChangePasswordApiManager;
    private MemberRepository memberRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
        //Init Komponen
        initComponent();

        //Init Other Component
        initValidatorAndManager();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The same check also runs in onResume, so it repeats whenever the screen returns to the
        // foreground, not only on first launch.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void  requestToken() {
        // Each of these three helpers builds a new manager, replacing any earlier instance in its
        // field, and passes the activity itself to it before calling call().
        tokenForOtpApiManager = new RequestTokenForOtpChangePasswordApiManager(this);
        tokenForOtpApiManager.call();
    }

    private void  requestOTP() {
        sendOtpChangePasswordApiManager = new SendOtpChangePasswordApiManager(this);
        sendOtpChangePasswordApiManager.call();
    }

    private void  checkOTP() {
        checkOtpChangePasswordApiManager = new CheckOtpChangePasswordApiManager(this);
        checkOtpChangePasswordApiManager.call();
    }

    /**
     * @param permission This function will ask permission for the *permission* passed.
     */
    private void requestPermission(String permission) {

        // The explanatory toast appears only when the system reports that a rationale should be
        // shown, which is typically after an earlier denial. The permission request is made either
        // way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * @return SIM serial number, else android id, else the result of getDeviceIMEI; empty without phone state permission
     */
    @SuppressLint("HardwareIds")
    public String getSimcardId() {
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Without phone-state permission the method returns here, before the Android ID fallback
        // is ever tried.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        String mPhoneNumber = "";
        try {
            // Exceptions from the serial read are swallowed. The value is left empty or null,
            // which lets the Android ID fallback run.
            mPhoneNumber = tMgr.getSimSerialNumber();
        } catch (Exception ex) {
        }

        // Every f and F anywhere in the serial is removed, not just trailing ones; for example,
        // 89AF12f becomes 89A12.
        if (mPhoneNumber != null && !mPhoneNumber.equals(""))
            return mPhoneNumber.replace("f", "").replace("F", "");

        String android_id = "";
        try {
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }

        if (android_id != null && !android_id.equals(""))
            return android_id;

        // Reached only when both the serial and the Android ID are empty. getDeviceIMEI then
        // repeats the serial read and falls back to the Android ID again.
        String simserial = getDeviceIMEI();

        return simserial;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceIMEI()  {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {

            // On Android 10 and later, both phone-state and phone-number permissions are
            // requested; older versions ask only for phone state. requestPermissions returns at
            // once, so the read below runs without waiting for the user's answer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                    requestPermission(WANT_PERMISSION_PHONE11);
                }
            }else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            }
            try {
                deviceUniqueIdentifier = tm.getSimSerialNumber();
            }catch (Exception e) {

            }
        }
        // A null or empty serial returns the Android ID unchanged; only a real serial goes through
        // the f-stripping below.
        if (null == deviceUniqueIdentifier ||0 == deviceUniqueIdentifier.length()) {
            return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceUniqueIdentifier = deviceUniqueIdentifier.replace("f", "").replace("F", "");
        return deviceUniqueIdentifier;
    }

    private void initValidatorAndManager() {


    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        no_hpLabel = (TextView) findViewById(R.id.no_hp);
        //Get Phone Number

        try {
            // A missing extras bundle throws here, and the catch below then shows the placeholder
            // instead of a number.
            Bundle b = getIntent().getExtras();
            no_hp = b.getString("no_hp");
            password = b.getString("password");
            oldPassword = b.getString("oldPassword");

            // An explicit empty string shows the normalized placeholder, while a null value goes
            // on to reFormatNoHP.
            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Only characters from index 8 onward follow the fixed mask, so a 12-character
                // number keeps its last four. A result shorter than 8 characters makes substring
                // throw, and the catch shows the placeholder instead.
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }
        } catch (Exception e) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }
        otpEntryEdit = (EditText) findViewById(R.id.sms_otp_input);
        failedOtpLabel = (TextView) findViewById(R.id.otp_gagal);
        otpButton = (Button) findViewById(R.id.btn_sms_otp);

        Calendar calendar = Calendar.getInstance();
        // Captures the current local time as a 14-digit number. otp_expired_int has not been
        // assigned yet at this point, so the second log prints 0.
        date_now = DateFormat.format("yyyyMMddHHmmss", calendar).toString(); //Get Waktu Sekarang
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        Log.d("Error date Now", String.valueOf(otp_expired_int));


        lin_timeout = (LinearLayout) findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
        txtKirimUlang = (TextView) findViewById(R.id.txtKirimUlang);


        //generate token for otp
        requestToken();
        // Copies the field into otpEntriedByUser before processing, so that field always reflects
        // the latest tap.
        otpButton.setOnClickListener(v -> {
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(v -> {
            // The counter rises before the test. Taps 1 to 3 clear the input and request a new
            // code; tap 4 and any later tap show the limit dialog, whose OK closes this screen.
            kirimUlangOTP = kirimUlangOTP + 1;
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });


    }

    private void processOtpEntriedByUser() {
        String otpEntried = otpEntryEdit.getText().toString();
        // An empty field only gets an inline error and keeps focus; no request is sent.
        if (TextUtils.isEmpty(otpEntried)) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    private void showAlert() {
        final Dialog dialog = new Dialog(ChangePasswordOtpActivity.this);
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it. The only way
        // out is OK, which opens LoginActivity and finishes this screen.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_warning = (TextView) dialog.findViewById(R.id.title_warning);
        TextView body_warning = (TextView) dialog.findViewById(R.id.body_warning);

        title_warning.setText("Informasi : ");
        body_warning.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        });
        dialog.create();
        dialog.show();
    }

    private void notifyIfOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(ChangePasswordOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
        TextView tv = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        tv.setText("Kamu telah 3 kali salah memasukkan kode OTP. Silahkan Login Kembali..!!");
        // After OK, the user is logged out silently rather than returned to the form.
        commonDialog.setCommonDialogAfterOkInterface(() -> doSilentLogout());
        commonDialog.show();
    }

    private void sendOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(ChangePasswordOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
        TextView tv = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        tv.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> finish());
        commonDialog.show();
    }


    public void mulaiTimer() {
        // Only creates the timer; nothing counts until start() is called on countDownTimer.
        // Calling this again replaces the field, and any earlier timer keeps running unless it was
        // cancelled.
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division floors the seconds, so a tick with 59,999 ms left shows 59.
                mTimeoutCounterView.setText(millisUntilFinished / 1000 + "");

                // The stop flag is read only on a tick, after the display update. A stop therefore
                // takes effect up to one second late, and onFinish is not called after cancel.
                if (isTimerStoped) {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);

            }
        };
    }

    public void onBackPressed() {

        // Back does not call the superclass; it either logs out or just finishes this activity.
        if (cek_logout == 1) {
            doSilentLogout();
        } else {
            finish();
        }


    }

    public void doSilentLogout() {

        try {
            // Client info and token are cleared on the calling thread, before any background work
            // starts.
            TokenManager tokenManager = new TokenManager(ChangePasswordOtpActivity.this);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            //Delete All Member in the Table Member.
            //Bersihkan Dulu Data Member yang ada di database sebelum Sign Out
            @SuppressLint("StaticFieldLeak")
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // Member rows are deleted on the background thread, which keeps database work
                    // off the main thread.
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();

                    return null;
                }


                // Runs on the main thread once the deletion has finished, so file removal,
                // preference clearing and navigation happen only after the rows are gone. Its
                // signature matches AsyncTask's method, so it overrides it even without the
                // annotation.
                protected void onPostExecute(Void result) {

                    Intent intent = new Intent(getApplicationContext(), StartedPage.class);

                    try {
                        File imageDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(imageDir, PROFILE_FILE_NAME);
                        File qrCodeFile = new File(imageDir, QRCODE_MEMBER_FILE_NAME);

                        // Any exception while deleting the images is ignored, and the logout
                        // continues.
                        if(profileFile.exists())
                            profileFile.delete();

                        if(qrCodeFile.exists())
                            qrCodeFile.delete();
                    }catch (Exception ex){}

                    //Clear All Data on Shared Preferences
                    sharedPrefMgr.clear();

                    // NEW_TASK combined with CLEAR_TASK empties the current task, so back from
                    // StartedPage cannot return to any screen of the session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            };

            task.execute();

        } catch (Exception e) {
            // Only errors raised while building or launching the task reach this toast; failures
            // inside doInBackground or onPostExecute do not.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

}
