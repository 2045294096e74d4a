/*
 * Collects a new member's registration details, checks them on the device, and passes the phone
 * number and the collected fields on to an OTP screen. On create it fills the form from an
 * optional "emp_info" bundle and reads a device identifier, asking for READ_PHONE_STATE when it is
 * missing. The register button runs inputValidate, packs the trimmed fields into bundleMember, and
 * starts an API manager with this activity and a username-validation path. The public
 * sendVerificationCode launches SignUpOtpActivity with that bundle. A static, non-cancelable
 * loading dialog is shared by the network and OTP steps, and the callback that ends each step
 * closes it. Logout, a resend countdown and Firebase phone-verification callbacks are also defined
 * here.
 */
package com.seldara.digi.member.ui.member_registrasi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.ValidityChecker;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_registrasi.apiManager.CheckOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_registrasi.apiManager.ReqAccessTokenNewFindDataRegisApiManager;
import com.seldara.digi.member.ui.member_registrasi.apiManager.RequestTokenForOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_registrasi.apiManager.SendOtpRegistrasiApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmpProfileCompletionActivity extends AppCompatActivity {

    private Button mRegisterButton;
    private View mProgressView;
    public AutoCompleteTextView mNikView, mFullNameView, mUserNameView, mEmailView, mMsisdnView;
    private EditText mPasswordView, mRePasswordView;
    /**
     * Read from the "emp_info" bundle in initializeEmployeeInfo and forwarded in bundleMember; it
     * stays null when that bundle is absent.
     */
    private String absensiId;
    /**
     * Static, so every showDialog call replaces the one shared instance, and every dismiss call
     * acts on the dialog that was shown most recently.
     */
    public static Dialog dialogue;
    MemberRepository memberRepository;

    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Filled by getSimcardId. It stays null if READ_PHONE_STATE is not yet granted on create and
     * no "emp_info" bundle was passed, and in that case null is put into bundleMember.
     */
    public String simcardId;
    public String date_now;
    public long date_now_int;
    public SharedPreferenceManager sharedPrefMgr;
    public String ipaddress;

    private FirebaseAuth mAuth;
    private String codeSent;
    /**
     * Null until the register button passes validation; the OTP screens then receive the most
     * recently built bundle.
     */
    private Bundle bundleMember;
    private TextView terms_policy;
    private static final String TAG = "EmpProfileActivity";
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String token = "";
    public String nama_login = "";
    public String otp_value = "";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";

    public CountDownTimer countDownTimer;
    /**
     * Public, static and not final, so any change applies to every timer that mulaiTimer builds
     * afterwards; the value is in milliseconds.
     */
    public static int TIMEOUT_COUNTER = 60000;
    /**
     * Tick interval in milliseconds, which gives one countdown update per second.
     */
    private static final int FINAL_COUNTER = 1000;
    public LinearLayout lin_timeout;
    public TextView mTimeoutCounterView, nama_loginLabel, txtKirimUlang;
    public String otp_expired;
    public long otp_expired_int;

    CheckOtpRegistrasiApiManager checkOtpRegistrasiApiManager;
    SendOtpRegistrasiApiManager sendOtpRegistrasiApiManager;
    RequestTokenForOtpRegistrasiApiManager tokenForOtpRegistrasiApiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initToolbar and initializeComponent call findViewById, or
        // every view lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_profile_completion);
        Formatter.firebaseLog(this, "REGISTRASI_INPUT", "HALAMAN");

        mAuth = FirebaseAuth.getInstance();

        initToolbar();
        initializeComponent();
        // Runs after initializeComponent, so when an "emp_info" bundle exists the identifier has
        // already been read once there.
        getSimcardIdWithPermission();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start as well as on every resume, so the check is repeated each time the
        // activity returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the layout's toolbar.
        getSupportActionBar().setTitle("Member Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initializeComponent() {
        mProgressView = findViewById(R.id.member_register_progress);
        mNikView = findViewById(R.id.signup_nik);
        mFullNameView = findViewById(R.id.signup_fullname);
        mUserNameView = findViewById(R.id.signup_username);
        mEmailView = findViewById(R.id.signup_email);
        mMsisdnView = findViewById(R.id.signup_msisdn);
        mPasswordView = findViewById(R.id.signup_password);
        mRePasswordView = findViewById(R.id.signup_repassword);
        mRegisterButton = findViewById(R.id.signup_registerbutton);

        terms_policy = findViewById(R.id.terms_policy);
        terms_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTermsPolicy();
            }
        });

        // Registration data from the previous screen; without it the form starts empty and the
        // user types every field.
        Bundle bundle = getIntent().getBundleExtra("emp_info");
        if (bundle != null) {
            initializeEmployeeInfo(bundle);
        }

        // Everything that happens after a tap is in RegisterOnClickListener: local validation
        // first, then the network step.
        RegisterOnClickListener registerOnClickListener = new RegisterOnClickListener();
        mRegisterButton.setOnClickListener(registerOnClickListener);
    }

    public void showDialog(){
        // Each call builds a new dialog and overwrites the static field. Because the dialog is not
        // cancelable, the back key cannot close it, so a callback must call dismiss.
        dialogue = new Dialog(this);
        dialogue.setContentView(R.layout.dialog_image_gif_loading);
        dialogue.setCancelable(false);
        dialogue.show();
    }

    private void getSimcardIdWithPermission() {
        // The identifier is read at once only if the permission is already held; otherwise the
        // system prompt is shown and simcardId is left as it is.
        boolean hasPermissionPhone = checkPermission(WANT_PERMISSION_PHONE);
        if (!hasPermissionPhone) {
            requestPermission(WANT_PERMISSION_PHONE);
        } else {
            Log.d(TAG, "Phone number: " + getSimcardId());
            this.simcardId = getSimcardId();
        }
    }

    private boolean checkPermission(String permission) {
        // Runtime permissions exist only from API 23 (M); on older versions the permission is
        // granted at install time, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(this, permission);
            return checkPermission == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    private void requestPermission(String permission) {
        // The explanation toast appears only when the system says a rationale should be shown, for
        // example after an earlier denial; the request is made either way.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        if (showRationale) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        // The user's answer comes back asynchronously with request code PERMISSION_REQUEST_CODE,
        // so the caller does not have the permission when this returns.
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    public String getDeviceIMEI() {

        // Prefers the SIM serial number and falls back to Settings.Secure.ANDROID_ID when the
        // serial is null or empty.
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {

            // Without the permission this only starts a request; the serial lookup below still
            // runs, and any exception it throws is caught so the ANDROID_ID fallback is used.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_PHONE_STATE);
            }

            try {
                deviceUniqueIdentifier = tm.getSimSerialNumber();
            } catch (Exception e) {
            }
        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            return Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        // Removes every 'f' and 'F' anywhere in the serial, not only at the end; for example
        // "12f34F" becomes "1234".
        deviceUniqueIdentifier = deviceUniqueIdentifier.replace("f","").replace("F","");
        return deviceUniqueIdentifier;
    }

    /**
     * Tries three sources in order: the SIM serial, then ANDROID_ID, then getDeviceIMEI. Each
     * result is also stored in simcardId. Without READ_PHONE_STATE it returns "" at once and
     * leaves the field unchanged.
     */
    private String getSimcardId() {
        TelephonyManager telemamanger = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // getSimSerialNumber can throw (for example SecurityException) or return null; both cases
        // reach the ANDROID_ID step below.
        try {this.simcardId = telemamanger.getSimSerialNumber(); } catch (Exception e) {
            this.simcardId = "";
        }

        if (this.simcardId!=null && !this.simcardId.equals("")) {
            // Same stripping as getDeviceIMEI: every 'f' or 'F' is removed, so a serial made only
            // of those letters comes back empty.
            this.simcardId = this.simcardId.replace("f","").replace("F","");
            return this.simcardId;
        }

        try {
            this.simcardId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            this.simcardId = "";
        }

        // getDeviceIMEI tries the same two sources again, so this last step returns ANDROID_ID or
        // a stripped serial, whichever it reads first.
        if(this.simcardId==null || this.simcardId.equals("")) { this.simcardId = this.getDeviceIMEI(); }

        return  this.simcardId;
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        // Disabling the button while the spinner shows stops a second tap from starting another
        // submission.
        if(show) mRegisterButton.setEnabled(false);
        else mRegisterButton.setEnabled(true);
    }

    private void getTermsPolicy() {
        // Opens the terms-and-policy page in the app's web view screen; request code 999
        // identifies its result.
        Intent intent = new Intent(this, PKMEventUrlActivity.class);
        intent.putExtra("title", "Term Condition dan Policy PNM Digi");
        intent.putExtra("url", "http://blog.terms-site.example/terms/");
        // Tells the web view screen which screen to go back to.
        intent.putExtra("class_back", "BottomActivity");
        startActivityForResult(intent, 999);
    }

    private void initializeEmployeeInfo(Bundle bundle) {
        // Keys read here ("nik", "name", "email", "noHp", "absensiId") must match what the caller
        // put in the "emp_info" bundle; a missing key gives null, which setText shows as empty.
        mNikView.setText(bundle.getString("nik"));
        mFullNameView.setText(bundle.getString("name"));
        mEmailView.setText(bundle.getString("email"));
        mMsisdnView.setText(bundle.getString("noHp"));

        // Read again here because bundleMember is built later from simcardId.
        this.simcardId = this.getSimcardId();
        this.absensiId = bundle.getString("absensiId");
    }

    private void validateIfEmployeeHasBeenRegistered() {
        MemberAPI memberAPI = APIClient.getClient(getApplicationContext()).create(MemberAPI.class);
        String param = mUserNameView.getText().toString();
        // Looks up a member by NIK and the entered username; a non-null content in a successful
        // reply means the username is already taken.
        Call<ResponseAPI<Member>> call = memberAPI.find(mNikView.getText().toString(),param);
        showDialog();

        call.enqueue(new Callback<ResponseAPI<Member>>() {
            @Override
            public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                ResponseAPI<Member> apiResponse = response.body();
                // A null body covers non-2xx replies as well as empty ones, so the user sees a
                // connection message in both cases.
                if (apiResponse == null) {
                    toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                    dialogue.dismiss();

                } else if (apiResponse.isStatus()) {
                    dialogue.dismiss();
                    // Only a successful status with content blocks registration; a successful
                    // status without content, or a failed status, both continue to
                    // sendVerificationCode.
                    if (apiResponse.getContent() != null) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EmpProfileCompletionActivity.this);
                        alertDialog.setTitle("Informasi");
                        alertDialog.setMessage("Username Anda sudah  digunakan!\nSilahkan gunakan yang lain.");
                        alertDialog.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        dialogue.dismiss();

                        sendVerificationCode();
                    }
                } else {
                    dialogue.dismiss();

                    sendVerificationCode();
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                // Transport failures close the loading dialog before the toast so the screen is
                // usable again.
                dialogue.dismiss();

                toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
            }
        });
    }

    /**
     * Returns true when input is invalid, so callers stop on true. Checks run in a fixed order and
     * the first failure sets its field error and returns. For example, a 21-character alphanumeric
     * username passes the pattern but is rejected by the 20-character limit.
     */
    private boolean inputValidate() {
        String INPUT = mUserNameView.getText().toString();
        String INPUTPASS = mPasswordView.getText().toString();


        // Jika Nomor HP Kosong
        if (mMsisdnView.getText().toString().equals("")) {

            mMsisdnView.setError("No HP harus diisi !");
            mMsisdnView.requestFocus();
            return true;
        }

        // Requires at least four ASCII letters or digits with nothing else. Because of this, the
        // later length-under-4, empty and contains-space checks can never be reached for a failing
        // value.
        if(!Pattern.matches("[a-zA-Z0-9]{4,}",mUserNameView.getText().toString()))
        {

            mUserNameView.setError("Username harus menggunakan alphanumeric, minimal 4 karakter ");
            mUserNameView.requestFocus();
            return true;
        }



        // Jika Panjang Username Kurang dari 4 karakter
        if (INPUT.length() < 4) {
            mUserNameView.setError("Username harus menggunakan alphanumeric, minimal 4 karakter ");
            mUserNameView.requestFocus();
            return true;
        } else if (INPUT.length() > 20) {
            mUserNameView.setError("Username harus menggunakan alphanumeric, maksimal 20 karakter ");
            mUserNameView.requestFocus();
            return true;
        }
        // Jika Format Kombinasi Huruf dan Nomer abcd1234
        else if  (Formatter.regexFormatPassword(INPUT)){
            mUserNameView.setError("Username harus menggunakan kombinasi huruf dan dengan angka, minimal 4 karakter ");
            mUserNameView.requestFocus();
            return true;
        }


        else if  (Formatter.regexFormatPasswordHurufBesarDanKecil(INPUT)) {
            mUserNameView.setError("Username harus menggunakan kombinasi huruf dan dengan angka, minimal 4 karakter ");
            mUserNameView.requestFocus();
            return true;
        }
        else if   (Formatter.regexFormatPasswordHurufBesar(INPUT)) {
            mUserNameView.setError("Username harus menggunakan kombinasi huruf dan dengan angka, minimal 4 karakter ");
            mUserNameView.requestFocus();
            return true;
        }
        else if   (Formatter.regexFormatPasswordAngka(INPUT)) {
            mUserNameView.setError("Username harus menggunakan kombinasi huruf dan dengan angka, minimal 4 karakter ");
            mUserNameView.requestFocus();
            return true;
        }

        // Jika Username Kosong
        if (mUserNameView.getText().toString().equals("") ) {

            mUserNameView.setError("Username harus diisi !");
            mUserNameView.requestFocus();
            return true;
        }

        // Jika Username Terdapat Spasi
            if(mUserNameView.getText().toString().contains(" "))
            {
                mUserNameView.setError("Username tidak boleh ada spasi");
                mUserNameView.requestFocus();
                return true;
            }



        // Jika Password Kosong
        if (TextUtils.isEmpty(mPasswordView.getText().toString()) || mPasswordView.getText().toString().length()<6) {

            mPasswordView.setError("Password harus diisi minimal 6 karakter");
            mPasswordView.requestFocus();
            return true;
        }

        if(!Pattern.matches("[a-zA-Z0-9]{6,}",mPasswordView.getText().toString()))
        {

            mPasswordView.setError("Password harus menggunakan alphanumeric, minimal 6 karakter");
            mPasswordView.requestFocus();
            return true;
        }


        // Jika Konfirmasi Password Kosong
        if (TextUtils.isEmpty(mRePasswordView.getText().toString()) || mRePasswordView.getText().toString().length() < 6) {

            mRePasswordView.setError("Konfirmasi Password harus diisi minimal 6 karakter");
            mRePasswordView.requestFocus();
            return true;
        }

        if(!Pattern.matches("[a-zA-Z0-9]{6,}",mRePasswordView.getText().toString()))
        {

            mRePasswordView.setError("Konfirmasi Password harus menggunakan alphanumeric, minimal 6 karakter");
            mRePasswordView.requestFocus();
            return true;
        }

        // Jika Konfirmasi Password Dan Passwrod Berbeda
        if (!mPasswordView.getText().toString().equals(mRePasswordView.getText().toString()) ) {
            mRePasswordView.setError("Password dan Konfirmasi Password harus sama !");
            return true;
        }


        // Jika Panjang Password Kurang dari 8 karakter
         if (INPUTPASS.length() < 8) {
            mPasswordView.setError("Password harus menggunakan alphanumeric, minimal 8 karakter ");
             mPasswordView.requestFocus();
            return true;
        }
        // Jika Format Kombinasi Huruf dan Nomer abcd1234
         else if  (Formatter.regexFormatPassword(INPUTPASS)){
             mPasswordView.setError("Password harus menggunakan kombinasi huruf dan dengan angka, minimal 8 karakter ");
             mPasswordView.requestFocus();
             return true;
         }


         else if  (Formatter.regexFormatPasswordHurufBesarDanKecil(INPUTPASS)) {
             mPasswordView.setError("Password harus menggunakan kombinasi huruf dan dengan angka, minimal 8 karakter ");
             mPasswordView.requestFocus();
             return true;
         }
         else if   (Formatter.regexFormatPasswordHurufBesar(INPUTPASS)) {
             mPasswordView.setError("Password harus menggunakan kombinasi huruf dan dengan angka, minimal 8 karakter ");
             mPasswordView.requestFocus();
             return true;
         }
         else if   (Formatter.regexFormatPasswordAngka(INPUTPASS)) {
             mPasswordView.setError("Password harus menggunakan kombinasi huruf dan dengan angka, minimal 8 karakter ");
             mPasswordView.requestFocus();
             return true;
         }

        //Jika Email NOT VALID
        if(!ValidityChecker.isEmailValid(mEmailView.getText().toString())) {
            mEmailView.setError("Email tidak valid");
            return true;
        }

        return false;
    }

    /**
     * opens the OTP sign-up screen for the user's phone number
     */
    public void sendVerificationCode() {
        // The Formatter result is what is checked and forwarded; the field is also saved in the
        // no_hp field for later use.
        String no_hp = Formatter.reFormatNoHPRegis(mMsisdnView.getText().toString());
        this.no_hp = no_hp;
        String nama_user = mFullNameView.getText().toString();

        if (no_hp.isEmpty()) {
            mMsisdnView.setError("Phone number is required");
            mMsisdnView.requestFocus();
            return;
        }

        // A reformatted number shorter than 10 characters is rejected before any screen is opened;
        // for example, 9 characters fails.
        if (no_hp.length() < 10) {
            mMsisdnView.setError("Please enter a valid phone");
            mMsisdnView.requestFocus();
            return;
        }

        // The original "emp_info" bundle is passed on unchanged, together with bundleMember, which
        // is null if the register button has not passed validation yet.
        Bundle bundleEmp = getIntent().getBundleExtra("emp_info");

        Intent intent = new Intent(this, SignUpOtpActivity.class);
        intent.putExtra("no_hp", no_hp);
        intent.putExtra("nama", nama_user);
        intent.putExtra("emp_info", bundleEmp);
        intent.putExtra("bundle_Member", bundleMember);
        startActivity(intent);
        // The non-cancelable loading dialog is shown on this activity after the OTP screen is
        // started, so it is still open here when the user comes back.
        showDialog();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow closes this screen instead of navigating to a parent
                // activity.
                finish();
                break;
            default:
                Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu shows an empty options menu, so only the home
        // button reaches onOptionsItemSelected.
        return true;
    }

    /**
     * Firebase phone-auth callbacks. Each one closes the shared loading dialog, so the dialog must
     * have been created with showDialog before any of them fires.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            Log.d(TAG, "Verification completed");
            dialogue.dismiss();
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // getMessage can return null, and then toString would throw before the dialog is
            // dismissed.
            Log.d(TAG, e.getMessage().toString());
            dialogue.dismiss();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(EmpProfileCompletionActivity.this);
            alertDialog.setTitle("Informasi");
            alertDialog.setMessage("Terjadi masalah koneksi ke server, silahkan coba beberapa saat lagi atau hubungi Helpdesk PNM Digi ..!");
            alertDialog.show();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            Log.d(TAG, "Verification code sent");
            // The verification ID from Firebase is stored, then passed on so the next screen can
            // match it against the code the user types.
            codeSent = s;
            Intent intent = new Intent(EmpProfileCompletionActivity.this, VerificationPhoneOtpActivity.class);
            intent.putExtra("codeSent", codeSent);
            intent.putExtra("bundleMember", bundleMember);
            // These flags clear the whole task, so this form and any screen below it are removed
            // and back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dialogue.dismiss();
            startActivity(intent);
        }

    };

    private class RegisterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // inputValidate has already set the field error and focus, so returning here is enough
            // to leave the form for correction.
            if (inputValidate()) {
                return;
            }
            String msisdn = mMsisdnView.getText().toString().trim();
            // "+62" is prepended to whatever Formatter.normalizeMsisdn returns, so the stored
            // "noHp" differs from what sendVerificationCode later builds with reFormatNoHPRegis.
            String normalizedMsisdn = "+62" + Formatter.normalizeMsisdn(msisdn);
            bundleMember = new Bundle();
            bundleMember.putString("nik", mNikView.getText().toString().trim());
            bundleMember.putString("userName", mUserNameView.getText().toString().trim());
            // The password patterns allow only letters and digits, so trimming never changes a
            // password that reached this point.
            bundleMember.putString("password", mPasswordView.getText().toString().trim());
            bundleMember.putString("fullName", mFullNameView.getText().toString().trim());
            bundleMember.putString("email", mEmailView.getText().toString().trim());
            bundleMember.putString("noHp", normalizedMsisdn);
            // Can be null or "" depending on permission and on which identifier source answered.
            bundleMember.putString("simcardId", simcardId);
            bundleMember.putString("absensiId", absensiId);

            // The manager receives this activity and the username-validation path; the shown code
            // sends no request here until call is made.
            ReqAccessTokenNewFindDataRegisApiManager reqAccessTokenNewFindDataRegisApiManager = new ReqAccessTokenNewFindDataRegisApiManager(EmpProfileCompletionActivity.this, "/members/validasi_username_registrasi");
            reqAccessTokenNewFindDataRegisApiManager.call();
        }
    }

    private void toastGagalNya(String pesan) {
        // A Toast built from a custom layout instead of makeText, so setView and setGravity
        // control how the message looks.
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.toast_failed, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(pesan);
        // Placed at the top of the screen and stretched horizontally, with no offset.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.show();
    }

    public void doSilentLogout() {
        try {

            // Client info and token are cleared first, on the calling thread, before the
            // background work starts.
            TokenManager tokenManager = new TokenManager(getApplicationContext());
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // The member database is cleared off the main thread; onPostExecute runs only after
            // that finishes, so navigation always happens after the deletion.
            AsyncTask<Void, Void, Void> initData = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent intent = new Intent(getApplicationContext(), StartedPage.class);

                    try {
                        // Profile and QR images are removed from the external images directory.
                        // Any exception is ignored so that clearing preferences and navigation
                        // still run.
                        File file = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File fileProfile = new File(file, PROFILE_FILE_NAME);
                        File fileQRMember = new File(file, QRCODE_MEMBER_FILE_NAME);
                        if (fileProfile.exists()) fileProfile.delete();
                        if (fileQRMember.exists()) fileQRMember.delete();
                    } catch (Exception e) {

                    }

                    sharedPrefMgr.clear();

                    // The whole task is cleared so the start page becomes the only screen and back
                    // cannot reopen logged-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            };
            initData.execute();
        } catch (Exception e) {
            // Only exceptions thrown while clearing tokens or starting the task reach here;
            // failures inside the background work are not caught by this block.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only builds the countdown and stores it in countDownTimer; a caller must call start on it.
     * Its length comes from TIMEOUT_COUNTER read at build time.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Shows whole seconds left using integer division; for example, 59000 ms left
                // shows "59".
                mTimeoutCounterView.setText(millisUntilFinished / 1000 + "");
                // Checked on each tick, so setting the flag stops the countdown at the next
                // one-second tick and onFinish is not called.
                if (isTimerStoped) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the counter and its row are hidden and the resend text is
                // shown in their place.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    int failed =0;
    int kirimUlangOTP=0;
    /**
     * Read by the running countdown's onTick; setting it to true cancels the countdown at the next
     * tick.
     */
    boolean isTimerStoped = false;

}
