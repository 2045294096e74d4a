/*
 * Gates a wallet transfer behind the member's PIN. The PIN field is filled from an in-app keypad,
 * and reaching six characters, pressing Enter or tapping submit sends it for checking through
 * CheckPINKaryawanTransferApiManager against the /members/auth_pin service. On creation the layout
 * is set, the field and buttons are wired, the keypad is bound to the field, and a keypad
 * information dialog is shown. The entered PIN is stored in str_pin_input on the activity, which
 * is handed to the manager. Other paths open the PIN reset form, or log out by wiping tokens, the
 * local member table, cached images and shared preferences before restarting at StartedPage.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer;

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
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager.CheckPINKaryawanTransferApiManager;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class TransferPINActivity extends AppCompatActivity {

    public String date_now, otp_value, ipaddress;
    public long date_now_int, otp_expired_int;
    public String otp_expired;
    public SharedPreferenceManager sharedPrefMgr;
    public OtpEditText pin_input;
    /**
     * Snapshot of the field text, overwritten each time checkPINKaryawan actually starts a check.
     */
    public String str_pin_input;

    /**
     * Latest check request; checkPINKaryawan reads its dialog to decide whether a check is still
     * in progress, and replaces it with a new instance for each check it sends.
     */
    CheckPINKaryawanTransferApiManager checkPINKaryawanTransferApiManager;

    TextView reinput_pin, label_pin_tidak_sama, label_lupa_pin;
    public LinearLayout lin_label;
    public LinearLayout lin_timeout;

    Button pin_btn_satu;

    int to_salah_PIN = 0;

    Button btn_keluar;
    private MemberRepository memberRepository;

    /**
     * Path relative to the external storage root; dologout deletes the two cached images named
     * below from this folder.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_login_form);
        // initComponent assigns pin_input, which the Enter handler set up in customKeybord reads
        // whenever a key arrives.
        initComponent();
        customKeybord();
        getinfokeyboard(TransferPINActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start and again on each resume, so the check repeats both when the screen
        // becomes visible and when it regains focus after a pause.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * Shows the keypad information dialog, which back presses and outside taps cannot close; only
     * its continue button dismisses it. A null activity shows nothing.
     */
    public void getinfokeyboard(Activity activity) {

        if (activity != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);

            NestedScrollView nestedScrollView = dialog.findViewById(R.id.nested_scroll_view);
            nestedScrollView.setVisibility(View.VISIBLE);

            // Removes the default dialog window background so only the layout's own background is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AppCompatButton btn_lanjut_pin_camera = dialog.findViewById(R.id.bt_lanjut_pin);
            btn_lanjut_pin_camera.setOnClickListener(new View.OnClickListener() {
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
     * Routes input from the in-app MyKeyboard into the PIN field in place of the system keyboard.
     */
    private void customKeybord() {

        OtpEditText smsOtp = findViewById(R.id.sms_otp_input);
        // Stops the system soft keyboard from opening when the field gains focus, so only the
        // in-app keypad is used.
        smsOtp.setShowSoftInputOnFocus(false);

        MyKeyboard myKeyboard = findViewById(R.id.keyboard);

        smsOtp.setTextIsSelectable(true);
        // The keypad writes through this connection taken from the same sms_otp_input view as
        // pin_input, so its key presses edit the field like typed text and fire the text watcher.
        InputConnection ic = smsOtp.onCreateInputConnection(new EditorInfo());
        myKeyboard.setInputConnection(ic);

        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        smsOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor actions such as Done arrive with a null event; mapping them to
                // KEYCODE_UNKNOWN means only a real Enter key event can submit, and the null case
                // cannot throw.
                int keyCode = event == null ? KeyEvent.KEYCODE_UNKNOWN : event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_ENTER ){
                    // Fewer than six characters gives a toast instead of a request, e.g. five
                    // digits plus Enter only shows the prompt to complete the PIN.
                    if(pin_input.length()>=6){
                        checkPINKaryawan();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Lengkapi PIN Anda",Toast.LENGTH_LONG).show();

                    }
                }
                // Returning false leaves the action unconsumed, so the field's default handling
                // still runs.
                return false;
            }
        });
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(TransferPINActivity.this);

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

            // Every edit that leaves 6 or more characters starts a new check. Enter and the submit
            // button can also start one; none is sent while the previous check is still running.
            @Override
            public void afterTextChanged(Editable s) {
                if(pin_input.length()>=6){
                    checkPINKaryawan();
                }
            }
        });

        btn_keluar = (Button) findViewById(R.id.btn_keluar);
        btn_keluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from the PIN screen ends the whole session, not just this screen.
                dologout();
            }
        });

        reinput_pin = (TextView) findViewById(R.id.note_txt);
        lin_label = (LinearLayout) findViewById(R.id.lin_label);
        label_pin_tidak_sama = (TextView) findViewById(R.id.label_pin_tidak_sama);
        pin_btn_satu = (Button) findViewById(R.id.btn_submit_pin_satu);
        pin_btn_satu.setOnClickListener(v -> checkPINKaryawan());
        label_lupa_pin = (TextView) findViewById(R.id.label_lupa_pin);
        label_lupa_pin.setOnClickListener(v -> lupaPINPNMDigi());
    }

    /**
     * Opens the PIN reset form; the extra is put as the string "true", not a boolean, so it has to
     * be read back as a string.
     */
    private void lupaPINPNMDigi() {
        Intent i = new Intent(TransferPINActivity.this, FormResetPINActivity.class);
        i.putExtra("reset_pin", "true");
        startActivity(i);
    }

    private void checkPINKaryawan() {
        // A check counts as in flight only while the previous manager's dialog is on screen; once
        // that dialog is gone or was never created, a new request goes out.
        if (checkPINKaryawanTransferApiManager != null && checkPINKaryawanTransferApiManager.dialog != null
                && checkPINKaryawanTransferApiManager.dialog.isShowing()) {
            return;
        }
        str_pin_input = pin_input.getText().toString();
        String serviceApi = "/members/auth_pin";
        // A fresh manager per check, given the activity itself with the PIN already stored in its
        // public str_pin_input field.
        checkPINKaryawanTransferApiManager = new CheckPINKaryawanTransferApiManager(TransferPINActivity.this, serviceApi);
        checkPINKaryawanTransferApiManager.call();
    }

    /**
     * Clears the session in a fixed order: tokens on the main thread first, then the member table
     * on a background thread, then files, preferences and navigation once that deletion finishes.
     */
    public void dologout() {

        try {
            TokenManager tm = new TokenManager(
                    getApplicationContext());
            // Saving nulls wipes the stored client info and token first, so the credentials are
            // gone before any later step runs.
            tm.saveClientInfo(null, null);
            tm.saveToken(null);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The database deletion runs off the main thread; onPostExecute runs only
                    // after it returns, so StartedPage opens with the local member rows already
                    // removed.
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent i = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        File path = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File fileQRMember = new File(path, QRCODE_MEMBER_FILE_NAME);
                        File fileProfile = new File(path, PROFILE_FILE_NAME);

                        // Missing files are skipped, and any error while deleting is ignored so
                        // the logout carries on.
                        if (fileProfile.exists()) {
                            fileProfile.delete();
                        }
                        if (fileQRMember.exists()) {
                            fileQRMember.delete();
                        }
                    } catch (Exception e) {
                    }

                    sharedPrefMgr.clear();
                    // NEW_TASK with CLEAR_TASK starts StartedPage in an emptied task, removing
                    // this and every earlier activity from the back stack.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }.execute();
        } catch (Exception e) {
            // This catch covers only the synchronous part, token clearing and starting the
            // background task; errors in the background or post-execute steps do not reach it.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen and returns to the previous one, with no check or logout.
        finish();
    }
}
