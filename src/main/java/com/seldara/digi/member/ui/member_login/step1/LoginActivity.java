package com.seldara.digi.member.ui.member_login.step1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialogPermission;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.member.ui.member_login.step1.apiManager.GetModuleSettingMenuAduanNonLogin;
import com.seldara.digi.member.ui.member_registrasi.SignUpActivity;
import com.seldara.digi.member.ui.member_reset_password.step1.ResetPasswordActivity;
import com.seldara.digi.webview_modul.webmodul.DigiAduanKaryawanNonLogin;
import com.seldara.digi.member.ui.member_login.step1.apiManager.ReqAccessTokenLoginApiManager;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Step 1 of login: username and password. Submitting starts the chain in
 * ReqAccessTokenLoginApiManager (police token, users/login, JWT, SIM check), which then lets the
 * server setting choose the second step. The managers read the fields and simcardId from here and
 * call showProgress and publishDeviceTrack back.
 *
 * simcardId is this device's id as the other screens read it: the SIM serial without its 'f'
 * padding, else ANDROID_ID. It needs READ_PHONE_STATE; without it the permission dialog is shown
 * and the login is not sent.
 *
 * lin_btn_bantuan is the row of the pre-login complaint link, shown or hidden by the
 * url_menu_aduan_non_login module setting (GetModuleSettingMenuAduanNonLogin).
 */
public class LoginActivity extends AppCompatActivity {

    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final int PERMISSION_REQUEST_CODE = 1;

    public EditText mUserNameView;
    public EditText mPasswordView;
    public LinearLayout lin_btn_bantuan;
    public String simcardId;
    public SharedPreferenceManager sharedPrefMgr;

    private View mProgressView;
    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initializeComponent();
    }

    private void initializeComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        mUserNameView = (EditText) findViewById(R.id.login_username);
        mPasswordView = (EditText) findViewById(R.id.login_password);
        mProgressView = findViewById(R.id.login_progress);
        lin_btn_bantuan = (LinearLayout) findViewById(R.id.lin_btn_bantuan);
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(view -> attemptLogin());
        findViewById(R.id.btn_lupa_password).setOnClickListener(view -> startActivity(new Intent(this, ResetPasswordActivity.class)));
        findViewById(R.id.btn_daftar).setOnClickListener(view -> startActivity(new Intent(this, SignUpActivity.class)));
        lin_btn_bantuan.setOnClickListener(view -> startActivity(new Intent(this, DigiAduanKaryawanNonLogin.class)));
        new GetModuleSettingMenuAduanNonLogin(this).call();

        getSimcardIdWithPermission();
    }

    /**
     * Checks the fields and, when they pass, starts the login chain. An empty field or a username
     * with spaces gets an error on that field, takes focus and sends nothing.
     */
    private void attemptLogin() {
        mUserNameView.setError(null);
        mPasswordView.setError(null);

        String username = mUserNameView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password.trim())) {
            mPasswordView.setError("Password harus diisi");
            focusView = mPasswordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(username.trim())) {
            mUserNameView.setError("Username harus diisi !");
            focusView = mUserNameView;
            cancel = true;
        } else if (username.contains(" ")) {
            mUserNameView.setError("Username tidak boleh ada spasi");
            focusView = mUserNameView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (simcardId == null || "".equals(simcardId)) {
            // The login is sent only with the device id: the permission flow runs again and the
            // user taps the button once more after granting.
            getSimcardIdWithPermission();
        } else {
            showProgress(true);
            new ReqAccessTokenLoginApiManager(this, "/users/login").call();
        }
    }

    /**
     * Shows the progress bar and locks the button while the chain runs.
     */
    public void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginButton.setEnabled(!show);
    }

    /**
     * Records on the server that this member is now logged in on this device (device/track), so
     * device/get-track can later tell another device's session. Called by the login chain once
     * the SIM check has passed and UserName is stored; its result changes nothing here.
     */
    public void publishDeviceTrack() {
        try {
            CommonAPI commonAPI = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", sharedPrefMgr.getUserName())
                    .addFormDataPart("login_code", simcardId == null ? "" : simcardId)
                    .build();
            commonAPI.deviceTrackNew(requestBody).enqueue(new Callback<ResponseAPI<String>>() {
                @Override
                public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                }

                @Override
                public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            // the login goes on without the record
        }
    }

    @Override
    public void onBackPressed() {
        showProgress(false);
        super.onBackPressed();
    }

    /**
     * Reads the device id at once when READ_PHONE_STATE is granted; otherwise explains why it is
     * needed and asks for it (from Android 11 through the app's settings page).
     */
    private void getSimcardIdWithPermission() {
        if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) == PackageManager.PERMISSION_GRANTED) {
            simcardId = getSimcardId();
        } else {
            CommonDialogPermissionDua commonDialogPermissionDua = new CommonDialogPermissionDua(this,
                    "Untuk Security Single Device Login, Izinkan PNM Digi Untuk Mengakses Telepon Pada Perangkat Anda.",
                    R.drawable.ze_ic_telepon);
            commonDialogPermissionDua.show();
            commonDialogPermissionDua.setCommonDialogAfterNantiInterface(() -> commonDialogPermissionDua.dismiss());
            commonDialogPermissionDua.setCommonDialogAfterLanjutInterface(() -> {
                commonDialogPermissionDua.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        CommonDialogPermission commonDialogPermission = new CommonDialogPermission(this,
                                "Silahkan Periksa Perizinan Aplikasi Anda. Kami Membutuhkan Perizinan Ke Akses Telepon.");
                        commonDialogPermission.show();
                        commonDialogPermission.setCommonDialogAfterOkInterface(() -> {
                            commonDialogPermission.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        });
                    }
                } else {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            });
        }
    }

    private void requestPermission(String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            simcardId = getSimcardId();
        }
    }

    /**
     * The SIM serial with every 'f' and 'F' removed; without a serial, ANDROID_ID. "" without the
     * permission.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getSimcardId() {
        if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String id;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            id = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            id = "";
        }
        if (id != null && !"".equals(id)) {
            return id.replace("f", "").replace("F", "");
        }
        try {
            id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = "";
        }
        return id == null ? "" : id;
    }
}
