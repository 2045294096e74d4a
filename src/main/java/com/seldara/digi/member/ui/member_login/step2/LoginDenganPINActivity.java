/*
 * Screen where the user logs in by entering a PIN on an in-app keypad. onCreate reads the name,
 * simcard id and phone number from the intent, wires the PIN field to MyKeyboard and starts a
 * data-sync call and a PIN-status call. It also shows an informational keyboard dialog. The PIN
 * goes to checkPINKaryawan from the submit button, the Enter key, or automatically once six
 * characters are typed, and a check whose dialog is still showing blocks new ones. Logout clears
 * tokens, the local member table, cached images and preferences, then opens StartedPage in a fresh
 * task.
 */
package com.seldara.digi.member.ui.member_login.step2;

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
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.MyKeyboard;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.apiManager.GetSycnDataPINApiManager;
import com.seldara.digi.member.ui.member_login.step2.apiManager.LoginPINCheckPINKaryawanApiManager;
import com.seldara.digi.member.ui.member_login.step2.apiManager.LoginPINGetStatusPINKaryawanLogin;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class LoginDenganPINActivity extends AppCompatActivity {
    public OtpEditText pin_input;
    Button pin_btn_satu, btn_keluar;
    TextView reinput_pin, label_lupa_pin;
    public LinearLayout lin_label, lin_timeout;
    TextView label_pin_tidak_sama;

    /**
     * These are filled from intent extras in onCreate and are all null when the extras bundle is
     * missing.
     */
    public String userName, noHp, simcardId;
    public SharedPreferenceManager sharedPrefMgr;

    LoginPINCheckPINKaryawanApiManager CheckPINKaryawanApiManager;
    LoginPINGetStatusPINKaryawanLogin statusPINKaryawanLogin;
    public String str_pin_input;
    public String ipaddress;
    public String otp_expired, otp_value;
    public String date_now;
    public long date_now_int;
    public long otp_expired_int;
    private MemberRepository memberRepository;
    int to_salah_PIN = 0;

    /**
     * This path is relative to external storage; dologout deletes the two files named below from
     * it.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pin_login_form);

        Formatter.firebaseLog(LoginDenganPINActivity.this,"LOGIN_PAKAI_PIN", "HALAMAN");

        // getExtras() returns null when no extras were passed, and the resulting
        // NullPointerException lands in the catch, which nulls all three. A single missing key
        // already gives null from getString.
        try {
            Bundle bundle = getIntent().getExtras();
            userName = bundle.getString("nama");
            simcardId = bundle.getString("simcardId");
            noHp = bundle.getString("no_hp");
        } catch (Exception err) {
            userName =  null;
            simcardId = null;
            noHp = null;
        }

        // initComponent creates sharedPrefMgr before it starts the two API calls; customKeybord
        // then looks up the same PIN field again by id.
        initComponent();
        customKeybord();
        LoginDenganPINActivity activity = LoginDenganPINActivity.this;
        // The keyboard info dialog appears on every onCreate, including when the activity is
        // recreated after a configuration change.
        getinfokeyboard(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check runs in both onStart and onResume, so it repeats whenever the screen comes
        // back to the foreground.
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

    public void getinfokeyboard(Activity getActivity) {

        if (getActivity != null){

            final Dialog dialog = new Dialog(getActivity);
            // Because the dialog is not cancelable, Back and outside taps cannot close it; only
            // the bt_lanjut_pin button dismisses it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);

            final NestedScrollView relnestedScrollView = dialog.findViewById(R.id.nested_scroll_view);
            relnestedScrollView.setVisibility(View.VISIBLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final AppCompatButton appCompatButton = dialog.findViewById(R.id.bt_lanjut_pin);
            appCompatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.create();
            dialog.show();

        }
    }

    private void customKeybord() {
        OtpEditText input = (OtpEditText) findViewById(R.id.sms_otp_input);
        // The system soft keyboard is suppressed on focus, and typing is expected to come from
        // MyKeyboard through the connection created below.
        input.setShowSoftInputOnFocus(false);
        MyKeyboard keyboard = (MyKeyboard) findViewById(R.id.keyboard);
        input.setTextIsSelectable(true);
        // An InputConnection to the PIN field is created by hand and given to MyKeyboard, so its
        // keys edit this field directly.
        InputConnection ic = input.onCreateInputConnection(new EditorInfo());

        keyboard.setInputConnection(ic);
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action comes from an IME action rather than a key press
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    checkPINKaryawan();
                // Returning false leaves the action unconsumed, so the field's default handling
                // still runs after the check.
                return false;
            }
        });
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        pin_input       = findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();
        pin_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit while the length is six or more. For example, typing
                // the sixth digit submits, and a later edit at that length calls checkPINKaryawan
                // again, subject to its dialog guard.
                if (pin_input.length() >= 6) {
                    checkPINKaryawan();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        btn_keluar      = findViewById(R.id.btn_keluar);

        btn_keluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dologout();
            }
        });
        reinput_pin     = findViewById(R.id.note_txt);
        lin_label       = findViewById(R.id.lin_label);
        label_pin_tidak_sama     = findViewById(R.id.label_pin_tidak_sama);

        // Both managers are created and called once per onCreate, with this activity passed in,
        // before the submit button and forgot-PIN link are wired.
        callSycnDataApiManager();
        checkStatus();

        pin_btn_satu = findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(view -> {
            checkPINKaryawan();
        });

        label_lupa_pin = findViewById(R.id.label_lupa_pin);
        label_lupa_pin.setOnClickListener(view -> {
            lupaPINPNMDigi();
        });
    }

    private void lupaPINPNMDigi() {
        Intent form_reset_pin_activity = new Intent(this, FormResetPINActivity.class);
        startActivity(form_reset_pin_activity);
    }

    private void checkPINKaryawan() {
        // The button, Enter key and text watcher can all trigger a check, so a new one is skipped
        // while the previous manager's dialog is showing. Once that dialog closes, the next
        // trigger builds a fresh manager.
        if (CheckPINKaryawanApiManager != null && CheckPINKaryawanApiManager.dialog != null
                && CheckPINKaryawanApiManager.dialog.isShowing()) {
            return;
        }
        // The PIN text is copied into the public str_pin_input field before the manager is built
        // and called.
        str_pin_input = pin_input.getText().toString();
        CheckPINKaryawanApiManager = new LoginPINCheckPINKaryawanApiManager(this, "/members/auth_pin");
        CheckPINKaryawanApiManager.call();
    }

    private void callSycnDataApiManager() {
        new GetSycnDataPINApiManager(this, "/members/authenticating").call();
    }

    private void checkStatus() {
        statusPINKaryawanLogin = new LoginPINGetStatusPINKaryawanLogin(this, "/members/check_pin");
        statusPINKaryawanLogin.call();
    }

    /**
     * Logout runs in order: token and client info are cleared at once on the main thread, then
     * member rows are deleted on the AsyncTask background thread. Only after that does
     * onPostExecute, on the main thread, delete the cached images, clear preferences and open
     * StartedPage.
     */
    public void dologout() {

        try{

            TokenManager tokenManager = new TokenManager(getApplicationContext());
            tokenManager.saveClientInfo(null,null);
            tokenManager.saveToken(null);

            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(getApplicationContext(), StartedPage.class);

                    try {
                        // The file paths are rebuilt from external storage plus IMAGE_DIRECTORY,
                        // and a file that does not exist is simply skipped.
                        File path = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(path, PROFILE_FILE_NAME);
                        File qrMemberFile = new File(path, QRCODE_MEMBER_FILE_NAME);
                        if(profileFile.exists()){
                            profileFile.delete();
                        }
                        if(qrMemberFile.exists()){
                            qrMemberFile.delete();
                        }
                    } catch (Exception e) { }

                    sharedPrefMgr.clear();

                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from
                    // StartedPage cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            };
            asyncTask.execute();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
