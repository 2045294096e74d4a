/*
 * Collects a PIN through an in-app keyboard and passes it to CheckPINKaryawanMonitApiManager for a
 * server check, which reads this activity's public fields: the PIN snapshot str_pin_input,
 * sharedPrefMgr and pin_input. A check starts when six or more characters are in the field, when
 * the submit button is pressed, or when the keyboard sends Enter. A guard on the manager's
 * progress dialog stops overlapping checks. doSilentLogout clears tokens, the stored member rows,
 * cached images and preferences, then restarts at StartedPage with a cleared task.
 */
package com.seldara.digi.member.ui.member_monit.pinMonit;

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
import com.seldara.digi.member.ui.member_monit.pinMonit.apiManager.CheckPINKaryawanMonitApiManager;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class MonitPINActivity extends AppCompatActivity {
    /**
     * Public because the PIN manager reads user name, SIM card id and credentials from it, and its
     * inner class replaces this instance with a new one.
     */
    public SharedPreferenceManager sharedPrefMgr;
    /**
     * Public so the PIN manager can clear the field after a rejected PIN.
     */
    public OtpEditText pin_input;
    TextView reinput_pin, label_pin_tidak_sama;
    TextView label_lupa_pin;
    Button pin_btn_satu, btn_keluar;
    public LinearLayout lin_label, lin_timeout;

    private MemberRepository memberRepository;

    public long otp_expired_int;
    public long date_now_int;

    /**
     * produk_terpilih and walletid_tujuan come from the launching intent's extras in
     * initComponent, and fall back to empty strings when there are no extras.
     */
    public String date_now, otp_expired, otp_value, ipaddress, produk_terpilih,walletid_tujuan;

    /**
     * Appended to the external storage root in doSilentLogout to find the profile and QR images
     * that are deleted at logout.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    /**
     * Snapshot of the field taken in checkPINKaryawan before each request; the manager sends it to
     * the server and returns it in the result intent.
     */
    public String str_pin_input;
    /**
     * Holds the most recent manager so checkPINKaryawan can tell whether its progress dialog is
     * still showing.
     */
    CheckPINKaryawanMonitApiManager checkPINKaryawanMonitApiManager;

    int to_salah_PIN = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComponent must run after setContentView because it looks up views, and before
        // customKeybord, which binds the keyboard to the same input view; the info dialog is shown
        // last, on top of the form.
        setContentView(R.layout.pin_login_form);
        initComponent();
        customKeybord();
        getinfokeyboard(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and again in onResume, so each return to the foreground triggers the
        // check twice.
        DoubleCheckedSecurity.doubleCheckSecurity(MonitPINActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(MonitPINActivity.this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap; only its button dismisses it. A
     * null context shows nothing.
     */
    public void getinfokeyboard(Activity context) {
        if (context != null) {
            final Dialog dialog = new Dialog(context);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);

            NestedScrollView nestedScrollView = dialog.findViewById(R.id.nested_scroll_view);
            nestedScrollView.setVisibility(View.VISIBLE);

            // A ColorDrawable with color 0 is fully transparent, so only the layout's own
            // background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            AppCompatButton btnLanjutPin = (AppCompatButton) dialog.findViewById(R.id.bt_lanjut_pin);

            btnLanjutPin.setOnClickListener(new View.OnClickListener() {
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

        // Same view as pin_input in initComponent.
        final OtpEditText editText = (OtpEditText) findViewById(R.id.sms_otp_input);

        // Keeps the system soft keyboard from opening; characters arrive only through MyKeyboard.
        editText.setShowSoftInputOnFocus(false);

        final MyKeyboard keyboard = (MyKeyboard) findViewById(R.id.keyboard);


        editText.setTextIsSelectable(true);
        // The keyboard writes through this InputConnection, so its key presses edit this field
        // directly and trigger the field's TextWatcher.
        InputConnection ic = editText.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);


        //handle enter action in custom keyboard
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // IME actions without a key event pass a null event, so only a real Enter key
                // event starts the check; returning false leaves default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //to completed the PIN
                    checkPINKaryawan();
                }
                return false;
            }
        });
    }


    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        try {
            // If there are no extras, bundle is null and the resulting exception sets both values
            // to empty strings.
            Bundle bundle = getIntent().getExtras();
            produk_terpilih = bundle.getString("produk_terpilih");
            walletid_tujuan = bundle.getString("walletid_tujuan");
        } catch(Exception e){
            produk_terpilih = "";
            walletid_tujuan = "";
        }


        pin_input = (OtpEditText) findViewById(R.id.sms_otp_input);
        pin_input.setCursorVisible(true);
        pin_input.setFocusableInTouchMode(true);
        pin_input.requestFocus();
        pin_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit once the length reaches 6 or more, e.g. the sixth character
                // or any later one. Repeats while a request is in flight are stopped by the guard
                // in checkPINKaryawan. Clearing the field after a rejection leaves length 0, so no
                // new check starts.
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




    private void lupaPINPNMDigi() {
        Intent intent = new Intent(MonitPINActivity.this, FormResetPINActivity.class);
        // The flag is passed as the string "true", not a boolean.
        intent.putExtra("reset_pin", "true");
        startActivity(intent);
    }

    private void checkPINKaryawan() {
        // Skips a new request while the previous manager's progress dialog is still showing, for
        // example when a seventh character arrives during a check.
        if (checkPINKaryawanMonitApiManager != null && checkPINKaryawanMonitApiManager.dialog != null
                && checkPINKaryawanMonitApiManager.dialog.isShowing()) {
            return;
        }
        // The PIN is read before the manager is created because the manager's request reads
        // str_pin_input later, from a callback.
        str_pin_input = pin_input.getText().toString();
        // A new manager is built for each attempt; the path is sent inside the token request, not
        // used as this call's endpoint.
        checkPINKaryawanMonitApiManager = new CheckPINKaryawanMonitApiManager(this, "/members/auth_pin");
        checkPINKaryawanMonitApiManager.call();
    }

    /**
     * The token and client info are cleared at once on the calling thread. Member rows are deleted
     * on a background thread, and the remaining steps run in onPostExecute on the main thread once
     * deletion is done.
     */
    public void doSilentLogout() {
        try {
            TokenManager tokenManager = new TokenManager(this);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // Hapus data dari database MemberRepository secara asynchronous
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());

                    // Hapus semua data member dari database
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Setelah penghapusan data selesai, lanjutkan with intent changes
                    Intent goStarted = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        // Any file error is swallowed here so the preference clearing and
                        // navigation below still run.
                        File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File file = new File(dir, PROFILE_FILE_NAME);
                        File fileQR = new File(dir, QRCODE_MEMBER_FILE_NAME);
                        if (file.exists()) file.delete();
                        if (fileQR.exists()) fileQR.delete();
                    } catch (Exception e) {
                    }
                    sharedPrefMgr.clear();
                    // CLEAR_TASK with NEW_TASK starts StartedPage in a fresh task, so back cannot
                    // return to this or earlier screens.
                    goStarted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(goStarted);
                }
            }.execute();
        } catch (Exception e) {
            // Catches only exceptions raised while clearing tokens or starting the task; failures
            // inside the background task do not reach this handler.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }




    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no PIN.
        finish();
    }
}
