/*
 * Collects an employee's NIK and phone number for registration, and starts a token request once a
 * device identifier is known. On creation it sets up the toolbar and input listeners, then tries
 * to obtain the identifier, asking for READ_PHONE_STATE through custom dialogs or the system
 * prompt. Two text watchers normalise the NIK and enable the submit button only while the NIK has
 * at least six characters and the phone number at least eight. A submit click hands the activity
 * to ReqAccessTokenValidasiCekNikRegisApiManager, or retries the identifier lookup if simcardId is
 * still empty. The identifier lives in the shared simcardId field, filled either at startup or
 * after onRequestPermissionsResult reports a grant.
 */
package com.seldara.digi.member.ui.member_registrasi;

import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialogPermission;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_registrasi.apiManager.ReqAccessTokenValidasiCekNikRegisApiManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SignUpActivity extends AppCompatActivity{

    private static final String TAG = "SignUpActivity";
    public EditText mNikText, mHpText;
    private View mProgressView;
    private Button bt_save_input;
    private View parent_view;
    private NestedScrollView nested_scroll_view;

    /**
     * Captures the activity instance when the object is built; CheckNikAPITask uses it to build
     * its API client.
     */
    Context context  = this;

    /**
     * Device identifier sent with registration; while it is null or empty the submit click only
     * re-runs the permission flow. getSimcardId writes this field itself as well as returning the
     * value.
     */
    public String simcardId;
    /**
     * onRequestPermissionsResult handles only this code; any other request code falls through the
     * switch and is ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;

    private boolean isUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        Formatter.firebaseLog(this, "REGISTRASI_NIK", "HALAMAN");

        parent_view = findViewById(android.R.id.content);

        initToolbar();
        initComponent();


        // Runs at startup so the identifier is usually ready before the user submits; without
        // permission the field stays null until a grant arrives.
        getSimcardIdWithPermission();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called again in onResume, so the check runs each time the activity returns to the
        // foreground, not just on first show.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar because setSupportActionBar ran on the line
        // above; swapping the order would break these calls.
        getSupportActionBar().setTitle("Registrasi Karyawan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        mNikText = (EditText) findViewById(R.id.sign_up_nik_text);
        mHpText = (EditText) findViewById(R.id.sign_up_nohp_text);
        mProgressView = findViewById(R.id.check_nik_progress);
        bt_save_input = (Button) findViewById(R.id.bt_save_input);

        // Starts disabled with the grey background; only the two text watchers and nothing else
        // turn it back on.
        bt_save_input.setEnabled(false);
        bt_save_input.setBackgroundResource(R.drawable.btn_rounded_primary_abu);

        mNikText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nik = s.toString().trim();

                if (!nik.equals(s.toString())) {
                    // The listener is detached while the trimmed text is written back, so this
                    // setText does not re-enter the watcher; the cursor is then moved to the end.
                    mNikText.removeTextChangedListener(this);
                    mNikText.setText(nik);
                    mNikText.setSelection(nik.length());
                    mNikText.addTextChangedListener(this);
                }

                String upperString = mNikText.getText().toString().toUpperCase();
                // Unlike the trim step, this setText keeps the listener attached, so
                // afterTextChanged runs again nested; that inner call finds the text already
                // uppercase and stops. Example: typing " ab1234 " becomes "ab1234" and then
                // "AB1234".
                if (!upperString.equals(mNikText.getText().toString())) {
                    mNikText.setText(upperString);
                    mNikText.setSelection(upperString.length());
                }

                // Enable rule: NIK "AB1234" (6 chars) with phone "08123456" (8 chars) enables the
                // button; a 7-digit phone disables it. The empty checks are covered by the length
                // checks.
                if (mHpText.length() >= 8
                        && !TextUtils.isEmpty(mHpText.getText().toString())
                        && !TextUtils.isEmpty(mNikText.getText().toString())
                        && mNikText.length() >= 6 ) {
                    bt_save_input.setEnabled(true);
                    bt_save_input.setBackgroundResource(R.drawable.btn_rounded_blue_white_agak);
                } else {
                    bt_save_input.setEnabled(false);
                    bt_save_input.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                }
            }
        });

        mHpText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the NIK watcher, repeated so that editing either field re-evaluates
                // the button; the two copies must be changed together.
                if (mHpText.length() >= 8
                        && !TextUtils.isEmpty(mHpText.getText().toString())
                        && !TextUtils.isEmpty(mNikText.getText().toString())
                        && mNikText.length() >= 6 ) {
                    bt_save_input.setEnabled(true);
                    bt_save_input.setBackgroundResource(R.drawable.btn_rounded_blue_white_agak);
                } else {
                    bt_save_input.setEnabled(false);
                    bt_save_input.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                }
            }
        });

        bt_save_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes inner spaces as well as outer ones, and setText fires the NIK watcher,
                // which re-evaluates the button state.
                String removeBlank = mNikText.getText().toString().replace(" ","");
                mNikText.setText(removeBlank);


                String nikNumber = mNikText.getText().toString();
                String noHp = mHpText.getText().toString();

                if (!("").equals(nikNumber) && !("").equals(noHp)){
                    // With no identifier yet, the click only restarts the permission flow; the
                    // user must tap again after granting.
                    if(simcardId != null && !"".equals(simcardId)){

                        // The manager receives the activity and the endpoint path; the request and
                        // its response handling happen inside that class.
                        ReqAccessTokenValidasiCekNikRegisApiManager manager = new ReqAccessTokenValidasiCekNikRegisApiManager(
                                SignUpActivity.this, "/members/request_otp_info_member_registrasi");
                        manager.call();

                    }else{
                        getSimcardIdWithPermission();
                    }

                }else{
                    // The error is shown on the NIK field even when only the phone number is
                    // empty.
                    mNikText.setError("NIK / No.Hp tidak boleh kosong");
                }
            }
        });

        nested_scroll_view = (NestedScrollView) findViewById(R.id.nested_scroll_view);

    }

    private void getSimcardIdWithPermission(){
        int permissionStatus = ContextCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED){

            String stringTitle = "Untuk Security Single Device Login, Izinkan PNM Digi Untuk Mengakses Telepon Pada Perangkat Anda.";

            CommonDialogPermissionDua dialogPermission = new CommonDialogPermissionDua(this,stringTitle,R.drawable.ze_ic_telepon);
            dialogPermission.show();
            // Choosing the dismiss option leaves simcardId unset; the next submit click shows this
            // dialog again.
            dialogPermission.setCommonDialogAfterNantiInterface(() -> {
                dialogPermission.dismiss();
            });
            dialogPermission.setCommonDialogAfterLanjutInterface(() -> {
                dialogPermission.dismiss();

                // On API 30 and above this path asks for nothing: it rechecks and, if still
                // denied, offers the app details settings screen. Below 30 it uses the system
                // prompt, whose answer arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    int permissionStatusRXC = ContextCompat.checkSelfPermission(this,WANT_PERMISSION_PHONE);
                    if (permissionStatusRXC != PackageManager.PERMISSION_GRANTED) {
                        String stringTitle2 = "Silahkan Periksa Perizinan Aplikasi Anda. Kami Membutuhkan Perizinan Ke Akses Telepon.";
                        CommonDialogPermission dialogPermission2 = new CommonDialogPermission(SignUpActivity.this,stringTitle2);
                        dialogPermission2.show();
                        dialogPermission2.setCommonDialogAfterOkInterface(() -> {
                            dialogPermission2.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        });
                    }
                } else {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            });
        }else{
            // getSimcardId runs twice here; each call reads the identifier again and also
            // reassigns the field.
            Log.d(TAG, "Phone number: " + getSimcardId());
            simcardId = getSimcardId();
        }
    }

    // Permission check functions
    private boolean checkPermission(String permission){
        // Below API 23 there are no runtime permissions, so the permission is treated as granted
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            return (permissionCheck == PackageManager.PERMISSION_GRANTED);
        } else{
            return true;
        }
    }

    // Requests permission
    private void requestPermission(String permission){
        // Check if permission has been denied before
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
            // The toast appears only when the user has denied before; the request below is made in
            // both cases.
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        // Permission has not been granted so request it directly
        ActivityCompat.requestPermissions(this, new String[] {permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns the first non-empty identifier in this order: SIM serial with f/F removed, then
     * ANDROID_ID, then getDeviceIMEI.
     */
    private String getSimcardId(){
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without permission it returns an empty string and leaves the field unchanged.
            return "";
        }

        try{
            this.simcardId = tm.getSimSerialNumber();
        }catch (Exception e){
            // Any exception from the read becomes an empty string, so the lookup moves on to the
            // next source.
            this.simcardId = "";
        }

        if(this.simcardId != null && !this.simcardId.equals("")) {
            // Removes every f or F, not only padding at the end: "12F4f" becomes "124".
            this.simcardId = this.simcardId.replace("f","");
            this.simcardId = this.simcardId.replace("F","");
            return this.simcardId;
        }

        try{
            this.simcardId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        }catch (Exception e){
            this.simcardId = "";
        }

        if(this.simcardId != null && !this.simcardId.equals("")) {
            return this.simcardId;
        }

        // Last resort when both reads above gave null or empty; whatever getDeviceIMEI returns,
        // even null, is stored and returned.
        this.simcardId = getDeviceIMEI();
        return this.simcardId;
    }

    /**
     * Despite its name it reads the SIM serial again and otherwise returns ANDROID_ID.
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm =  (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (null != tm) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The permission request is asynchronous, so the read below runs straight away
                // whatever the outcome; any exception it throws is swallowed.
                requestPermission(WANT_PERMISSION_PHONE);
            }

            try{
                deviceUniqueIdentifier = tm.getSimSerialNumber();
            }catch (Exception e){}

        }
        // The ANDROID_ID fallback is returned as is, without the f/F removal applied to the SIM
        // serial.
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            return Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        }

        deviceUniqueIdentifier = deviceUniqueIdentifier.replace("f","");
        deviceUniqueIdentifier = deviceUniqueIdentifier.replace("F","");

        return deviceUniqueIdentifier;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, goes to the denied branch.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.d(TAG, "Phone number: " + getSimcardId());
                    simcardId = getSimcardId();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Informasi");
                    builder.setMessage("Permission Denied. Izinkan permission untuk berfungsinya sistem.");
                    builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                            // These flags clear the current task, so the login screen becomes the
                            // only activity and this registration screen is gone.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    public void showProgress(final boolean show) {
        // GONE rather than INVISIBLE, so the progress view takes up no space in the layout while
        // hidden.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks a NIK with the member API and opens the profile completion screen on success.
     */
    private class CheckNikAPITask {

        private final String nik;
        MemberAPI memberApi;
        Retrofit retrofit;

        CheckNikAPITask(String nik) {
            this.nik = nik;
            // Builds the Retrofit client with the activity's context field and creates the
            // MemberAPI proxy from it.
            retrofit = APIClient.getClient(context);
            memberApi = retrofit.create(MemberAPI.class);
        }

        protected void doCheck() {
            Call<ResponseAPI<Member>> loginCall = memberApi.checkNik(nik);
            showProgress(true);
            // The call runs asynchronously; Retrofit on Android runs these callbacks on the main
            // thread, so they can update views directly.
            loginCall.enqueue(new Callback<ResponseAPI<Member>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                    showProgress(false);
                    Log.d("CREATE MEMBER", response.toString());
                    ResponseAPI<Member> body = response.body();
                    // Retrofit gives a null body for non-2xx responses, so server errors get the
                    // same connectivity message as a missing body.
                    if (body != null) {
                        if (body.isStatus()) {
                            Member member = body.getContent();
                            Intent intent = new Intent(SignUpActivity.this, EmpProfileCompletionActivity.class);
                            Bundle args = new Bundle();
                            args.putString("nik", nik);
                            args.putString("name", member.getName());
                            args.putString("email", member.getEmail());
                            args.putString("noHp", member.getNoHp());
                            args.putString("simcardId",simcardId);
                            args.putString("absensiId", member.getAbsensiId());
                            // All fields travel in one Bundle under "emp_info"; simcardId is read
                            // from the activity field when the response arrives, not when the
                            // check began.
                            intent.putExtra("emp_info", args);

                            startActivity(intent);
                        } else {
                            String message = body.getMessage();
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            showProgress(false);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                    showProgress(false);
                    Log.d(TAG, Log.getStackTraceString(t));
                    Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this method adds no items to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Up navigation simply finishes this activity; every other item only shows a toast with
        // its title, and super is called in all cases.
        if (id == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

}
