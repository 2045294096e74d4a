/*
 * Verifies an SMS OTP before a new PIN is set. onCreate stores the PIN from the pin_karyawan extra
 * in pinNew. initComponent then fills the masked phone number and greeting from
 * SharedPreferenceManager, reads the remaining extras, wires the submit and resend controls and
 * requests the first OTP at once. Requests and checks go through API manager objects built with
 * this activity and an endpoint path, and the submit button saves the typed code in
 * otpEntriedByUser before checking. A fourth resend tap, or OK on any failure dialog, runs
 * doSilentLogout, which wipes session data and restarts at StartedPage, then finishes this screen.
 */
package com.seldara.digi.member.ui.member_pin.pin_create;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_pin.pin_create.apimanager.CheckOtpPINApiManager;
import com.seldara.digi.member.ui.member_pin.pin_create.apimanager.RequestTokenForOtpPINApiManager;
import com.seldara.digi.member.ui.member_pin.pin_create.apimanager.SendOtpPINApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class PINOtpActivity extends BaseActivity {
    CheckOtpPINApiManager CheckOtpPINApiManager;
    RequestTokenForOtpPINApiManager RequestTokenForOtpPINApiManager;
    SendOtpPINApiManager SendOtpPINApiManager;
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private MemberRepository memberRepository;
    public SharedPreferenceTimerApi preferenceTimerApi;

    EditText otpEntryEdit;

    Button otpButton;

    public SharedPreferenceManager sharedPrefMgr;

    TextView no_hpLabel;
    TextView failedOtpLabel;
    public String date_now;
    public TextView nama_loginLabel;
    int failed = 0;

    /**
     * Number of resend taps so far; the resend listener increments it before comparing it with 3.
     */
    int kirimUlangOTP = 0;
    /**
     * Code typed by the user, captured when the submit button is pressed.
     */
    public String otpEntriedByUser = "";
    public String otp_expired;
    public String no_hp = "";
    public String nama_login;
    public String username_login;
    public String token = "";
    public String otp_value = "";
    public String tokenSend = "";

    //TIMEOUT STUFF VARS

    public long otp_expired_int;
    public long date_now_int;
    public String ipaddress;

    //TIMEOUT STUFF
    public TextView txtKirimUlang;
    public TextView mTimeoutCounterView;
    public LinearLayout lin_timeout;
    /**
     * Countdown length: 60 * 1000 = 60000 ms, ticking every FINAL_COUNTER = 1000 ms.
     */
    public static int TIMEOUT_COUNTER = 60 * 1000;
    private static final int FINAL_COUNTER = 1000;
    public CountDownTimer countDownTimer;
    /**
     * Checked on each tick; setting it to true cancels the countdown at the next tick, and a
     * cancelled CountDownTimer does not call onFinish.
     */
    boolean isTimerStoped = false;
    public String pin_karyawan;
    public String change_pin;
    public String change_pin_cek;
    public String pinNew;
    public String reset_pin_cek;

    public String pin_lama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);

        try {
            // getExtras() returns null when the intent carries no extras, so the chained call
            // would throw; the catch then leaves pinNew null.
            pinNew = getIntent().getExtras().getString("pin_karyawan");
        } catch (Exception e) {
            pinNew = null;
        }

        initComponent();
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

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        preferenceTimerApi = new SharedPreferenceTimerApi(this);
        no_hpLabel = (TextView) findViewById(R.id.no_hp);
        nama_loginLabel = (TextView) findViewById(R.id.nama_login);
        try {
            no_hp = sharedPrefMgr.getNoHp();
            nama_login = sharedPrefMgr.getMemberName();

            // An empty stored number shows Formatter.normalizeMsisdn of "-" as a placeholder.
            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Masks the number: seven x characters followed by everything from index 8 of the
                // reformatted number, so a 12-character number shows its last 4 characters. A
                // number shorter than 8 characters throws here and falls to the catch, which shows
                // the placeholder and leaves the greeting unset.
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }

            // The greeting uses the member name, then username_login, then a generic Karyawan
            // text, skipping any value that is null or empty.
            if (!"".equals(nama_login) && nama_login != null) {
                nama_loginLabel.setText("Hai. " + nama_login + ", Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            } else if (!"".equals(username_login) && username_login != null) {
                nama_loginLabel.setText("Hai. " + username_login + ", Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            } else {
                nama_loginLabel.setText("Hai. Karyawan, Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            }
        } catch (Exception e) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }

        // getStringExtra returns null for a missing extra; the fallback values in these catch
        // blocks apply only if the call throws.
        try {
            pin_karyawan = getIntent().getStringExtra("pin_karyawan");
        } catch (Exception e) {
            pin_karyawan = "";
        }

        try {
            change_pin = getIntent().getStringExtra("change_pin");
        } catch (Exception e) {
            change_pin = "false";
        }

        try {
            pin_lama = getIntent().getStringExtra("pin_lama");
        } catch (Exception e) {
            pin_lama = "false";
        }

        try {
            reset_pin_cek = getIntent().getStringExtra("reset_pin");
        } catch (Exception e) {
            reset_pin_cek = "false";
        }
        try {
            change_pin_cek = getIntent().getStringExtra("change_pin");
        } catch (Exception e) {
            change_pin_cek = "";
        }


        otpEntryEdit = (EditText) findViewById(R.id.sms_otp_input);
        failedOtpLabel = (TextView) findViewById(R.id.otp_gagal);
        otpButton = (Button) findViewById(R.id.btn_sms_otp);
        // The yyyyMMddHHmmss pattern yields a 14-digit string, so parsing it as a long gives a
        // number whose ordering matches time ordering.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        Log.d("Error date Now", String.valueOf(otp_expired_int));

        lin_timeout = (LinearLayout) findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
        txtKirimUlang = (TextView) findViewById(R.id.txtKirimUlang);


        // The typed code is saved before processOtpEntriedByUser, which checks the field itself
        // for emptiness.
        otpButton.setOnClickListener(view -> {
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        // The counter is incremented first: taps 1, 2 and 3 clear the field and request a new OTP,
        // and tap 4 (4 > 3) shows sendOtpInvalid instead.
        txtKirimUlang.setOnClickListener(view -> {
            kirimUlangOTP = kirimUlangOTP + 1;
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
        // The first OTP request goes out as soon as the screen is set up, without any user action.
        requestOTP();
    }

    private void requestToken() {
        RequestTokenForOtpPINApiManager = new RequestTokenForOtpPINApiManager(PINOtpActivity.this);
        RequestTokenForOtpPINApiManager.call();
    }

    /**
     * Each call builds a new manager for the create-PIN OTP request endpoint and replaces the
     * previous reference.
     */
    private void requestOTP() {
        SendOtpPINApiManager = new SendOtpPINApiManager(this, "/members/request_otp_create_pin");
        SendOtpPINApiManager.call();
    }

    private void checkOTP() {
        CheckOtpPINApiManager = new CheckOtpPINApiManager(this, "/members/check_otp_create_pin");
        CheckOtpPINApiManager.call();
    }

    /**
     * Empty input sets an error on the field and keeps focus there; otherwise the code is checked
     * against the create-PIN check endpoint.
     */
    private void processOtpEntriedByUser() {
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    /**
     * Expired-OTP dialog that cannot be cancelled; OK is the only way out, and it logs the user
     * out before finishing this screen.
     */
    private void showAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_warning = dialog.findViewById(R.id.title_warning);
        TextView bodyWarning = dialog.findViewById(R.id.body_warning);
        title_warning.setText("Informasi : ");
        bodyWarning.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");
        Button btnOK = dialog.findViewById(R.id.ok);
        btnOK.setOnClickListener(view -> {
            dialog.dismiss();
            doSilentLogout();
            finish();
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Shown after the resend limit is passed; OK triggers the silent logout and closes this
     * screen.
     */
    private void sendOtpInvalid() {
        CommonDialog notification = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesan = (TextView) notification.findViewById(R.id.pesan_otp);
        pesan.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        notification.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout();
            finish();
        });
        notification.show();
    }

    /**
     * Same flow as sendOtpInvalid but with the wrong-code message.
     */
    private void notifyIfOtpInvalid() {
        CommonDialog notification = new CommonDialog(this, R.layout.zb_common_dialog_failed_otp);
        TextView pesan = (TextView) notification.findViewById(R.id.pesan_otp);
        pesan.setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan login, silahkan hubungi helpdesk");
        notification.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout();
            finish();
        });
        notification.show();

    }

    /**
     * Only builds the 60-second countdown; ticks begin once countDownTimer.start() is called. Each
     * tick shows whole seconds left (59500 ms displays 59), and onFinish hides the counter row and
     * reveals the resend link.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {

            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                mTimeoutCounterView.setText("" + millisUntilFinished / 1000L);

                if (isTimerStoped) {
                    cancel();
                }

            }

            public void onFinish() {
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }

        };
    }

    /**
     * Follows the same sequence as dologout in FormCreatePINActivity: tokens are cleared
     * synchronously, members are deleted in the background, then images and preferences are
     * removed and StartedPage starts with the task cleared. Callers call finish() right after,
     * while the background delete may still be running.
     */
    public void doSilentLogout() {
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

                        // File errors are swallowed so the preference clear and navigation still
                        // run.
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
     * Back simply finishes, returning to the screen that started this one; the PIN form stays on
     * the stack when it launches this activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
