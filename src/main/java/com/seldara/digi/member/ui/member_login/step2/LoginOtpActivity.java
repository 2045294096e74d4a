/*
 * Runs the OTP step of login. It shows a masked phone number and a greeting taken from the
 * launching intent, requests a token as soon as the screen is built, and then lets the user submit
 * a code or ask for a new one. Each server call is made by a fresh API manager object that
 * receives this activity, and public fields such as no_hp, nama_login and otpEntriedByUser hold
 * the values the activity has at that moment. Each exit handled here (back press, too many
 * resends, or a failure dialog) goes through doSilentLogout, which wipes the stored session and
 * returns to StartedPage before the activity finishes.
 */
package com.seldara.digi.member.ui.member_login.step2;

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
import com.seldara.digi.member.ui.member_login.step2.apiManager.CheckOtpLoginApiManager;
import com.seldara.digi.member.ui.member_login.step2.apiManager.RequestTokenForOtpLoginApiManager;
import com.seldara.digi.member.ui.member_login.step2.apiManager.SendOtpLoginApiManager;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.util.Calendar;

public class LoginOtpActivity extends BaseActivity {

    /**
     * Length of the countdown in milliseconds, so 60000 is one minute. It is public and not final,
     * so other code can change it before mulaiTimer builds a timer.
     */
    public static int TIMEOUT_COUNTER = 60000;
    /**
     * Tick interval for the countdown, so onTick fires about once per second.
     */
    private static final int FINAL_COUNTER = 1000;

    public String date_now, ipaddress;
    public long date_now_int;
    public SharedPreferenceManager sharedPrefMgr;

    RequestTokenForOtpLoginApiManager tokenForOtpLoginApiManager;
    SendOtpLoginApiManager sendOtpLoginApiManager;
    CheckOtpLoginApiManager checkOtpLoginApiManager;
    private MemberRepository memberRepository;

    EditText otpEntryEdit;
    TextView no_hpLabel, nama_loginLabel, failedOtpLabel;
    Button otpButton;

    /**
     * kirimUlangOTP counts resend clicks for this activity instance and is never reset here, so
     * the resend limit covers every resend during one visit.
     */
    int failed = 0, kirimUlangOTP = 0;

    public String otpEntriedByUser="", no_hp="", token="", nama_login="", otp_value="",otp_expired;
    public long otp_expired_int;
    public CountDownTimer countDownTimer;
    public TextView mTimeoutCounterView, txtKirimUlang;
    public LinearLayout lin_timeout;
    /**
     * Set this to true to stop the countdown. The timer only checks it inside onTick after
     * updating the label, so one more value may show before it cancels.
     */
    boolean isTimerStoped = false;
    /**
     * This path is relative to the external storage root. doSilentLogout deletes the two cached
     * images named below from this folder.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ze_activity_resetpassword_otp);
        Formatter.firebaseLog(this, "LOGIN_OTP", "HALAMAN");
        // initComponent also fires the first token request, so the network flow starts as soon as
        // the screen is created.
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Called here and again in onResume, so it runs on every return to the screen and not only
        // on first launch.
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

        no_hpLabel=(TextView)findViewById(R.id.no_hp);
        nama_loginLabel=(TextView)findViewById(R.id.nama_login);

        // A missing extras bundle makes getString throw, and the catch below then shows a
        // placeholder number.
        try{
            Bundle bundle = this.getIntent().getExtras();
            no_hp = bundle.getString("no_hp");
            nama_login = bundle.getString("nama");

            // A null number is not equal to the empty string, so it goes to the else branch.
            if("".equals(no_hp))
            {
                no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
            }
            else
            {
                no_hp = Formatter.reFormatNoHP(no_hp);
                // Shows only the characters from index 8 onward behind a fixed mask. A reformatted
                // number shorter than 8 characters makes substring throw; control then lands in
                // the catch and the greeting is left unset.
                no_hpLabel.setText("xxxxxxx"+no_hp.substring(8).trim());
            }
            if ("".equals(nama_login)) {
                nama_loginLabel.setText(Formatter.normalizeMsisdn("-"));
            } else {
                nama_loginLabel.setText("Hai.. Selamat Datang Kembali " + nama_login +", Silahkan Masukkan OTP Yang Sudah Dikirimkan Ke Nomor Anda");
            }
        } catch(Exception e){
            no_hpLabel.setText(Formatter.normalizeMsisdn("-"));
        }
        otpEntryEdit=(EditText)findViewById(R.id.sms_otp_input);
        failedOtpLabel=(TextView)findViewById(R.id.otp_gagal);

        otpButton=(Button)findViewById(R.id.btn_sms_otp);
        // Fourteen digits from year down to second, parsed as a long so that later times compare
        // as larger numbers.
        date_now = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()).toString();
        date_now_int = Long.parseLong(date_now);
        Log.d("Error date Now", String.valueOf(date_now_int));
        // Nothing assigns otp_expired_int before this point, so this logs its default 0.
        Log.d("Error date Now", String.valueOf(otp_expired_int));

		lin_timeout = (LinearLayout) findViewById(R.id.lin_timeout);
		mTimeoutCounterView = (TextView) findViewById(R.id.timeoutCounter);
		txtKirimUlang = (TextView) findViewById(R.id.txtKirimUlang);

        // The token request starts before the click listeners are attached.
        requestToken();

        otpButton.setOnClickListener(view -> {
            // The entered text is copied into the public field so it is already in place when
            // checkOTP creates its manager.
            otpEntriedByUser=otpEntryEdit.getText().toString();
            processOtpEntriedByUser();
        });

        txtKirimUlang.setOnClickListener(view -> {
            // The counter rises before the test. Clicks one to three clear the field and resend;
            // the fourth and any later click shows the limit dialog instead of sending.
            kirimUlangOTP++;
            if(kirimUlangOTP > 3){
                sendOtpInvalid();
            } else {
                otpEntryEdit.setText("");
                requestOTP();
            }
        });
    }

    /**
     * Each request method builds a new manager, replaces the previous one in its field, and passes
     * this activity to it.
     */
    private void requestToken() {
        tokenForOtpLoginApiManager=new RequestTokenForOtpLoginApiManager(this);
        tokenForOtpLoginApiManager.call();
    }
    private void requestOTP() {
        sendOtpLoginApiManager=new SendOtpLoginApiManager(this);
        sendOtpLoginApiManager.call();
    }
    private void checkOTP(){
        checkOtpLoginApiManager=new CheckOtpLoginApiManager(this);
        checkOtpLoginApiManager.call();
    }
    private void processOtpEntriedByUser() {
        // An empty entry only shows an inline error and keeps focus on the field; no request is
        // made.
        if (TextUtils.isEmpty(otpEntryEdit.getText().toString())) {
            otpEntryEdit.setError("Kode OTP harus diisi !");
            otpEntryEdit.requestFocus();
        }else {
            checkOTP();
        }

    }

    /**
     * The dialog cannot be cancelled, so the OK button is how it closes, and that button logs out
     * and closes this screen.
     */
    private void showAlert() {
        final Dialog mDialog = new Dialog(LoginOtpActivity.this);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.zb_common_dialog_expired_otp);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) mDialog.findViewById(R.id.title_warning);
        TextView body_view = (TextView) mDialog.findViewById(R.id.body_warning);

        title.setText("Informasi : ");
        body_view.setText("Kode OTP anda sudah tidak berlaku silahkan coba lagi..!!");

        Button ok_history = (Button) mDialog.findViewById(R.id.ok);
        ok_history.setOnClickListener(view -> {
            mDialog.dismiss();
            doSilentLogout();
            finish();
        });

        mDialog.create();
        mDialog.show();
    }

    /**
     * Shown when resends pass the limit. After OK, the session is wiped and this screen closes.
     */
    private void sendOtpInvalid(){
        CommonDialog cd = new CommonDialog(this,
                R.layout.zb_common_dialog_failed_otp);

        TextView pesan_otp = ((TextView) cd.findViewById(R.id.pesan_otp));

        pesan_otp.setText("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!");

        cd.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout();
            finish();
        });

        cd.show();
    }

    /**
     * Same flow as sendOtpInvalid, but with the wrong-code message.
     */
    private void notifyIfOtpInvalid(){
        CommonDialog cd = new CommonDialog(this,
                R.layout.zb_common_dialog_failed_otp);

        TextView pesan_otp = ((TextView) cd.findViewById(R.id.pesan_otp));

        pesan_otp.setText("Kamu telah 3 kali salah memasukkan kode OTP. Untuk melanjutkan login, silahkan hubungi helpdesk");

        cd.setCommonDialogAfterOkInterface(() -> {
            doSilentLogout();
            finish();
        });

        cd.show();
    }

    /**
     * Only builds the timer and stores it in countDownTimer; the timer runs once start() is called
     * on that field.
     */
    public void mulaiTimer()
    {
        countDownTimer = new CountDownTimer(TIMEOUT_COUNTER, FINAL_COUNTER) {

            @Override
            public void onTick(long millisUntilFinished) {
                mTimeoutCounterView.setVisibility(View.VISIBLE);
                // Integer division gives whole seconds, for example 45999 ms left shows 45.
                mTimeoutCounterView.setText(""+millisUntilFinished / 1000);
                if(isTimerStoped)
                {
                    // Cancelling from inside onTick stops further ticks and means onFinish is not
                    // called, so the resend link stays hidden.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reached only when the full countdown ends. It swaps the timer row for the resend
                // link.
                mTimeoutCounterView.setVisibility(View.GONE);
                lin_timeout.setVisibility(View.GONE);
                txtKirimUlang.setVisibility(View.VISIBLE);

            }
        };

    }

    /**
     * Clears the stored token on the calling thread and deletes member records on a background
     * thread. Then, on the main thread, it removes cached images, clears preferences and opens
     * StartedPage.
     */
    public void doSilentLogout() {

        try {
            // clear token first
            TokenManager tokenManager = new TokenManager(getApplicationContext());
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // The repository is created inside doInBackground so the member delete runs off the
            // main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    // go to Started Page
                    Intent i = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        // Deletion failures are swallowed so that preferences are still cleared
                        // and navigation still happens.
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

                    // Preferences are cleared only after the member delete finishes, because this
                    // code runs in onPostExecute.
                    sharedPrefMgr.clear();
                    // These flags drop the whole existing task, so StartedPage becomes the only
                    // screen and back cannot return to the login steps.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                }
            }.execute();

        } catch (Exception e) {
            // Only errors from the synchronous part land here; exceptions thrown inside the
            // background task are not caught by this block.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back wipes the session and closes this screen, and onPostExecute later opens
        // StartedPage.
        doSilentLogout();
        finish();
    }
}
