/*
 * Collects a six-digit PIN through an on-screen custom keyboard and passes it to
 * CheckPINKaryawanSahabatDigiApiManager for server verification. onCreate binds the views,
 * attaches the custom keyboard to the PIN field and then shows an information dialog. A check can
 * start in three ways: the text reaching six characters, the submit button, or an Enter key event.
 * checkPINKaryawan skips a new request while the previous manager's dialog is still showing. The
 * manager reads the public fields str_pin_input, pin_input and sharedPrefMgr, calls doSilentLogout
 * when the account is blocked, and on success sets this activity's result and finishes it.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.pinSahabatDigi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.MyKeyboard;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.pinSahabatDigi.apiManager.CheckPINKaryawanSahabatDigiApiManager;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class SahabatDigiPINActivity  extends AppCompatActivity {

    /**
     * Holds the most recent manager; checkPINKaryawan looks at its dialog to skip a submit while
     * an earlier request is still in progress.
     */
    CheckPINKaryawanSahabatDigiApiManager
            checkPINKaryawanSahabatDigiApiManager;

    public OtpEditText pin_input;

    Button btn_keluar,pin_btn_satu;

    TextView reinput_pin;

    TextView label_pin_tidak_sama,label_lupa_pin;

    public LinearLayout lin_label;

    public String ipaddress, otp_value, otp_expired;

    public String date_now;

    private MemberRepository memberRepository;

    public long otp_expired_int;

    public long date_now_int;

    /**
     * PIN text captured just before each request; the manager builds the request and the result
     * Intent from this field, not from the view.
     */
    public String str_pin_input;

    /**
     * Created in initComponent; the manager's second stage replaces it with a new instance before
     * reading username, SIM id and the other stored values.
     */
    public SharedPreferenceManager sharedPrefMgr;

    /**
     * Comes from the launching Intent's extras, or is set to an empty string when the extras
     * cannot be read.
     */
    public String produk_terpilih;

    public String walletid_tujuan;

    public LinearLayout lin_timeout;

    int to_salah_PIN =0;
    /**
     * Relative to the external storage root; together with the two file names below it locates the
     * cached profile and QR images that logout deletes.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_login_form);


        initComponent();

        this.customKeybord();

        // The dialog is built in onCreate, so it appears again whenever the activity is recreated.
        getinfokeyboard(SahabatDigiPINActivity.this);
    }

    public void onStart() {
        super.onStart();
        // The shared security check runs on every start, and onResume repeats it when the user
        // returns from a paused state.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(SahabatDigiPINActivity.this);
    }

    /**
     * Shows a dialog that cannot be cancelled, so only its button closes it; back presses and
     * outside taps are ignored. Does nothing when activity is null.
     */
    public void getinfokeyboard(Activity activity){
        if (!(activity == null)) {
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);
            NestedScrollView dialogContainer = dialog.findViewById(R.id.nested_scroll_view);
            dialogContainer.setVisibility(View.VISIBLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AppCompatButton btnyes = dialog.findViewById(R.id.bt_lanjut_pin);
            btnyes.setOnClickListener(new View.OnClickListener() {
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
        final OtpEditText sms_otp = findViewById(R.id.sms_otp_input);
        // Stops the system soft keyboard from opening, so the PIN is entered only through
        // MyKeyboard.
        sms_otp.setShowSoftInputOnFocus(false);
        final MyKeyboard mKeyboard = (MyKeyboard) findViewById(R.id.keyboard);
        sms_otp.setTextIsSelectable(true);
        InputConnection ic = sms_otp.onCreateInputConnection(new EditorInfo());
        // Gives MyKeyboard the field's own InputConnection so the keyboard can edit the field's
        // text.
        mKeyboard.setInputConnection(ic);
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        sms_otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event with KEYCODE_ENTER starts a check; an IME action that arrives
                // with a null event is ignored. Returning false keeps the default editor handling.
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    checkPINKaryawan();
                }
                return false;
            }
        });
    }

    private void initComponent(){
        sharedPrefMgr = new SharedPreferenceManager(this);

        try {
            // getExtras returns null when the activity is started without extras; the resulting
            // NullPointerException is caught and both values become empty strings.
            Bundle bundle = getIntent().getExtras();

            produk_terpilih = bundle.getString("produk_terpilih");
            walletid_tujuan = bundle.getString("walletid_tujuan");

        } catch (Exception e) {
            produk_terpilih = "";
            walletid_tujuan = "";
        }

        pin_input = findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();
        // Every change that leaves six or more characters calls checkPINKaryawan, so the re-entry
        // guard there is what stops duplicate requests.
        pin_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit automatically once the full 6-digit PIN is entered
                if (pin_input.length()>= 6) {
                    checkPINKaryawan();
                }
            }
        });

        reinput_pin = (TextView) findViewById(R.id.note_txt);

        lin_label = (LinearLayout) findViewById(R.id.lin_label);
        label_pin_tidak_sama = (TextView) findViewById(R.id.label_pin_tidak_sama);

        btn_keluar = (Button)findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit performs a full logout instead of simply closing the screen.
                doSilentLogout();
            }   });

        pin_btn_satu = findViewById(R.id.btn_submit_pin_satu);

        pin_btn_satu.setOnClickListener(view -> checkPINKaryawan());

        label_lupa_pin = findViewById(R.id.label_lupa_pin);



        // Opens the reset form with the extra reset_pin set to the string "true"; this activity
        // stays on the back stack underneath it.
        label_lupa_pin.setOnClickListener(view -> lupaPINPNMDigi());

    }

    private void lupaPINPNMDigi() {
        Intent intent = new Intent(this, FormResetPINActivity.class);
        intent.putExtra("reset_pin", "true");

        startActivity(intent);
    }
    /**
     * Returns early when the previous manager's dialog is still showing, for example when the
     * sixth digit and the submit button fire close together. Otherwise it starts a new manager for
     * the /members/auth_pin path.
     */
    private void checkPINKaryawan() {
        if (checkPINKaryawanSahabatDigiApiManager != null && checkPINKaryawanSahabatDigiApiManager.dialog != null
                && checkPINKaryawanSahabatDigiApiManager.dialog.isShowing()) {
            return;
        }


        // Captured before the call starts because the manager reads this field asynchronously,
        // after the user may have changed the view.
        str_pin_input = pin_input.getText().toString();
        checkPINKaryawanSahabatDigiApiManager =
                new CheckPINKaryawanSahabatDigiApiManager(this,"/members/auth_pin");

        checkPINKaryawanSahabatDigiApiManager.call();
    }


    /**
     * Clears the stored client info and token first, then deletes members off the main thread;
     * navigation waits for onPostExecute. If the token step throws, a toast is shown and the
     * logout stops there.
     */
    public void doSilentLogout() {
        try{
            TokenManager tokenManager = new TokenManager(this);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);
            new onLogoutTask().execute();

        } catch(Exception e) {
            Toast.makeText(SahabatDigiPINActivity.this.getApplicationContext(), "Error: "+e.getMessage(),  Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Runs the database deletion in the background; the file cleanup, preference clearing and
     * navigation run on the main thread once the deletion finishes.
     */
    private class onLogoutTask extends AsyncTask< Void, Void, Void > {
        protected Void doInBackground(Void... params) {
            memberRepository = new MemberRepository(getApplicationContext());
            memberRepository.deleteAllMember();
            return null;
        }

        protected void onPostExecute(Void result) {
            Intent intent = new Intent(getApplicationContext(), StartedPage.class);
            try {
                // Any failure while deleting the cached images is swallowed so that the logout
                // still completes.
                File storageDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                File file = new File(storageDir, PROFILE_FILE_NAME);
                File file1 = new File(storageDir, QRCODE_MEMBER_FILE_NAME);
                if (file.exists()) {
                    file.delete();
                }
                if (file1.exists()) {
                    file1.delete();
                }

            } catch (Exception e) {

            }

            sharedPrefMgr.clear();
            // CLEAR_TASK together with NEW_TASK makes StartedPage the only activity in a fresh
            // task, so back cannot return to this screen.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the launching activity receives RESULT_CANCELED.
        finish();
    }
}
