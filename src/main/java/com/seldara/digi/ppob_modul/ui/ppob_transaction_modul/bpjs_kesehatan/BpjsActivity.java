/*
 * Runs the BPJS Kesehatan bill screen. The user types or scans a card number and picks a period of
 * up to 12 months; the activity then posts a CEKBPJS check and polls the bill record until the
 * server either fills in the figures or reports the bill missing. Payment takes one of two paths.
 * The wallet path goes through ModuleSettingPPOB, returns in onActivityResult with code 111,
 * passes a password dialog and ends in the signing API managers. The LinkAja path returns with
 * code 112, opens a confirmation and a web checkout that reports back with code 2503, then sends a
 * signed order and polls it with checkPayStatus. Fields carry the shared state: the text views
 * hold the bill figures that later fill the dialogs and result screens, totalTagihan and
 * walletBalance gate payment, and retryCheckStatus counts polls for both polling loops. Every
 * outcome passes through notifyUserForPrepaidOrderStatus, which posts a notification and opens the
 * success, failure or timeout screen.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.LinkAjaWCOActivity;
import com.seldara.digi.common.utils.CustomCallbackAPI;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ModuleSettingPPOB;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.apiManager.ReqAccessTokenSaldoWalletCustomApiManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_scan_qr.ScanBpjsKesehatanBarcodeActivity;
import com.seldara.digi.member.ui.member_trash.FormProfileDataActivity;
import com.seldara.digi.ppob_modul.adapter.BPJSTglBayarAdapter;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.CheckBillResponse;
import com.seldara.digi.ppob_modul.model.Event;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.ProductPasca;
import com.seldara.digi.ppob_modul.ui.ppob_dialog_modal.DialogFullscreenFragment;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifCekGagal;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiNya;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiTimeOut;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.apiManager.ReqAccessTokenBPJSPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.apiManager.ReqAccessTokenBPJSTransSignApiManager;
import com.seldara.library.utils.AESCrypt;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener, but its own onClick is empty; each button gets a separate
 * listener in initComponent.
 */
public class BpjsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BpjsActivity.class.getSimpleName();
    private LinearLayout line_paymentby;
    private LinearLayout llTagihan;
    private CardView llSuccess;
    private CardView llFailed;
    private CardView llTimeout;
    private CardView card_password;
    private LinearLayout saldo_cardnya;
    private TextView textView2Failed;
    private LinearLayout card_inputnomor;
    private ImageButton buttonScan;
    /**
     * Hidden while a check is in flight. Error paths show it again through a 1000 ms postDelayed,
     * and checkStatus shows it once a bill's figures have been filled in.
     */
    public Button buttonCek;
    /**
     * Refers to this activity; it serves as the context for the API clients and the wallet
     * drawable.
     */
    Context context = this;
    private Button buttonBayar;
    private ProgressBar progressBar;
    private EditText mPasswordView;
    private LinearLayout llInfoTagihan;
    private CardView cardInfoTagihan;
    private String jmlh_keluarga, jmlh_periode;
    private TextView txtBiayaAdmin, txtNamaPelanggan, txtNoTelp, txtNoVa, txtTagihan, txtTotal, txtPesertaPeriode, txtPesertaPeriodeP;
    private LinearLayout btn_alltransaksi;
    public SharedPreferenceManager sharedPrefMgr;
    private TextView saldoEWalletView;
    private CardView closemodule;
    private Member member;
    private MemberRepository memberRepository;
    private LinearLayout showtrans;
    private EditText versi_simid;
    public  EditText prepaidMsisdn;
    private Button buttonLinkAja;
    private String noVaKeluarga;

    private String NoVa;
    public final int PICK_CONTACT = 2015;


    String msisdn;
    Intent intent;
    ProductPasca selectProduk;
    /**
     * Total amount from the last successful bill poll, in whole units. It is 0 until a bill is
     * found, and the Bayar handler refuses to pay while it is 0 or less.
     */
    int totalTagihan;
    /**
     * Wallet balance parsed from the wallet call, or 0 when that call fails. It is compared with
     * totalTagihan before a wallet payment, and it is restored from the ProductPasca extra after a
     * result with code 111 or 112.
     */
    int walletBalance;
    /**
     * Id of the bill record created by the CEKBPJS check. It is sent as bill_id when the LinkAja
     * order is signed.
     */
    public int billId;
    /**
     * The three channel fields start empty and are filled only by a checkout result with code
     * 2503. All three must be non-empty before the LinkAja order is signed.
     */
    public String ChannelCode;
    public String ChannelNo;
    public String ChannelRef;

    /**
     * Last module status from getStatusModule; 0 sends the user to the maintenance screen.
     */
    private int MODULE_STATUS;
    /**
     * Static, so every instance shares one value. This class only reads it, and the Cek handler
     * accepts only 1 to 12.
     */
    public static int periode;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private NotificationManagerCompat notificationManager;
    /**
     * The countdown timers built below run for 500 ms with a 1000 ms tick interval.
     */
    private final long startTime = 500;
    private final long interval = 1 * 1000;
    public CountDownTimer countDownTimer;
    /**
     * Set to true wherever countDownTimer.start() is called; nothing in this class reads it back.
     */
    public boolean timerHasStarted = false;

    /**
     * Filled from the extras of a 111 or 112 result and sent unchanged in the LinkAja signing
     * form. All three are reset to empty strings if reading the extras throws.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";

    Activity activity;

    /**
     * Static reference to the open month picker. onDestroy dismisses it and sets it to null, so
     * the dialog does not outlive this activity.
     */
    public static BottomSheetDialog mBottomSheetDialog;
    BPJSTglBayarAdapter bpjsTglBayarAdapter;
    ImageButton buttonCekTgl;
    /**
     * Number taken from the nomor_hp extra; it stays empty when the extra or the whole extras
     * bundle is missing.
     */
    String ulang_nomor = "";
    /**
     * Holds the backfromfcm extra, which decides where Back and the home button lead.
     */
    String backfromurl = "";
    /**
     * Poll counter shared by checkStatus and checkPayStatus. Each call adds 1 and polling stops
     * when it reaches 15, so one round sends at most 14 requests.
     */
    int retryCheckStatus;
    String stan;
    /**
     * Plain password captured by get_hasil_pass_pnmdigi; OnPayBillListener encrypts it with
     * AESCrypt.
     */
    public String passwordInput;



    /**
     * Static, so the period input can be reached without a reference to this activity.
     */
    public static EditText jangka_waktu;



    /**
     * Month labels for the picker. The month button clears the list before getTanggalDipilih
     * refills it.
     */
    ArrayList<String> tgl_bayar = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpjs);
        Formatter.firebaseLog(this, "BPJS", "HALAMAN");
        // Must be set before initComponent runs. The Bayar and LinkAja handlers,
        // cekInternetConection and isConnected all use activity, and initComponent calls
        // cekInternetConection at its end.
        activity = this;
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on start and again on resume, so the check repeats each time the screen comes back
        // to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the line above has just installed the
        // toolbar as the action bar.
        getSupportActionBar().setTitle("BPJS Kesehatan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Looks up every view, wires the scan, Bayar, LinkAja, month and Cek buttons, and starts two
     * asynchronous calls: the wallet balance and the module status. The channel fields and the
     * poll counter are reset first, so a reloaded screen begins with no checkout data and a zero
     * count.
     */
    private void initComponent() {
        ChannelCode = "";
        ChannelNo = "";
        ChannelRef = "";
        retryCheckStatus = 0;

        sharedPrefMgr = new SharedPreferenceManager(this);
        // Asynchronous. Its success callback writes saldoEWalletView and walletBalance after the
        // response arrives.
        showEWalletBalance();
        notificationManager = NotificationManagerCompat.from(this);
        saldoEWalletView = (TextView)findViewById(R.id.prepaid_ewallet_saldo);

        prepaidMsisdn = (EditText)findViewById(R.id.prepaid_topup_msisdn);


        closemodule = (CardView) findViewById(R.id.closemodule);
        showtrans = (LinearLayout) findViewById(R.id.showtrans);

        buttonScan = (ImageButton) findViewById(R.id.buttonScan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onScanListener();
            }
        });

        buttonBayar = (Button)findViewById(R.id.buttonBayar);
        buttonLinkAja = (Button)findViewById(R.id.btn_linkaja);
        cardInfoTagihan = (CardView)findViewById(R.id.cardInfoTagihan);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        llInfoTagihan = (LinearLayout)findViewById(R.id.llInfoTagihan);
        llTagihan = (LinearLayout)findViewById(R.id.llTagihan);
        llFailed= (CardView)findViewById(R.id.llFailed);
        llSuccess = (CardView)findViewById(R.id.llSuccess);
        llTimeout = (CardView)findViewById(R.id.llTimeout);
        card_inputnomor = (LinearLayout)findViewById(R.id.card_inputnomor);
        saldo_cardnya = (LinearLayout) findViewById(R.id.saldo_cardnya);

        txtBiayaAdmin = (TextView)findViewById(R.id.txtBiayaAdmin);
        txtNamaPelanggan = (TextView)findViewById(R.id.txtNamaPelanggan);
        txtNoTelp  = (TextView)findViewById(R.id.txtNoTelp);
        txtNoVa  = (TextView)findViewById(R.id.txtNoVa);
        txtTagihan  = (TextView)findViewById(R.id.txtTagihan);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        txtPesertaPeriode = (TextView)findViewById(R.id.txtPesertaPeriode);
        txtPesertaPeriodeP = (TextView)findViewById(R.id.txtPesertaPeriodeP);

        totalTagihan = 0;
        textView2Failed = (TextView)findViewById(R.id.textView2Failed);
        card_password  = (CardView) findViewById(R.id.card_password);
        line_paymentby = (LinearLayout) findViewById(R.id.line_paymentby);


        // refill the number passed back when the page is reopened
        try
        {
            // getExtras is null when the screen opens without extras, and getString gives null
            // when nomor_hp is absent. Either case throws inside this try, the catch swallows the
            // exception, and the number field stays empty.
            Bundle bundle0 = getIntent().getExtras();
            ulang_nomor = bundle0.getString("nomor_hp");
            if (!ulang_nomor.equals("")) {
                prepaidMsisdn.setText(ulang_nomor);
            }
        } catch (Exception e) {    }



        // If the server reports the module as under maintenance, the response callback closes this
        // screen.
        getStatusModule();

        buttonBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only opens the error screen when offline. It returns nothing, so the handler
                // carries on either way.
                cekInternetConection();

                String custNo = prepaidMsisdn.getText().toString();

                // Payment needs a positive total from a completed bill poll. For example, a
                // balance of 9000 against a total of 10000 stops here with the
                // insufficient-balance toast.
                if (totalTagihan > 0) {
                    if(walletBalance < totalTagihan){
                        toastGagalNya("Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!");
                    } else {

                        String nomor = prepaidMsisdn.getText().toString();

                        // Packs the bill as shown on screen into a ProductPasca and serialises it
                        // with Gson. onActivityResult rebuilds the views from a produk_terpilih
                        // extra in this same ProductPasca shape when selectProduk is gone.
                        selectProduk = new ProductPasca();
                        selectProduk.setNo_pelanggan(txtNoTelp.getText().toString());
                        selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
                        selectProduk.setNo_meter(custNo);
                        selectProduk.setTagihan(txtTagihan.getText().toString());
                        selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
                        selectProduk.setTotal(txtTotal.getText().toString());
                        // biaya carries the wallet balance rather than a fee; onActivityResult
                        // reads it back into walletBalance.
                        selectProduk.setBiaya(walletBalance);

                        String dataPesanan = new Gson().toJson(selectProduk);

                        // The amount is the plain integer total, e.g. "10000", not the formatted
                        // "Rp." text.
                        ModuleSettingPPOB.getStatusModuleSettingPPOB(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(), String.valueOf(totalTagihan), custNo, "BPJS Kesehatan", dataPesanan);
                    }
                } else {
                    notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan ..!", "2");
                }

            }
        });


        // Builds the same ProductPasca as Bayar but skips the totalTagihan and wallet balance
        // checks before handing off.
        buttonLinkAja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cekInternetConection();

                String custNo = prepaidMsisdn.getText().toString();

                selectProduk = new ProductPasca();
                selectProduk.setNo_pelanggan(txtNoTelp.getText().toString());
                selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
                selectProduk.setNo_meter(custNo);
                selectProduk.setTagihan(txtTagihan.getText().toString());
                selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
                selectProduk.setTotal(txtTotal.getText().toString());
                selectProduk.setBiaya(walletBalance);

                String dataPesanan = new Gson().toJson(selectProduk);

                ModuleSettingPPOB.getStatusModuleSettingPPOBLinkAja(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(), String.valueOf(totalTagihan), custNo, "BPJS Kesehatan", dataPesanan);
            }
        });

        Drawable drawableEwalletBalance = AppCompatResources.getDrawable(context, R.drawable.y_ic_account_balance_wallet);
        saldoEWalletView.setCompoundDrawablesWithIntrinsicBounds(drawableEwalletBalance, null, null, null);

        jangka_waktu = (EditText)findViewById(R.id.jangka_waktu);


        //pilih tgl bayar
        buttonCekTgl = (ImageButton)findViewById(R.id.buttonCekTgl);
        buttonCekTgl.setOnClickListener(view -> {
            // Clearing first matters because getTanggalDipilih inserts by index. Without it, a
            // second opening would put 12 new labels in front of the old ones and show 24 rows.
            tgl_bayar.removeAll(tgl_bayar);
            getTanggalDipilih();
        });

        buttonCek = (Button)findViewById(R.id.buttonCek);
        buttonCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekInternetConection();

                msisdn = prepaidMsisdn.getText().toString();

                llTagihan.setVisibility(View.GONE);
                buttonCek.setVisibility(View.GONE);

                // msisdn comes from toString on the field's text, so an empty number is caught
                // further down. A periode of 0, meaning no period was picked, is refused here.
                if(msisdn == null || periode <= 0){
                    buttonCek.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonCek.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    Toast.makeText(getApplicationContext(), "Masukkan Nomor BPJS Atau Pilih Periode Pembayaran Terlebih Dahulu", Toast.LENGTH_SHORT).show();
                } else {

                    if(!msisdn.equals("")){

                        // 1 to 12 months go to the check; 13 or more is refused with a toast, and
                        // the Cek button comes back after 1000 ms.
                        if (periode <= 12) {
                            OnCheckBillListener(msisdn, periode);
                        } else {

                            buttonCek.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    buttonCek.setVisibility(View.VISIBLE);
                                }
                            }, 1000);

                            Toast.makeText(getApplicationContext(),"Periode Pembayaran Maksimal 12 Bulan",Toast.LENGTH_SHORT).show();

                        }
                    }else {

                        buttonCek.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                buttonCek.setVisibility(View.VISIBLE);
                            }
                        }, 1000);

                        Toast.makeText(getApplicationContext(),"Masukkan Nomor BPJS Terlebih Dahulu",Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });


        cekInternetConection();
    }

    /**
     * Reports no connection with a toast and the NotifError screen, using path "ppob".
     */
    private void cekInternetConection() {
        if(!isConnected()){
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(activity, NotifError.class);
            intent.putExtra("path", "ppob");
            startActivity(intent);
        }
    }

    /**
     * Counts as connected only when an active network exists and reports both available and
     * connected. Any exception is logged and gives false.
     */
    public boolean isConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
        }
        catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 22 from the checkout counts as paid. The reference and channel number
        // are then stored and the LinkAja order is signed.
        if (requestCode == 2503 && resultCode == 22) {
            ChannelRef = data.getStringExtra("refNum");
            ChannelCode = "LinkAja";
            ChannelNo = data.getStringExtra("noChannel");
            if (!ChannelRef.equals("") && !ChannelCode.equals("") && !ChannelNo .equals("")) {
                OnOrderPrepaidSigningLinkAja();
                llInfoTagihan.setVisibility(View.GONE);

            } else {
                notifyUserForPrepaidOrderStatus("Pembayaran Gagal ..!", "2");
            }

        } else  if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            // The scan screen returns the card number as noPelanggan; it replaces whatever was
            // typed.
            String test = data.getStringExtra("noPelanggan");
            prepaidMsisdn.setText(test);
        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {

            String selectedProduk = "";
            String stanNya = "";

            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
                selectedProduk = data.getStringExtra("produk_terpilih");
                stanNya = data.getStringExtra("nomor_pembelian");
            } catch (Exception e) {
                ipaddress = "";
                otp = "";
                pin = "";
                selectedProduk = "";
                stanNya = "";
            }

            // selectProduk is null when this instance did not build it, for example after the
            // activity was recreated while the other screen was open. In that case the order is
            // rebuilt from the produk_terpilih JSON, or the payment is reported as failed if that
            // JSON or nomor_pembelian is missing or empty.
            if ( selectProduk == null ) {
                if (selectedProduk == null || "".equals(selectedProduk) || stanNya == null || "".equals(stanNya)) {
                    selectProduk = new ProductPasca();
                    Toast.makeText(getApplicationContext(), "Pembayaran BPJS Gagal.", Toast.LENGTH_SHORT).show();
                } else {
                    selectProduk = new ProductPasca();

                    Gson gson = new Gson();

                    Type type = new TypeToken<ProductPasca>() {
                    }.getType();
                    selectProduk = gson.fromJson(selectedProduk, type);

                    txtNoTelp.setText(selectProduk.getNo_pelanggan());
                    txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                    prepaidMsisdn.setText(selectProduk.getNo_meter());
                    txtTagihan.setText(selectProduk.getTagihan());
                    txtBiayaAdmin.setText(selectProduk.getAdmin());
                    txtTotal.setText(selectProduk.getTotal());
                    // Restores the balance that Bayar stored in biaya, so the dialog shows the
                    // same saldo as before.
                    walletBalance = selectProduk.getBiaya();

                    showDialogFullscreen();
                }
            } else {
                showDialogFullscreen();
            }


        } else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {

            String selectedProduk = "";
            String stanNya = "";

            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
                selectedProduk = data.getStringExtra("produk_terpilih");
                stanNya = data.getStringExtra("nomor_pembelian");
            } catch (Exception e) {
                ipaddress = "";
                otp = "";
                pin = "";
                selectedProduk = "";
                stanNya = "";
            }

            // Same recovery as the 111 branch, but it ends in the LinkAja confirmation instead of
            // the wallet one.
            if ( selectProduk == null ) {
                if (selectedProduk == null || "".equals(selectedProduk) || stanNya == null || "".equals(stanNya)) {
                    selectProduk = new ProductPasca();
                    Toast.makeText(getApplicationContext(), "Pembayaran BPJS Gagal.", Toast.LENGTH_SHORT).show();
                } else {
                    selectProduk = new ProductPasca();

                    Gson gson = new Gson();

                    Type type = new TypeToken<ProductPasca>() {
                    }.getType();
                    selectProduk = gson.fromJson(selectedProduk, type);

                    txtNoTelp.setText(selectProduk.getNo_pelanggan());
                    txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                    prepaidMsisdn.setText(selectProduk.getNo_meter());
                    txtTagihan.setText(selectProduk.getTagihan());
                    txtBiayaAdmin.setText(selectProduk.getAdmin());
                    txtTotal.setText(selectProduk.getTotal());
                    walletBalance = selectProduk.getBiaya();


                    showDialogFullscreenLinkAja();
                }
            } else {
                showDialogFullscreenLinkAja();
            }


        }

        // Reloads this screen. The current intent is reused with nomor_hp set to "", so the refill
        // step in initComponent leaves the number field empty.
        if (resultCode == 100) {
            Intent intentreload = getIntent();
            finish();
            intentreload.putExtra("nomor_hp", "" );
            startActivity(intentreload);
        }
    }


    /**
     * Opens DialogFullscreenFragment over the content view with the bill figures read back from
     * the text views, marked bpjsKesehatanByLinkAja and LINKAJA. The fragment's callback starts
     * the web checkout unless the event's closeconf is "close".
     */
    private void showDialogFullscreenLinkAja() {

        String noHP = prepaidMsisdn.getText().toString();
        String hargaTagihan = txtTagihan.getText().toString();

        String namaTgl = "Total Tagihan";

        Bundle bundle = new Bundle();
        // The balance is formatted for display, so the dialog gets text rather than the raw
        // integer.
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP", Formatter.reNormalizeMsisdn(noHP));
        bundle.putString("produk", "BPJS Kesehatan");
        bundle.putString("kodeProduk", "");
        bundle.putString("hargaPulsa", hargaTagihan);
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        bundle.putString("name_nomor_pasca", "Nomor Kartu ");
        bundle.putString("no_meter", Formatter.reNormalizeMsisdn(noHP));
        bundle.putString("nilai_admin",  txtBiayaAdmin.getText().toString());
        bundle.putString("tarif_daya", txtTagihan.getText().toString());
        bundle.putString("tarif_tagihan", namaTgl);
        bundle.putString("harga_total", txtTotal.getText().toString());
        bundle.putString("load_trans", "bpjsKesehatanByLinkAja");
        bundle.putString("progres_trans", "end");
        bundle.putString("pay_method", "LINKAJA");

        FragmentManager fm = getSupportFragmentManager();

        DialogFullscreenFragment dialogFullscreenFragment = new DialogFullscreenFragment();
        dialogFullscreenFragment.setRequestCode(300);
        dialogFullscreenFragment.setArguments(bundle);

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFullscreenFragment)
                .addToBackStack(null).commit();
        // commit only schedules the transaction, so the callback is in place before the fragment
        // runs.
        dialogFullscreenFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object obj) {
                Event event = (Event) obj;
                String closeconf = event.closeconf;
                if (!closeconf.equals("close")) {
                    startWebCheckout();
                }

            }
        });

    }


    /**
     * Same bundle as the LinkAja variant, but marked bpjsKesehatanByDigi and PNMDIGI. A callback
     * with request code 300 passes the event to displayDataResult, which reads the entered
     * password.
     */
    private void showDialogFullscreen() {

        String noHP = prepaidMsisdn.getText().toString();
        String hargaTagihan = txtTagihan.getText().toString();

        String namaTgl = "Total Tagihan";

        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP", Formatter.reNormalizeMsisdn(noHP));
        bundle.putString("produk", "BPJS Kesehatan");
        bundle.putString("kodeProduk", "");
        bundle.putString("hargaPulsa", hargaTagihan);
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        bundle.putString("name_nomor_pasca", "Nomor Kartu ");
        bundle.putString("no_meter", Formatter.reNormalizeMsisdn(noHP));
        bundle.putString("nilai_admin",  txtBiayaAdmin.getText().toString());
        bundle.putString("tarif_daya", txtTagihan.getText().toString());
        bundle.putString("tarif_tagihan", namaTgl);
        bundle.putString("harga_total", txtTotal.getText().toString());
        bundle.putString("load_trans", "bpjsKesehatanByDigi");
        bundle.putString("progres_trans", "end");
        bundle.putString("pay_method", "PNMDIGI");


        FragmentManager fm = getSupportFragmentManager();

        DialogFullscreenFragment dialogFullscreenFragment = new DialogFullscreenFragment();
        dialogFullscreenFragment.setRequestCode(300);
        dialogFullscreenFragment.setArguments(bundle);

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFullscreenFragment)
                .addToBackStack(null).commit();
        dialogFullscreenFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object obj) {
                if (requestCode == 300) {
                    Event event = (Event) obj;
                    displayDataResult(event);
                }
            }
        });
    }

    private void displayDataResult(Event event) {
        // An empty password stops with a toast; anything else goes on to check_password_pnmdigi.
        String passwordnya = String.valueOf(event.passwordnya);
        if (passwordnya.length() == 0) {
            toastGagalNya("Password tidak boleh kosong ..!");
        } else {
            check_password_pnmdigi(passwordnya);
        }
    }


    /**
     * Pairs the stored username with the entered password and runs one attempt.
     */
    private void check_password_pnmdigi(String passwordnya) {
        String mUserName = sharedPrefMgr.getUserName();
        new get_hasil_pass_pnmdigi(mUserName, passwordnya).doFind();
    }

    /**
     * Holds the username and password for one attempt. doFind stores the plain password in
     * passwordInput and opens the confirmation step. If AESCrypt.encrypt throws, the error is only
     * logged and neither passwordInput nor the confirmation is touched.
     */
    private  class get_hasil_pass_pnmdigi {

        private final String mUserName;
        private final String mPassword;
        Retrofit retrofit;
        MemberAPI memberApi;
        get_hasil_pass_pnmdigi(String mUserName, String mPassword) {
            this.mUserName = mUserName;
            this.mPassword = mPassword;
            memberApi = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }

        protected void doFind() {
            try {
                String password2 = AESCrypt.encrypt(mPassword);
                passwordInput = mPassword;
                showDialogConfirmPassword();
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }


    }


    /**
     * Opens a third full-screen dialog marked bpjsKesehatanByPass. It starts the payment with
     * OnPayBillListener right away, without waiting for any input from that dialog.
     */
    private void showDialogConfirmPassword() {
        String noHP = prepaidMsisdn.getText().toString();
        String hargaTagihan = txtTagihan.getText().toString();

        String namaTgl ="Total Tagihan";

        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP", Formatter.reNormalizeMsisdn(noHP));
        bundle.putString("produk", "BPJS Kesehatan");
        bundle.putString("kodeProduk", "");
        bundle.putString("hargaPulsa", hargaTagihan);
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        bundle.putString("name_nomor_pasca", "Nomor Kartu ");
        bundle.putString("no_meter", Formatter.reNormalizeMsisdn(noHP));
        bundle.putString("nilai_admin",  txtBiayaAdmin.getText().toString());
        bundle.putString("tarif_daya", txtTagihan.getText().toString());
        bundle.putString("tarif_tagihan", namaTgl);
        bundle.putString("harga_total", txtTotal.getText().toString());
        bundle.putString("load_trans", "bpjsKesehatanByPass");
        bundle.putString("progres_trans","end");
        bundle.putString("pay_method", "PNMDIGI");


        FragmentManager fm = getSupportFragmentManager();

        DialogFullscreenFragment dialogFullscreenFragment = new DialogFullscreenFragment();
        dialogFullscreenFragment.setRequestCode(300);
        dialogFullscreenFragment.setArguments(bundle);

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFullscreenFragment)
                .addToBackStack(null).commit();

        OnPayBillListener();

    }

    /**
     * Keeps the Bayar button disabled while the progress bar shows and enables it again when the
     * bar hides.
     */
    private void showProgress(final boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show){
            buttonBayar.setEnabled(false);
        }else {
            buttonBayar.setEnabled(true);
        }
    }


    /**
     * Entities whose name contains "BPR" use getModuleSettingBPR; all others use
     * getModuleSettingnew. Both calls are built, but only the chosen one is enqueued.
     */
    private void getStatusModule() {
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(context).create(CommonAPI.class);
            Call<ResponseAPI<ModuleSetting>> moduleSettingnew = api.getModuleSettingnew("bpjs");
            Call<ResponseAPI<ModuleSetting>> call = (sharedPrefMgr.getEntityName().contains("BPR")) ?
                    api.getModuleSettingBPR("bpjs") : moduleSettingnew;

            call.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> body = response.body();

                    // A null body only shows a toast, and a transport failure is ignored, so the
                    // screen stays usable in both cases.
                    if (body == null) {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda!", Toast.LENGTH_SHORT).show();
                    } else if (body.isStatus()) {
                        ModuleSetting setting = body.getContent();
                        // Status 0 shows the server message on NotifMaintenance and closes this
                        // screen. Any other status goes on to the device check, which uses the id
                        // from getDeviceIMEI.
                        MODULE_STATUS = setting.getStatus();
                        if (MODULE_STATUS == 0){
                            String message = response.body().getContent().getMessage();
                            setNotifTransaksiMaintenance(message);
                        } else {
                            ModuleSettingPPOB.cekDeviceTrackPPOB(activity, sharedPrefMgr.getUserName(), getDeviceIMEI(), getLayoutInflater());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void setNotifTransaksiMaintenance(String message) {
        Intent i = new Intent(this, NotifMaintenance.class);
        i.putExtra("message", message);
        startActivity(i);
        finish();
    }


    /**
     * Posts a multipart CEKBPJS form with the wallet, member, user, customer number and period. A
     * success response carries only the new bill record's id, and checkStatus polls that id for
     * the figures. A false status flag reports the bill as not found. A null body or a transport
     * failure shows the connection toast and brings the Cek button back after 1000 ms.
     */
    private void OnCheckBillListener(String msisdn, int periode) {

        if(!msisdn.equals("")) {
            // Hides the soft keyboard so it does not cover the progress bar and the result.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

            progressBar.setVisibility(View.VISIBLE);
            llFailed.setVisibility(View.GONE);
            llTimeout.setVisibility(View.GONE);
            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);


            api.checkBillTransaction(
                    new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                            .addFormDataPart("product", "CEKBPJS")
                            .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                            .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                            .addFormDataPart("no_pelanggan", msisdn)
                            .addFormDataPart("periode", String.valueOf(periode))
                            .build()
            ).enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {

                    ResponseAPI<CheckBillResponse> body = response.body();

                    if (body !=  null) {
                        if (body.isStatus()) {

                            buttonCek.setVisibility(View.GONE);


                            //timer
                            countDownTimer = new BpjsActivity.MyCountDownTimer(startTime, interval);
                            countDownTimer.start();
                            timerHasStarted = true;

                            // id tagihan
                            billId = response.body().getContent().getId();
                            CheckBillResponse cekResponseBPJSKesehatan =  response.body().getContent();
                            // Starts polling with the id just stored in billId; retryCheckStatus
                            // decides how many polls follow.
                            checkStatus(cekResponseBPJSKesehatan.getId());
                        } else {
                            progressBar.setVisibility(View.GONE);
                            buttonCek.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "Tagihan tidak ditemukan ..!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.GONE);

                        buttonCek.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                buttonCek.setVisibility(View.VISIBLE);
                            }
                        }, 1000);

                        Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<CheckBillResponse>> call,  Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    buttonCek.setVisibility(View.GONE);

                    buttonCek.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonCek.setVisibility(View.VISIBLE);
                        }
                    }, 1000);

                    Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_LONG).show();
                }
            });



        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"No. Peserta harus diisi!", Toast.LENGTH_LONG).show();

            buttonCek.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonCek.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    /**
     * Hides the keyboard, encrypts passwordInput and, when a card number is present, asks
     * ReqAccessTokenBPJSPrepaidSignApiManager for a signed order on the generate_sign path. An
     * encryption error is only printed and leaves password empty. Any other exception shows the
     * failure screen with code PSGE.
     */
    private void OnPayBillListener() {
        try {


            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

            String custNo = prepaidMsisdn.getText().toString();

            String password = "";

            try {
                password = AESCrypt.encrypt(passwordInput);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!custNo.equals("")) {
                countDownTimer = new BpjsActivity.MyCountDownTimer(startTime, interval);

                new ReqAccessTokenBPJSPrepaidSignApiManager(this, "/transactions/v40/common/generate_sign").call();

            } else {
                toastGagalNya("No Kartu BPJS harus diisi!");
            }
        } catch (Exception e) {
            notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
        }
    }


    /**
     * Sends the given signed message to the trans path through
     * ReqAccessTokenBPJSTransSignApiManager. If building or calling the manager throws, the Cek
     * button is hidden, the timer is started and a failure with code PTGE is shown.
     */
    public void OnOrderPrePaid(String signed_message) {
        try {
            countDownTimer = new BpjsActivity.MyCountDownTimer(startTime, interval);
            new ReqAccessTokenBPJSTransSignApiManager(this, "/transactions/v40/trans", signed_message).call();
        } catch (Exception e) {
            buttonCek.setVisibility(View.GONE);

            //timer
            countDownTimer.start();
            timerHasStarted = true;
            notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
        }
    }


    /**
     * The result comes back with code 888, and onActivityResult puts its noPelanggan extra into
     * the number field.
     */
    private void onScanListener() {

        Intent intent = new Intent(getApplicationContext(),ScanBpjsKesehatanBarcodeActivity.class);
        startActivityForResult(intent,888);
    }


    /**
     * Polls the bill record. Status 1 fills the bill views, status 2 reports that the bill was not
     * found or is already paid, and any other status polls again. The counter rises before the
     * test, so the fourteenth call sends the last request; the fifteenth opens NotifCekGagal with
     * a timeout message and resets the counter.
     */
    private void checkStatus(final int transactioId) {
        retryCheckStatus += 1;

        if (retryCheckStatus < 15) {

            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<CheckBillResponse>> bpjsKesehatanResponseCall = api.getBillInfo(transactioId);
            // Each request is sent 1.5 s after this method is called, without blocking the
            // calling thread. Fourteen polls add up to about 21 s of waiting before the timeout
            // screen.
            progressBar.postDelayed(() -> bpjsKesehatanResponseCall.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> body = response.body();
                    String userName = prepaidMsisdn.getText().toString();
                    if (body != null) {
                        if (body.isStatus()) {
                            CheckBillResponse cekResponseBPJSKesehatan = response.body().getContent();
                            int status = cekResponseBPJSKesehatan.getStatus();

                            if(status == 1){
                                progressBar.setVisibility(View.GONE);
                                prepaidMsisdn.setVisibility(View.VISIBLE);
                                llTagihan.setVisibility(View.VISIBLE);
                                llInfoTagihan.setVisibility(View.VISIBLE);
                                card_inputnomor.setVisibility(View.VISIBLE);
                                // The name is cut to at most 25 characters: a 30-character name
                                // shows its first 25, and a 10-character name shows in full.
                                txtNamaPelanggan.setText(cekResponseBPJSKesehatan.getNama().substring(0, Math.min(cekResponseBPJSKesehatan.getNama().length(), 25)));

                                String norekening = cekResponseBPJSKesehatan.getNoPelanggan();

                                // A value such as "A/B" puts A in txtNoTelp and B in txtNoVa.
                                // Without a slash, both views get the whole value.
                                if (norekening.contains("/")) {
                                    String[] split = cekResponseBPJSKesehatan.getNoPelanggan().split("/");
                                    txtNoTelp.setText(split[0]);
                                    txtNoVa.setText(split[1]);
                                } else {
                                    txtNoTelp.setText(cekResponseBPJSKesehatan.getNoPelanggan());
                                    txtNoVa.setText(cekResponseBPJSKesehatan.getNoPelanggan());
                                }

                                txtTagihan.setText("Rp." + Formatter.currencyFormat(String.valueOf(cekResponseBPJSKesehatan.getTagihan())));
                                txtBiayaAdmin.setText("Rp." + Formatter.currencyFormat(String.valueOf(cekResponseBPJSKesehatan.getAdmin())));
                                txtTotal.setText("Rp." + Formatter.currencyFormat(String.valueOf(cekResponseBPJSKesehatan.getTotalTagihan())));
                                totalTagihan =  cekResponseBPJSKesehatan.getTotalTagihan();

                                String pesertaPeriode = cekResponseBPJSKesehatan.getPeriode();

                                // The first part goes to txtPesertaPeriode and is later sent as
                                // jmlh_anggota_keluarga; the second goes to txtPesertaPeriodeP and
                                // is sent as jmlh_periode. Without a slash, both get the whole
                                // value.
                                if (pesertaPeriode.contains("/")) {
                                    String[] jmlhPeriode = cekResponseBPJSKesehatan.getPeriode().split("/");
                                    txtPesertaPeriode.setText(jmlhPeriode[0]);
                                    txtPesertaPeriodeP.setText(jmlhPeriode[1]);
                                } else {
                                    txtPesertaPeriode.setText(cekResponseBPJSKesehatan.getPeriode());
                                    txtPesertaPeriodeP.setText(cekResponseBPJSKesehatan.getPeriode());
                                }

                                line_paymentby.setVisibility(View.VISIBLE);

                                totalTagihan =  cekResponseBPJSKesehatan.getTotalTagihan();
                                buttonBayar.setVisibility(View.VISIBLE);
                                // Reset, so the next check or payment poll starts counting from 0.
                                retryCheckStatus = 0;
                                buttonCek.setVisibility(View.VISIBLE);

                            } else if (status == 2){
                                notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan atau sudah dibayar..!", "2");
                                retryCheckStatus = 0;
                            } else {
                                checkStatus(transactioId);
                            }
                            // Returns past the shared handling below, which is reached only when
                            // the body is null or its status flag is false.
                            return;
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    buttonCek.setVisibility(View.VISIBLE);
                    retryCheckStatus = 0;
                    notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan atau sudah dibayar..!", "2");
                }

                @Override
                public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                    notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan atau sudah dibayar..!", "2");
                    retryCheckStatus = 0;
                }

            }), 1500);
        } else {
            progressBar.setVisibility(View.GONE);
            Intent intent = new Intent(this, NotifCekGagal.class);
            intent.putExtra("modul", "BPJSKES");
            intent.putExtra("title_msg", "Waktu Tunggu Habis");
            intent.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
            intent.putExtra("body_msg", "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi\"");
            startActivity(intent);
            retryCheckStatus = 0;
        }
    }

    /**
     * Polls the transaction record every 1500 ms. Status 1 opens the success screen, status 2 the
     * failure screen, and other statuses poll again. It uses the same retryCheckStatus as
     * checkStatus, and once that reaches 15 the user goes to the timeout screen with code "3".
     */
    public void checkPayStatus(final int transactioId) {
        retryCheckStatus += 1;

        if (retryCheckStatus < 15) {
            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> responseTransaction = api.getTransactionInfo(transactioId);

            progressBar.postDelayed(() -> responseTransaction.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> body = response.body();
                    String simCardNya = prepaidMsisdn.getText().toString();
                    if(body != null){
                        if (body.isStatus()) {
                            PrepaidTransactionResponse prepaidTransactionResponse = response.body().getContent();

                            if(prepaidTransactionResponse.getStatus() == 1){

                                notifyUserForPrepaidOrderStatus("Bayar tagihan berhasil !", "1");


                            } else if(prepaidTransactionResponse.getStatus() == 2){
                                notifyUserForPrepaidOrderStatus("Bayar tagihan gagal..! Kode: TISG.", "2");

                            } else {
                                checkPayStatus(transactioId);
                            }
                            return;
                        }
                    }
                    // A null body or a false status flag is treated as still in progress (code
                    // "3"), not as a failure, and the counter is reset to 0.
                    progressBar.setVisibility(View.GONE);
                    retryCheckStatus = 0;
                    notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!", "3");
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!", "3");
                }
            }), 1500);
        } else {
            notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!", "3");
        }

    }

    /**
     * Both callbacks are empty, so running this timer changes nothing on screen.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Posts a high-priority notification with the message, then opens the screen chosen by
     * notif_transaksi: "1" for success, "2" for failure, "3" for timeout. Any other code only
     * posts the notification. Errors while posting are swallowed, so the screen change still
     * happens.
     */
    public void notifyUserForPrepaidOrderStatus(String message, String notif_transaksi) {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri uriPembayaranSukses = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getPackageName() + "/2131755010");
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(),"NotifikasiPNMDigiNew")
                            .setContentTitle("Transaksi BPJS Kesehatan PNM Digi")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setVibrate(new long[]{1000, 1000, 1000})
                            .setContentText(message)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_MESSAGE)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message));


            // Below API 26 the sound is set on the builder. From API 26 on, the notification
            // channel's settings decide the sound and any builder value is ignored.
            if(Build.VERSION.SDK_INT < 26){
                if(uriPembayaranSukses != null){
                    mBuilder.setSound(uriPembayaranSukses);
                }else {
                    mBuilder.setSound(alarmSound);
                }
            }

            Notification notification  = mBuilder.build();


            // The id is fixed, so each new notification from this screen replaces the previous one
            // instead of stacking.
            int mNotificationId = 2;
            // Gets an instance of the NotificationManager service
            notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
            // Builds the notification and issues it.
            notificationManager.notify(mNotificationId, mBuilder.build());
        } catch (Exception e) { }
        if (notif_transaksi.equals("1")){
            setNotifTransaksiSukses(message);
        } else if(notif_transaksi.equals("2")){
            setNotifTransaksiGagal(message);
        } else if(notif_transaksi.equals("3")){
            setNotifTransaksiTimeOut(message);
        }
    }

    /**
     * Passes the bill figures from the text views to NotifTransaksiNya and closes this screen.
     * noHP and produk both carry the card number, and no_va comes from the split done in
     * checkStatus.
     */
    private void setNotifTransaksiSukses(String message) {
        Intent intent = new Intent(this, NotifTransaksiNya.class);
        String simid = prepaidMsisdn.getText().toString();
        String noHP = prepaidMsisdn.getText().toString();
        intent.putExtra("message",message);
        intent.putExtra("noHP", txtNoTelp.getText().toString());
        intent.putExtra("nama_nohp", "Nomor  Kartu");
        intent.putExtra("nama_atasnama", "Nama Pelanggan");
        intent.putExtra("atas_nama", txtNamaPelanggan.getText().toString());
        intent.putExtra("produk", txtNoTelp.getText().toString());
        intent.putExtra("hargaPulsa", txtTagihan.getText().toString());
        intent.putExtra("nilai_admin", txtBiayaAdmin.getText().toString() );
        intent.putExtra("kode_modul", "BpjsKesehatan" );
        intent.putExtra("total_bayar", txtTotal.getText().toString());
        intent.putExtra("no_va", txtNoVa.getText().toString() );
        intent.putExtra("jmlh_anggota_keluarga", txtPesertaPeriode.getText().toString() );
        intent.putExtra("jmlh_periode", txtPesertaPeriodeP.getText().toString() );
        startActivity(intent);
        finish();
    }




    /**
     * Unlike the success and timeout screens, this one does not finish, so the bill screen stays
     * under the failure screen.
     */
    private void setNotifTransaksiGagal(String message) {
        Intent i = new Intent(this, NotifCekGagal.class);
        i.putExtra("modul", "BPJSKES");
        i.putExtra("title_msg", "Gagal");
        i.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
        i.putExtra("body_msg", message);
        startActivity(i);
    }




    /**
     * Sends the same bill figures as the success screen, minus the VA number and period fields,
     * then closes this screen.
     */
    private void setNotifTransaksiTimeOut(String message) {
        Intent i = new Intent(this, NotifTransaksiTimeOut.class);
        String simid = prepaidMsisdn.getText().toString();
        String noHP = prepaidMsisdn.getText().toString();
        i.putExtra("message",message);
        i.putExtra("noHP", txtNoTelp.getText().toString());
        i.putExtra("nama_nohp", "Nomor Kartu");
        i.putExtra("nama_atasnama", "Nama Pelanggan");
        i.putExtra("atas_nama", txtNamaPelanggan.getText().toString());
        i.putExtra("produk", txtNoTelp.getText().toString());
        i.putExtra("hargaPulsa", txtTagihan.getText().toString());
        i.putExtra("nilai_admin", txtBiayaAdmin.getText().toString() );
        i.putExtra("total_bayar", txtTotal.getText().toString());
        i.putExtra("kode_modul", "BpjsKesehatan" );
        startActivity(i);
        finish();

    }



    /**
     * Fetches the balance for the stored wallet id. On success the text gets an "Rp. " prefix and
     * walletBalance the integer, e.g. "150000" becomes 150000. On failure walletBalance is 0 and
     * the server message is shown, so the Bayar handler refuses any positive bill.
     */
    private void showEWalletBalance() {
        new ReqAccessTokenSaldoWalletCustomApiManager(this, "/members/wallet/"+ sharedPrefMgr.getWalletId(), sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), sharedPrefMgr.getWalletId(), new CustomCallbackAPI<Wallet>() {
            @Override
            public void onSucess(Wallet value) {
                saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(value.getBalance()));
                String balance = value.getBalance();
                walletBalance = Integer.parseInt(balance);
            }

            @Override
            public void onFailure(String pesan) {
                walletBalance = Integer.parseInt("0");
                Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
            }

        }).call();
    }


    /**
     * Needs more than four characters: "abcde" passes, "abcd" does not.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Home returns to BottomActivity only when the intent carries a backfromfcm extra; otherwise
     * it just closes this screen. onBackPressed applies the same rule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            intent = getIntent();
            try {
                backfromurl = intent.getStringExtra("backfromfcm");
            } catch (Exception e) {
                backfromurl = null;
            }

            if ( backfromurl == null) {
                finish();
            } else {
                intent = new Intent(this, BottomActivity.class);
                startActivity(intent);
                finish();
            }


        } else if (item.getItemId() == R.id.action_logout) {

            // Deletes the member rows on a background thread. Only after the delete finishes does
            // it open the login screen with flags that clear the task.
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(BpjsActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(BpjsActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }.execute();
        } else if (item.getItemId() == R.id.action_profile){
            startActivity(new Intent(BpjsActivity.this, FormProfileDataActivity.class));
        } else {
            // Any other menu item only shows its title in a toast.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * getStringExtra returns null when backfromfcm is absent, which is the plain close case.
     */
    @Override
    public void onBackPressed() {
        intent = getIntent();
        try {
            backfromurl = intent.getStringExtra("backfromfcm");
        } catch (Exception e) {
            backfromurl = null;
        }

        if ( backfromurl == null) {
            finish();
        } else {
            intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
            finish();
        }

    }


    /**
     * Opens LinkAjaWCOActivity for the whole bill, e.g. "10000" from totalTagihan, and waits for
     * request 2503. It also sets result 62 on this activity for the screen that opened it. An
     * empty number field stops with a toast.
     */
    private void startWebCheckout() {
        String noHP = prepaidMsisdn.getText().toString();

        if (noHP == null || noHP.isEmpty() ) {
            Toast.makeText(getApplicationContext(), "Periksa kembali inputan Anda!", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, LinkAjaWCOActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("noHP",Formatter.reNormalizeMsisdn(noHP));
        intent.putExtra("produk","BPJSK");
        intent.putExtra("kodeProduk","BBPJS");
        intent.putExtra("hargaPulsa",String.valueOf(totalTagihan));
        ((Activity) this).startActivityForResult(intent, 2503);
        ((Activity) this).setResult(62);
    }

    /**
     * Asks the server to sign a BBPJS order. The form carries the member data from preferences,
     * billId from the check, the three channel fields and the otp, ipaddress and pin from
     * onActivityResult. A non-null body's content is passed on as the signed message; a null body
     * or a failure shows the connection error.
     */
    private void OnOrderPrepaidSigningLinkAja() {

        llInfoTagihan.setVisibility(View.GONE);

        String nomorpelanggan = prepaidMsisdn.getText().toString();

        PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);

        // Line breaks are removed from the stored password before it goes into the form.
        String passwordnya = sharedPrefMgr.getPassword().replace("\n", "");
        Call<ResponseAPI<String>> prepaidSigningCall = api.prepaidSignV3(
                new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                        .addFormDataPart("product_code", "BBPJS")
                        .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                        .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                        .addFormDataPart("no_hp", sharedPrefMgr.getNoHp())
                        .addFormDataPart("password", passwordnya)
                        .addFormDataPart("simcard_id", sharedPrefMgr.getSimcardId())
                        .addFormDataPart("no_pelanggan", nomorpelanggan)
                        .addFormDataPart("bill_id", String.valueOf(billId))
                        .addFormDataPart("channel_code", ChannelCode)
                        .addFormDataPart("channel_no", Formatter.reFormatNoHP(ChannelNo))
                        .addFormDataPart("channel_ref", ChannelRef)
                        .addFormDataPart("otp", otp)
                        .addFormDataPart("ipaddress", ipaddress)
                        .addFormDataPart("pin", pin)
                        .build()
        );

        prepaidSigningCall.enqueue(new Callback<ResponseAPI<String>>() {
            @Override
            public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                ResponseAPI<String> body = response.body();

                if (body != null) {
                    String signed_message = response.body().getContent();
                    prosesTransaksiExtPayment(signed_message);

                } else {
                    buttonCek.setVisibility(View.GONE);
                    notifyUserForPrepaidOrderStatus("Silahkan periksa koneksi Internet anda ..!!", "2");
                }

            }

            @Override
            public void onFailure(Call<ResponseAPI<String>> call,  Throwable t) {
                buttonCek.setVisibility(View.GONE);
                notifyUserForPrepaidOrderStatus("Silahkan periksa koneksi Internet anda ..!!", "2");
            }
        });

    }

    /**
     * Sends the signed message as the only form field. A successful response gives the transaction
     * id that checkPayStatus polls; a false status shows the server's message as a failure.
     */
    private void prosesTransaksiExtPayment(String signed_message) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            PPOBTransactionAPI note = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> prepaidPegadaianTransaction = note.prepaidTransSignV3(
                    new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("sign", signed_message)
                            .build()
            );

            prepaidPegadaianTransaction.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> body = response.body();

                    if (body != null) {
                        if (body.isStatus()) {
                            PrepaidTransactionResponse responseAPI = response.body().getContent();

                            checkPayStatus(responseAPI.getId());
                        } else {
                            String statusnya = body.getMessage();
                            notifyUserForPrepaidOrderStatus(statusnya , "2");
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        notifyUserForPrepaidOrderStatus("Silahkan periksa koneksi Internet anda ..!!" , "2");
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    buttonCek.setVisibility(View.GONE);
                    String statusnya = t.getMessage();
                    notifyUserForPrepaidOrderStatus(statusnya , "2");
                    progressBar.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            buttonCek.setVisibility(View.GONE);

            notifyUserForPrepaidOrderStatus(e.getMessage() , "2");
        }
    }


    /**
     * The three toast helpers differ only in layout. Each shows the message in a full-width custom
     * view at the top of the screen.
     */
    private void toastWarningNya(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.toast_warning,null);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(message);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.show();
    }

    private void toastGagalNya(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.toast_failed,null);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(message);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.show();
    }

    private void toastSuksesNya(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.toast_sukses,null);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(message);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * Builds twelve month labels and shows them in a full-height bottom sheet backed by
     * BPJSTglBayarAdapter.
     */
    private void getTanggalDipilih() {

        sharedPrefMgr = new SharedPreferenceManager(this);

        View view = LayoutInflater.from(this).inflate(R.layout.za_dialog_bpjs, null);
        RecyclerView recyclerViewTgl = (RecyclerView) view.findViewById(R.id.recyclerViewTgl);

        recyclerViewTgl.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerViewTgl.setHasFixedSize(true);

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        // "MMMM yyyy" gives the full month name and the year in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");

        try {
            // Whether or not this parse succeeds, the calendar stays in the current month, so the
            // list starts there.
            calendar.setTime(sdf.parse(String.valueOf(date)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // the next 12 months, starting from the current one
        for(int a=0; a<12; a++ ){
            String convertedTime = sdf.format(calendar.getTime());

            // Inserts by index, so the list must be empty beforehand. The first label is the
            // current month and the twelfth is eleven months later.
            tgl_bayar.add(a, convertedTime);
            calendar.add(Calendar.MONTH,1);
        }

        bpjsTglBayarAdapter = new BPJSTglBayarAdapter(this, tgl_bayar);
        recyclerViewTgl.setAdapter(bpjsTglBayarAdapter);

        mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.show();
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog.dismiss();
            }
        });
    }






    /**
     * Shows a rationale toast when the system reports that the user declined before, then requests
     * the permission with code 1. The request is asynchronous and its outcome is not awaited.
     */
    private void requestPermission(String WANT_PERMISSION) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WANT_PERMISSION))
        {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();

        }
        ActivityCompat.requestPermissions(this, new String[]{WANT_PERMISSION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns the SIM serial with every 'f' and 'F' removed, e.g. "123f" becomes "123", or the
     * Android ID when no serial can be read. On API 29 and up both phone permissions are requested
     * when READ_PHONE_STATE is missing; below that, only READ_PHONE_STATE.
     */
    public String getDeviceIMEI() {
        String device_iemi = null;
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mTelephony != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                    requestPermission(WANT_PERMISSION_PHONE11);
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            }

            // Runs even if the permission was only just requested, because the request does not
            // block. A thrown exception leaves the value null, which leads to the Android ID
            // fallback.
            try {
                device_iemi = mTelephony.getSimSerialNumber();
            } catch (Exception e) {
            }
        }

        // fall back to the Android ID when no SIM serial is available
        if(device_iemi == null || device_iemi.length() == 0 ){
            device_iemi = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            device_iemi = device_iemi.replace("f","");
            device_iemi = device_iemi.replace("F","");
        }
        return device_iemi;
    }



    private void toggleButtonOrder(boolean enabled) {
    }

    /**
     * Removes the listener before dismissing, so dismissing does not call back into it. Clearing
     * the static field means it holds no dialog tied to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.setOnDismissListener(null);
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog = null;
        }
        super.onDestroy();
    }



}
