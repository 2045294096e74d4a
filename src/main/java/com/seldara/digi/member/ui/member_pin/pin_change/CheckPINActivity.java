/*
 * Reads the current PIN through an on-screen keyboard and sends each attempt to
 * CheckPINKaryawanApiManager with the "/members/auth_pin" path. onCreate builds the views, routes
 * MyKeyboard into the PIN field and opens a keyboard notice. A check starts from the submit
 * button, from a real Enter key event, or by itself once the field holds six or more characters.
 * str_pin_input is refreshed just before each request, and the manager receives this activity. The
 * exit button ends the session and the forgot label opens the reset form; onStart and onResume
 * both run DoubleCheckedSecurity.
 */
package com.seldara.digi.member.ui.member_pin.pin_change;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.MyKeyboard;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_change.apimanager.CheckPINKaryawanApiManager;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class CheckPINActivity extends AppCompatActivity {


    /**
     * The same view that customKeybord configures; both look it up by R.id.sms_otp_input.
     */
    public OtpEditText pin_input;
    /**
     * Set from pin_input in checkPINKaryawan before the manager is created, so it holds the text
     * of the latest attempt.
     */
    public String str_pin_input;
    private MemberRepository memberRepository;
    public SharedPreferenceManager sharedPrefMgr;
    public String otp_expired;
    public long otp_expired_int;
    public String date_now;
    public long date_now_int;

    public String ipaddress;

    Button btn_keluar;

    /**
     * The field has the same name as its type, so in checkPINKaryawan the assignment target is
     * this field and the new expression names the class; each attempt replaces the previous
     * instance.
     */
    CheckPINKaryawanApiManager CheckPINKaryawanApiManager;

    public LinearLayout lin_timeout;
    public LinearLayout lin_label;
    public String otp_value;

    TextView reinput_pin;
    TextView label_pin_tidak_sama;
    TextView label_lupa_pin;
    Button pin_btn_satu;

    /**
     * Joined as a string to the external storage root in both logout paths; the two file names
     * below are resolved inside that folder.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    /**
     * Shared loading dialog built by initilizeProgressBar, which has to run before any show() on
     * it.
     */
    Dialog dialog;

    int to_salah_PIN = 0;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_change_form);

        Formatter.firebaseLog(this,"CHANGE_PIN", "HALAMAN");

        initComponent();
        customKeybord();
        getinfokeyboard(CheckPINActivity.this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and again on every resume, so the check repeats whenever the screen
        // comes back to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(CheckPINActivity.this);
    }

    protected void onResume() {
        super.onResume();

        DoubleCheckedSecurity.doubleCheckSecurity(CheckPINActivity.this);

    }

    /**
     * Shows a non-cancelable notice, so back presses and outside taps leave it open and only
     * bt_lanjut_pin closes it; a null activity shows nothing.
     */
    public void getinfokeyboard(Activity activity){

        if (activity != null) {
            // This local dialog shadows the loading-dialog field, so dismissing it leaves the
            // loading dialog alone.
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);

            NestedScrollView nsv = dialog.findViewById(R.id.nested_scroll_view);
            nsv.setVisibility(View.VISIBLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            AppCompatButton btn_lanjut =  dialog.findViewById(R.id.bt_lanjut_pin);

            btn_lanjut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                dialog.dismiss();

                }
            });

            dialog.create();
            dialog.show();

        }
    }

    private void customKeybord(){

        OtpEditText otpEditText = findViewById(R.id.sms_otp_input);
        // Suppresses the system soft keyboard on focus, so input comes only through MyKeyboard.
        otpEditText.setShowSoftInputOnFocus(false);

        MyKeyboard keyboard = findViewById(R.id.keyboard);
        InputConnection inputConnection = null;

        otpEditText.setTextIsSelectable(true);

        // The connection built by the field itself is handed to MyKeyboard, so the custom keys
        // edit the same text the TextWatcher from initComponent observes.
        inputConnection = otpEditText.onCreateInputConnection(new EditorInfo());

        keyboard.setInputConnection(inputConnection);

        inputConnection.performEditorAction(EditorInfo.IME_ACTION_DONE);

        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only an actual Enter key event starts a check; editor actions that arrive with a
                // null event are ignored. Returning false leaves default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    checkPINKaryawan();
                }
                return false;
            }
        });

    }

    /**
     * Order matters: initilizeProgressBar creates the dialog field that the next statement shows.
     */
    private void initComponent(){

        initilizeProgressBar();

        dialog.show();

        // Created on the main thread in onCreate, this Handler runs the dismissal on the UI thread
        // 2000 ms later, whether or not anything has loaded.
        Handler mHandler1 = new Handler();
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        mHandler1.postDelayed(runnable1, 2000);

        sharedPrefMgr = new SharedPreferenceManager(CheckPINActivity.this);

        pin_input = (OtpEditText) findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();

        pin_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit while the field holds 6 or more characters, so each such
                // edit starts a new request, including later edits past six. Typing the sixth
                // digit after "12345" checks "123456"; shorter text does nothing.
                if (pin_input.length() >= 6) {
                    checkPINKaryawan();
                }
            }

        });

        reinput_pin = (TextView) findViewById(R.id.note_txt);
        lin_label = (LinearLayout) findViewById(R.id.lin_label);
        label_pin_tidak_sama = (TextView)findViewById(R.id.label_pin_tidak_sama);

        btn_keluar = findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                doSilentLogout();

            }
        });

        pin_btn_satu = (Button) findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(view -> {
            checkPINKaryawan();
        });

        label_lupa_pin = (TextView) findViewById(R.id.label_lupa_pin);
        label_lupa_pin.setOnClickListener(view -> {
            lupaPINPNMDigi();
        });

    }

    /**
     * Finishing here lets the reset form replace this screen rather than sit above it.
     */
    private void lupaPINPNMDigi(){

        startActivity(new Intent(this, FormResetPINActivity.class));
        this.finish();
    }

    /**
     * Reads the field text first, then builds a new manager for this attempt.
     */
    private void checkPINKaryawan(){

        str_pin_input = pin_input.getText().toString();
        CheckPINKaryawanApiManager = new CheckPINKaryawanApiManager(this, "/members/auth_pin");
        CheckPINKaryawanApiManager.call();

    }

    /**
     * Clears the stored token and client info at once, deletes member rows off the main thread,
     * and then removes cached images, clears preferences and opens StartedPage.
     */
    public void doSilentLogout(){

        try {
            TokenManager tokenManager = new TokenManager(this);

            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // onPostExecute runs on the UI thread only after doInBackground returns, so navigation
            // happens after the member rows are deleted.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    Intent at = new Intent(getApplicationContext(), StartedPage.class);

                    // File errors are swallowed so that clearing preferences and navigating still
                    // happen.
                    try {
                        File folder = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(folder, PROFILE_FILE_NAME);
                        File qrCodeFile = new File(folder, QRCODE_MEMBER_FILE_NAME);

                        if (profileFile.exists()) {
                            profileFile.delete();
                        }

                        if (qrCodeFile.exists()) {
                            qrCodeFile.delete();
                        }
                    } catch (Exception e) {
                    }


                    sharedPrefMgr.clear();
                    // If a StartedPage is already in the task, CLEAR_TOP removes the activities
                    // above it and SINGLE_TOP delivers the intent to that instance instead of
                    // creating another.
                    at.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(at);



                }
            }.execute();
        } catch (Exception e) {
            // Catches only failures from clearing the token or starting the task; exceptions
            // thrown inside the background work do not reach this block.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the untitled, full-screen, transparent loading dialog; setCancelable(true) lets back
     * close it before the two-second timer.
     */
    private void initilizeProgressBar() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.z_dialog_loading);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Closes this screen and returns to whatever started it.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Confirmation dialog: btn_tutup only dismisses it, and bt_delete_data deletes the two cached
     * images, clears preferences and opens StartedPage with the same flags as doSilentLogout. This
     * path does not use TokenManager or MemberRepository.
     */
    private void doLogout(final Activity activity) {
        if (activity != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zr_dialog_delete2fe);

            NestedScrollView nsv = dialog.findViewById(R.id.nested_scroll_view);
            nsv.setVisibility(View.VISIBLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            AppCompatTextView txtPesanRespon = dialog.findViewById(R.id.txt_value_pesan);

            AppCompatTextView btn_keluar = dialog.findViewById(R.id.btn_tutup);

            btn_keluar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            AppCompatButton btn_logout =  dialog.findViewById(R.id.bt_delete_data);

            btn_logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent at = new Intent(getApplicationContext(), StartedPage.class);
                    try {

                        File folder = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(folder, PROFILE_FILE_NAME);
                        File qrCodeFile = new File(folder, QRCODE_MEMBER_FILE_NAME);

                        if (profileFile.exists()) {
                            profileFile.delete();
                        }

                        if (qrCodeFile.exists()) {
                            qrCodeFile.delete();
                        }
                    } catch (Exception e) {
                    }
                    sharedPrefMgr.clear();
                    at.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(at);
                }
            });

            dialog.create();
            dialog.show();

        }
    }

}
