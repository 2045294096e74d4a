/*
 * A screen that collects a PIN twice through an on-screen keyboard, then opens ResetPINOtpActivity
 * with the confirmed PIN. The text of kondisi_text tracks the step. "0" sends the Enter action to
 * the first entry and anything else sends it to the confirmation, which compares against pin_satu.
 * A security check runs on every start and resume. Logout clears tokens, stored member rows, saved
 * images and preferences, then restarts at StartedPage.
 */
package com.seldara.digi.member.ui.member_pin.pin_reset;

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
import com.seldara.digi.member.ui.member_pin.pin_reset.apimanager.ResetPINKaryawanApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class FormResetPINActivity extends AppCompatActivity {

    public String date_now;
    public long date_now_int;
    public String otp_expired;
    public long otp_expired_int;
    public String otp_value;
    public String reset_pin;
    public String biaya_admin;
    public String saldo;
    public String jmlh_diterima;
    public String atas_nama;
    public String status_sms;

    TextView reinput_pin;
    TextView kondisi_text;
    TextView label_pin_tidak_sama;
    public OtpEditText pin_input;
    public String str_pin_input;
    /**
     * Holds the first entry. The confirmation compares the second entry against it, and
     * reinputPINsatu empties it.
     */
    public String pin_satu = "xxx";
    public String pin_dua;
    public LinearLayout lin_label;
    Button pin_btn_satu;
    Button pin_btn_dua;
    TextView label_ulang_input;
    Button btn_keluar;

    Dialog dialog;

    /**
     * Created in initComponent; dologout clears it after deleting the member data.
     */
    public SharedPreferenceManager sharedPrefMgr;

    public LinearLayout lin_timeout;
    public TextView mTimeoutCounterView;
    public TextView txtKirimUlang;

    public String ipaddress;

    ResetPINKaryawanApiManager CreatePINKaryawanApiManager;

    private MemberRepository memberRepository;

    /**
     * Joined to the external storage root during logout to find the profile and QR images to
     * delete.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_form_create_activity);

        // initComponent must run first because it creates the loading dialog that reqOTP uses.
        // Both it and customKeybord look up R.id.sms_otp_input, so they work on the same field.
        initComponent();
        customKeybord();
        getinfokeyboard(FormResetPINActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on onStart and again on onResume, so the check repeats each time the screen returns
        // to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * Opens on every onCreate and cannot be cancelled; the only way to close it is the
     * bt_lanjut_pin button.
     */
    public void getinfokeyboard(Activity activity) {
        if (activity != null) {
            Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);

            dialog.setContentView(R.layout.zm_dialog_info_keyboard);

            NestedScrollView nested_scroll_view = dialog.findViewById(R.id.nested_scroll_view);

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

        OtpEditText editText = findViewById(R.id.sms_otp_input);
        // Stops the system keyboard from opening, so input comes only from MyKeyboard.
        editText.setShowSoftInputOnFocus(false);


        MyKeyboard keyboard = (MyKeyboard) findViewById(R.id.keyboard);


        editText.setTextIsSelectable(true);
        // The field's InputConnection goes to MyKeyboard so its keys write into the PIN field.
        InputConnection inputConnection = editText.onCreateInputConnection(new EditorInfo());

        keyboard.setInputConnection(inputConnection);

        inputConnection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key-down event with key code 66 moves the flow on, and kondisi_text picks
                // which entry step handles it.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == 66) {
                    if (kondisi_text.getText().toString().equals("0")) {
                        inputPinSatu();
                    } else {
                        inputPinDua();
                    }
                }
                // Returning false leaves the event unconsumed, so the field's default handling
                // still runs.
                return false;
            }
        });
    }

    private void initComponent() {
        // Must come before any reqOTP call, which shows and dismisses this dialog.
        initilizeProgressBar();
        sharedPrefMgr = new SharedPreferenceManager(this);

        pin_input = findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);

        pin_input.requestFocus();

        reinput_pin = (TextView) findViewById(R.id.note_txt);
        kondisi_text = (TextView) findViewById(R.id.note_txt_kondisi);
        lin_label = (LinearLayout) findViewById(R.id.lin_label);
        label_pin_tidak_sama = (TextView) findViewById(R.id.label_pin_tidak_sama);

        btn_keluar = (Button)findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dologout();
            }
        });

        pin_btn_satu = (Button) findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(view -> inputPinSatu());
        pin_btn_dua = (Button) findViewById(R.id.btn_submit_pin_dua);
        pin_btn_dua.setOnClickListener(view -> inputPinDua());

        label_ulang_input = (TextView) findViewById(R.id.label_ulang_input);
        label_ulang_input.setOnClickListener(view -> reinputPINsatu());

    }

    /**
     * For example, "12345" fails the length check and stays in the field. "123456" is saved to
     * pin_satu, the field clears, and kondisi_text becomes "1", so the next Enter goes to
     * inputPinDua. The check sets only a minimum, so longer input also passes.
     */
    private void inputPinSatu() {
        str_pin_input = pin_input.getText().toString();
        if (TextUtils.isEmpty(str_pin_input)) {
            Toast.makeText(getApplicationContext(), "Masukkan PIN Terlebih Dahulu..!!", Toast.LENGTH_SHORT).show();
        } else if (str_pin_input.length() < 6) {
            Toast.makeText(getApplicationContext(), "PIN Harus 6 Digit..!!", Toast.LENGTH_SHORT).show();
        }else{
            pin_satu = str_pin_input;
            pin_input.setText("");
            reinput_pin.setText("Masukkan PIN Yang sama dengan yang sebelumnya");
            kondisi_text.setText("1");
            // Both submit buttons stay hidden from here on, so the confirmation is driven only by
            // the keyboard's Enter action.
            pin_btn_satu.setVisibility(View.GONE);
            pin_btn_dua.setVisibility(View.GONE);
            lin_label.setVisibility(View.GONE);
        }
    }

    private void inputPinDua() {
        str_pin_input = pin_input.getText().toString();
        if (TextUtils.isEmpty(str_pin_input)) {
            Toast.makeText(getApplicationContext(), "Masukkan PIN Terlebih Dahulu..!!", Toast.LENGTH_SHORT).show();
        } else if (str_pin_input.length() < 6) {
            Toast.makeText(getApplicationContext(), "PIN Harus 6 Digit..!!", Toast.LENGTH_SHORT).show();
        } else {
            // On a mismatch the step stays at "1" and the field clears; only tapping
            // label_ulang_input returns to the first entry.
            if(pin_satu.equals(str_pin_input)){
                reqOTP();
            }else{
                label_pin_tidak_sama.setVisibility(View.VISIBLE);
                label_ulang_input.setVisibility(View.VISIBLE);
                pin_input.setText("");
            }

        }
    }

    private void reinputPINsatu(){
        pin_input.setText("");
        // After this reset a confirmation can't match until a new first PIN is set, since
        // confirmation input must be at least six characters.
        pin_satu = "";
        reinput_pin.setText("Pasang PIN untuk Keamanan Akun PNMDigi Kamu");
        kondisi_text.setText("0");
        pin_btn_satu.setVisibility(View.GONE);
        pin_btn_dua.setVisibility(View.GONE);
        lin_label.setVisibility(View.VISIBLE);
        label_pin_tidak_sama.setVisibility(View.GONE);
        label_ulang_input.setVisibility(View.GONE);
    }

    private void reqOTP(){

        // startActivity returns at once, so the loading dialog is dismissed almost as soon as it
        // shows.
        dialog.show();
        Intent I = new Intent(this, ResetPINOtpActivity.class);
        // str_pin_input equals pin_satu here, because reqOTP is called only after that comparison
        // succeeds.
        I.putExtra("pin_karyawan", String.valueOf(str_pin_input));
        startActivity(I);
        dialog.dismiss();

    }

    private void initilizeProgressBar() {
        this.dialog = new Dialog(this);
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.z_dialog_loading);
        this.dialog.setCancelable(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        params.width = -1;
        params.height = -1;
        this.dialog.getWindow().setAttributes(params);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void dologout() {
        try {
            // Tokens and client info are nulled on the calling thread before the background delete
            // starts.
            TokenManager tm = new TokenManager(getApplicationContext());
            tm.saveClientInfo(null, null);
            tm.saveToken(null);
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The member rows are deleted inside doInBackground, off the main thread.
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(getApplicationContext(), StartedPage.class);
                    // Any exception from the image deletes is swallowed, so preferences are still
                    // cleared and StartedPage still opens.
                    try {
                        File imageRoot = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);

                        File profilePhoto = new File(imageRoot, PROFILE_FILE_NAME);
                        File qrPhoto = new File(imageRoot, QRCODE_MEMBER_FILE_NAME);
                        if (profilePhoto.exists()) {
                            profilePhoto.delete();
                        }

                        if (qrPhoto.exists()) {
                            qrPhoto.delete();
                        }
                    } catch (Exception e) {

                    }
                    sharedPrefMgr.clear();
                    // These flags start StartedPage in a fresh task and clear the old one, so Back
                    // cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            };
            task.execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, which closes this screen and shows the previous activity
        // in the stack.
        finish();
    }

    private void setInputConnection(Activity activity) {}

}
