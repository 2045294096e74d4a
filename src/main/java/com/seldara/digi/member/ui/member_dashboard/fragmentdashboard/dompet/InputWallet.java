/*
 * Lets the user enter an amount to send from their own wallet to another wallet whose name, ID and
 * balance arrive as intent extras. Pressing the pay button validates the amount, then asks the
 * server for the "otp_trf_kyw" system setting. Depending on the reply it opens a PIN screen or an
 * OTP screen, both with request code 111. When that screen returns RESULT_OK, a confirmation
 * dialog asks for the account password, which is encrypted and checked through
 * MemberAPI.authenticate before ReqAccessTokenTransferWalletApiManager is started with this
 * activity. notifyUserForPrepaidOrderStatus turns a status code into a success, failure or pending
 * screen built from the values shown here.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.PilihanSaldoAdapter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager.ReqAccessTokenTransferWalletApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferPINActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferWalletOtpActivity;
import com.seldara.digi.member.ui.member_notif.NotifTransferWallet;
import com.seldara.digi.member.ui.member_notif.NotifTransferWalletGagal;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetKonfirmasiTarikSaldoApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiTimeOut;
import com.seldara.library.utils.AESCrypt;

import java.util.ArrayList;

import me.abhinay.input.CurrencyEditText;
import me.abhinay.input.CurrencySymbols;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the recipient data, the amount field and the confirmation dialog views in fields so that
 * asynchronous callbacks and the notification builders can read them long after onCreate has
 * returned.
 */
public class InputWallet extends AppCompatActivity {

    /**
     * Log tag used by the login request's failure and exception paths.
     */
    private static final String TAG = "TransferWalletActivity";
    Button btn_bayar, btn_konfirmasi_trans;
    public String amount_string;
    public int amount;
    public SharedPreferenceManager sharedPrefMgr;
    /**
     * Configured as a rupiah field in initComponent. Its formatted text is read by the pay click,
     * validate, the confirmation dialog and all three notification builders.
     */
    public CurrencyEditText mTransferNominalView, besar_tariksaldo;
    private Dialog dialog;
    public String nominalTransfer;
    PilihanSaldoAdapter saldoAdapter;
    RecyclerView recyclerViewSaldo;
    public TextView nama_karyawan,wallet_karyawan,info_saldo;
    /**
     * Assigned only when the confirmation dialog is built, so attemptLogin must not run before
     * getPopUpChangePIN has shown that dialog.
     */
    private EditText mPasswordView;
    /**
     * Held in fields so that showKonfirmasiButton can swap the dialog's buttons back after a
     * failed password check.
     */
    private AppCompatButton mKonfirmasiButton, mKonfirmasiButtonDisable;
    /**
     * Filled from the intent extras "nameID", "walletID" and "saldoWalet". saldowallet is the
     * displayed balance text, which validate strips to digits and compares with the amount.
     */
    public String nameid,walletid,saldowallet;
    public int walletBalance;
    public Dialog dialog_load;
    public String saldo_sekarang;
    /**
     * ipaddress, pin and otp are overwritten in onActivityResult from the PIN/OTP screen's result.
     * Each is null if that screen did not put the matching extra.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";
    GetKonfirmasiTarikSaldoApiManager konfirmasiTarikSaldoApiManager;


    ArrayList<String> saldo_pilihan = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zs_input_wallet);
        sharedPrefMgr = new SharedPreferenceManager(getApplicationContext());
        // Both init steps look up views in zs_input_wallet, so they must come after
        // setContentView.
        initToolbar();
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

        // Runs on every resume as well as on start, so it repeats when the user returns from the
        // PIN or OTP screen.
        DoubleCheckedSecurity.checkBlurAppsBackground(this);

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title span covers the whole text, making it bold and dark grey (#212121).
        SpannableString s = new SpannableString("Isi Nominal");
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), 0, s.length(), 0);
        getSupportActionBar().setTitle(s);
        toolbar.setTitleMarginStart(20);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {

        sharedPrefMgr = new SharedPreferenceManager(getApplicationContext());
        nama_karyawan = findViewById(R.id.textNamaWallet);
        wallet_karyawan = findViewById(R.id.textIdWallet);
        info_saldo = findViewById(R.id.info_saldo);

        // buka data sebelumnya (form belakang)
        try {
            // If the activity was started without extras, getExtras returns null and the call
            // below throws. The catch then shows "-" in all three fields.
            Bundle extras = getIntent().getExtras();
            nameid = extras.getString("nameID");
            walletid = extras.getString("walletID");
            saldowallet = extras.getString("saldoWalet");

            // Only the displayed name is masked. The raw nameid stays in the field and is passed
            // unmasked to the PIN/OTP screen.
            nama_karyawan.setText(Formatter.maskMobile(nameid));
            wallet_karyawan.setText(walletid);
            info_saldo.setText(saldowallet);
        } catch (Exception e) {
            nama_karyawan.setText("-");
            wallet_karyawan.setText("-");
            info_saldo.setText("-");
        }

        //KONTROL KOMPONEN
        mTransferNominalView = findViewById(R.id.transfer_member_nominal);
        // The Indonesian currency symbol, "." thousands separator and no decimals make the text
        // digits plus formatting only, which is what the string stripping in the click handler and
        // in validate relies on.
        mTransferNominalView.setCurrency(CurrencySymbols.INDONESIA);
        mTransferNominalView.setDelimiter(true);
        mTransferNominalView.setSpacing(true);
        mTransferNominalView.setDecimals(false);
        mTransferNominalView.setSeparator(".");

        btn_bayar = findViewById(R.id.btn_bayar);
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nominal_transfer_wallet = mTransferNominalView.getText().toString();
                // Removes the currency prefix, thousand dots and spaces; for example "Rp. 12.500"
                // becomes "12500", which is sent on as the nominal.
                String nominalnya = nominal_transfer_wallet.replace("Rp.", "").replace(".", "").replace(" ", "");
                if (validate()) {
                    // The button is disabled and greyed before the request so a second tap cannot
                    // start a second lookup. Every callback and the catch below re-enable it.
                    btn_bayar.setEnabled(false);
                    btn_bayar.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                    getStatusModuleSettingTransferNew("otp_trf_kyw",
                            sharedPrefMgr.getNoHp(),
                            nominalnya,
                            walletid,
                            nameid
                    );
                }
            }
        });

        }

    /**
     * Checks run in a fixed order: empty amount, minimum 5000, transfer to own wallet, then
     * balance. The first failing check shows its message and returns false.
     */
    private boolean validate() {
        String nominal_tranfer = mTransferNominalView.getText().toString();
        String nominalnya = nominal_tranfer.replace("Rp.", "").replace(".", "").replace(" ", "");

        String saldonya = saldowallet.toString();
        // The balance text is stripped the same way as the amount; for example "Rp. 10.000"
        // becomes "10000".
        String saldo = saldonya.replace("Rp.", "").replace(".", "").replace(" ", "");

        // Check for input transfer nominal
        if ("".equals(nominalnya)) {
            mTransferNominalView.setError("Nominal transfer harus diisi !");
            mTransferNominalView.requestFocus();
            return false;
        }

        // Parsing happens only after the empty check, because Long.parseLong("") throws.
        long jmltranfer = Long.parseLong(nominalnya);

        // For example "Rp. 4.999" parses to 4999 and is rejected, while "Rp. 5.000" passes.
        if (jmltranfer < 5000) {
            Toast.makeText(this, "Jumlah transaksi minimal Rp.5.000", Toast.LENGTH_LONG).show();
            return false;
        }


        // The sender's wallet ID from shared preferences is compared with the recipient's, so the
        // user cannot send to their own wallet.
        if (sharedPrefMgr.getWalletId().equals(walletid)){
            Toast.makeText(this, "Anda tidak dapat melakukan transfer ke eWallet sendiri !", Toast.LENGTH_SHORT).show();
            return false;
        }

        long new_saldo = Long.parseLong(nominalnya.trim());
        long new_saldo2 = Long.parseLong(saldo.trim());

        // An amount equal to the balance passes. With a balance of 10000 and an amount of 12500
        // the check fails and the toast is shown.
        if (new_saldo2<new_saldo){
            Toast.makeText(this, "Saldo Anda tidak cukup untuk melanjutkan transaksi !", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }



    /**
     * Chooses between the PIN screen and the OTP screen. Every outcome (success, false status,
     * null body, network failure, exception) ends in one of them with the same four extras and
     * request code 111.
     */
    public void getStatusModuleSettingTransferNew(String nama_modul, String no_hp, String nominal, String walletid_tujuan, String nama_tujuan){
        // This only opens the error screen when offline. The request below still runs, and its
        // failure path then leads to the OTP screen.
        cekInternetConection();

        try {
            CommonAPI apinya = ApiDigiClientNew.buildClient(getApplicationContext()).create(CommonAPI.class);
            SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(getApplicationContext());
            Call<ResponseAPI<SystemSetting>> tokennya = apinya.getSystemSettingNew(nama_modul);
            // The request is asynchronous. Retrofit on Android delivers these callbacks on the
            // main thread, which is why they can touch btn_bayar directly.
            tokennya.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> result = response.body();
                    btn_bayar.setEnabled(true);
                    btn_bayar.setBackgroundResource(R.drawable.btn_rounded_blue_white_agak);
                    // Retrofit returns a null body for non-2xx responses or an empty body, and
                    // that case falls back to the OTP screen.
                    if (result==null){
                        //jika response null atau tidak ada data maka lanjut ke halaman input otp
                        Intent inputOtp = new Intent(getApplicationContext(), TransferWalletOtpActivity.class);
                        inputOtp.putExtra("no_hp", no_hp);
                        inputOtp.putExtra("nominal", nominal);
                        inputOtp.putExtra("walletid_tujuan", walletid_tujuan);
                        inputOtp.putExtra("nama_tujuan", nama_tujuan);
                        startActivityForResult(inputOtp, 111);
                    }else {
                        if (result.isStatus()==true){
                            SystemSetting content = result.getContent();
                            String sys_val = content.getSys_val();
                            String sys_message = content.getMessage();

                            // A sys_val that is not a whole number becomes -1. For example "0"
                            // gives 0, "1" gives 1, and "abc" or null gives -1.
                            int status_transfer_wallet_pin;
                            try {
                                status_transfer_wallet_pin = Integer.parseInt(sys_val);
                            } catch (NumberFormatException e) {
                                status_transfer_wallet_pin = -1;
                            }

                            // Only the value 0 selects the PIN screen. Any other value, including
                            // the -1 parse fallback, selects OTP.
                            if (status_transfer_wallet_pin==0){

                                Intent inputOtp = new Intent(getApplicationContext(), TransferPINActivity.class);
                                inputOtp.putExtra("no_hp", no_hp);
                                inputOtp.putExtra("nominal", nominal);
                                inputOtp.putExtra("walletid_tujuan", walletid_tujuan);
                                inputOtp.putExtra("nama_tujuan", nama_tujuan);
                                // Request code 111 is what onActivityResult matches to open the
                                // password confirmation.
                                startActivityForResult(inputOtp, 111);

                            }else {
                                Intent inputOtp = new Intent(getApplicationContext(), TransferWalletOtpActivity.class);
                                inputOtp.putExtra("no_hp", no_hp);
                                inputOtp.putExtra("nominal", nominal);
                                inputOtp.putExtra("walletid_tujuan", walletid_tujuan);
                                inputOtp.putExtra("nama_tujuan", nama_tujuan);
                                startActivityForResult(inputOtp, 111);
                            }


                        }else {
                            //jika status response false lanjut ke halaman input otp
                            Intent inputOtp = new Intent(getApplicationContext(), TransferWalletOtpActivity.class);
                            inputOtp.putExtra("no_hp", no_hp);
                            inputOtp.putExtra("nominal", nominal);
                            inputOtp.putExtra("walletid_tujuan", walletid_tujuan);
                            inputOtp.putExtra("nama_tujuan", nama_tujuan);
                            startActivityForResult(inputOtp, 111);
                        }
                    }

                }

                // A network error or timeout does not block the transfer; it falls back to the OTP
                // screen.
                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    btn_bayar.setEnabled(true);
                    btn_bayar.setBackgroundResource(R.drawable.btn_rounded_blue_white_agak);
                    Intent inputOtp = new Intent(getApplicationContext(), TransferWalletOtpActivity.class);
                    inputOtp.putExtra("no_hp", no_hp);
                    inputOtp.putExtra("nominal", nominal);
                    inputOtp.putExtra("walletid_tujuan", walletid_tujuan);
                    inputOtp.putExtra("nama_tujuan", nama_tujuan);
                    startActivityForResult(inputOtp, 111);
                }
            });

        } catch (Exception e) {
            btn_bayar.setEnabled(true);
            btn_bayar.setBackgroundResource(R.drawable.btn_rounded_blue_white_agak);
            Intent inputOtp = new Intent(getApplicationContext(), TransferWalletOtpActivity.class);
            inputOtp.putExtra("no_hp", no_hp);
            inputOtp.putExtra("nominal", nominal);
            inputOtp.putExtra("walletid_tujuan", walletid_tujuan);
            inputOtp.putExtra("nama_tujuan", nama_tujuan);
            startActivityForResult(inputOtp, 111);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData){
        super.onActivityResult(requestCode, resultCode, intentData);
        // Both the code and RESULT_OK must match. A cancelled PIN/OTP screen leaves the user on
        // this form with the button already re-enabled. On RESULT_OK, intentData is read without a
        // null check.
        if (resultCode == RESULT_OK && requestCode == 111) {
            ipaddress = intentData.getStringExtra("ipaddress");
            otp = intentData.getStringExtra("otp");
            pin = intentData.getStringExtra("pin");

            getPopUpChangePIN(InputWallet.this, otp, pin, ipaddress);
        }
    }


    /**
     * Builds and shows the password confirmation dialog each time it is called. The dialog shows
     * the masked recipient and the formatted amount, and its confirm button leads to attemptLogin.
     */
    public void getPopUpChangePIN(final Activity activity, final String otpnya, final String pinnya, final String ipaddress) {
        if (activity != null) {
            try {

                // The later setCancelable(true) overrides the earlier false, so the dialog can be
                // dismissed with back or an outside touch.
                Dialog dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.zs_dialog_cek_password);
                dialog.setCancelable(true);
                NestedScrollView nested_scroll_view = dialog.findViewById(R.id.nested_scroll_view);
                nested_scroll_view.setVisibility(View.VISIBLE);

                TextView transfer_wallet_conf_to = dialog.findViewById(R.id.transfer_wallet_conf_to);
                transfer_wallet_conf_to.setText(Formatter.maskMobile(nameid));

                TextView transfer_wallet_conf_nominal = dialog.findViewById(R.id.transfer_wallet_conf_nominal);
                transfer_wallet_conf_nominal.setText(mTransferNominalView.getText().toString());

                mPasswordView = dialog.findViewById(R.id.passwordnya);
                // The listener consumes the editor action only when its ID equals R.id.login.
                // Other actions get default handling, and neither one submits the password.
                mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        return id == R.id.login;
                    }
                });


                // A transparent window background lets the layout's own shape and corners show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                final AppCompatButton banner_lihat_disable = dialog.findViewById(R.id.bt_lanjut_mnv_disable);
                final AppCompatButton banner_lihat = dialog.findViewById(R.id.bt_lanjut_mnv);
                mKonfirmasiButton = banner_lihat;
                mKonfirmasiButtonDisable = banner_lihat_disable;
                // The enabled button is hidden and the disabled one shown while the check runs, so
                // it cannot be pressed twice. showKonfirmasiButton reverses this on every failure
                // path.
                banner_lihat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        banner_lihat.setVisibility(View.GONE);
                        banner_lihat_disable.setVisibility(View.VISIBLE);
                        attemptLogin();
                    }
                });

                dialog.create();
                dialog.show();
            } catch (Exception e) {
                // Any exception while inflating or wiring the dialog ends here with a connection
                // toast, and no dialog is shown.
                Toast.makeText(this, "Silahkan Cek Koneksi Internet Anda...!", Toast.LENGTH_LONG).show();

            }

        }

    }


    /**
     * Reads the username from shared preferences and the trimmed password from the dialog. It
     * either marks the field with an error and restores the button, or starts an authenticate
     * request.
     */
    private void attemptLogin() {
        // Reset errors.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String username = sharedPrefMgr.getUserName();
        String password = mPasswordView.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;


        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("Password harus diisi");
            focusView = mPasswordView;
            cancel = true;
        } else {
            // Non-empty passwords of four characters or fewer are rejected locally without any
            // network call.
            if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
                mPasswordView.setError("Password tidak valid");
                focusView = mPasswordView;
                cancel = true;
            }
        }


        // Restoring the confirm button on a local error lets the user correct the password and
        // press again.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            showKonfirmasiButton();
        } else {
            new UserLoginFinder(username, password).doFind();
        }
    }

    /**
     * The null checks let this run safely before any dialog has been built.
     */
    private void showKonfirmasiButton() {
        if (mKonfirmasiButton != null && mKonfirmasiButtonDisable != null) {
            mKonfirmasiButton.setVisibility(View.VISIBLE);
            mKonfirmasiButtonDisable.setVisibility(View.GONE);
        }
    }

    /**
     * For example "1234" is rejected and "12345" is accepted. Only the length is checked here.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * One instance is created for each confirm attempt. It builds its MemberAPI from
     * ApiDigiClient, not the ApiDigiClientNew used for the settings lookup.
     */
    private class UserLoginFinder {
        private final String mUserName;
        private final String mPassword;
        MemberAPI memberApi;

        UserLoginFinder(String username, String password) {
            mUserName = username;
            mPassword = password;
            memberApi = ApiDigiClient.buildClient(getApplicationContext()).create(MemberAPI.class);
        }

        protected void doFind() {

            try {
                // The password is encrypted with AESCrypt before it is put into the Member sent to
                // authenticate. An exception from encryption goes to the catch below, which
                // restores the button.
                String password = AESCrypt.encrypt(mPassword);
                Member member = new Member();
                member.setUserName(mUserName);
                member.setPassword(password);

                Call<ResponseAPI<Member>> callResp = memberApi.authenticate(member);


                callResp.enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> memberResponseAPI = response.body();
                        if (memberResponseAPI != null) {

                            // Only a true status moves on to the token request. A false status is
                            // treated as a wrong password.
                            if (memberResponseAPI.isStatus()) {

                                Member memberResponse = memberResponseAPI.getContent();
                                // Hands this activity and the v3 transfer path to the token
                                // request manager. On this path the confirm button stays in its
                                // disabled state.
                                new ReqAccessTokenTransferWalletApiManager(InputWallet.this, "/members/transactions/transfer/v3").call();

                            } else {
                                mPasswordView.setError("Incorrect password");
                                mPasswordView.requestFocus();
                                showKonfirmasiButton();
                            }
                        } else {
                            // body kosong, tampilkan pesan status HTTP
                            String message = response.message();
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            showKonfirmasiButton();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        // Network failures and timeouts log the stack trace, show a timeout toast
                        // and restore the button so the user can retry.
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali! ! (Time out)", Toast.LENGTH_SHORT).show();
                        showKonfirmasiButton();

                    }
                });
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                showKonfirmasiButton();

            }
        }

    }


    /**
     * When offline, shows a toast and opens NotifError with path "bottomnav". It returns nothing,
     * so callers go on regardless.
     */
    private void cekInternetConection(){
        if (!isConnected()) {
            Toast.makeText(getApplicationContext(),"No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent_modul_otw3 = new Intent(getApplicationContext(), NotifError.class);
            intent_modul_otw3.putExtra("path", "bottomnav");
            startActivity(intent_modul_otw3);
        }
    }

    /**
     * Returns true only when an active network exists and is both available and connected. It
     * returns false when there is no active network or the lookup throws.
     */
    public boolean isConnected(){
        boolean connected = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
        }catch (Exception ex){
            Log.e("Connectivity Exception", ex.getMessage()  );
        }

        return connected;
    }


    /**
     * Maps the status code "1" to success, "2" to failure and "3" to pending. Any other value,
     * including null, shows nothing.
     */
    public void notifyUserForPrepaidOrderStatus(String message, String notif_transaksi, String transId) {
        if("1".equals(notif_transaksi)){
            setNotifTransaksiSukses(message, transId);
        }else if("2".equals(notif_transaksi)){
            setNotifTransaksiGagal(message);
        }else if("3".equals(notif_transaksi)){
            setNotifTransaksiTimeOut(message);
        }
    }
    /**
     * Recipient values come from the displayed TextViews, so the name is masked (or "-" when
     * extras were missing). The amount is the formatted field text, and the sender's name and
     * wallet ID come from shared preferences. Each value is paired with a label extra for the
     * notification screen.
     */
    private void setNotifTransaksiSukses(String message, String transId) {
        Intent i = new Intent(getApplicationContext(), NotifTransferWallet.class);
        i.putExtra("message", message);
        i.putExtra("id_wallet_tujuan", wallet_karyawan.getText().toString());
        i.putExtra("nama_id_wallet_tujuan", "Wallet ID Tujuan");
        i.putExtra("atas_nama", nama_karyawan.getText().toString());
        i.putExtra("nama_atasnama", "Atas Nama");
        i.putExtra("nama_tgl_transaksi", "Tanggal Transfer");
        i.putExtra("nominal", mTransferNominalView.getText().toString());
        i.putExtra("nama_nominal", "Nominal");
        i.putExtra("pengirim", sharedPrefMgr.getMemberName());
        i.putExtra("nama_pengirim", "Nama Pengirim ");
        i.putExtra("id_wallet_pengirim", sharedPrefMgr.getWalletId());
        i.putExtra("nama_id_wallet_pengirim", "Wallet ID Pengirim ");
        i.putExtra("kode_modul", "transfer_wallet");
        i.putExtra("status", "sukses");
        i.putExtra("transId", transId);

        startActivity(i);
    }

    /**
     * Same extras as the success screen, except there is no transId and the status is "gagal".
     */
    private void setNotifTransaksiGagal(String message) {

        Intent i = new Intent(getApplicationContext(), NotifTransferWalletGagal.class);
        i.putExtra("message", message);
        i.putExtra("id_wallet_tujuan", wallet_karyawan.getText().toString());
        i.putExtra("nama_id_wallet_tujuan", "Wallet ID Tujuan");
        i.putExtra("atas_nama", nama_karyawan.getText().toString());
        i.putExtra("nama_atasnama", "Atas Nama");
        i.putExtra("nama_tgl_transaksi", "Tanggal Transfer");
        i.putExtra("nominal", mTransferNominalView.getText().toString());
        i.putExtra("nama_nominal", "Nominal");
        i.putExtra("pengirim", sharedPrefMgr.getMemberName());
        i.putExtra("nama_pengirim", "Nama Pengirim ");
        i.putExtra("id_wallet_pengirim", sharedPrefMgr.getWalletId());
        i.putExtra("nama_id_wallet_pengirim", "Wallet ID Pengirim");
        i.putExtra("kode_modul", "transfer_wallet");
        i.putExtra("status", "gagal");

        startActivity(i);
    }

    /**
     * Same extras as the failure screen, but it opens the timeout screen with status "pending".
     */
    private void setNotifTransaksiTimeOut(String message) {
        Intent i = new Intent(getApplicationContext(), NotifTransaksiTimeOut.class);
        i.putExtra("message", message);
        i.putExtra("id_wallet_tujuan", wallet_karyawan.getText().toString());
        i.putExtra("nama_id_wallet_tujuan", "Wallet ID Tujuan");
        i.putExtra("atas_nama", nama_karyawan.getText().toString());
        i.putExtra("nama_atasnama", "Atas Nama");
        i.putExtra("nama_tgl_transaksi", "Tanggal Transfer");
        i.putExtra("nominal", mTransferNominalView.getText().toString());
        i.putExtra("nama_nominal", "Nominal");
        i.putExtra("pengirim", sharedPrefMgr.getMemberName());
        i.putExtra("nama_pengirim", "Nama Pengirim ");
        i.putExtra("id_wallet_pengirim", sharedPrefMgr.getWalletId());
        i.putExtra("nama_id_wallet_pengirim", "Wallet ID Pengirim");
        i.putExtra("kode_modul", "transfer_wallet");
        i.putExtra("status", "pending");
        startActivity(i);
    }



    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;
    /**
     * Request code passed to requestPermissions. No permission-result handler in this class reads
     * it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Tries the SIM serial first, then ANDROID_ID, then getDeviceIMEI. If READ_PHONE_STATE is not
     * granted, it returns "" without trying either fallback.
     */
    public String getSimcardId(){
        TelephonyManager mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        //Permission does not have Proper Permissions
        if(ActivityCompat.checkSelfPermission(getApplicationContext(), WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED){

            //Return Blank
            return "";
        }

        //Sim Serial Number
        String simSerial = "";
        // A SecurityException or any other failure here is swallowed, and the method moves on to
        // ANDROID_ID.
        try{
            simSerial = mTelephonyManager.getSimSerialNumber();
        }catch(Exception e){
        }

        //Check if empty
        if(simSerial != null && !simSerial.equals("")){
            //Return without the "f" padding
            return simSerial.replace("f","").replace("F","");
        }

        //Device id
        String deviceID = "";
        // ANDROID_ID is read from Settings.Secure. An empty or null value leads to getDeviceIMEI
        // as the last resort.
        try {
            deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        //Return [imei]
        if(deviceID == null || deviceID.equals("")){

            //IMEI
            return getDeviceIMEI();
        }

        //Return android id
        return deviceID;
    }
    /**
     * Returns the SIM serial with padding removed, or ANDROID_ID when no serial could be read. No
     * IMEI is read despite the name.
     */
    public String getDeviceIMEI() {

        //Variables
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {

            //Versions from [ANDROID Q]
            if(Build.VERSION.SDK_INT >= 29){

                //Permission does not have Proper Permissions
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    //Request the Permissions
                    requestPermission(Manifest.permission.READ_PHONE_STATE);

                    //Request the Permissions
                    requestPermission(Manifest.permission.READ_PHONE_NUMBERS);

                }
            }else {

                //Permission does not have Proper Permissions
                if (ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    //Request the Permissions
                    requestPermission(Manifest.permission.READ_PHONE_STATE);

                }
            }

            // requestPermissions is asynchronous, so this read happens before the user answers the
            // prompt. If it fails or yields nothing, ANDROID_ID is returned.
            try{
                //Grab the SIM serial number
                deviceUniqueIdentifier = tm.getSimSerialNumber();
            }catch (Exception e){
            }

        }
        //Check is deviceUniqueIdentifier is available
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {

            //Return android id
            return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        //Return SIM serial without the "f" padding
        return deviceUniqueIdentifier.replace("f", "").replace("F", "");
    }

    /**
     * Shows a rationale toast only when the system says one is needed, then always requests the
     * single permission with code 1.
     */
    private void requestPermission(String permission){
        //Show permission Request Prompt
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){

            //Show Toast With Warning
            Toast.makeText(getApplicationContext(), "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Shows or dismisses dialog_load, so dialog_load must be assigned before either call.
     */
    public void showProgress(final boolean show) {
        if (show) {
            dialog_load.show();
        } else {
            dialog_load.dismiss();
        }
    }

    /**
     * Every menu item, including the toolbar's up arrow, closes the screen without asking.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Back closes the form directly, dropping the entered amount.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
