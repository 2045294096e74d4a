/*
 * Confirms a wallet transfer with a one-time code (OTP). Extras from the launching screen supply
 * the phone number, amount, destination wallet id and recipient name; the phone is shown masked
 * and the values are kept in public fields on the activity. On creation a token request goes out
 * through RequestTokenForOtpTransferApiManager. The submit button sends the typed code through
 * CheckOtpTransferApiManager, and the resend link requests a new code through
 * SendOtpTransferApiManager up to three times, each manager receiving the activity itself. A
 * countdown built by mulaiTimer, once started, shows the seconds left and reveals the resend link
 * when it runs out.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer;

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
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager.CheckOtpTransferApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager.RequestTokenForOtpTransferApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager.SendOtpTransferApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class TransferWalletOtpActivity extends BaseActivity {

    CheckOtpTransferApiManager checkOtpTransferApiManager;
    SendOtpTransferApiManager sendOtpTransferApiManager;
    RequestTokenForOtpTransferApiManager tokenForOtpTransferApiManager;
    TextView no_hpLabel, failedOtpLabel;
    Button otpButton;
    EditText otpEntryEdit;
    int failed = 0;
    /**
     * Counts resend taps; it is raised before the limit check, so the fourth tap is the first one
     * refused.
     */
    int kirimUlangOTP = 0;
    /**
     * Copy of the field text, taken when submit is tapped and kept on the activity that the check
     * manager receives.
     */
    public String otpEntriedByUser = "";
    public String no_hp = "";
    public String token = "";
    public String nominal = "";
    public String walletid_tujuan = "";
    public String nama_tujuan = "";
    public String otp_value = "";
    public String date_now, otp_expired, ipaddress;
    public long date_now_int, otp_expired_int;
    public TextView txtKirimUlang;
    /**
     * Milliseconds per second, used both as the tick interval and to turn remaining milliseconds
     * into whole seconds.
     */
    private static final int FINAL_COUNTER = 1000;
    public CountDownTimer countDownTimer;
    /**
     * Countdown length of 60 × 1000 = 60000 ms; it is static and not final, so a change applies to
     * every timer built afterwards by any instance.
     */
    public static int TIMEOUT_COUNTER = 60 * FINAL_COUNTER;
    public SharedPreferenceManager sharedPrefMgr;

    public TextView mTimeoutCounterView;
    public LinearLayout lin_timeout;
    /**
     * Polled on each tick; once it is true, the timer cancels at the next tick, up to one second
     * later.
     */
    boolean isTimerStoped = false;

    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";

    private MemberRepository memberRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and every resume, so the check repeats each time the screen comes
        // back.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(TransferWalletOtpActivity.this);
        no_hpLabel = (TextView) findViewById(R.id.no_hp);

        try {
            // getExtras returns null when no extras were sent; the resulting NullPointerException
            // is caught below and the label falls back to the dash placeholder.
            Bundle extras = getIntent().getExtras();
            no_hp = extras.getString("no_hp");
            nominal = extras.getString("nominal");
            walletid_tujuan = extras.getString("walletid_tujuan");
            nama_tujuan = extras.getString("nama_tujuan");

            // An empty number shows the normalized dash placeholder instead of a masked number.
            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Keeps only the characters from index 8 on: a 12-character formatted number shows
                // seven x characters followed by its last four, while a result shorter than 8
                // characters throws and falls to the catch.
                String no_hp_small = "xxxxxxx" + no_hp.substring(8).trim();
                no_hpLabel.setText(no_hp_small);
            }

        } catch (Exception e) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }

        otpEntryEdit = (EditText) findViewById(R.id.sms_otp_input);
        failedOtpLabel = (TextView) findViewById(R.id.otp_gagal);

        otpButton = (Button) findViewById(R.id.btn_sms_otp);

        // Current local time as a 14-digit yyyyMMddHHmmss string; since the fields run from year
        // down to second, the parsed long orders the same way as the times and can be compared
        // numerically with a value in the same format.
        CharSequence c = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance());
        date_now = c + "";

        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", date_now_int + "");
        Log.d("Error date Now", otp_expired_int + "");

        lin_timeout = (LinearLayout) findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
        txtKirimUlang = (TextView) findViewById(R.id.txtKirimUlang);

        // The token request is sent as soon as the screen is built, before any user action.
        requestToken();

        otpButton.setOnClickListener((v) -> {
            // The code is stored in the public field before the check starts.
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        // Trace: taps one to three raise the counter to 1, 2 and 3, clear the field and request a
        // new code; the fourth tap makes it 4, which exceeds 3 and shows the limit dialog that
        // closes the screen.
        txtKirimUlang.setOnClickListener(v -> {
            kirimUlangOTP++;
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
    }

    private void requestToken() {
        tokenForOtpTransferApiManager = new RequestTokenForOtpTransferApiManager(TransferWalletOtpActivity.this);
        tokenForOtpTransferApiManager.call();
    }

    private void requestOTP() {
        sendOtpTransferApiManager = new SendOtpTransferApiManager(TransferWalletOtpActivity.this);
        sendOtpTransferApiManager.call();
    }

    /**
     * A new manager is built for each check, so each tap that passes the empty test sends its own
     * request.
     */
    private void checkOTP() {
        checkOtpTransferApiManager = new CheckOtpTransferApiManager(TransferWalletOtpActivity.this);
        checkOtpTransferApiManager.call();
    }

    private void processOtpEntriedByUser() {
        // An empty field gets an inline error and focus, and no request is sent; any non-empty
        // text, of any length, goes on to checkOTP.
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        } else {
            checkOTP();
        }
    }

    private void showAlert() {
        final Dialog dialog = new Dialog(TransferWalletOtpActivity.this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title_warning = (TextView) dialog.findViewById(R.id.title_warning);
        TextView body_warning = (TextView) dialog.findViewById(R.id.body_warning);
        Button ok = (Button) dialog.findViewById(R.id.ok);

        title_warning.setText("Informasi : ");
        body_warning.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        ok.setOnClickListener((v) -> {
            dialog.dismiss();
            finish();
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Shown after more than three resend taps; pressing OK finishes the activity, so the transfer
     * has to be entered again.
     */
    private void sendOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(
                TransferWalletOtpActivity.this,
                R.layout.zb_common_dialog_failed_otp
        );
        TextView pesan = commonDialog.findViewById(R.id.pesan_otp);
        pesan.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> finish());
        commonDialog.show();
    }

    private void notifyIfOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(
                TransferWalletOtpActivity.this,
                R.layout.zb_common_dialog_failed_otp
        );
        TextView pesan = commonDialog.findViewById(R.id.pesan_otp);
        pesan.setText("Kamu telah 3 kali salah memasukkan kode OTP. Silahkan Login Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> doSilentLogout());
        commonDialog.show();
    }

    /**
     * Only builds the timer; nothing counts down until start() is called on countDownTimer.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division shows whole seconds left, e.g. 59400 ms remaining displays 59.
                mTimeoutCounterView.setText("" + millisUntilFinished / FINAL_COUNTER);
                // Cancelling from inside onTick stops further ticks, and a cancelled
                // CountDownTimer never calls onFinish, so the resend link is not revealed on that
                // path.
                if (isTimerStoped == true) {
                    this.cancel();
                }

            }

            public void onFinish() {
                // When the full countdown runs out, the counter and its row are hidden and the
                // resend link appears.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Tears the session down in order: tokens cleared at once, member rows deleted in the
     * background, then cached images and preferences removed and StartedPage opened in a fresh
     * task.
     */
    public void doSilentLogout() {
        try {
            TokenManager tm = new TokenManager(
                    TransferWalletOtpActivity.this);
            tm.saveClientInfo(null, null);
            tm.saveToken(null);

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
                        File path = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File fileQRMember = new File(path, QRCODE_MEMBER_FILE_NAME);
                        File fileProfile = new File(path, PROFILE_FILE_NAME);

                        if (fileProfile.exists()) {
                            fileProfile.delete();
                        }
                        if (fileQRMember.exists()) {
                            fileQRMember.delete();
                        }
                    } catch (Exception e) {
                    }

                    // Runs in onPostExecute, so preferences are cleared only after the member rows
                    // are gone.
                    sharedPrefMgr.clear();
                    // The flags empty the back stack, so back cannot return to the transfer
                    // screens.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen without any logout or request.
        finish();
    }
}
