/*
 * Collects a new PIN twice and, when both entries match, opens ChangePINOtpActivity with the new
 * PIN and the old PIN from the launching intent. The text of kondisi_text acts as the stage flag.
 * At "0" an entry goes to inputPinSatu, which stores it in pin_satu. Any other value sends the
 * entry to inputPinDua, which compares it against pin_satu. A mismatch shows a retry label whose
 * tap, reinputPINsatu, returns to the first stage. Keyboard setup, logout and the security checks
 * in onStart and onResume mirror CheckPINActivity.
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
import android.text.TextUtils;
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
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.MyKeyboard;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class FormChangePINActivity extends AppCompatActivity {


    /**
     * Read by inputPinSatu and inputPinDua, and wired to MyKeyboard by customKeybord under the
     * same view id.
     */
    public OtpEditText pin_input;
    public TextView mTimeoutCounterView;
    public String otp_value;
    public String reset_pin;
    public String str_pin_input;
    private MemberRepository memberRepository;
    public SharedPreferenceManager sharedPrefMgr;
    public String otp_expired;
    public long otp_expired_int;
    public String date_now;
    public long date_now_int;

    public String ipaddress;

    public TextView txtKirimUlang;

    Button btn_keluar;

    public String status_sms;
    public String jmlh_diterima;
    public String biaya_admin;
    public String atas_nama;
    public String saldo;

    public LinearLayout lin_timeout;
    public LinearLayout lin_label;

    TextView reinput_pin;
    TextView label_pin_tidak_sama;
    TextView label_ulang_input;
    /**
     * pin_satu stores the first entry. It starts as "xxx" and reinputPINsatu resets it to "", so
     * neither value can match an accepted entry of six or more characters. pin_lama comes from the
     * launching intent and is forwarded unchanged.
     */
    public String pin_satu="xxx", pin_lama;
    public String pin_dua;
    /**
     * Stage flag read by the Enter handler: text "0" routes to inputPinSatu and any other text
     * routes to inputPinDua.
     */
    TextView kondisi_text;
    Button pin_btn_satu;
    Button pin_btn_dua;

    /**
     * Joined to the external storage root in dologout; the two cached image names below live
     * inside it.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    /**
     * Loading dialog created by initilizeProgressBar and shown briefly by reqOTP.
     */
    Dialog dialog;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_form_change_activity);

        initComponent();
        customKeybord();
        getinfokeyboard(FormChangePINActivity.this);

    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(FormChangePINActivity.this);
    }

    protected void onResume() {
        super.onResume();

        DoubleCheckedSecurity.doubleCheckSecurity(FormChangePINActivity.this);

    }

    /**
     * Non-cancelable keyboard notice; only bt_lanjut_pin dismisses it, and a null activity shows
     * nothing.
     */
    public void getinfokeyboard(Activity activity){

        if (activity != null) {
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
        // Keeps the system keyboard from opening, so digits arrive only through MyKeyboard.
        otpEditText.setShowSoftInputOnFocus(false);

        MyKeyboard keyboard = findViewById(R.id.keyboard);
        InputConnection inputConnection = null;

        otpEditText.setTextIsSelectable(true);

        // The field's own input connection is given to MyKeyboard, so the custom keys edit this
        // field.
        inputConnection = otpEditText.onCreateInputConnection(new EditorInfo());

        keyboard.setInputConnection(inputConnection);

        inputConnection.performEditorAction(EditorInfo.IME_ACTION_DONE);

        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Ignores editor actions without a key event; an Enter press submits the entry for
                // the current stage.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    if(kondisi_text.getText().toString().equals("0")){
                        inputPinSatu();
                    }else{
                        inputPinDua();
                    }
                }
                return false;
            }
        });

    }

    private void initComponent(){

        // Has to run first, because reqOTP later shows and dismisses this dialog.
        initilizeProgressBar();

        sharedPrefMgr = new SharedPreferenceManager(FormChangePINActivity.this);

        pin_input = (OtpEditText) findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();

        reinput_pin = (TextView) findViewById(R.id.note_txt);
        kondisi_text = (TextView) findViewById(R.id.note_txt_kondisi);
        lin_label = (LinearLayout) findViewById(R.id.lin_label);
        label_pin_tidak_sama = (TextView)findViewById(R.id.label_pin_tidak_sama);

        btn_keluar = findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dologout();
            }
        });

        pin_btn_satu = (Button) findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(view -> {
            inputPinSatu();
        });

        pin_btn_dua = (Button) findViewById(R.id.btn_submit_pin_dua);
        pin_btn_dua.setOnClickListener(view -> {
            inputPinDua();
        });

        label_ulang_input = (TextView)findViewById(R.id.label_ulang_input);
        // Retry link shown by inputPinDua after a mismatch; it returns the form to the first
        // stage.
        label_ulang_input.setOnClickListener(view -> {
            reinputPINsatu();
        });

        try{

            // getStringExtra returns null when the extra is absent, so pin_lama can be null; the
            // empty-string fallback applies only if an exception is thrown.
            pin_lama = getIntent().getStringExtra("pin_lama");

        }catch (Exception e){
            pin_lama = "";
        }

    }

    /**
     * Accepts six or more characters; empty or shorter input only shows a toast and leaves the
     * stage at "0".
     */
    private void inputPinSatu(){

        str_pin_input = pin_input.getText().toString();

        if (TextUtils.isEmpty(str_pin_input)) {
            Toast.makeText(getApplicationContext(), "Masukkan PIN Terlebih Dahulu..!!", Toast.LENGTH_SHORT).show();
        } else {
            if (str_pin_input.length() < 6) {
                Toast.makeText(getApplicationContext(), "PIN Harus 6 Digit..!!", Toast.LENGTH_SHORT).show();
            } else {

                // The first entry is kept, the field is cleared for the confirmation, and the flag
                // moves to "1" so the next Enter reaches inputPinDua.
                pin_satu = str_pin_input;

                pin_input.setText("");

                reinput_pin.setText("Masukkan PIN Yang sama dengan yang sebelumnya");
                kondisi_text.setText("1");

                // Hides both submit buttons and the label row, so the keyboard's Enter is what
                // submits the confirmation.
                pin_btn_satu.setVisibility(View.GONE);
                pin_btn_dua.setVisibility(View.GONE);
                lin_label.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Same length checks as the first stage, then a comparison with pin_satu. With "123456"
     * stored, "123456" leads to reqOTP, while "123457" shows the mismatch labels and clears the
     * field.
     */
    private void inputPinDua(){

        str_pin_input = pin_input.getText().toString();

        if (TextUtils.isEmpty(str_pin_input)) {
            Toast.makeText(getApplicationContext(), "Masukkan PIN Terlebih Dahulu..!!", Toast.LENGTH_SHORT).show();
        } else {

            if (str_pin_input.length() < 6) {
                Toast.makeText(getApplicationContext(), "PIN Harus 6 Digit..!!", Toast.LENGTH_SHORT).show();
            } else {

                if(pin_satu.equals(str_pin_input)){
                    reqOTP();
                }else{

                    // The flag stays "1", so another Enter again compares against the same
                    // pin_satu until reinputPINsatu resets it.
                    label_pin_tidak_sama.setVisibility(View.VISIBLE);
                    label_ulang_input.setVisibility(View.VISIBLE);
                    pin_input.setText("");
                }

            }
        }
    }

    /**
     * Clears the field and the stored first entry, restores the first-stage prompt and label row,
     * and hides the mismatch labels.
     */
    private void reinputPINsatu(){

        pin_input.setText("");

        pin_satu = "";

        reinput_pin.setText("Pasang PIN untuk Keamanan Akun PNMDigi Kamu");
        // back to the first-PIN stage
        kondisi_text.setText("0");

        pin_btn_satu.setVisibility(View.GONE);
        pin_btn_dua.setVisibility(View.GONE);
        lin_label.setVisibility(View.VISIBLE);

        label_pin_tidak_sama.setVisibility(View.GONE);
        label_ulang_input.setVisibility(View.GONE);

    }

    /**
     * Reached only after a match, so str_pin_input equals pin_satu. The dialog is shown and
     * dismissed within the same call, and this activity is not finished, so it stays under the OTP
     * screen.
     */
    private void reqOTP() {

        dialog.show();

        Intent intent = new Intent(FormChangePINActivity.this, ChangePINOtpActivity.class);
        intent.putExtra("pin_karyawan", String.valueOf(str_pin_input));
        intent.putExtra("change_pin", "true");
        intent.putExtra("pin_lama", pin_lama);
        startActivity(intent);
        dialog.dismiss();

    }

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
     * Same sequence as CheckPINActivity.doSilentLogout. The token is cleared synchronously, member
     * rows are deleted in the background, and cached images, preferences and navigation follow in
     * onPostExecute.
     */
    public void dologout() {

        try {
            TokenManager tokenManager = new TokenManager(getApplicationContext());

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
                    // If a StartedPage is already in the task, CLEAR_TOP removes the activities
                    // above it and SINGLE_TOP hands the intent to that instance.
                    at.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(at);
                }
            }.execute();
        } catch (Exception e) {
            // Only failures from the token calls or from starting the task are caught here.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Closes the form and returns to the screen that launched it.
     */
    public void onBackPressed() {
        finish();

    }

}
