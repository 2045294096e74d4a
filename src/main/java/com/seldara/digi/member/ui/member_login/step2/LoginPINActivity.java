/*
 * Runs the PIN step of login. The PIN is typed through an in-app keyboard view and is sent to the
 * /members/auth_pin endpoint when the text reaches at least six characters, when Enter is sent, or
 * when the submit button is pressed. All three triggers go through checkPINKaryawan, which drops a
 * new attempt while the previous request's dialog is still showing. An info dialog about the
 * keyboard appears on each create, back is ignored, and the exit button runs dologout, which wipes
 * the stored session and restarts at StartedPage.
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
import com.seldara.digi.member.ui.member_login.step2.apiManager.CheckPINKaryawanApiManager;
import com.seldara.digi.member.ui.member_other.OtpEditText;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

public class LoginPINActivity extends AppCompatActivity {

    Button btn_keluar, pin_btn_satu;
    public SharedPreferenceManager sharedPrefMgr;
    /**
     * Holds the most recent request manager. Its dialog is what checkPINKaryawan checks to avoid
     * overlapping requests.
     */
    CheckPINKaryawanApiManager CheckPINKaryawanApiManager;
    public OtpEditText pin_input;
    TextView label_pin_tidak_sama, label_lupa_pin;
    TextView reinput_pin;
    public LinearLayout lin_label, lin_timeout;
    int to_salah_PIN = 0;
    public String date_now, otp_expired, str_pin_input, otp_value, ipaddress;
    public long date_now_int, otp_expired_int;
    private MemberRepository memberRepository;
    /**
     * This path is relative to the external storage root. dologout deletes the two cached images
     * named below from this folder.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_login_form);
        Formatter.firebaseLog(this, "LOGIN_PIN", "HALAMAN");
        initComponent();
        // Runs after initComponent, which has already set up pin_input, the same view that
        // customKeybord wires to the keyboard.
        customKeybord();
        getinfokeyboard(this);
    }

    @Override
    public void onStart() {
        super.onStart();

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

    private void customKeybord() {
        // Uses the same view id as pin_input, so text typed on MyKeyboard also reaches the watcher
        // that auto-submits.
        OtpEditText pinKart = (OtpEditText) findViewById(R.id.sms_otp_input);
        MyKeyboard keyboard = (MyKeyboard) findViewById(R.id.keyboard);
        pinKart.setTextIsSelectable(true);
        InputConnection connection = pinKart.onCreateInputConnection(new EditorInfo());
        // The custom keyboard writes through the field's own InputConnection instead of the system
        // keyboard.
        keyboard.setInputConnection(connection);
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        pinKart.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only a real Enter key event counts; editor actions that arrive with a null event
                // are ignored.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (pin_input.length() >= 6) {
                        checkPINKaryawan();
                    } else {
                        Toast.makeText(getApplicationContext(), "Pastikan anda sudah memasukkan pin dengan benar.",Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the action unconsumed, so default handling still runs.
                return false;
            }
        });
    }

    /**
     * Called from onCreate, so the dialog appears again every time the activity is created. It
     * cannot be cancelled and closes only through its button.
     */
    public void getinfokeyboard(Activity activity) {
        if (activity != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.zm_dialog_info_keyboard);
            NestedScrollView txtke = (NestedScrollView) dialog.findViewById(R.id.nested_scroll_view);
            txtke.setVisibility(View.VISIBLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AppCompatButton bt_lanjut = (AppCompatButton) dialog.findViewById(R.id.bt_lanjut_pin);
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

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        pin_input=(OtpEditText)findViewById(R.id.sms_otp_input);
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
                // Fires on every edit while the text is six characters or longer, so a seventh
                // character triggers again. While a request's dialog is showing, checkPINKaryawan
                // ignores these repeats.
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

               dologout();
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

    private void lupaPINPNMDigi() {
        // Opens the reset screen on top of this one, and this activity stays in the back stack.
        Intent intent1 = new Intent(LoginPINActivity.this, FormResetPINActivity.class);
        startActivity(intent1);
    }

    private void checkPINKaryawan() {
        // Skips the call while the previous request's dialog is still on screen, so the watcher,
        // the Enter key and the button cannot send at the same time. With no earlier manager the
        // check passes.
        if (CheckPINKaryawanApiManager != null && CheckPINKaryawanApiManager.dialog != null
                && CheckPINKaryawanApiManager.dialog.isShowing()) {
            return;
        }
        // The PIN is copied into the public field before the manager is built and called.
        str_pin_input = pin_input.getText().toString();
        CheckPINKaryawanApiManager = new CheckPINKaryawanApiManager(this,
                "/members/auth_pin");
        CheckPINKaryawanApiManager.call();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Same sequence as the OTP screen's silent logout. This method does not call finish(), so
     * closing this screen relies on the clear-task flags below.
     */
    public void dologout() {
        try {
            TokenManager tokenManager = new TokenManager(getApplicationContext());
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // The member delete runs off the main thread, and everything after it waits in
            // onPostExecute.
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
                        // Deletion errors are swallowed so preferences are still cleared and
                        // StartedPage still opens.
                        File photo = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);

                        File nameProfile = new File(photo, PROFILE_FILE_NAME);
                        File myqrMember = new File(photo, QRCODE_MEMBER_FILE_NAME);
                        if (nameProfile.exists()) {
                            nameProfile.delete();
                        }
                        if (myqrMember.exists()) {
                            myqrMember.delete();
                        }
                    } catch (Exception e) {

                    }

                    sharedPrefMgr.clear();
                    // These flags clear the existing task, which removes this activity too, so
                    // back from StartedPage cannot reach the PIN screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                }
            }.execute();

        } catch (Exception e) {
            // Catches only errors from the synchronous part, such as saving the empty token.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
