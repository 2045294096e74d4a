package com.seldara.digi.member.ui.member_pin.pin_reset;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.SilentLogout;
import com.seldara.digi.member.ui.member_pin.pin_reset.apimanager.ResetPINKaryawanApiManager;
import com.seldara.digi.member.ui.member_pin.pin_reset.apimanager.SendOtpPINApiManager;


/**
 * OTP step of the forgotten-PIN reset. FormResetPINActivity passes the new PIN as "pin_karyawan".
 * An OTP is requested on open (police "/members/request_otp_change_pin_forget", which returns the
 * reset token and IP address kept here). The code the user types is sent with the new PIN to
 * "/members/submit_change_pin_forget"; on success ResetPINKaryawanApiManager confirms and logs
 * out, on refusal it goes back to the form.
 */
public class ResetPINOtpActivity extends BaseActivity {

    SendOtpPINApiManager SendOtpPINApiManager;
    ResetPINKaryawanApiManager ResetPINKaryawanApiManager;

    int kirimUlangOTP = 0;
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String nama_login;
    /** sms-jwt token, written by RequestTokenForOtpPINApiManager. */
    public String token = "";
    /** Reset token returned by the send-OTP step, sent back with the OTP. */
    public String tokenSend = "";
    public String ipaddress;
    public String pinNew;

    public SharedPreferenceManager sharedPrefMgr;

    EditText otpEntryEdit;
    Button otpButton;
    TextView no_hpLabel;
    TextView failedOtpLabel;
    public TextView nama_loginLabel;

    public TextView txtKirimUlang;
    public TextView mTimeoutCounterView;
    public LinearLayout lin_timeout;
    public static int TIMEOUT_COUNTER = 60000;
    private static final int FINAL_COUNTER = 1000;
    public CountDownTimer countDownTimer;
    boolean isTimerStoped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);

        try {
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
        no_hpLabel = findViewById(R.id.no_hp);
        nama_loginLabel = findViewById(R.id.nama_login);
        try {
            no_hp = sharedPrefMgr.getNoHp();
            nama_login = sharedPrefMgr.getMemberName();

            // Only the tail of the number is shown behind a fixed mask.
            if (no_hp == null || "".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }

            if (nama_login != null && !"".equals(nama_login)) {
                nama_loginLabel.setText("Hai. " + nama_login + ", Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            } else {
                nama_loginLabel.setText("Hai. Karyawan, Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            }
        } catch (Exception e) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }

        otpEntryEdit = findViewById(R.id.sms_otp_input);
        failedOtpLabel = findViewById(R.id.otp_gagal);
        otpButton = findViewById(R.id.btn_sms_otp);
        lin_timeout = findViewById(R.id.lin_timeout);
        mTimeoutCounterView = findViewById(R.id.timeoutCounter);
        txtKirimUlang = findViewById(R.id.txtKirimUlang);

        otpButton.setOnClickListener(view -> {
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        // Taps one to three each request a new OTP; the fourth ends the session. The request
        // made on opening is not counted.
        txtKirimUlang.setOnClickListener(view -> {
            kirimUlangOTP = kirimUlangOTP + 1;
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });

        requestOTP();
    }

    private void requestOTP() {
        SendOtpPINApiManager = new SendOtpPINApiManager(this, "/members/request_otp_change_pin_forget");
        SendOtpPINApiManager.call();
    }

    private void resetPIN() {
        ResetPINKaryawanApiManager = new ResetPINKaryawanApiManager(this, "/members/submit_change_pin_forget");
        ResetPINKaryawanApiManager.call();
    }

    /** Only emptiness is checked here; the server decides whether the code is right. */
    private void processOtpEntriedByUser() {
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            resetPIN();
        }
    }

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
     * Only builds the timer; callers start it. The resend link appears when it runs out.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                mTimeoutCounterView.setText("" + millisUntilFinished / 1000L);
                if (isTimerStoped) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Tokens cleared at once, member rows deleted in the background, then cached images,
     * preferences, and a fresh task at StartedPage.
     */
    public void doSilentLogout() {
        SilentLogout.run(this);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /** Back returns to the reset form underneath. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
