/*
 * Step one of a password reset: the user types a NIK and a phone number, and a search button
 * enables only once both are long enough. The search and the reset request are each handed to a
 * request manager built with this activity and an endpoint path. The manager classes can reach the
 * public text fields and the public no_hpnya and username values through that activity reference.
 * At creation a device identifier is read from the SIM serial or the Android ID, but only if
 * phone-state permission is already granted; otherwise permission dialogs are shown. A security
 * check runs in both onStart and onResume.
 */
package com.seldara.digi.member.ui.member_reset_password.step1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialogPermission;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.ValidityChecker;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_reset_password.step1.apiManager.ReqAccessTokenFindResetPwdApiManagerNew;
import com.seldara.digi.member.ui.member_reset_password.step1.apiManager.ReqAccessTokenSystemSettingResetPwdApiManager;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Holds the activity itself as a Context; ResetPasswordOnClickListener uses it to build its
     * API client.
     */
    Context context = this;
    private View mProgressView;
    /**
     * These input fields are public, so any object given this activity can reach them, such as the
     * request managers built in initializeComponent.
     */
    public AutoCompleteTextView mUserNameView;
    public AutoCompleteTextView mNikView;
    public AutoCompleteTextView usr_for_reset_pwd;
    public AutoCompleteTextView nohp_for_reset_pwd;
    public AutoCompleteTextView mEmailView;
    private Button mResetPwdButton;

    /**
     * The search button starts disabled with a grey background, and only the two text watchers
     * below change that state.
     */
    private Button mCariNikButtonn;

    SharedPreferenceManager sharedPrefMgr;

    /**
     * Both start as empty strings and are sent with the reset request at the reset button. In this
     * class only findMemberInfoByNik assigns them, from the member the server returns.
     */
    public String no_hpnya = "";
    public String username = "";

    /**
     * Set only inside initializeComponent, and only when phone-state permission is already granted
     * then. Nothing in this class reloads it after the permission dialogs, so otherwise it stays
     * null.
     */
    public String simcardId;
    private static final String TAG = "ResetPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initializeComponent run, because both look
        // up views with findViewById.
        setContentView(R.layout.activity_reset_password);
        Formatter.firebaseLog(this,"RESET_PASSWORD", "HALAMAN");
        initToolbar();
        initializeComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running the check in onStart and again in onResume means it runs twice on first launch
        // and again on every return to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(ResetPasswordActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(ResetPasswordActivity.this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was called on the line
        // above.
        getSupportActionBar().setTitle("Reset Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Wires the inputs and buttons. getSimcardIdWithPermission runs before any view is looked up
     * and may show a permission dialog over the screen.
     */
    private void initializeComponent() {

        //Meminisialisasi shared preference
        sharedPrefMgr = new SharedPreferenceManager(this);

        //getting SimcardId
        getSimcardIdWithPermission();

        mProgressView = findViewById(R.id.reset_pwd_progbar);
        mNikView = (AutoCompleteTextView) findViewById(R.id.nik_for_reset_pwd);
        usr_for_reset_pwd = (AutoCompleteTextView) findViewById(R.id.usr_for_reset_pwd);
        nohp_for_reset_pwd = (AutoCompleteTextView) findViewById (R.id.nohp_for_reset_pwd);
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email_for_reset_pwd);

        mUserNameView = (AutoCompleteTextView) findViewById(R.id.usernmae_for_reset_pwd);

        mResetPwdButton = (Button) findViewById(R.id.btn_reset_pwd);
        mCariNikButtonn = (Button) findViewById (R.id.btn_cari_nik);
        // The search button stays disabled until both the NIK and phone watchers see valid
        // lengths.
        mCariNikButtonn.setEnabled (false);
        mCariNikButtonn.setBackgroundResource (R.drawable.btn_rounded_primary_abu);

        // Keeps the NIK field trimmed and upper-case, then re-evaluates whether the search button
        // may be enabled.
        mNikView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // This trim removes only leading and trailing spaces. For example, " ab12 "
                // becomes "ab12".
                String result = s.toString().trim();// trim spaces

                if (!result.equals(s.toString()))
                {
                    // The listener is removed around setText so that writing the trimmed text does
                    // not re-enter afterTextChanged. The caret is then moved to the end of the new
                    // text.
                    mNikView.removeTextChangedListener(this);
                    mNikView.setText(result);
                    mNikView.setSelection(result.length());
                    mNikView.addTextChangedListener(this);
                }
                // setText here does re-enter this watcher once, but the nested call sees text that
                // is already upper case and changes nothing. For example, "ab12" becomes "AB12".
                String uppercaseString = mNikView.getText().toString().toUpperCase();
                if (!uppercaseString.equals(mNikView.getText().toString()))
                {
                    mNikView.setText(uppercaseString);
                    mNikView.setSelection(uppercaseString.length());
                }

                // Enables the button only when the NIK has at least 6 characters and the phone
                // field at least 8, and neither is blank after trimming. For example, "AB1234"
                // with "08123456" enables it, while a 7-digit phone disables it. Eight spaces in
                // the phone field pass the length test but fail the blank test.
                if(mNikView.length() >= 6 && !TextUtils.isEmpty(mNikView.getText().toString().trim()) && nohp_for_reset_pwd.length() >= 8 && !TextUtils.isEmpty(nohp_for_reset_pwd.getText().toString().trim()))
                {
                    mCariNikButtonn.setEnabled (true);
                    mCariNikButtonn.setBackgroundResource (R.drawable.btn_rounded_primary);
                }else{
                    mCariNikButtonn.setEnabled (false);
                    mCariNikButtonn.setBackgroundResource (R.drawable.btn_rounded_primary_abu);
                }

            }
        });



        // Applies the same rule as the NIK watcher, so editing either field updates the button.
        nohp_for_reset_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(mNikView.length() >= 6 && !TextUtils.isEmpty(mNikView.getText().toString().trim()) && nohp_for_reset_pwd.length() >= 8 && !TextUtils.isEmpty(nohp_for_reset_pwd.getText().toString().trim()))
                {
                    mCariNikButtonn.setEnabled (true);
                    mCariNikButtonn.setBackgroundResource (R.drawable.btn_rounded_primary);
                }else{
                    mCariNikButtonn.setEnabled (false);
                    mCariNikButtonn.setBackgroundResource (R.drawable.btn_rounded_primary_abu);
                }
            }
        });

        mCariNikButtonn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes spaces inside the NIK as well. Writing the result back fires the NIK
                // watcher, which re-checks the button state.
                String _nik = mNikView.getText().toString().replace(" ", "");

                mNikView.setText(_nik);
                // The member lookup is delegated to the manager, which is given this activity and
                // the endpoint path; call() starts it.
                new ReqAccessTokenFindResetPwdApiManagerNew(ResetPasswordActivity.this, "/members/request_otp_info_member_forgot_pass")
                        .call();
            }
        });


        mResetPwdButton.setOnClickListener(view -> {


            // Requires non-blank NIK, email and username fields. The phone field is not checked
            // here.
            if(TextUtils.isEmpty(mNikView.getText().toString().trim()) || TextUtils.isEmpty(mEmailView.getText().toString().trim()) || TextUtils.isEmpty(mUserNameView.getText().toString().trim()))
            {
                Toast.makeText(getApplicationContext(),"Harap masukkan data terlebih dahulu",Toast.LENGTH_SHORT).show();
            }else {

                // Shows the progress bar and disables the reset button. The button stays disabled
                // until showProgress(false) runs.
                showProgress(true);
                // Sends the stored no_hpnya and username values, not the text in the fields. They
                // are empty strings unless a NIK lookup has filled them.
                new ReqAccessTokenSystemSettingResetPwdApiManager(ResetPasswordActivity.this, "/get_system_setting/otp_forgot_kyw", "otp_forgot_kyw", no_hpnya, username).call();

            }
        });

    }

    /**
     * Looks up a member by username with "-" as the NIK argument. On success it fills the NIK and
     * email fields; when the status is false it shows a toast.
     */
    private void findMemberInfoByUsername(String userName) {
        MemberAPI memberAPI = APIClient.getClient(this).create(MemberAPI.class);

        // Persiapan post data
        String nik = "-";
        String _userName = userName;

        Call<ResponseAPI<Member>> call = memberAPI.find (nik,_userName);
        call.enqueue (new Callback<ResponseAPI<Member>> () {
            @Override
            public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                ResponseAPI<Member> responseAPI = response.body ();

                // A null body, which Retrofit returns for unsuccessful HTTP responses, leaves
                // every field untouched and shows nothing.
                if (responseAPI != null) {
                    if (responseAPI.isStatus ()) {
                        Member member = responseAPI.getContent ();
                        mNikView.setText (member.getNik ());
                        mEmailView.setText (member.getEmail ());
                    } else {
                        Toast toast = Toast.makeText (getApplicationContext (), "User name tidak dikenal !", Toast.LENGTH_LONG);
                        toast.show ();

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                Toast toast = Toast.makeText (getApplicationContext (), " !", Toast.LENGTH_LONG);
                toast.show ();
            }
        });
    }

    /**
     * Mirrors the username lookup but passes the NIK with "-" as the username. On success it fills
     * the fields and stores the phone number and username for the reset request. When the status
     * is false or the call fails, it clears the username and email fields; a null body changes
     * nothing.
     */
    private void findMemberInfoByNik(String nik) {
        MemberAPI memberAPI = APIClient.getClient(this).create(MemberAPI.class);

        // Persiapan post data
        String _nik = nik;
        String _userName = "-";

        Call<ResponseAPI<Member>> call = memberAPI.find (_nik,_userName);
        call.enqueue (new Callback<ResponseAPI<Member>> () {
            @Override
            public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                ResponseAPI<Member> responseAPI = response.body ();

                if (responseAPI != null) {
                    if (responseAPI.isStatus ()) {
                        Member member = responseAPI.getContent ();
                        mUserNameView.setText (member.getUserName ());
                        mEmailView.setText (member.getEmail ());
                        // Disables the email field so the address returned by the server cannot be
                        // edited before the reset.
                        mEmailView.setEnabled (false);

                        // These two values are what the reset button sends to its request manager.
                        no_hpnya = member.getNoHp();
                        username = member.getUserName ();
                    } else {
                        Toast toast = Toast.makeText (getApplicationContext (), "NIK belum terdaftar, Silahkan melakukan registrasi..!!", Toast.LENGTH_LONG);
                        toast.show ();

                        mUserNameView.setText ("");
                        mEmailView.setText ("");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                Toast toast = Toast.makeText (getApplicationContext (), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_LONG);
                toast.show ();
                mUserNameView.setText ("");
                mEmailView.setText ("");
            }
        });
    }

    /**
     * Shows or hides the progress UI and toggles the reset button.
     */
    public void showProgress(final boolean show) {
        // Only the reset button is toggled here; the search button keeps whatever state the text
        // watchers gave it.
        if(show == true) {
            mProgressView.setVisibility(View.VISIBLE);
            mResetPwdButton.setEnabled(false);
        } else {
            mProgressView.setVisibility(View.GONE);
            mResetPwdButton.setEnabled(true);
        }
    }

    /**
     * Sends a Member holding only the username and email to the reset endpoint, using
     * ApiDigiClient rather than APIClient. The result is always shown in an "Informasi" dialog.
     */
    private void resetPasswordTask(String username, String email) {
        // One builder is created here and filled in inside whichever callback fires. Retrofit
        // delivers these callbacks on the Android main thread, so building the dialog there is
        // allowed.
        AlertDialog.Builder builder = new AlertDialog.Builder (
                ResetPasswordActivity.this);
        CommonAPI commonAPI = ApiDigiClient.buildClient(this).create(CommonAPI.class);

        final Member member = new Member ();
        member.setUserName (username);
        member.setEmail (email);
        Call<ResponseAPI<Member>> call = commonAPI.resetUserPassword(member);
        // Progress is shown before enqueue, and every callback branch hides it again before its
        // dialog appears.
        showProgress (true);
        call.enqueue (new Callback<ResponseAPI<Member>> () {
            @Override
            public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                ResponseAPI<Member> responseAPI = response.body ();
                showProgress (false);
                builder.setTitle ("Informasi");
                if (responseAPI != null) {
                    if (responseAPI.isStatus()) {
                        builder.setMessage("Reset Password berhasil dilakukan\nSilahkan periksa email anda !");
                        builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After a successful reset, CLOSE opens the login screen. finish()
                                // then removes this screen from the back stack, so Back does not
                                // return to it.
                                Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    else {
                        builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // On a false status, the dialog shows the server's own message text.
                        builder.setMessage(responseAPI.getMessage());
                        showProgress(false);
                    }

                    builder.create().show();
                } else {
                    showProgress(false);
                    builder.setMessage("Silahkan periksa koneksi Internet anda ..!!");
                    builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }

            @Override
            public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                showProgress(false);
                builder.setTitle ("Informasi");
                builder.setMessage("Silahkan periksa koneksi Internet anda ..!!");
                builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Validates the inputs, then looks up the member by both NIK and username. The reset goes
     * ahead only if the returned NIK matches the typed one.
     */
    private class ResetPasswordOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // inputValidate returns true when a check fails, so true means stop here. The failed
            // field already shows its error.
            if(inputValidate()) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder (
                            ResetPasswordActivity.this );

            // The API client is built from the context field because this is an inner class and
            // "this" would be the listener.
            MemberAPI memberAPI = APIClient.getClient(context).create(MemberAPI.class);

            // Persiapan post data
            final String _nik = mNikView.getText ().toString ().trim ();
            final String _userName  = mUserNameView.getText ().toString ().trim ();
            final String _email  = mEmailView.getText ().toString ().trim ();

            Call<ResponseAPI<Member>> call = memberAPI.find (_nik,_userName);
            showProgress (true);
            call.enqueue (new Callback<ResponseAPI<Member>> () {
                @Override
                public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                    ResponseAPI<Member> responseAPI = response.body ();


                    builder.setTitle ("Informasi");
                    if (responseAPI != null) {
                        // Progress is hidden before both branches; on success resetPasswordTask
                        // turns it on again for the second request.
                        showProgress (false);
                        if (responseAPI.isStatus ()) {
                            Member member = responseAPI.getContent ();
                            String email = mEmailView.getText().toString();

                            // The comparison ignores case, so a typed "ab12" matches a stored
                            // "AB12". On a mismatch only a field error is set and no dialog
                            // appears.
                            if (!_nik.toUpperCase().equals(member.getNik().toUpperCase())) {
                                mNikView.setError ("NIK belum terdaftar");
                                return;
                            }

                            // Uses the username returned by the server and the email as it
                            // currently stands in the field.
                            resetPasswordTask(member.getUserName(), email);
                        } else {
                            builder.setMessage(responseAPI.getMessage());
                            showProgress (false);
                            builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        showProgress (false);
                        builder.setMessage ("Silahkan periksa koneksi Internet anda ..!!");
                        builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                    showProgress (false);
                    builder.setTitle ("Informasi");
                    builder.setMessage ("Silahkan periksa koneksi Internet anda ..!!");
                    builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Present because the class implements GoogleApiClient.ConnectionCallbacks; connecting and
     * suspension trigger no work here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Returns true at the first check that fails, so later fields get no error message. For
     * example, username "ab cd" with an empty NIK stops at the space check, and the NIK error is
     * not shown.
     */
    private boolean inputValidate() {
        if(!Pattern.matches ("[a-zA-Z0-9]{4,}", mUserNameView.getText ().toString ())) {
            mUserNameView.setError ("Username >> alphanumeric, minimal 4 karakter ");
        }
        if("".equals(mUserNameView.getText().toString())) {
            mUserNameView.setError ("User name harus diisi !");
            return true;
        }
        if(mUserNameView.getText ().toString ().contains (" ")) {
            mUserNameView.setError ("User name tidak boleh ada spasi");
            return true;
        }
        if("".equals(mNikView.getText().toString())) {
            mNikView.setError ("Nomer NIK harus diisi !");
            return true;

        }
        if(!ValidityChecker.isEmailValid(mEmailView.getText().toString())) {
            mEmailView.setError ("Email tidak valid");

            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Hides the progress bar and re-enables the reset button before the default back handling
        // closes the screen.
        showProgress(false);
        super.onBackPressed ();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen just as Back does. onCreateOptionsMenu inflates no
        // items, so other branches only run for items added elsewhere.
        if(id == android.R.id.home) {
            showProgress(false);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The permission that getSimcardIdWithPermission, requestPermission and the identifier readers
     * check or request; requests use code 1.
     */
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * With permission granted, the identifier is read right away. Otherwise a two-button dialog is
     * shown. The Nanti callback only dismisses it; the Lanjut callback either sends the user to
     * the app's settings page or requests the permission at runtime, depending on the Android
     * version. Neither path sets simcardId.
     */
    private void getSimcardIdWithPermission(){
        if (ActivityCompat.checkSelfPermission (this, WANT_PERMISSION_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"Simcard id loaded");
            simcardId = getSimcardId();

        } else {
            CommonDialogPermissionDua commonDialogPermissionDua = new CommonDialogPermissionDua(this, "Untuk Security Single Device Login, Izinkan PNM Digi Untuk Mengakses Telepon Pada Perangkat Anda.", R.drawable.ze_ic_telepon);
            commonDialogPermissionDua.show();
            commonDialogPermissionDua.setCommonDialogAfterNantiInterface(() -> {
                commonDialogPermissionDua.dismiss();
            });
            commonDialogPermissionDua.setCommonDialogAfterLanjutInterface(() -> {
                commonDialogPermissionDua.dismiss();

                // From Android 11 the user has to grant the permission in the app settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (ActivityCompat.checkSelfPermission (this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        CommonDialogPermission commonDialogPermission = new CommonDialogPermission(this,
                                "Silahkan Periksa Perizinan Aplikasi Anda. Kami Membutuhkan Perizinan Ke Akses Telepon.");
                        commonDialogPermission.show();
                        commonDialogPermission.setCommonDialogAfterOkInterface(() -> {
                            commonDialogPermission.dismiss();
                            // Opens the system app-details screen for this package, built from a
                            // "package" URI with the app's own package name.
                            Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        });

                    }
                } else {
                    requestPermission (WANT_PERMISSION_PHONE);
                }
            });

        }
    }

    /**
     * The rationale toast appears only when the system reports that one should be shown. The
     * request is made either way, with code 1.
     */
    private void requestPermission(String permission){
        if (ActivityCompat.shouldShowRequestPermissionRationale (
                this, permission)) {
            Toast.makeText (this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show ();
        }
        ActivityCompat.requestPermissions (this, new String[]{permission}, PERMISSION_REQUEST_CODE );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated shows an empty options menu.
        return true;
    }

    @SuppressLint("MissingPermission")
    private String getSimcardId(){

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        try {
            // Reading the SIM serial can throw on recent Android versions for ordinary apps; any
            // exception is turned into an empty string so the fallbacks run.
            simcardId = telephonyManager.getSimSerialNumber();
        }  catch (Exception e ){
            simcardId = "";
        }

        // Fall back to the Android id, then to getDeviceIMEI(), when no SIM serial is available
        if (simcardId == null || simcardId.equals("")) {
            try {
                simcardId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }  catch (Exception e ){
                simcardId = "";
            }

            if (simcardId == null || simcardId.equals("")) {
                // The last fallback, used only when both the SIM serial and the Android ID are
                // null or empty.
                simcardId  = getDeviceIMEI();
            }
        } else {
            // Removes every 'f' and 'F' from the serial, not only trailing ones. For example,
            // "12F34f" becomes "1234".
            simcardId = simcardId.replace("f", "").replace("F", "");
        }

        return simcardId;
    }

    @SuppressLint("MissingPermission")
    public String getDeviceIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceUniqueIdentifier = null;
        if (null != telephonyManager) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_PHONE_STATE);
            }

            // Any exception leaves deviceUniqueIdentifier null, which sends control to the Android
            // ID branch below.
            try {
                deviceUniqueIdentifier = telephonyManager.getSimSerialNumber();
            }  catch (Exception e ){

            }
        }


        // A null or empty serial is replaced by the Android ID. A non-empty serial has every 'f'
        // and 'F' removed, the same as in getSimcardId.
        if ((null == deviceUniqueIdentifier) || (0 == deviceUniqueIdentifier.length())) {
            deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            deviceUniqueIdentifier = deviceUniqueIdentifier.replace("f", "").replace("F", "");
        }
        return deviceUniqueIdentifier;
    }

}
