/*
 * Collects a six-digit PIN on a custom on-screen keyboard and hands it to
 * CheckPINKaryawanTarikSaldoApiManager for verification. On create, the screen shows a keyboard
 * info dialog. The PIN is submitted when six characters are typed, when Enter arrives from the
 * keyboard, or when the submit button is tapped. The manager reads str_pin_input and sharedPrefMgr
 * from this activity, clears pin_input after a rejection, and finishes the activity with a result
 * on success. doSilentLogout wipes the stored session and local member data, then restarts the app
 * at StartedPage.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.pinTarikSaldo;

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
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.member.ui.member_tarik_saldo.pinTarikSaldo.apiManager.CheckPINKaryawanTarikSaldoApiManager;

import java.io.File;

public class TarikSaldoPINActivity extends AppCompatActivity {

    /**
     * Public so the API manager can clear the field after the server rejects a PIN.
     */
    public OtpEditText pin_input;
    TextView reinput_pin;
    public LinearLayout lin_label;
    public LinearLayout lin_timeout;

    TextView label_pin_tidak_sama;

    Button pin_btn_satu;
    /**
     * Shared with the API manager, which reads the user name, SIM card id, password, NIK and phone
     * number from it. The manager's inner class also replaces this instance.
     */
    public SharedPreferenceManager sharedPrefMgr;

    public String date_now;
    public long date_now_int;

    public String otp_value;
    public long otp_expired_int;
    public String otp_expired;
    public String ipaddress;
    /**
     * Snapshot of the field taken at submission. The manager sends it in the PIN request and
     * returns it in the result intent.
     */
    public String str_pin_input;

    int to_salah_PIN = 0;

    private MemberRepository memberRepository;
    CheckPINKaryawanTarikSaldoApiManager checkPINKaryawanMonitApiManager;

    TextView label_lupa_pin;

    //produk_terpilih, walletid_tujuan
    public String produk_terpilih;
    public String walletid_tujuan;

    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_login_form);
        initComponent();
        customKeybord();
        getinfokeyboard(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The security check runs each time the screen starts and again on every resume, so coming
        // back from the background re-runs it.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows a non-cancelable dialog that only the bt_lanjut_pin button can close; a null activity
     * shows nothing.
     */
    public void getinfokeyboard(final Activity activity){
        if(activity != null){
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);
            NestedScrollView nestedScrollView = dialog.findViewById(R.id.nested_scroll_view);
            nestedScrollView.setVisibility(View.VISIBLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            AppCompatButton bt_lanjut_pin = dialog.findViewById(R.id.bt_lanjut_pin);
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


    /**
     * Suppresses the system soft keyboard and routes MyKeyboard's key presses into the PIN field
     * through the field's own InputConnection.
     */
    private void customKeybord()
    {
        OtpEditText ed = (OtpEditText) findViewById(R.id.sms_otp_input);
        ed.setShowSoftInputOnFocus(false);

        MyKeyboard keyboard = (MyKeyboard) findViewById(R.id.keyboard);

        ed.setTextIsSelectable(true);
        // The connection is created once with an empty EditorInfo; every character the custom
        // keyboard sends is written through it.
        InputConnection ic = ed.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);

        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key event submits; editor actions that arrive with a null
                // event are ignored. Returning false leaves the default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    checkPINKaryawan();
                }
                return false;
            }
        });
    }

    private void initComponent()
    {

        sharedPrefMgr = new SharedPreferenceManager(this);

        // With no extras, getExtras() returns null and getString throws, so both values fall back
        // to "". If extras exist but a key is missing, the value is null rather than "".
        try{
            Bundle extras = getIntent().getExtras();
            produk_terpilih = extras.getString("produk_terpilih");
            walletid_tujuan = extras.getString("walletid_tujuan");
        }catch (Exception ex){
            produk_terpilih = "";
            walletid_tujuan = "";
        }

        pin_input = ((OtpEditText) findViewById(R.id.sms_otp_input));
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();
        pin_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // submit automatically once the full PIN has been entered
            @Override
            public void afterTextChanged(Editable s) {
                // The sixth digit triggers a submit, and so would any further edit at length six
                // or more. Clearing the field after a rejection fires this with length 0, so
                // nothing is resent.
                if(pin_input.length() >= 6)
                {
                    checkPINKaryawan();
                }

            }
        });

        reinput_pin             = (TextView)findViewById(R.id.note_txt);
        lin_label               = (LinearLayout)findViewById(R.id.lin_label);
        label_pin_tidak_sama    = (TextView)findViewById(R.id.label_pin_tidak_sama);

        pin_btn_satu            = (Button)findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(view -> checkPINKaryawan());

        label_lupa_pin            = (TextView)findViewById(R.id.label_lupa_pin);
        label_lupa_pin.setOnClickListener(view -> lupaPINPNMDigi());

    }

    /**
     * Opens the PIN reset form with the string "true" as an extra and leaves this screen on the
     * back stack.
     */
    private void lupaPINPNMDigi() {
        Intent goPageIntent = new Intent(this, FormResetPINActivity.class);
        goPageIntent.putExtra("reset_pin", "true");
        startActivity(goPageIntent);

    }

    /**
     * While the previous manager's dialog is still showing, a second trigger is dropped. For
     * example, the auto-submit on the sixth digit and a button tap cannot start two requests at
     * once.
     */
    private void checkPINKaryawan(){
        if (checkPINKaryawanMonitApiManager != null && checkPINKaryawanMonitApiManager.dialog != null
                && checkPINKaryawanMonitApiManager.dialog.isShowing()) {
            return;
        }
        // Read before the manager is created because the manager and its second request read this
        // field, not the view.
        str_pin_input = pin_input.getText().toString();
        checkPINKaryawanMonitApiManager = new CheckPINKaryawanTarikSaldoApiManager(
                this, "/members/auth_pin"
        );
        checkPINKaryawanMonitApiManager.call();
    }

    /**
     * Tokens are cleared on the calling thread, member rows are deleted on a background thread,
     * and the rest runs in onPostExecute. Navigation therefore happens only after the deletion
     * finishes.
     */
    public void doSilentLogout(){

        try {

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
                    Intent i = new Intent(getApplicationContext(), StartedPage.class);

                    try {
                        // Removes cached profile and QR images under external storage; any failure
                        // here is swallowed so the logout still completes.
                        File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(dir, PROFILE_FILE_NAME);
                        File qrCodeFile = new File(dir, QRCODE_MEMBER_FILE_NAME);

                        if (profileFile.exists()) {
                            profileFile.delete();
                        }
                        if (qrCodeFile.exists()) {
                            qrCodeFile.delete();
                        }
                    } catch (Exception e) {
                    }


                    // Preferences are cleared before navigating, so StartedPage starts with no
                    // stored user.
                    sharedPrefMgr.clear();

                    // These flags clear the whole task, so Back from StartedPage cannot return to
                    // a logged-in screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }.execute();

        } catch (Exception e) {
            // This only catches errors raised while clearing tokens or starting the task, not
            // errors inside the background work.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED, so no PIN is returned.
        finish();
    }






}
