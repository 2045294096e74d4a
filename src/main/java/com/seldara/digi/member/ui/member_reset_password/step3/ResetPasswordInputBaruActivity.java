/*
 * Final reset-password screen, where the user types a new password twice and submits it. onCreate
 * inflates the layout, creates the validator and API managers with this activity, then
 * initComponent copies OTP, IP address, phone number and user identifiers from the intent extras
 * into public fields and wires the button. A click runs the validator and, only when it passes,
 * builds a request-token manager for the forgot-password path and calls it. A security check runs
 * on both start and resume, and both the back key and any action-bar item return to login with the
 * task cleared. Helper methods read a device identifier from the SIM serial or ANDROID_ID and
 * request phone-state permission when needed.
 */
package com.seldara.digi.member.ui.member_reset_password.step3;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_reset_password.step3.apiManager.ReqAccessTokenSaveResetPwdApiManager;
import com.seldara.digi.member.ui.member_reset_password.step3.apiManager.ValidasiResetPasswordApiManager;
import com.seldara.digi.member.ui.member_reset_password.step3.validator.ResetPasswordInputBaruValidator;

public class ResetPasswordInputBaruActivity extends AppCompatActivity {
    public EditText inputbaru_password, inputbaru_ulangi_password;
    /**
     * apiManager untuk validasi reset password
     */
    ValidasiResetPasswordApiManager resetpasswordApiManger;

    /**
     * Filled from intent extras in initComponent; a key absent from the extras makes the field
     * null, because getString returns null for it.
     */
    public String otp_value = "", ip_address = "", no_hp = "", username;
    public String deviceId, mUserNameasli= "";
    public String nik_user="";
    /**
     * modul untuk proses validasi file / input pengguna [apakah file/input telah sesuai ketentuan]
     */
    ResetPasswordInputBaruValidator resetpasswordValidator; // dipanggil saat btn kirim di klik

    //for get IMEI
    private final static String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Requested together with phone state on API 29 and above in getDeviceIMEI.
     */
    private final static String WANT_PERMISSION_PHONE11 = "android.permission.READ_PHONE_NUMBERS";
    /**
     * Passed with every permission request made by this activity.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;

    /**
     * untuk melakukan pengelolaan / manipulasi pada data shared preferences
     */
    public SharedPreferenceManager sharePrefManager;

    /**
     * button yang digunakan untuk memanggil proses validasi form & memanggil apiManager
     */
    Button btn_reset_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_inputbaru);


        Formatter.firebaseLog(this, "PASSWORD_INPUT_BARU", "HALAMAN");
        sharePrefManager = new SharedPreferenceManager(this);
        // Both objects get this activity, so they are created before initComponent fills the
        // fields and views.
        resetpasswordValidator		= new ResetPasswordInputBaruValidator(this);
        resetpasswordApiManger = new ValidasiResetPasswordApiManager(this);

        // Must follow setContentView, because it looks up views with findViewById.
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also runs in onResume, so on first display the check runs twice, once from each
        // callback.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }


    private void initComponent() {

        inputbaru_password = (EditText) findViewById(R.id.inputbaru_password);
        inputbaru_ulangi_password = (EditText) findViewById(R.id.inputbaru_ulangi_password);

        try{
            // getExtras returns null when the activity starts without extras; the next line then
            // throws, and the catch below runs.
            Bundle bundle = getIntent().getExtras();
            otp_value = bundle.getString("otp");
            ip_address = bundle.getString("ip_address");
            no_hp = bundle.getString("no_hp");
            username = bundle.getString("username");
            nik_user = bundle.getString("nik_user");
            mUserNameasli = bundle.getString("mUserNameasli");
            if("".equals(otp_value)) {
                otp_value = "";
            } else {
                otp_value = otp_value;
            }

            if("".equals(ip_address)) {
                ip_address = "";
            } else {
                ip_address = ip_address;
            }

            if("".equals(no_hp)) {
                no_hp = "";
            } else {
                no_hp = no_hp;
            }

        }catch (Exception e){
            // Only these three fields are reset; username keeps null, and nik_user and
            // mUserNameasli keep their initial empty strings.
            otp_value = "";
            ip_address = "";
            no_hp = "";
        }
        btn_reset_password = (Button) findViewById(R.id.btn_reset_password);
        btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the validator accepts the input.
                if (resetpasswordValidator.validate()) {
                    // A new manager is built on each accepted click, so every tap with valid input
                    // sends its own request.
                    ReqAccessTokenSaveResetPwdApiManager reqAccessTokenSaveResetPwdApiManager = new ReqAccessTokenSaveResetPwdApiManager(ResetPasswordInputBaruActivity.this,"/members/forgotpassword/v3");
                    reqAccessTokenSaveResetPwdApiManager.call();
                }
            }
        });
    }

    private void getSimcardIdWithPermission() {
        // Asks for phone-state permission only when it is not already granted.
        if (!checkPermission(WANT_PERMISSION_PHONE)) {
            requestPermission(WANT_PERMISSION_PHONE);
        }
    }

    private boolean checkPermission(String permission) {
        // Below API 23 permissions are granted at install time, so there is nothing to check at
        // run time.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void requestPermission(String permission) {
        // The explanatory toast shows only when the system reports that a rationale should be
        // shown; the request is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }

        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Tries sources in order: with no phone-state permission it returns "" at once; otherwise the
     * SIM serial with every f and F removed (e.g. "12f3F" gives "123"); if that is null or empty,
     * ANDROID_ID; if that is also null or empty, getDeviceIMEI.
     */
    public String getSimcardId() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String s_imsi = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return s_imsi;
        }
        try {
            // Exceptions from this call are swallowed and leave the empty string, which sends
            // control on to ANDROID_ID.
            s_imsi = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
        }

        if (s_imsi != null && !s_imsi.equals("")) {
            return s_imsi.replace("f", "").replace("F", "");
        }
        s_imsi = "";
        try {
            s_imsi = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (s_imsi == null || s_imsi.equals("")) {
            return getDeviceIMEI();
        }
        return s_imsi;
    }

    public String getDeviceIMEI() {
        // Returns the SIM serial with f and F removed, or ANDROID_ID when no serial could be read.
        String deviceUniqueIdentifier = null;

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // Permission requests are asynchronous, so the read below runs without waiting for the
            // user's answer.
            if (Build.VERSION.SDK_INT >= 29) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(WANT_PERMISSION_PHONE);
                        requestPermission(WANT_PERMISSION_PHONE11);
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(WANT_PERMISSION_PHONE);
                }
            }
            try {
                deviceUniqueIdentifier = tm.getSimSerialNumber();

            } catch (Exception e) {
                deviceUniqueIdentifier = null;
            }
        }
        // Also covers a missing TelephonyManager, because the identifier is then still null.
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceUniqueIdentifier = deviceUniqueIdentifier.replace("f", "").replace("F", "");
        return deviceUniqueIdentifier;
    }

    /**
     * Every menu item, not only the up button, leads back to login; returning true marks the event
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle back button in action bar
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // These flags clear the task so login becomes its only activity, and finish closes this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {

        // The back key does the same as the action-bar item, so the user cannot go back to the OTP
        // step.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
