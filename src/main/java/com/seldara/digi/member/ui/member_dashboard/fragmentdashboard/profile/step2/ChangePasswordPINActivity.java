/*
 * Verifies the user's PIN during a password change. The phone number, new password and old
 * password arrive as intent extras, and the PIN is typed on an in-app keyboard that writes into
 * the input field. A check starts from the submit button, from ENTER, or automatically once the
 * field holds six characters. Each check builds a new CheckPINKaryawanChangePasswordApiManager for
 * the /members/auth_pin path and passes it this activity. An information dialog about the keyboard
 * opens every time the activity is created, the forgot-PIN link opens the PIN reset form, and
 * doSilentLogout clears tokens, member rows, cached images and preferences before restarting at
 * StartedPage.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.MyKeyboard;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager.CheckPINKaryawanChangePasswordApiManager;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class ChangePasswordPINActivity extends AppCompatActivity {

    /**
     * The same view that customKeybord connects to the in-app keyboard; both look it up by
     * R.id.sms_otp_input.
     */
    public OtpEditText pin_input;
    public String otp_expired;
    public long otp_expired_int;
    public long date_now_int;
    public String date_now;
    public String otp_value;
    public String no_hp = "";
    public String password = "";
    public String oldPassword = "";
    public LinearLayout lin_timeout;
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Folder under the external storage root from which doSilentLogout deletes the profile and QR
     * images.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    public String ipaddress;
    TextView reinput_pin;
    public LinearLayout lin_label;
    TextView label_pin_tidak_sama;
    /**
     * Snapshot of the input taken when a check starts, so later typing does not change the value
     * captured for that check.
     */
    public String str_pin_input;
    int to_salah_PIN = 0;
    Button pin_btn_satu;
    /**
     * When 1, back logs out instead of closing. It starts at 0, and this class only reads it.
     */
    public int cek_logout = 0;
    public SharedPreferenceManager sharedPrefMgr;
    private MemberRepository memberRepository;
    // web service untuk check PIN karyawan
    CheckPINKaryawanChangePasswordApiManager checkPINKaryawanChangePasswordApiManager;
    TextView label_lupa_pin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_login_form); //untuk pin form


        //Init Komponen
        initComponent();

        //custom  keyboard
        customKeybord();
        // initComponent runs first, so the text watcher is attached before the keyboard is
        // connected. The info dialog opens last, on top of the ready form.
        getinfokeyboard(this);


    }

    @Override
    public void onStart() {
        super.onStart();
        // The same check also runs in onResume, so it repeats whenever the screen returns to the
        // foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    public void getinfokeyboard (final  Activity activity) {
        // A null activity shows nothing. The dialog is not cancelable and stays until the continue
        // button is tapped. Because onCreate calls this, it reappears whenever the activity is
        // recreated, for example after rotation.
        if (activity != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);
            NestedScrollView nested_scroll_view = (NestedScrollView) dialog.findViewById(R.id.nested_scroll_view);
            nested_scroll_view.setVisibility(View.VISIBLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AppCompatButton bt_lanjut_pin = (AppCompatButton) dialog.findViewById(R.id.bt_lanjut_pin);
            bt_lanjut_pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.create();
            dialog.show();
        }
    }

    private void customKeybord() {
        OtpEditText ed = (OtpEditText) findViewById(R.id.sms_otp_input);
        // Suppresses the system keyboard on focus, so only the in-app keyboard view types into the
        // field.
        ed.setShowSoftInputOnFocus(false);

        MyKeyboard keyboard = findViewById(R.id.keyboard); // buat object keyboardView
        ed.setTextIsSelectable(true); // supaya bisa dipilih

        // The keyboard view writes through this input connection, which comes from the field
        // itself, so its key presses edit the same text the watcher observes.
        InputConnection ic = ed.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // Sends a DONE editor action once at setup. The listener below is attached afterwards, so
        // it does not see this action.
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);

        //Kalo di pencet enter di keyboard kecil
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real ENTER key event starts a check; editor actions that arrive with a
                // null event are ignored. Returning false leaves default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    checkPINKaryawan();
                return false;
            }
        });

    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        pin_input = (OtpEditText) findViewById(R.id.sms_otp_input);

        // The visible cursor and requested focus make the field active as soon as the form opens,
        // even with the system keyboard suppressed.
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();
        pin_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit that leaves six or more characters triggers a check. The button and
                // ENTER trigger one too; none is sent while the previous check is still running.
                if (pin_input.length() >= 6) {
                    checkPINKaryawan();
                }
            }
        });
        reinput_pin = (TextView) findViewById(R.id.note_txt);
        lin_label = (LinearLayout) findViewById(R.id.lin_label);
        label_pin_tidak_sama = (TextView) findViewById(R.id.label_pin_tidak_sama);
        try {
            // Missing extras throw here and are swallowed, leaving all three fields as empty
            // strings. A bundle that exists but lacks a key yields null for that field instead.
            Bundle b = getIntent().getExtras();
            no_hp = b.getString("no_hp");
            password = b.getString("password");
            oldPassword = b.getString("oldPassword");

        } catch (Exception e) {

        }

        pin_btn_satu = (Button) findViewById(R.id.btn_submit_pin_satu);
        // The button checks whatever is in the field, even fewer than six characters.
        pin_btn_satu.setOnClickListener(v -> {
            checkPINKaryawan();
        });


        label_lupa_pin = (TextView) findViewById(R.id.label_lupa_pin);
        label_lupa_pin.setOnClickListener(v -> {
            lupaPINPNMDigi();
        });
    }


    private void lupaPINPNMDigi(){
        Intent intent = new Intent(ChangePasswordPINActivity.this, FormResetPINActivity.class);
        // reset_pin is passed as the string true, not as a boolean extra.
        intent.putExtra("reset_pin","true");
        startActivity(intent);
    }

    private void checkPINKaryawan() {
        // A running check is detected by the previous manager's dialog being visible. Before the
        // first check the field is null, so the check goes ahead.
        if (checkPINKaryawanChangePasswordApiManager != null && checkPINKaryawanChangePasswordApiManager.dialog != null
                && checkPINKaryawanChangePasswordApiManager.dialog.isShowing()) {
            return;
        }
        str_pin_input = pin_input.getText().toString();
        // Each check creates a fresh manager, which replaces the one whose dialog the guard above
        // inspects next time.
        checkPINKaryawanChangePasswordApiManager = new CheckPINKaryawanChangePasswordApiManager(this, "/members/auth_pin");
        checkPINKaryawanChangePasswordApiManager.call();
    }

    /**
     * @param permission This function will ask permission for the *permission* passed.
     */
    private void requestPermission(String permission) {

        // The toast appears only when the system reports that a rationale should be shown; the
        // request is made either way.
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

        // Returns an empty string without phone-state permission, before any fallback is tried.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        String mPhoneNumber = "";
        try {
            mPhoneNumber = tMgr.getSimSerialNumber();
        } catch (Exception ex) {
        }

        // Every f or F anywhere in the serial is removed; for example, 89AF12f becomes 89A12.
        if (mPhoneNumber != null && !mPhoneNumber.equals(""))
            return mPhoneNumber.replace("f", "").replace("F", "");

        String android_id = "";
        try {
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }

        if (android_id != null && !android_id.equals(""))
            return android_id;

        // Reached only if the serial and the Android ID are both empty. getDeviceIMEI retries the
        // serial and ends on the Android ID.
        String simserial = getDeviceIMEI();

        return simserial;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {

            // Android 10 and later request both permissions, while older versions request only
            // phone state. The request returns immediately, so the read below does not wait for
            // the answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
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

            }
        }
        // A null or empty serial returns the Android ID as is, without the f-stripping.
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceUniqueIdentifier = deviceUniqueIdentifier.replace("f", "").replace("F", "");
        return deviceUniqueIdentifier;
    }

    public void doSilentLogout() {

        try {
            // Token and client info are cleared synchronously, before the background task starts.
            TokenManager tokenManager = new TokenManager(ChangePasswordPINActivity.this);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            //Delete All Member in the Table Member.
            //Bersihkan Dulu Data Member yang ada di database sebelum Sign Out
            @SuppressLint("StaticFieldLeak")
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // Database deletion runs off the main thread and finishes before onPostExecute
                    // runs.
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();

                    return null;
                }


                // Runs on the main thread after the rows are gone: it deletes the images, clears
                // preferences, then opens StartedPage. It overrides AsyncTask's method because the
                // signature matches.
                protected void onPostExecute(Void result) {

                    Intent intent = new Intent(getApplicationContext(), StartedPage.class);

                    try {
                        File imageDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(imageDir, PROFILE_FILE_NAME);
                        File qrCodeFile = new File(imageDir, QRCODE_MEMBER_FILE_NAME);

                        // Exceptions while deleting the images are ignored, so the logout still
                        // reaches preference clearing and navigation.
                        if (profileFile.exists())
                            profileFile.delete();

                        if (qrCodeFile.exists())
                            qrCodeFile.delete();
                    } catch (Exception ex) {
                    }

                    //Clear All Data on Shared Preferences
                    sharedPrefMgr.clear();

                    // Clearing the task means back from StartedPage cannot return to this flow.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            };

            task.execute();

        } catch (Exception e) {
            // Catches only failures while building or launching the task, not those raised inside
            // it.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    public void onBackPressed() {

        // Back skips the superclass: it logs out when cek_logout is 1 and otherwise just finishes.
        if (cek_logout == 1) {
            doSilentLogout();
        } else {
            finish();
        }


    }

}
