/*
 * Runs the final payment step for a prepaid PLN electricity purchase paid from the member's
 * e-wallet, using customer and price details passed in as Intent extras. Tapping the confirm
 * button checks the typed password locally and then with the server through
 * get_hasil_pass_pnmdigi. Only after authentication succeeds does OnOrderPrepaidListener post the
 * order. checkPayStatus then polls the transaction until it reaches a final status or runs out of
 * tries. The outcome is shown through notifyUserForPrepaidOrderStatus, which posts a system
 * notification and then opens NotifTransaksiNya. The polling methods share the retryCheckStatus
 * counter, which is kept on the activity instance.
 */
package com.seldara.digi.ppob_modul.ui.ppob_other;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.CheckBillResponse;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiNya;
import com.seldara.library.utils.AESCrypt;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SelectedPlnPayPnmDigiActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "SelectedPlnPay";
    //widget
    private TextView noTujuan, produk_dipilih, nilai_nominal, nilai_total, nilai_denom;
    /**
     * Supplies the product code sent with the order and the product name used in the success
     * message.
     */
    private Product selectedProduct;
    private TextView prepaidMsisdn;
    private Button mkonfirmasi_pay;
    private TextView saldoEWalletView;
    String CHANNEL_ID = "my_channel_01";
    CharSequence name = "my_channel";
    String Description = "This is my channel";
    private LinearLayout line_confirm, llProgress, info_pelanggan, produknya;
    private ProgressBar progressPrepaid;
    private NotificationManagerCompat notificationManager;
    private Toolbar toolbar;
    /**
     * Filled from the wallet balance response in showEWalletBalance.
     */
    int walletBalance;
    int NOTIFICATION_ID = 234;
    private TextView txtNama, txtNomor, txtTarifDaya;
    private String ChannelCode, ChannelNo, ChannelRef;
    private CardView card_password;
    private EditText mPasswordView;
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Attempt counter shared by checkPayStatus, checkStatus and checkPrepaidTransactionStatus.
     * Each call pre-increments it, and only checkStatus resets it (on status 1). A later polling
     * run on the same activity instance therefore starts from whatever value an earlier run left.
     */
    int retryCheckStatus;
    Intent intent;

    /**
     * The activity itself, kept so the inner get_hasil_pass_pnmdigi class and the final polling
     * branch can build API clients without qualifying Outer.this.
     */
    Context context = this;

    /**
     * Fills the summary views from the launching Intent's extras, then runs initComponent,
     * initToolbar and showEWalletBalance in that order. initComponent must run before
     * showEWalletBalance, because it creates the sharedPrefMgr that the balance request reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectedproduct_prepaid);

        noTujuan = findViewById(R.id.no_hpnya);
        noTujuan.setText(getIntent().getStringExtra("noHP"));

        saldoEWalletView = findViewById(R.id.prepaid_ewallet_saldo);

        produk_dipilih = findViewById(R.id.produk_dipilih);
        produk_dipilih.setText(getIntent().getStringExtra("produk"));

        nilai_denom = findViewById(R.id.nilai_denom);
        // The denomination extra is shown with a literal ".000" suffix, so an extra of "20" is
        // displayed as "20.000".
        nilai_denom.setText(getIntent().getStringExtra("nilai_denom") + ".000");

        nilai_nominal = findViewById(R.id.nilai_nominal);
        // The nominal and the total both show the same hargaPulsa extra with an "Rp. " prefix.
        // setNotifTransaksi later forwards the total's text, prefix included.
        nilai_nominal.setText("Rp. "+getIntent().getStringExtra("hargaPulsa"));

        nilai_total = findViewById(R.id.nilai_total);
        nilai_total.setText("Rp. "+getIntent().getStringExtra("hargaPulsa"));

        txtNama = findViewById(R.id.txtNama);
        txtNama.setText(getIntent().getStringExtra("nama_pelanggan"));

        txtNomor = findViewById(R.id.txtNomor);
        txtNomor.setText(getIntent().getStringExtra("no_meter"));

        txtTarifDaya = findViewById(R.id.txtTarifDaya);
        txtTarifDaya.setText(getIntent().getStringExtra("tarif_daya"));

        line_confirm = findViewById(R.id.line_confirm);

        llProgress = findViewById(R.id.llProgress);
        progressPrepaid = findViewById(R.id.progress_bar);

        info_pelanggan = findViewById(R.id.info_pelanggan);
        produknya = findViewById(R.id.produknya);
        info_pelanggan.setVisibility(View.VISIBLE);
        // Shows the customer block (name, meter number, tariff/power) and hides the product block.
        // initComponent repeats the same visibility settings.
        produknya.setVisibility(View.GONE);
        initComponent();
        initToolbar();
        showEWalletBalance();
    }

    /**
     * The security check runs on every start and on every resume, so returning from the background
     * repeats it.
     */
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



    /**
     * Reassigns noTujuan to a different view id. It then points prepaidMsisdn at the no_hpnya view
     * and overwrites that view with "+62" plus the stored member number, which replaces the noHP
     * extra set in onCreate. The order step and the notification screen both read this overwritten
     * text.
     */
    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        noTujuan = findViewById(R.id.userInfoText);
        saldoEWalletView = findViewById(R.id.prepaid_ewallet_saldo);

        card_password = findViewById(R.id.card_password);
        mPasswordView = findViewById(R.id.password);

        this.ChannelCode = "";
        this.ChannelNo = "";
        this.ChannelRef = "";



        prepaidMsisdn = findViewById(R.id.no_hpnya);
        prepaidMsisdn.setText("+62" + Formatter.normalizeMsisdn(sharedPrefMgr.getNoHp()));

        // The confirm button starts the password check, and only that check can lead to an order
        // being placed.
        mkonfirmasi_pay = findViewById(R.id.btn_konfirmasi_trans);

        info_pelanggan.setVisibility(View.VISIBLE);
        produknya.setVisibility(View.GONE);
        //button payment
        mkonfirmasi_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_password_pnmdigi();
            }
        });
    }



    /**
     * Asynchronously fetches the wallet identified by the stored wallet id and updates the balance
     * label on a successful response. A network failure is only logged, and the label keeps its
     * layout text.
     */
    private void showEWalletBalance() {
        Context context = this;
        ApiDigiClient.buildClient(context).create(MemberAPI.class).getWalletInfo(sharedPrefMgr.getWalletId())
                .enqueue(new Callback<ResponseAPI<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                        ResponseAPI<Wallet> res = response.body();
                        //validasi respon dari server
                        if (res != null && res.isStatus()) {
                            // The label is set before the parse, so the displayed balance updates
                            // even if the parse below throws.
                            saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(res.getContent().getBalance()));
                            String saldo = res.getContent().getBalance();
                            // Integer.parseInt needs the balance as a plain whole-number string
                            // with no decimals or separators.
                            walletBalance = Integer.parseInt(saldo);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                        Log.d("LOG",String.valueOf(t.getMessage()));
                    }
                });
        Log.d("WALLET", sharedPrefMgr.getWalletId());
    }

    /**
     * Builds a title-less, cancelable dialog from dialog_confirm_password that spans the full
     * screen width and wraps its height.
     */
    private void showConfirmPassword() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_password);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton confirm = dialog.findViewById(R.id.btn_confirm_pass);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        dialog.show();
        // The copied layout params are applied after show(), once the dialog's window is in place,
        // so the full-width size takes effect.
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Validates the password field before any network call. An empty field and a too-short field
     * each set an error on the field and focus it. Only input that passes both checks goes on to
     * server authentication.
     */
    private void check_password_pnmdigi() {

        // Reset errors.
        mPasswordView.setError(null);


        // The username comes from stored preferences; only the password is typed on this screen.
        String username = sharedPrefMgr.getUserName();
        String password = mPasswordView.getText().toString().trim();

        View focusView = null;

        // Check for a valid password, if the user entered one.
        boolean cancel = false;
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("Password harus diisi");
            cancel = true;
            focusView = mPasswordView;
        }else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError("Password tidak valid");
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            // Verify the password with the server before placing the order.
            get_hasil_pass_pnmdigi mAuthTask = new get_hasil_pass_pnmdigi(username,password);
            // doFind enqueues the request and returns immediately; the order is placed later from
            // its callback.
            mAuthTask.doFind();
        }

    }
    /**
     * Needs at least five characters: "abcd" is rejected and "abcde" is accepted.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Wraps one authentication attempt. The constructor captures the credentials and builds the
     * member API client, and doFind sends them and continues the purchase flow on success.
     */
    private class get_hasil_pass_pnmdigi{
        Retrofit retrofit;
        private final String mUserName;
        private final String mPassword;
        MemberAPI memberApi;


        get_hasil_pass_pnmdigi(String username, String password) {
            mUserName = username;
            mPassword = password;
            memberApi = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }

        protected void doFind() {
            try {
                // The password is sent AES-encrypted through AESCrypt rather than as typed. Any
                // exception thrown here or while building the call is caught below and only
                // logged, so the user sees no message.
                final String password = AESCrypt.encrypt(mPassword);
                Member member = new Member();
                member.setUserName(mUserName);
                member.setPassword(password);

                memberApi.authenticate(member).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> res = response.body();
                        // A null body, such as from a non-2xx HTTP response, gets the generic
                        // system-error toast. A body with isStatus false is treated as a wrong
                        // password.
                        if (res != null){
                            if (res.isStatus()) {
                                Member member = res.getContent();
                                // Successful authentication is the only path that places the
                                // order.
                                OnOrderPrepaidListener();


                            } else {
                                mPasswordView.setError("Incorrect password");
                                mPasswordView.requestFocus();
                            }
                        }else {
                            //KALAU GAGAL
                            Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        Log.d(TAG,Log.getStackTraceString(t));
                        Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali! ! (Time out)", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
        }

    }

    /**
     * Posts the prepaid order as a multipart form and switches the UI to the progress state right
     * away, before any response arrives. A successful response with isStatus true hands the new
     * transaction id to checkPayStatus for polling.
     */
    private void OnOrderPrepaidListener() {
        // no_pelanggan is taken from this view, which initComponent filled with "+62" plus the
        // stored member number.
        String msisdn = prepaidMsisdn.getText().toString();
        Context c = this;
        // bill_id goes through String.valueOf. A missing extra is therefore sent as the text
        // "null", while a missing stan extra is passed on as null.
        ApiDigiClient.buildClient(c).create(PPOBTransactionAPI.class).prepaidTransaction(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product_code", selectedProduct.getKode())
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_pelanggan", msisdn)
                .addFormDataPart("stan", getIntent().getStringExtra("stan"))
                .addFormDataPart("bill_id", String.valueOf(getIntent().getStringExtra("bill_id")))
                .build()).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
            @Override
            public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                ResponseAPI<PrepaidTransactionResponse> res = response.body();
                if (res != null) {
                    if (res.isStatus()) {
                        PrepaidTransactionResponse content = res.getContent();

                        // Polling starts from the transaction id returned by the order call.
                        checkPayStatus(content.getId());
                    } else {
                        Toast.makeText(getApplicationContext(),"Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_LONG).show();
                        // Only a false isStatus restores the confirm row and hides the progress
                        // views. A null body or a network failure shows only a toast, and the
                        // progress state stays on screen.
                        line_confirm.setVisibility(View.VISIBLE);
                        progressPrepaid.setVisibility(View.GONE);
                        llProgress.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(getApplicationContext(),"Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                Toast.makeText(getApplicationContext(),"Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_LONG).show();

            }
        });

        // These run synchronously right after enqueue, so the toast and progress state appear
        // before any callback.
        Toast.makeText(getApplicationContext(), "Pembelian PLN Prabayar anda sedang diproses !",Toast.LENGTH_LONG).show();
        line_confirm.setVisibility(View.GONE);
        progressPrepaid.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.VISIBLE);

    }

    /**
     * Polls the transaction status with a 1.5 s delay between attempts. Each non-final result,
     * including null bodies and network failures, calls this method again. Starting from a counter
     * of 0, calls 1 to 39 take the delayed branch. The 40th call takes the else branch, which
     * makes a single immediate request and reports whatever it gets.
     */
    private void checkPayStatus(int transactioId) {
        // With the pre-increment the limit is reached on the 40th call, so at most 39 delayed
        // polls run before the final request.
        if (++retryCheckStatus < 40) {
            Context c = this;
            Call<ResponseAPI<PrepaidTransactionResponse>> r = ApiDigiClient.buildClient(c).create(PPOBTransactionAPI.class).getTransactionInfo(transactioId);

            // The request is queued 1.5 s later on the main looper without blocking the calling
            // thread. Each poll therefore starts at least 1.5 s after the previous response was handled.
            new Handler(Looper.getMainLooper()).postDelayed(() -> r.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {

                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> res = response.body();
                    String phone = Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString());
                    //validasi respon dari server
                    if (res != null && res.isStatus()) {
                        PrepaidTransactionResponse content = res.getContent();

                        int statusPPOBNYA = content.getStatus();
                        // Status 1 means done, so the token (getSn) is shown. Status 2 reports
                        // getStatusBiller and status 3 reports getKeterangan. Any other value
                        // counts as pending and polls again. A null body, a false isStatus or a
                        // network failure also polls again.
                        if (statusPPOBNYA == 1){
                            String err_message_biller = "Pembelian " + selectedProduct.getName() + " berhasil!\n" + "Token: " + content.getSn()+ "\nCek Histori Transaksi untuk melihan token.";
                            notifyUserForPrepaidOrderStatus(err_message_biller);
                        }else if(statusPPOBNYA == 2) {
                            String err_message_biller = content.getStatusBiller();
                            notifyUserForPrepaidOrderStatus(err_message_biller);

                        }else if (statusPPOBNYA == 3){
                            String err_message_biller = content.getKeterangan();
                            notifyUserForPrepaidOrderStatus(err_message_biller);

                        }else{
                            // Still pending: poll again
                            checkPayStatus(transactioId);
                        }

                        String statusBiller = content.getStatusBiller();
                    } else {
                        checkPayStatus(transactioId);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    checkPayStatus(transactioId);
                }
            }), 1500);

        } else {
            // The final request does not check isStatus or the status code; it reports
            // getStatusBiller directly.
            Call<ResponseAPI<PrepaidTransactionResponse>> r = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).getTransactionInfo(transactioId);
            r.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> res = response.body();
                    // A null body ends polling without any notification or navigation.
                    if (res != null) {
                        PrepaidTransactionResponse content = res.getContent();
                        String err_message_biller = content.getStatusBiller();
                        notifyUserForPrepaidOrderStatus(err_message_biller);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    // A network failure on the last try reports the transaction as still being
                    // processed.
                    notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!");
                }
            });
        }
    }

    /**
     * Polls the bill inquiry endpoint up to 9 times, since the counter limit is 10. On status 1 it
     * fills the customer views, on status 2 it notifies with getKeterangan, and on any other
     * status it retries. A null body, a false isStatus or a network failure stops polling
     * silently.
     */
    private void checkStatus(int transactioId) {
        // The 10th call shows the timeout notification instead of making a request.
        if (++retryCheckStatus < 10) {
            Context c = this;
            Call<ResponseAPI<CheckBillResponse>> r = ApiDigiClient.buildClient(c).create(PPOBTransactionAPI.class).getBillInfo(transactioId);

            try {
                // Thread.sleep pauses whichever thread calls this method for 1.5 s before the
                // request is queued. This differs from the Handler delay in checkPayStatus.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            r.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {

                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> res = response.body();
                    String phone = prepaidMsisdn.getText().toString();
                    //validasi respon dari server

                    if (res != null && res.isStatus()) {
                        CheckBillResponse content = res.getContent();
                        int statusPPOBNYA = content.getStatus();

                        if (statusPPOBNYA == 1){
                            // The name is cut to at most 25 characters, so a 30-character name
                            // keeps its first 25.
                            txtNama.setText(content.getNama().substring(0, Math.min(content.getNama().length(), 25)));
                            txtNomor.setText(content.getPeriode());
                            txtTarifDaya.setText(content.getTarif() + "/"+ content.getDaya() + "VA");
                            // Resetting the shared counter lets a later polling run start with its
                            // full number of tries. The tariff line joins tarif and daya, so "A"
                            // and "900" display as "A/900VA".
                            retryCheckStatus = 0;
                            prepaidMsisdn.setText("");
                        }else if(statusPPOBNYA == 2){
                            String err_message_biller = content.getKeterangan();
                            notifyUserForPrepaidOrderStatus(err_message_biller);

                        }else{
                            // A status other than 1 or 2 retries, which sleeps and increments the
                            // counter again.
                            checkStatus(transactioId);
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {

                }
            });

        } else {
            notifyUserForPrepaidOrderStatus("Waktu tunggu habis!");

        }
    }

    /**
     * Polls the transaction status with a blocking 1.5 s sleep, up to 9 requests. Unlike
     * checkPayStatus, it retries only when the status is neither 1 nor 2. A null body, a false
     * isStatus or a network failure immediately reports the transaction as still processing.
     */
    private void checkPrepaidTransactionStatus(int transactioId) {
        if (++retryCheckStatus < 10) {
            Context c = this;
            Call<ResponseAPI<PrepaidTransactionResponse>> r = ApiDigiClient.buildClient(c).create(PPOBTransactionAPI.class).getTransactionInfo(transactioId);

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            r.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {

                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> res = response.body();
                    String phone = Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString());

                    //validasi respon dari server
                    if (res != null && res.isStatus()) {
                        PrepaidTransactionResponse content = res.getContent();
                        int statusPPOBNYA = content.getStatus();

                        // Status 1 builds a success message from the msisdn and serial number, and
                        // status 2 reports a failure.
                        if (statusPPOBNYA == 1){
                            String err_message_biller = "Pembelian pulsa ke " + content.getMsisdn() + " berhasil!\n" + "SN: " + content.getSn();
                            notifyUserForPrepaidOrderStatus(err_message_biller);

                        }else if(statusPPOBNYA == 2) {
                            String err_message_biller = "Pembelian pulsa gagal !";
                            notifyUserForPrepaidOrderStatus(err_message_biller);

                        }else{
                            checkPrepaidTransactionStatus(transactioId);
                        }

                    } else {
                        // No retry here: the first empty or unsuccessful response ends polling
                        // with the processing message.
                        notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!");
                }
            });

        } else {
            notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!");

        }
    }

    /**
     * Posts a high-priority, expandable notification with the given message. It then always opens
     * the transaction notice screen through setNotifTransaksi, even if posting the notification
     * threw, because that exception is caught and ignored.
     */
    private void notifyUserForPrepaidOrderStatus(String message) {
        //STATUS NOTIF

        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String packagename = getPackageName();
            String fileLocation =  ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packagename + "/"
                    + R.raw.dito_m;
            Uri sound_h = Uri.parse(fileLocation);
            // The builder targets the "NotifikasiPNMDigiNew" channel id, not the CHANNEL_ID field.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"NotifikasiPNMDigiNew")
                    .setContentTitle("Transaksi PNM Digi")                                // title for notification
                    .setSmallIcon(R.mipmap.ic_launcher)                                  // small icon for notification
                    .setVibrate(new long[]{1000L, 1000L, 1000L})
                    .setContentText(message)                                                         // message for notification
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            // Before API 26 the sound is set on the notification itself
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                //set sound
                if (sound_h != null ) {
                    builder.setSound(sound_h);

                } else {
                    builder.setSound(soundUri);
                }

            }

            // Notification id 2 is fixed, so each new status notification replaces the previous
            // one instead of stacking.
            builder.build();
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            notificationManager.notify(2, builder.build());

        } catch (Exception ex) {

        }
        // Navigation happens on every call, whatever the message says, including failure and
        // timeout messages.
        setNotifTransaksi();
    }

    /**
     * Opens NotifTransaksiNya with the displayed phone, product and total as extras. The views are
     * looked up again because noTujuan was reassigned to another view in initComponent.
     */
    private void setNotifTransaksi() {
        //show notifikasi
        Intent intent = new Intent(this, NotifTransaksiNya.class);
        String noHP = prepaidMsisdn.getText().toString();
        noTujuan = findViewById(R.id.no_hpnya);
        produk_dipilih = findViewById(R.id.produk_dipilih);
        nilai_nominal = findViewById(R.id.nilai_nominal);
        nilai_total = findViewById(R.id.nilai_total);
        noHP = prepaidMsisdn.getText().toString();
        // noTujuan now points at no_hpnya, so noHP carries the "+62" number written by
        // initComponent.
        intent.putExtra("noHP", noTujuan.getText().toString());
        intent.putExtra("produk", produk_dipilih.getText().toString());
        // hargaPulsa is forwarded with its "Rp. " display prefix, so an incoming "20.000" leaves
        // as "Rp. 20.000".
        intent.putExtra("hargaPulsa", nilai_total.getText().toString());
        startActivity(intent);
    }

    /**
     * Installs the layout toolbar as the action bar, titles it "Pembelian " plus the product
     * extra, and enables the up arrow.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pembelian " + getIntent().getStringExtra("produk"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * The up arrow closes this screen, and any other item just toasts its title. Both paths still
     * return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by the View.OnClickListener interface. The confirm button uses its own anonymous
     * listener instead.
     */
    @Override
    public void onClick(View view) {

    }

}
