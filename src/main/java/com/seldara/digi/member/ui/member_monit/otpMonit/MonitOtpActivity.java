/*
 * Handles OTP verification. It reads the phone number and template name from the launching intent,
 * shows the number masked, and asks for a token right away. The token request, the send and the
 * check each go through a manager object that is built fresh on every call and given this
 * activity. The user can resend at most three times; a fourth request shows a dialog and closes
 * the screen. The other dialogs either close the screen or run a silent logout that wipes the
 * stored token, the member rows, the profile and QR images and the preferences.
 */
package com.seldara.digi.member.ui.member_monit.otpMonit;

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
import com.seldara.digi.member.ui.member_monit.otpMonit.apiManager.CheckOtpMonitApiManager;
import com.seldara.digi.member.ui.member_monit.otpMonit.apiManager.RequestTokenOtpMonitApiManager;
import com.seldara.digi.member.ui.member_monit.otpMonit.apiManager.SendOtpMonitApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class MonitOtpActivity extends BaseActivity {

    /**
     * Length of the countdown in milliseconds (60 seconds). FINAL_COUNTER is the interval between
     * ticks (1 second).
     */
    public static int TIMEOUT_COUNTER = 60000;
    private final static int FINAL_COUNTER = 1000;
    public SharedPreferenceManager sharedPrefMgr;
    public String ipaddress;
    public CountDownTimer countDownTimer;
    public String date_now;
    public long date_now_int;
    /**
     * Holds the countdown display, which onFinish hides together with the counter text.
     */
    public LinearLayout lin_timeout;
    public TextView mTimeoutCounterView, txtKirimUlang;
    public String otpEntriedByUser = "";
    public String nama_template = "";
    public String no_hp = "";
    public String token = "";
    public String nominal = "";
    public String walletid_tujuan = "";
    public String produk = "";
    public String produk_terpilih = "";
    public String otp_value = "";
    public String otp_expired;
    public long otp_expired_int;
    RequestTokenOtpMonitApiManager tokenForOtpPPOBApiManager;
    SendOtpMonitApiManager sendOtpMonitApiManager;
    CheckOtpMonitApiManager checkOtpMonitApiManager;

    EditText otpEntryEdit;
    Button otpButton;

    TextView failedOtpLabel;
    TextView no_hpLabel;

    int failed = 0;
    /**
     * Counts taps on the resend link. It is raised before the limit is checked.
     */
    int kirimUlangOTP = 0;
    /**
     * Paths under external storage that doSilentLogout deletes during logout.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    // AGAR REVERSE OTOMATIS TERHENTI
    boolean isTimerStoped = false;

    /**
     * Created on the background thread during logout.
     */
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

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        no_hpLabel = findViewById(R.id.no_hp);
        try {
            // A missing extras bundle throws here and is handled by the catch below, which shows a
            // "-" placeholder.
            Bundle bundle = getIntent().getExtras();
            no_hp = bundle.getString("no_hp");
            nama_template = bundle.getString("nama_template");
            // A missing "no_hp" extra is null, not "", so it goes to the formatting branch. Any
            // exception there also ends in the catch.
            if ("".equals(no_hp)) {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Shows only the characters from index 8 on. For example "081234567890" is shown
                // as "xxxxxxx7890". A reformatted number shorter than 8 characters throws, and the
                // catch then shows "-".
                no_hpLabel.setText("xxxxxxx" + no_hp.substring(8).trim());
            }
        } catch (Exception e) {
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            nama_template = "";
        }

        otpEntryEdit = findViewById(R.id.sms_otp_input);
        failedOtpLabel = findViewById(R.id.otp_gagal);
        otpButton = findViewById(R.id.btn_sms_otp);

        // Cek datetime
        Calendar calendar = Calendar.getInstance();
        // Encoding the current time as a 14-digit yyyyMMddHHmmss number lets timestamps be
        // compared as plain longs.
        date_now = DateFormat.format("yyyyMMddHHmmss", calendar).toString();
        date_now_int = Long.parseLong(date_now);

        Log.d("Error date Now", String.valueOf(date_now_int));
        // otp_expired_int has not been assigned at this point, so this prints its default of 0.
        Log.d("Error date Now", String.valueOf(otp_expired_int));

        lin_timeout = (LinearLayout) findViewById(R.id.lin_timeout);
        mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
        txtKirimUlang = (TextView) findViewById(R.id.txtKirimUlang);
        // The token request starts as soon as the views are bound, before any user input.
        requestToken();

        otpButton.setOnClickListener(view -> {
            // Saves the typed code in a public field before the check runs.
            otpEntriedByUser = otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(v -> {
            kirimUlangOTP++;
            // Taps 1 to 3 clear the entry and request a new code. The fourth tap shows the limit
            // dialog, which closes the screen.
            if (kirimUlangOTP > 3) {
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
    }

    private void requestToken() {
        tokenForOtpPPOBApiManager = new RequestTokenOtpMonitApiManager(this);
        tokenForOtpPPOBApiManager.call();
    }

    private void requestOTP() {
        sendOtpMonitApiManager = new SendOtpMonitApiManager(this);
        sendOtpMonitApiManager.call();
    }

    private void checkOTP() {
        checkOtpMonitApiManager = new CheckOtpMonitApiManager(this);
        checkOtpMonitApiManager.call();
    }

    /**
     * Checks only that the field is not empty. Length and format are left to the check request.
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
     * The dialog cannot be cancelled, so the user has to press OK, which dismisses it and closes
     * the screen.
     */
    private void showAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleMessage = (TextView) dialog.findViewById(R.id.title_warning);
        TextView bodyMessage = (TextView) dialog.findViewById(R.id.body_warning);
        titleMessage.setText("Informasi : ");
        bodyMessage.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        Button okButton = (Button) dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Shown when the resend limit is passed. Its OK action only closes this screen and keeps the
     * session.
     */
    private void sendOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(MonitOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
        TextView message = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        message.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            finish();
        });
        commonDialog.show();
    }

    /**
     * Unlike the resend dialog, its OK action logs the user out fully.
     */
    private void notifyIfOtpInvalid() {
        CommonDialog commonDialog = new CommonDialog(MonitOtpActivity.this, R.layout.zb_common_dialog_failed_otp);
        TextView message = (TextView) commonDialog.findViewById(R.id.pesan_otp);
        message.setText("Kamu telah 3 kali salah memasukkan kode OTP. Silahkan Login Kembali..!!");
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout();
        });
        commonDialog.show();
    }

    /**
     * Only builds the timer. The caller has to call start() on countDownTimer, and the display is
     * driven only from these callbacks.
     */
    public void mulaiTimer() {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division turns the remaining milliseconds into whole seconds, so 59999
                // ms shows as 59.
                mTimeoutCounterView.setText("" + millisUntilFinished / 1000);
                // Setting isTimerStoped stops the countdown at the next tick, so onFinish never
                // runs and the resend link stays hidden.
                if (isTimerStoped)
                    cancel();
            }

            @Override
            public void onFinish() {
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                // The resend link appears only once the countdown has run out.
                txtKirimUlang.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The token and client info are cleared first, on the calling thread. The member rows are then
     * deleted on a background thread. After that, back on the main thread, the images and
     * preferences are removed and the start page opens.
     */
    public void doSilentLogout() {
        try {
            // Delete all data
            TokenManager tokenManager = new TokenManager(MonitOtpActivity.this);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... unused) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                protected void onPostExecute(Void unused) {
                    Intent intent = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        File profileDirectory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profileFile = new File(profileDirectory, PROFILE_FILE_NAME);
                        File qrFile = new File(profileDirectory, QRCODE_MEMBER_FILE_NAME);
                        if (profileFile.exists()) {
                            // Errors while deleting the files are swallowed so that the
                            // preferences still get cleared and the start page still opens.
                            profileFile.delete();
                        }
                        if (qrFile.exists()) {
                            qrFile.delete();
                        }
                    } catch (Exception e) {
                    }
                    // Runs only after the member rows have been deleted, because it is inside
                    // onPostExecute.
                    sharedPrefMgr.clear();

                    // Clear old activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen, leaving any running timer and the requests already sent
        // untouched.
        finish();
    }

}
