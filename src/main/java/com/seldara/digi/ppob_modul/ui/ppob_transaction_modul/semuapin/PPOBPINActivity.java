/*
 * Shows a PIN entry screen with an in-layout keyboard and passes each submitted PIN to
 * CheckPINKaryawanPPOBApiManager. That manager reads this activity's public fields (PIN, product,
 * destination wallet, preferences) to verify the PIN and set the result. The product and
 * destination wallet id come in the launching intent and are returned unchanged with the PIN on
 * success. A check starts from the Enter key, from reaching six digits or from the submit button,
 * and the manager field blocks a new check while the last one's dialog is showing. The exit button
 * and a blocked-PIN reply both run a silent logout that wipes tokens, stored members, images and
 * preferences.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuapin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuapin.apiManager.CheckPINKaryawanPPOBApiManager;

import java.io.File;

public class PPOBPINActivity extends AppCompatActivity {


    public SharedPreferenceManager sharedPrefMgr;
    public OtpEditText pin_input;
    /**
     * Copy of the PIN taken when a check starts; the API manager reads this field, not the view,
     * for both the request and the result extras.
     */
    public String str_pin_input;
    public String ipaddress;
    public String otp_value;
    public String otp_expired;
    public long otp_expired_int;
    public String date_now;
    public long date_now_int;
    /**
     * Read from the launching intent and handed back unchanged in the success result.
     */
    public String produk_terpilih;
    public String walletid_tujuan;
    public LinearLayout lin_label;
    public LinearLayout lin_timeout;
    TextView reinput_pin, label_pin_tidak_sama, label_lupa_pin;
    Button pin_btn_satu, btn_keluar;
    private MemberRepository memberRepository;
    int to_salah_PIN = 0;
    /**
     * Kept between attempts so a new check can see whether the previous attempt's dialog is still
     * open.
     */
    CheckPINKaryawanPPOBApiManager checkPINKaryawanPPOBApiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_login_form);

        // Views and listeners are wired first, then the custom keyboard is bound to the same input
        // view, and the info dialog is shown over the form on every creation.
        initComponent();
        customKeybord();
        getinfokeyboard(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The security check runs here and again in onResume, so it repeats whenever the screen
        // comes back to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * Shows a notice dialog that cannot be cancelled by back or outside taps and closes only
     * through its continue button; a null activity shows nothing.
     */
    public void getinfokeyboard(Activity activity) {

        if (activity != null) {

            Dialog dialog = new Dialog(activity);

            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);

            NestedScrollView scroll_keyboard;
            scroll_keyboard = dialog.findViewById(R.id.nested_scroll_view);
            scroll_keyboard.setVisibility(View.VISIBLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            AppCompatButton lanjutButton = dialog.findViewById(R.id.bt_lanjut_pin);
            lanjutButton.setOnClickListener(new View.OnClickListener() {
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
        OtpEditText textMessage;
        textMessage = (OtpEditText) findViewById(R.id.sms_otp_input);

        // Prevent system keyboard from appearing when EditText is tapped
        textMessage.setShowSoftInputOnFocus(false);

        // Pass the InputConnection from the EditText to the keyboard
        MyKeyboard keyboardView = (MyKeyboard) findViewById(R.id.keyboard);
        textMessage.setTextIsSelectable(true);
        // The input connection is taken from the view and given to MyKeyboard, so key presses on
        // the in-layout keyboard edit this field directly.
        InputConnection ic = textMessage.onCreateInputConnection(new EditorInfo());

        keyboardView.setInputConnection(ic);
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        textMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key event starts a check; editor actions that arrive with a
                // null event, such as a done action, are ignored here.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    checkPINKaryawan();

                }
                return false; // pass on to other listeners.
            }
        });
    }

    private void initComponent() {


        sharedPrefMgr = new SharedPreferenceManager(this);

        try {
            // If no extras were sent, getExtras() returns null and the next line throws, so the
            // catch leaves both values empty; if extras exist but a key is missing, that value is
            // null instead.
            Bundle bundle = getIntent().getExtras();
            produk_terpilih = bundle.getString("produk_terpilih");
            walletid_tujuan = bundle.getString("walletid_tujuan");



        } catch (Exception e) {
            produk_terpilih = "";
            walletid_tujuan = "";
        }


        pin_input = (OtpEditText) findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();
        pin_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submits on its own once six or more digits are present; for example, typing the
                // sixth digit of 123456 starts the check. Clearing the field after a rejected PIN
                // leaves length 0, so no request is sent again.
                if (pin_input.length() >= 6) {
                    checkPINKaryawan();
                }
            }
        });
        reinput_pin = (TextView) findViewById(R.id.note_txt);
        lin_label = (LinearLayout) findViewById(R.id.lin_label);


        label_pin_tidak_sama = (TextView) findViewById(R.id.label_pin_tidak_sama);
        btn_keluar = (Button) findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSilentLogout();
            }
        });

        pin_btn_satu = (Button) findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(view -> checkPINKaryawan());

        label_lupa_pin = (TextView) findViewById(R.id.label_lupa_pin);
        label_lupa_pin.setOnClickListener(view -> lupaPINPNMDigi());

    }

    /**
     * Opens the reset-PIN form in reset mode; this screen stays on the back stack beneath it.
     */
    private void lupaPINPNMDigi() {
        Intent intent = new Intent(this, FormResetPINActivity.class);
        intent.putExtra("reset_pin","true");
        this.startActivity(intent);
    }

    /**
     * Shared entry point for all three triggers: Enter, the six-digit watcher and the submit
     * button.
     */
    private void checkPINKaryawan() {
        // If the previous attempt's dialog is still showing, the call returns, so the watcher and
        // the button firing together do not start two requests.
        if (checkPINKaryawanPPOBApiManager != null && checkPINKaryawanPPOBApiManager.dialog != null
                && checkPINKaryawanPPOBApiManager.dialog.isShowing()) {
            return;
        }
        // The PIN is captured before the manager is built because both chained requests and the
        // result read this field.
        str_pin_input = pin_input.getText().toString();
        // A new manager is made for each attempt; its first request asks for a token for the PIN
        // auth path.
        checkPINKaryawanPPOBApiManager = new CheckPINKaryawanPPOBApiManager(this, "/members/auth_pin");
        checkPINKaryawanPPOBApiManager.call();
    }

    public void doSilentLogout(){

        try {
            final TokenManager tokenManager = new TokenManager(this);

            // Token and client info are cleared right away, before the background work, so they
            // are gone even if a later step fails.
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    // Stored members are deleted off the main thread; file cleanup, preference
                    // clearing and navigation wait for onPostExecute.
                    memberRepository.deleteAllMember();
                    return null;
                }


                @Override
                    protected void onPostExecute(Void aVoid) {

                     final Intent intent = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        // Errors while deleting the image files are swallowed, so logout still
                        // clears preferences and navigates.
                        File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File imageFileProfile = new File(dir, PROFILE_FILE_NAME);
                        File imageFileQR = new File(dir, QRCODE_MEMBER_FILE_NAME);
                        if (imageFileProfile.exists()) {
                            imageFileProfile.delete();
                        }
                        if (imageFileQR.exists()) {
                            imageFileQR.delete();
                        }
                    } catch (Exception e) {}
                     sharedPrefMgr.clear();
                    // NEW_TASK together with CLEAR_TASK removes the whole existing task, leaving
                    // the start page as the only screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    }
            }.execute();

        } catch (Exception e) {
            // This catch only covers the synchronous part: clearing tokens and starting the task,
            // not errors inside onPostExecute.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * These paths are relative to the external storage root; the API manager declares the same
     * names.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    @Override
    public void onBackPressed() {
        finish();
    }
}
