/*
 * Collects a new six-digit PIN in two passes, entry then confirmation, through a custom on-screen
 * keyboard, and hands the confirmed PIN to PINOtpActivity. onCreate builds the loading dialog and
 * views, wires the keyboard, then shows a blocking info dialog. The text of kondisi_text is the
 * step flag: "0" sends an Enter submit to inputPinSatu, and any other value sends it to
 * inputPinDua. pin_satu holds the first entry between the two passes. The exit button runs
 * dologout, which wipes tokens, stored members, cached images and preferences before restarting at
 * StartedPage; the back key is swallowed.
 */
package com.seldara.digi.member.ui.member_pin.pin_create;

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
import com.seldara.digi.member.ui.member_pin.pin_create.apimanager.CreatePINKaryawanApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class FormCreatePINActivity extends AppCompatActivity {
    CreatePINKaryawanApiManager CreatePINKaryawanApiManager;
    /**
     * Folder under the external storage root from which dologout deletes the cached profile and QR
     * images.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private MemberRepository memberRepository;

    //TIMEOUT STUF VARS
    public long otp_expired_int;
    public long date_now_int;

    public String otp_expired;
    public String date_now;
    public String otp_value;
    public String status_sms;
    public String ipaddress;

    public OtpEditText pin_input;
    public String str_pin_input;

    TextView reinput_pin;
    TextView label_pin_tidak_sama;
    TextView label_ulang_input;
    TextView kondisi_text;
    Button btn_keluar;
    public LinearLayout lin_label;
    public TextView txtKirimUlang;
    public TextView mTimeoutCounterView;
    public LinearLayout lin_timeout;

    Button pin_btn_dua;
    Button pin_btn_satu;
    /**
     * First-pass PIN; inputPinDua compares the second entry against it, and reinputPINsatu empties
     * it.
     */
    public String pin_satu = "xxx";
    public String pin_dua;
    public String reset_pin;

    /**
     * Full-screen loading dialog built by initilizeProgressBar; reqOTP needs it to exist before it
     * runs.
     */
    Dialog dialog;
    public SharedPreferenceManager sharedPrefMgr;
    public String atas_nama;
    public String saldo;
    public String biaya_admin;
    public String jmlh_diterima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_form_create_activity);
        // initComponent must run first: it creates the loading dialog and binds kondisi_text,
        // which the keyboard's editor listener reads.
        initComponent();
        customKeybord();
        getinfokeyboard(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and again on resume, so the check repeats each time the screen
        // returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * Shows an info dialog that cannot be cancelled; only bt_lanjut_pin closes it, so the user
     * must acknowledge it before typing. A null activity skips the dialog entirely.
     */
    public void getinfokeyboard(Activity view) {

        if (view!=null){
            final Dialog dialog = new Dialog(view);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);

            NestedScrollView nestedScrollView = dialog.findViewById(R.id.nested_scroll_view);
            nestedScrollView.setVisibility(View.VISIBLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            AppCompatButton bt_lanjut = dialog.findViewById(R.id.bt_lanjut_pin);
            bt_lanjut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.create();
            dialog.show();
        }
    }

    /**
     * Stops the system soft keyboard from opening on the PIN field and hands the field's input
     * connection to the MyKeyboard view, which is how that view reaches the field's text. An Enter
     * from that connection submits the current step.
     */
    private void customKeybord() {

        OtpEditText mEtEditable = (OtpEditText) findViewById(R.id.sms_otp_input);
        mEtEditable.setShowSoftInputOnFocus(false);
        MyKeyboard keyboard = (MyKeyboard) findViewById(R.id.keyboard);
        mEtEditable.setTextIsSelectable(true);
        InputConnection ic = mEtEditable.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        mEtEditable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key event acts; editor actions that arrive with a null event
                // are ignored. Returning false leaves the default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (kondisi_text.getText().toString().equals("0")) {
                        inputPinSatu();
                    } else {
                        inputPinDua();
                    }
                }
                return false;
            }
        });
    }


    /**
     * The loading dialog is built before anything else so later calls to reqOTP find it. A missing
     * reset_pin extra leaves the field null; "false" is set only if reading the extra throws.
     */
    private void initComponent() {
        initilizeProgressBar();
        sharedPrefMgr = new SharedPreferenceManager(this);
        pin_input = findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();
        reinput_pin = findViewById(R.id.note_txt);
        kondisi_text = findViewById(R.id.note_txt_kondisi);
        lin_label = findViewById(R.id.lin_label);
        label_pin_tidak_sama = findViewById(R.id.label_pin_tidak_sama);
        btn_keluar = findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dologout();
            }
        });
        pin_btn_satu = findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(view -> inputPinSatu());
        pin_btn_dua = findViewById(R.id.btn_submit_pin_dua);
        pin_btn_dua.setOnClickListener(view -> inputPinDua());
        label_ulang_input = findViewById(R.id.label_ulang_input);
        label_ulang_input.setOnClickListener(view -> reinputPINsatu());

        try {
            reset_pin = getIntent().getStringExtra("reset_pin");
        } catch (Exception e) {
            reset_pin = "false";
        }
    }


    /**
     * Accepts the first entry only when it is non-empty and at least 6 characters long. For
     * example, "12345" gets the 6-digit toast, while "123456" is stored in pin_satu, the field is
     * cleared and kondisi_text becomes "1", so the next Enter goes to inputPinDua.
     */
    private void inputPinSatu() {
        str_pin_input = pin_input.getText().toString();
        if (TextUtils.isEmpty(str_pin_input)) {
            Toast.makeText(getApplicationContext(), "Masukkan PIN Terlebih Dahulu..!!", Toast.LENGTH_SHORT).show();
        } else if (str_pin_input.length() < 6) {
            Toast.makeText(getApplicationContext(), "PIN Harus 6 Digit..!!", Toast.LENGTH_SHORT).show();
        } else {
            pin_satu = str_pin_input;
            pin_input.setText("");
            reinput_pin.setText("Masukkan PIN Yang sama dengan yang sebelumnya");
            kondisi_text.setText("1");
            // Both submit buttons are hidden, so the keyboard's Enter is what submits the next
            // step.
            pin_btn_satu.setVisibility(View.GONE);
            pin_btn_dua.setVisibility(View.GONE);
            lin_label.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same empty and length checks, then an exact string match against pin_satu. On a
     * mismatch the field is cleared but pin_satu is kept, so the user can retry the confirmation
     * or tap label_ulang_input to start over.
     */
    private void inputPinDua() {
        str_pin_input = pin_input.getText().toString();
        if (TextUtils.isEmpty(str_pin_input)) {
            Toast.makeText(getApplicationContext(), "Masukkan PIN Terlebih Dahulu..!!", Toast.LENGTH_SHORT).show();
        } else if (str_pin_input.length() < 6) {
            Toast.makeText(getApplicationContext(), "PIN Harus 6 Digit..!!", Toast.LENGTH_SHORT).show();
        } else if (pin_satu.equals(str_pin_input)) {
            reqOTP();
        } else {
            label_pin_tidak_sama.setVisibility(View.VISIBLE);
            label_ulang_input.setVisibility(View.VISIBLE);
            pin_input.setText("");
        }
    }

    /**
     * Returns to the first step. Because pin_satu becomes "", a confirm attempt cannot match:
     * inputPinDua only compares inputs of 6 or more characters.
     */
    private void reinputPINsatu() {
        pin_input.setText("");
        pin_satu = "";
        reinput_pin.setText("Pasang PIN untuk Keamanan Akun PNMDigi Kamu");
        kondisi_text.setText("0");
        pin_btn_satu.setVisibility(View.GONE);
        pin_btn_dua.setVisibility(View.GONE);
        lin_label.setVisibility(View.VISIBLE);
        label_pin_tidak_sama.setVisibility(View.GONE);
        label_ulang_input.setVisibility(View.GONE);
    }

    /**
     * Passes the confirmed PIN to PINOtpActivity as the pin_karyawan extra. This activity is not
     * finished, so going back from the OTP screen returns here.
     */
    private void reqOTP() {
        dialog.show();

        Intent i = new Intent(FormCreatePINActivity.this, PINOtpActivity.class);
        i.putExtra("pin_karyawan", String.valueOf(str_pin_input));
        startActivity(i);

        dialog.dismiss();

    }

    /**
     * Builds a title-less, cancelable dialog that fills the window, has a transparent background
     * and shows z_dialog_loading.
     */
    private void initilizeProgressBar() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.z_dialog_loading);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(lWindowParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Clears the stored token and client info first, then deletes all members off the main thread.
     * Only after that finishes does onPostExecute remove the images, clear preferences and restart
     * at StartedPage with the task cleared, so no earlier screen stays on the back stack. The
     * outer catch covers only the synchronous steps, not the background delete.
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
                    Intent i = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        //Delete Profile Image
                        File folder = new File(Environment.getExternalStorageDirectory() +
                                IMAGE_DIRECTORY);

                        // Missing files are skipped and any file error is swallowed, so
                        // preferences are still cleared and navigation still happens.
                        File file_profile = new File(folder, PROFILE_FILE_NAME);
                        File file_qrcode = new File(folder, QRCODE_MEMBER_FILE_NAME);
                        if (file_profile.exists())
                            file_profile.delete();
                        if (file_qrcode.exists())
                            file_qrcode.delete();

                    } catch (Exception ex) {
                        // DO NOTHING
                    }
                    sharedPrefMgr.clear();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }.execute();


        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty override: the back key does nothing here, so the only way out is the exit button,
     * which logs out.
     */
    @Override
    public void onBackPressed() {

    }
}
