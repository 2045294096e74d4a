package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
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
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.CustomCallbackAPI;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ModuleSettingPPOB;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.apiManager.ReqAccessTokenSaldoWalletCustomApiManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_scan_qr.ScanPDAMBarcodeActivity;
import com.seldara.digi.member.ui.member_trash.FormProfileDataActivity;
import com.seldara.digi.ppob_modul.adapter.WilayahPDAMAdapter;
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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.apiManager.ReqAccessTokenPDAMPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.apiManager.ReqAccessTokenPDAMTransSignApiManager;
import com.seldara.library.utils.AESCrypt;

import java.lang.reflect.Type;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Implements View.OnClickListener, but its onClick is empty; each button gets its own anonymous or
 * lambda listener in initComponent.
 */
public class PDAMActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "PDAMActivity";
    public EditText prepaidMsisdn;
    public TextView txtNoPelanggan;
    private TextView saldoEWalletView;
    private LinearLayout llBtnPembelian, llInfoTagihan;
    public ProgressBar progressBar;
    private Button buttonBayar, buttonLinkAja;
    private ImageButton buttonScan;
    TextView txtNamaPelanggan, txtAlamat, txtStandMeter, txtTotalTagihan,txtHarga,txtBiayaAdmin,txtTotalPembayaran;

    /**
     * Counts polling attempts for both checkStatus and checkPayStatus. checkStatus sets it back to
     * zero whenever it reaches a final answer, so after a successful lookup a payment poll starts
     * counting from zero.
     */
    private int retryCheckStatus;

    public SharedPreferenceManager sharedPrefMgr;
    /**
     * Snapshot of the bill currently on screen. It is built when Bayar or LinkAja is tapped, or
     * rebuilt from the "produk_terpilih" JSON in onActivityResult when it is null.
     */
    public ProductPasca selectProduk;
    /**
     * Receives the password typed into the confirmation fragment, set in
     * get_hasil_pass_pnmdigi.doFind.
     */
    public String passwordInput;
    /**
     * Set only from the 2503 checkout result, where ChannelCode becomes "LinkAja", and sent as
     * channel_code, channel_no and channel_ref to prepaidSignV3.
     */
    public String ChannelCode, ChannelNo , ChannelRef;
    /**
     * Id of the bill lookup returned by checkBillTransaction. checkStatus polls with it, and
     * prepaidSignV3 receives it as bill_id.
     */
    public int billId;
    public LinearLayout card_inputnomor;
    /**
     * Total payable from the last ready bill, including admin. It stays 0 until a lookup succeeds,
     * so the balance check in Bayar passes for any balance before a bill is found.
     */
    private int totalTagihan;

    private Member member;
    private MemberRepository memberRepository;

    /**
     * These three start empty and are filled only from the 111 or 112 results. They go to
     * prepaidSignV3 unchanged, so they are sent as empty strings if no result has arrived.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";

    /**
     * Parsed from the wallet API, forced to 0 when that call fails, and replaced by the biaya
     * stored in the product JSON when the activity is rebuilt from a 111 or 112 result.
     */
    private int walletBalance;
    Context context = this;
    /**
     * Prefill value read from the "nomor_hp" extra.
     */
    String ulang_nomor="";
    /**
     * Holds the "backfromfcm" extra. A non-null value makes back and home open BottomActivity
     * before finishing.
     */
    String backfromurl="";
    Intent intent;
    /**
     * Region code sent as the "product" field of the bill lookup and as product_code when signing.
     * Cek refuses to proceed while it is null or empty. It is static and is never assigned in this
     * class after initialization.
     */
    public static String kode_wilayah = "";

    /**
     * Status from the module setting; 0 sends the user to the maintenance screen.
     */
    private int MODULE_STATUS;

    private Dialog dialog;
    Activity activity = this;
    public Button buttonCek;

    GetClusterApiManager clusterApiManager;
    public RecyclerView recyclerViewWilayah;
    WilayahPDAMAdapter wilayahPDAMAdapter;
    GetWilayahPDAMApiManager wilayahPDAMApiManager;
    /**
     * Static so it outlives the activity instance; onDestroy dismisses it and clears it only when
     * this instance still owns the static wilayah view.
     */
    public static BottomSheetDialog mBottomSheetDialog;
    ImageButton buttonCekWilayah;
    public static EditText wilayah;

    /**
     * Request code given to every DialogFullscreenFragment; showDialogFullscreen ignores results
     * that carry any other code.
     */
    public static final int DIALOG_QUEST_CODE = 300;
    private NotificationManagerCompat notificationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled before setContentView so that vector drawables referenced through resources can
        // be inflated on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.zb_activity_pdam);
        // Logs a page-view event for this screen before the toolbar and views are set up.
        Formatter.firebaseLog(this,"PDAM","HALAMAN");
        initToolbar();
        initComponent();
    }



    @Override
    public void onStart(){
        super.onStart();
        // Runs the security check on every start as well as on every resume, so returning from
        // another activity repeats it.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected  void onResume(){
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onDestroy() {
        // The static wilayah field holds the view of whichever instance ran initComponent last.
        // Comparing it with this instance's view means an older instance being destroyed does not
        // clear the dialog or field that a newer instance now uses.
        if (wilayah == findViewById(R.id.wilayah)) {
            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.dismiss();
            }
            mBottomSheetDialog = null;
            wilayah = null;
        }
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here.
        getSupportActionBar().setTitle("PDAM");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        // Clears the polling counter and the channel fields so that each new screen starts a bill
        // lookup from a blank state.
        retryCheckStatus = 0;
        ChannelCode = "";
        ChannelNo   = "";
        ChannelRef = "";
        sharedPrefMgr = new SharedPreferenceManager(this);
        // Requests the wallet balance asynchronously; walletBalance stays 0 until the callback
        // runs.
        showEWalletBalance();

        notificationManager = NotificationManagerCompat.from(this);

        saldoEWalletView = findViewById(R.id.prepaid_ewallet_saldo);
        prepaidMsisdn = findViewById(R.id.prepaid_topup_msisdn);
        buttonScan = findViewById(R.id.buttonScan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(getApplicationContext(), ScanPDAMBarcodeActivity.class);
                // Request code 888 is handled in onActivityResult, which copies the scanned
                // "noPelanggan" into the input field.
                startActivityForResult(intent, 888);
            }
        });
        buttonCek = findViewById(R.id.buttonCek);

        buttonCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the error screen when offline and returns nothing, so the validation
                // below still runs.
                cekInternetConection();

                // The customer number needs at least 12 characters: an 11-character entry is
                // rejected here before the region code is checked. A null or empty kode_wilayah
                // gives the same message.
                if (prepaidMsisdn.getText().toString().length() < 12) {
                    toastGagalNya("No. Pelanggan terlalu pendek..!!");
                    return;
                }
                else if(kode_wilayah != null){
                    if(kode_wilayah.equals("")){
                        toastGagalNya("Kode Wilayah Belum Dipilih");
                    }
                    else{
                        OnCheckBillListener();
                    }
                }
                else{
                    toastGagalNya("Kode Wilayah Belum Dipilih");
                }
            }
        });


        llBtnPembelian = findViewById(R.id.llBtnPembelian);
        llInfoTagihan = findViewById(R.id.llInfoTagihan);
        buttonBayar = findViewById(R.id.buttonBayar);
        buttonLinkAja = findViewById(R.id.btn_linkaja);
        progressBar = findViewById(R.id.progressBar);
        llInfoTagihan = findViewById(R.id.llInfoTagihan);
        card_inputnomor = findViewById(R.id.card_inputnomor);
        txtNamaPelanggan = findViewById(R.id.txtNamaPelanggan);
        txtNoPelanggan = findViewById(R.id.txtNoPelanggan);
        txtAlamat = findViewById(R.id.txtAlamat);
        txtStandMeter = findViewById(R.id.txtStandMeter);
        txtTotalTagihan = findViewById(R.id.txtTotalTagihan);
        txtHarga = findViewById(R.id.txtHarga);
        txtBiayaAdmin = findViewById(R.id.txtBiayaAdmin);
        txtTotalPembayaran = findViewById(R.id.txtTotalPembayaran);
        totalTagihan = 0;

        // getExtras() is null when the activity was started without extras, and a missing
        // "nomor_hp" key makes ulang_nomor null. Either way the NullPointerException is caught and
        // the field stays empty.
        try {
            ulang_nomor = getIntent().getExtras().getString("nomor_hp");
            if(!ulang_nomor.equals("")){
                prepaidMsisdn.setText(ulang_nomor);
            }
        }
        catch (Exception e){
        }

        // Checks whether the PDAM module is under maintenance and, if it is not, registers the
        // device.
        getStatusModule();

        buttonBayar = findViewById(R.id.buttonBayar);
        buttonLinkAja = findViewById(R.id.btn_linkaja);

        buttonBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekInternetConection();

                String nomorinp = prepaidMsisdn.getText().toString();

                // The balance must cover the bill: a balance of 50000 against a totalTagihan of
                // 75500 shows the failure toast, while equal amounts pass.
                int totalSaldo = walletBalance;
                if (totalSaldo < totalTagihan) {
                    toastGagalNya("Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!");
                } else {
                // Copies the labels exactly as displayed, including any "Rp." prefix. setBiaya
                // stores the wallet balance, which onActivityResult later restores into
                // walletBalance.
                selectProduk = new ProductPasca();
                selectProduk.setNo_pelanggan(txtNoPelanggan.getText().toString());
                selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
                selectProduk.setAlamat(txtAlamat.getText().toString());
                selectProduk.setStandMeter(txtStandMeter.getText().toString());
                selectProduk.setNo_meter(prepaidMsisdn.getText().toString());
                selectProduk.setTagihan(txtTotalTagihan.getText().toString());
                selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
                selectProduk.setTotal(txtTotalPembayaran.getText().toString());
                selectProduk.setBiaya(walletBalance);
                String setProdukString = new Gson().toJson(selectProduk);
                // Hands the request key, the user's phone, the amount, the customer number, the
                // module name and the product JSON to ModuleSettingPPOB.
                ModuleSettingPPOB.getStatusModuleSettingPPOB(activity, "otp_ppob_kyw",sharedPrefMgr.getNoHp(),String.valueOf(totalTagihan),nomorinp,"PDAM",setProdukString);
                }
            }
        });

        buttonLinkAja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonLinkAjaClickListener();
            }
        });


        // AppCompatResources is used so that the vector wallet icon also loads on older platforms;
        // it is placed at the start of the balance label.
        Drawable baseDrawable = AppCompatResources.getDrawable(context, R.drawable.y_ic_account_balance_wallet);
        saldoEWalletView.setCompoundDrawablesWithIntrinsicBounds(baseDrawable, null, null, null);

        buttonCekWilayah = findViewById(R.id.buttonCekWilayah);
        // Checks connectivity, then opens the region picker bottom sheet.
        buttonCekWilayah.setOnClickListener(view->{
            cekInternetConection();
            getWilayahPDAM();
        });

        // Stored in the static field, which onDestroy compares against this instance's view.
        wilayah = findViewById(R.id.wilayah);
        cekInternetConection();

    }

//    CEK INTERNET CONECTION
    private void cekInternetConection(){
        // Shows a toast and opens NotifError with path "ppob", but does not finish this activity.
        if (!isConnected()) {
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, NotifError.class);
            intent.putExtra("path", "ppob");
            startActivity(intent);
        }
    }

    /**
     * True only when an active network exists and reports itself both available and connected. Any
     * exception is logged and treated as offline.
     */
    public boolean isConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        }catch (Exception e){
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    /**
     * Ties the Bayar button to the spinner, so the button cannot be tapped while the spinner is
     * visible.
     */
    private void showProgress(final boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            buttonBayar.setEnabled(false);
        } else {
            buttonBayar.setEnabled(true);
        }
    }

    /**
     * Loads the "pnm_pdam" module setting. Status 0 opens the maintenance screen and finishes this
     * activity; any other status starts device tracking. A null body shows a connection toast,
     * while a body whose status flag is false does nothing.
     */
    private void getStatusModule() {
        try{
            Call<ResponseAPI<ModuleSetting>> setting;
            CommonAPI commonAPI = ApiDigiClientNew.buildClient(context).create(CommonAPI.class);
            setting = commonAPI.getModuleSettingnew("pnm_pdam");

            // Entity names containing "BPR", for example "BPR X", use the BPR variant of the
            // setting endpoint instead of the default one.
            if(sharedPrefMgr.getEntityName().contains("BPR")){
                setting = commonAPI.getModuleSettingBPR("pnm_pdam");
            }
            setting.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<ModuleSetting>> call, @NonNull retrofit2.Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> respon = response.body();
                    if(respon != null) {
                        if (respon.isStatus()) {
                            ModuleSetting content = respon.getContent();
                            MODULE_STATUS=content.getStatus();
                            if (MODULE_STATUS==0) {
                                String pesan=respon.getContent().getMessage();
                                setNotifTransaksiMaintenance(pesan);
                            }
                            else{
                                // getDeviceIMEI may request phone permissions while producing the
                                // identifier it passes here.
                                ModuleSettingPPOB.cekDeviceTrackPPOB(PDAMActivity.this,sharedPrefMgr.getUserName(),getDeviceIMEI(),getLayoutInflater());
                            }
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda!", Toast.LENGTH_SHORT).show();
                    }
                }
                // A transport failure only shows a toast; the screen stays usable.
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Cek koneksi internet anda!", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
        }
    }
    /**
     * Opens the first wallet confirmation fragment ("pdam_D") with the displayed bill. Its result
     * goes through displayDataResult, which asks for the password.
     */
    private void showDialogFullscreen() {
        Bundle args = new Bundle();
        args.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        args.putString("noPel", txtNoPelanggan.getText().toString());
        args.putString("namaPel", txtNamaPelanggan.getText().toString());
        args.putString("alamat", txtAlamat.getText().toString());
        args.putString("standMeter", txtStandMeter.getText().toString());
        // stan and bill_id are always sent empty from this screen.
        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("ttlTagihan", txtTotalTagihan.getText().toString());
        args.putString("adminBankPDAM", txtBiayaAdmin.getText().toString());
        args.putString("ttlBayarPDAM", txtTotalPembayaran.getText().toString());
        args.putString("load_trans", "pdam_D");
        args.putString("progres_trans", "");
        args.putString("pay_method", "PNMDIGI");

        FragmentManager fm   = getSupportFragmentManager();
        DialogFullscreenFragment dialog = new DialogFullscreenFragment();
        dialog.setRequestCode(DIALOG_QUEST_CODE);
        dialog.setArguments(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment is added over the whole content area and pushed on the back stack.
        ft.add(android.R.id.content, dialog).addToBackStack(null).commit();
        // The callback is attached after commit, which is asynchronous, so the listener is in
        // place before the fragment can send a result.
        dialog.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object result) {
                if (requestCode == DIALOG_QUEST_CODE) displayDataResult((Event) result);
            }
        });
    }
    /**
     * String.valueOf turns a null password into the text "null" (length 4), so only a real empty
     * string counts as blank. A closeconf of "close" means the dialog was dismissed, and nothing
     * happens.
     */
    private void displayDataResult(Event event) {
        String passKey=String.valueOf(event.passwordnya);
        String closeconf =String.valueOf(event.closeconf);
        int i=passKey.length();
        if(!closeconf.equals("close")){
            if(i==0){
                ToastActivity.toastWarningNya("Password tidak boleh kosong ..!",getApplicationContext(),getLayoutInflater());
            }
            else{
                check_password_pnmdigi(passKey);
            }
        }
    }
    /**
     * Wraps the entered password in the helper, which stores it and moves on to the second
     * confirmation.
     */
    private void check_password_pnmdigi(String data) {
        String userName=sharedPrefMgr.getUserName();
        String passwordAES=data;
        get_hasil_pass_pnmdigi gethasilpnmdigi = new get_hasil_pass_pnmdigi(userName,passwordAES);
        gethasilpnmdigi.doFind();
    }
    /**
     * Carries the user name and password into doFind. The MemberAPI client is built in the
     * constructor.
     */
    private class get_hasil_pass_pnmdigi {
        private final String mUserName;
        private final String mPassword;
        MemberAPI memberApi;
        Retrofit retrofit;
        get_hasil_pass_pnmdigi(String userName,String password) {
            mUserName = userName;
            mPassword = password;
            memberApi = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }

        /**
         * If encryption throws, the exception is swallowed and neither passwordInput nor the next
         * dialog is set.
         */
        protected void doFind() {
            try {
                AESCrypt.encrypt(mPassword);
                passwordInput=mPassword;
                showDialogConfirmPassword();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Shows the "pdam_C" confirmation and immediately starts signing, without waiting for any
     * result from that fragment.
     */
    private void showDialogConfirmPassword() {
        String tujuanPulsa = prepaidMsisdn.getText().toString();
        tujuanPulsa = prepaidMsisdn.getText().toString();

        Bundle args = new Bundle();
        args.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        args.putString("noPel", txtNoPelanggan.getText().toString());
        args.putString("namaPel", txtNamaPelanggan.getText().toString());
        args.putString("alamat", txtAlamat.getText().toString());
        args.putString("standMeter", txtStandMeter.getText().toString());
        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("ttlTagihan", txtTotalTagihan.getText().toString());
        args.putString("adminBankPDAM", txtBiayaAdmin.getText().toString());
        args.putString("ttlBayarPDAM", txtTotalPembayaran.getText().toString());
        args.putString("load_trans", "pdam_C");
        args.putString("progres_trans", "");
        args.putString("pay_method", "PNMDIGI");
        FragmentManager fm   = getSupportFragmentManager();
        DialogFullscreenFragment dialog = new DialogFullscreenFragment();
        dialog.setRequestCode(DIALOG_QUEST_CODE);
        dialog.setArguments(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialog).addToBackStack(null).commit();
        confirmPayByPnmDigi();
    }
    /**
     * Starts the wallet-payment signing request through the API manager. If creating or calling it
     * throws, the lookup form comes back and the failure screen opens with code PSGE.
     */
    private void confirmPayByPnmDigi() {
        try{
            new ReqAccessTokenPDAMPrepaidSignApiManager(PDAMActivity.this, "/transactions/v40/common/generate_sign").call();
        }
        catch (Exception e) {
            buttonCek.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            buttonCek.setVisibility(View.VISIBLE);
            card_inputnomor.setVisibility(View.VISIBLE);
            notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.","2");
            return;
        }
    }
    /**
     * Sends an already signed message to the transaction endpoint. A synchronous failure only
     * shows a toast with code PTGE.
     */
    public void OnOrderPrePaid(String signed_message) {
        try{
            new ReqAccessTokenPDAMTransSignApiManager(PDAMActivity.this,"/transactions/v40/trans",signed_message).call();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same product snapshot as Bayar but does no balance check, since this path does
     * not pay from the wallet, and uses the LinkAja variant of the module-setting call.
     */
    private void ButtonLinkAjaClickListener() {
        String tujuanPulsa = prepaidMsisdn.getText().toString();
        selectProduk = new ProductPasca();
        selectProduk.setNo_pelanggan(txtNoPelanggan.getText().toString());
        selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
        selectProduk.setAlamat(txtAlamat.getText().toString());
        selectProduk.setStandMeter(txtStandMeter.getText().toString());
        selectProduk.setNo_meter(prepaidMsisdn.getText().toString());
        selectProduk.setTagihan(txtTotalTagihan.getText().toString());
        selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
        selectProduk.setTotal(txtTotalPembayaran.getText().toString());
        selectProduk.setBiaya(walletBalance);
        String setProdukString = new Gson().toJson(selectProduk);
        ModuleSettingPPOB.getStatusModuleSettingPPOBLinkAja(activity, "otp_ppob_kyw",sharedPrefMgr.getNoHp(),String.valueOf(totalTagihan),tujuanPulsa,"PDAM",setProdukString);
    }

    /**
     * Opens the external-checkout confirmation ("pdam_L", pay method "LINKAJA"). Any result whose
     * closeconf is not "close" starts the web checkout; the request code is not checked here.
     */
    private void showDialogFullscreenLinkAja() {
        Bundle args = new Bundle();
        args.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        args.putString("noPel", txtNoPelanggan.getText().toString());
        args.putString("namaPel", txtNamaPelanggan.getText().toString());
        args.putString("alamat", txtAlamat.getText().toString());
        args.putString("standMeter", txtStandMeter.getText().toString());
        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("ttlTagihan", txtTotalTagihan.getText().toString());
        args.putString("adminBankPDAM", txtBiayaAdmin.getText().toString());
        args.putString("ttlBayarPDAM", txtTotalPembayaran.getText().toString());
        args.putString("load_trans", "pdam_L");
        args.putString("progres_trans", "");
        args.putString("pay_method", "LINKAJA");

        FragmentManager fm   = getSupportFragmentManager();
        DialogFullscreenFragment dialog = new DialogFullscreenFragment();
        dialog.setRequestCode(DIALOG_QUEST_CODE);
        dialog.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialog).addToBackStack(null).commit();
        dialog.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object result) {
                Event event = (Event) result;
                if(!event.closeconf.equals("close")){
                    startWebCheckout();
                }
            }
        });
    }

    /**
     * Hides the keyboard, posts the lookup form, and on success keeps the bill id and starts
     * polling. An empty field shows a toast and sends no request.
     */
    public void OnCheckBillListener() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

        String no_pelanggan = prepaidMsisdn.getText().toString();

        if (!no_pelanggan.equals("")) {
            // Hides the form while the lookup runs; every failure branch below brings back the
            // spinner state, the Cek button and the input card.
            progressBar.setVisibility(View.VISIBLE);
            buttonCek.setVisibility(View.GONE);
            card_inputnomor.setVisibility(View.GONE);
            ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).checkBillTransaction(
                    new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                            .addFormDataPart("product", kode_wilayah)
                            .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                            .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                            .addFormDataPart("no_pelanggan", no_pelanggan)
                            .build()
            ).enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {

                @Override
                public void onResponse(@NonNull Call<ResponseAPI<CheckBillResponse>> call, @NonNull Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> api = response.body();
                    if (api != null) {
                        if (api.isStatus()) {
                            // billId is stored before polling starts because prepaidSignV3 sends
                            // it later.
                            billId = api.getContent().getId();
                            checkStatus(api.getContent().getId());
                        } else {
                            Toast.makeText(getApplicationContext(), api.getMessage(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            buttonCek.setVisibility(View.VISIBLE);
                            card_inputnomor.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.VISIBLE);
                        card_inputnomor.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<CheckBillResponse>> call, @NonNull Throwable t) {
                    Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    buttonCek.setVisibility(View.VISIBLE);
                    card_inputnomor.setVisibility(View.VISIBLE);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No. Air PDAM harus di isi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Increments the counter before checking it, so the 15th call stops without a request: at most
     * 14 requests, each 1.5 s after the previous reply. On timeout the counter is reset and the
     * failure screen opens.
     */
    private void checkStatus(final int transactioId) {
        retryCheckStatus = retryCheckStatus + 1;
        if (retryCheckStatus >= 15) {
            progressBar.setVisibility(View.GONE);
            retryCheckStatus = 0;
            notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan / sudah dibayar !","2");
            return;
        }
        Call<ResponseAPI<CheckBillResponse>> call = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).getBillInfo(transactioId);
        call.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseAPI<CheckBillResponse>> call, @NonNull Response<ResponseAPI<CheckBillResponse>> response) {
                ResponseAPI<CheckBillResponse> api = response.body();
                if (api != null) {
                    if (api.isStatus()) {
                        CheckBillResponse content = api.getContent();
                        int status = content.getStatus();
                        // Status 1 means the bill is ready, 2 means the biller rejected it, and
                        // any other value means it is still pending and triggers another poll.
                        if (status == 1) {
                            String nama = content.getNama();
                            int amount = content.getTotalTagihan();
                            progressBar.setVisibility(View.GONE);
                            llInfoTagihan.setVisibility(View.VISIBLE);
                            llBtnPembelian.setVisibility(View.VISIBLE);
                            buttonBayar.setVisibility(View.VISIBLE);
                            buttonCek.setVisibility(View.VISIBLE);
                            // Names longer than 25 characters are cut: a 30-character name shows
                            // its first 25 characters, and shorter names are shown whole.
                            txtNamaPelanggan.setText(content.getNama().substring(0, Math.min(content.getNama().length(), 25)));
                            txtNoPelanggan.setText(content.getNoPelanggan());
                            txtTotalTagihan.setText("Rp." + Formatter.currencyFormat(String.valueOf(content.getTagihan())));
                            txtBiayaAdmin.setText("Rp." + Formatter.currencyFormat(String.valueOf(content.getAdmin())));
                            txtStandMeter.setText(content.getPeriode());
                            txtHarga.setText(content.getKeterangan());
                            txtTotalPembayaran.setText("Rp." + Formatter.currencyFormat(String.valueOf(content.getTotalTagihan())));
                            // The server total, which includes admin, becomes the amount compared
                            // with the balance and sent to checkout.
                            totalTagihan = content.getTotalTagihan();
                            retryCheckStatus = 0;
                        } else if (status == 2) {
                            // Newlines are removed from the biller text before it is shown on the
                            // failure screen.
                            String message = content.getStatusBiller().replace("\n", "");
                            retryCheckStatus = 0;
                            notifyUserForPrepaidOrderStatus(message,"2");
                        } else {
                            // Re-polls on the main looper, so the next request and its UI updates
                            // start from the UI thread.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> checkStatus(transactioId), 1500);
                        }
                    } else {
                        retryCheckStatus = 0;
                        Toast.makeText(getApplicationContext(), api.getMessage(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.VISIBLE);
                        card_inputnomor.setVisibility(View.VISIBLE);
                    }
                } else {
                    retryCheckStatus = 0;
                    Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    buttonCek.setVisibility(View.VISIBLE);
                    card_inputnomor.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseAPI<CheckBillResponse>> call, @NonNull Throwable t) {
                // A transport failure is reported the same way as a missing bill.
                notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan / sudah dibayar !","2");
            }
        });
    }

    /**
     * Polls the payment result. The 40th call stops, so at most 39 requests are made about 1.5 s
     * apart, and status "3" opens the timeout screen instead of the failure screen.
     */
    public void checkPayStatus(final int transactioId) {
        retryCheckStatus = retryCheckStatus + 1;
        if (retryCheckStatus >= 40) {
            notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!","3");
            return;
        }
        Call<ResponseAPI<PrepaidTransactionResponse>> call = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).getTransactionInfo(transactioId);
        call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseAPI<PrepaidTransactionResponse>> call, @NonNull Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                ResponseAPI<PrepaidTransactionResponse> api = response.body();
                String tujuanPulsa = prepaidMsisdn.getText().toString();
                if (api != null) {
                    // Every branch ends in break, so the loop body runs exactly once per response.
                    while (true) {
                            if (api.isStatus()) {
                                PrepaidTransactionResponse content = api.getContent();
                                int status = content.getStatus();
                                // Status 1 is paid, 2 is rejected with the biller's text, and
                                // anything else is pending and polled again.
                                if (status == 1) {
                                    notifyUserForPrepaidOrderStatus("Bayar tagihan berhasil !","1");
                                    break;
                                } else if (status == 2) {
                                    String statusBiller = content.getStatusBiller();
                                    notifyUserForPrepaidOrderStatus(statusBiller,"2");
                                    break;
                                } else {
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> checkPayStatus(transactioId), 1500);
                                    break;
                                }
                            } else {
                                // A false status flag is treated as still processing, not as a
                                // failure.
                                notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!","3");
                                break;
                            }
                    }
                } else {
                    notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!","3");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseAPI<PrepaidTransactionResponse>> call, @NonNull Throwable t) {
                notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!","3");
            }
        });
    }

    /**
     * Posts a system notification and then opens the result screen: "1" means success, "2" failure
     * and "3" timeout, while any other value only notifies. Exceptions while notifying are
     * swallowed so the screen switch still happens.
     */
    public void notifyUserForPrepaidOrderStatus(String body, String statusTRX) {
        try{
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.beep_beep);

            // SHOW NOTIFICATION IN Taskbar
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "NotifikasiPNMDigiNew")
                    .setContentTitle("Transaksi PDAM PNM Digi").setSmallIcon(R.mipmap.ic_launcher)
                    .setVibrate(new long[] {1000, 1000, 1000})
                    .setContentText(body).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("msg")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            // Sound is set on the builder only below Android O, because from O on the notification
            // channel controls the sound.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Uri.parse returns a non-null Uri, so the bundled beep is the sound used.
                if (soundUri != null) {
                    builder.setSound(soundUri);
                } else {
                    builder.setSound(sound);
                }
            }
            builder.build();
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // Fixed id 2, so each new PDAM notification replaces the previous one.
            notificationManager.notify(2, builder.build());
        }
        catch (Exception e){
        }

        if(statusTRX.equals("1")){
            setNotifTransaksiSukses(body);
        }else if(statusTRX.equals("2")){
            setNotifTransaksiGagal(body);
        }else if(statusTRX.equals("3")) {
            setNotifTransaksiTimeOut(body);
        }
    }
    /**
     * Opens the success receipt and finishes this screen, so back does not return to a paid bill.
     * The "produk" extra carries the customer name.
     */
    private void setNotifTransaksiSukses(String message) {
        Intent intent=new Intent(this, NotifTransaksiNya.class);
        String tujuanPulsa = prepaidMsisdn.getText().toString();
        tujuanPulsa = prepaidMsisdn.getText().toString();
        intent.putExtra("message", message);
        intent.putExtra("noHP", txtNoPelanggan.getText().toString());
        intent.putExtra("nama_nohp", "Nomor Pelanggan");
        intent.putExtra("nama_atasnama", "Nama Pelanggan");
        intent.putExtra("atas_nama", txtNamaPelanggan.getText().toString());

        intent.putExtra("produk", txtNamaPelanggan.getText().toString());
        // Amount labels are set as "Rp." plus a formatted number; only that prefix is removed
        // here.
        intent.putExtra("hargaPulsa", txtTotalPembayaran.getText().toString().replace("Rp.", ""));
        intent.putExtra("nilai_admin", txtBiayaAdmin.getText().toString().replace("Rp.", ""));
        intent.putExtra("total_bayar", txtTotalPembayaran.getText().toString().replace("Rp.", ""));
        intent.putExtra("kode_modul", "PDAM");
        startActivity(intent);
        finish();
    }
    /**
     * Opens the failure screen without finishing, so the user can come back to this one. The
     * customer number goes under "nomor_hp", the key initComponent reads to prefill the field.
     */
    private void setNotifTransaksiGagal(String message) {
        Intent intent=new Intent(this, NotifCekGagal.class);
        intent.putExtra("modul","PDAM");
        intent.putExtra("title_msg", "Gagal");
        intent.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
        intent.putExtra("body_msg", message);
        startActivity(intent);
    }
    /**
     * Sends the same extras as the success receipt to the timeout screen, then finishes.
     */
    private void setNotifTransaksiTimeOut(String message) {
        Intent intent=new Intent(this, NotifTransaksiTimeOut.class);
        String tujuanPulsa = prepaidMsisdn.getText().toString();
        tujuanPulsa = prepaidMsisdn.getText().toString();
        intent.putExtra("message", message);
        intent.putExtra("noHP", txtNoPelanggan.getText().toString());
        intent.putExtra("nama_nohp", "Nomor Pelanggan");
        intent.putExtra("nama_atasnama", "Nama Pelanggan");
        intent.putExtra("atas_nama", txtNamaPelanggan.getText().toString());
        intent.putExtra("produk", txtNamaPelanggan.getText().toString());
        intent.putExtra("hargaPulsa", txtTotalPembayaran.getText().toString().replace("Rp.", ""));
        intent.putExtra("nilai_admin", txtBiayaAdmin.getText().toString().replace("Rp.", ""));
        intent.putExtra("total_bayar", txtTotalPembayaran.getText().toString().replace("Rp.", ""));
        intent.putExtra("kode_modul", "PDAM");
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the balance through the API manager. The balance is shown with the "Rp. " prefix and
     * parsed with Integer.parseInt, so it must be a plain integer string. On failure the balance
     * is set to 0 and the server message is toasted.
     */
    private void showEWalletBalance() {

        new ReqAccessTokenSaldoWalletCustomApiManager(this,"/members/wallet/" + sharedPrefMgr.getWalletId(),sharedPrefMgr.getUserName(),sharedPrefMgr.getSimcardId(),sharedPrefMgr.getWalletId(), new CustomCallbackAPI() {
            @Override
            public void onSucess(Wallet response) {
                saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(response.getBalance()));
                String balancenya = response.getBalance();
                walletBalance = Integer.parseInt(balancenya);
            }

            @Override
            public void onFailure(String pesan) {
                String balancenya ="0";
                walletBalance = Integer.parseInt(balancenya);
                Toast.makeText(getApplicationContext(),pesan,Toast.LENGTH_SHORT).show();
            }
        }).call();

    }


    /**
     * True for more than 4 characters: "abcde" passes and "abcd" does not.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Home follows the same "backfromfcm" rule as onBackPressed. Logout deletes stored members and
     * restarts at login. Profile opens the profile form. Any other item only toasts its title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            intent=getIntent();
            try{
                // getStringExtra returns null for a missing key; the catch sets null as well, so
                // both lead to a plain finish.
                backfromurl = intent.getStringExtra("backfromfcm");
            }
            catch (Exception e){
                backfromurl = null;
            }

            if(backfromurl == null){
                finish();
            }
            else{
                intent = new Intent(this, BottomActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (item.getItemId() == R.id.action_logout) {
            // The member delete runs in doInBackground, and navigation happens in onPostExecute
            // only after the delete has finished.
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    memberRepository = new MemberRepository(PDAMActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent intent = new Intent(PDAMActivity.this, LoginActivity.class);
                    // Clearing the task means back from the login screen cannot return to this
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            };
            asyncTask.execute();
        } else if (item.getItemId() == R.id.action_profile) {
            Intent intent = new Intent(PDAMActivity.this, FormProfileDataActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Does not call super, so a confirmation fragment on the back stack is not popped first; back
     * always leaves this screen, either by finishing or by opening BottomActivity.
     */
    @Override
    public void onBackPressed() {
        intent=getIntent();
        try{
            backfromurl = intent.getStringExtra("backfromfcm");
        }
        catch (Exception e){
            backfromurl = null;
        }

        if(backfromurl == null){
            finish();
        }
        else{
            intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Needs a non-empty customer number. It passes it normalized as "noHP", along with the region
     * code as product code and totalTagihan as the price. The reply comes back under request code
     * 2503, and result 62 is set for whoever started this activity.
     */
    private void startWebCheckout() {
        String tujuanPulsa = prepaidMsisdn.getText().toString();
        if(tujuanPulsa!=null && !tujuanPulsa.isEmpty()){
            Intent intent = new Intent(this, LinkAjaWCOActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("noHP", Formatter.reNormalizeMsisdn(tujuanPulsa));
            intent.putExtra("produk", "Tagihan PDAM");
            intent.putExtra("kodeProduk", kode_wilayah);
            intent.putExtra("hargaPulsa", String.valueOf(totalTagihan));
            startActivityForResult(intent, 2503);
            setResult(62);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Periksa kembali inputan Anda!",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 22 from checkout means payment went through. Signing starts only when both
        // the reference and the channel number are non-empty; otherwise the failure screen opens.
        if (requestCode == 2503 && resultCode == 22 ) {
            ChannelRef = data.getStringExtra("refNum");
            ChannelCode="LinkAja";
            ChannelNo = data.getStringExtra("noChannel");
            if(!ChannelRef.equals("") && !ChannelCode.equals("") && !ChannelNo.equals("")){
                // Lakukan Order
                OnOrderPrepaidSigningLinkAja();
            }
            else {
                String message="Pembayaran Gagal ..!";
                notifyUserForPrepaidOrderStatus(message,"2");
            }
        }
        else if (resultCode == RESULT_OK && requestCode==888) {
            String kirimprepaid = data.getStringExtra("noPelanggan");
            prepaidMsisdn.setText(kirimprepaid);
        }
        else if (requestCode==111 && resultCode==RESULT_OK) {
            String getProduk="";
            String getPembayaran="";
            try {
                ipaddress =  data.getStringExtra("ipaddress");
                otp =  data.getStringExtra("otp");
                pin =  data.getStringExtra("pin");
                getProduk = data.getStringExtra("produk_terpilih");
                getPembayaran = data.getStringExtra("nomor_pembelian");
            }
            catch (Exception e){
                ipaddress = "";
                otp = "";
                pin = "";
            }

            if(selectProduk==null){
                // Both the product JSON and "nomor_pembelian" must be non-empty; if either is
                // missing, an empty product is stored and a failure toast is shown.
                if (getProduk != null && !"".equals(getProduk) && getPembayaran != null && !"".equals(getPembayaran) ) {
                    // get Data Produk
                    selectProduk = new ProductPasca();
                    Gson gson = new Gson();
                    String savedProduk = getProduk;
                    Type type = new TypeToken<ProductPasca>() {}.getType();
                    selectProduk = gson.fromJson(savedProduk, type);

                    txtNoPelanggan.setText(selectProduk.getNo_pelanggan());
                    txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                    txtAlamat.setText(selectProduk.getAlamat());
                    txtStandMeter.setText(selectProduk.getStandMeter());
                    prepaidMsisdn.setText(selectProduk.getNo_meter());
                    txtTotalTagihan.setText(selectProduk.getTagihan());
                    txtBiayaAdmin.setText(selectProduk.getAdmin());
                    txtTotalPembayaran.setText(selectProduk.getTotal());
                    // Restores the balance saved in setBiaya, so the dialog shows the balance from
                    // the moment Bayar was tapped.
                    walletBalance = selectProduk.getBiaya();
                    showDialogFullscreen();
                }else{
                    selectProduk = new ProductPasca();
                    Toast.makeText(getApplicationContext(),"Pembayaran PDAM Gagal",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                showDialogFullscreen();
            }
        }
        else if (requestCode==112 && resultCode==RESULT_OK) {
            String getProduk="";
            String getPembayaran="";
            try {
                ipaddress =  data.getStringExtra("ipaddress");
                otp =  data.getStringExtra("otp");
                pin =  data.getStringExtra("pin");
                getProduk = data.getStringExtra("produk_terpilih");
                getPembayaran = data.getStringExtra("nomor_pembelian");
            }
            catch (Exception e){
                ipaddress = "";
                otp = "";
                pin = "";
            }
            if(selectProduk==null){
                if (getProduk != null && !"".equals(getProduk) && getPembayaran != null && !"".equals(getPembayaran) ) {
                    // get Data Produk
                    selectProduk = new ProductPasca();
                    Gson gson = new Gson();
                    String savedProduk = getProduk;
                    Type type = new TypeToken<ProductPasca>() {}.getType();
                    selectProduk = gson.fromJson(savedProduk, type);
                    txtNoPelanggan.setText(selectProduk.getNo_pelanggan());
                    txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                    txtAlamat.setText(selectProduk.getAlamat());
                    txtStandMeter.setText(selectProduk.getStandMeter());
                    prepaidMsisdn.setText(selectProduk.getNo_meter());
                    txtTotalTagihan.setText(selectProduk.getTagihan());
                    txtBiayaAdmin.setText(selectProduk.getAdmin());
                    txtTotalPembayaran.setText(selectProduk.getTotal());
                    walletBalance = selectProduk.getBiaya();
                    showDialogFullscreenLinkAja();
                }else{
                    selectProduk = new ProductPasca();
                    Toast.makeText(getApplicationContext(),"Pembayaran PDAM Gagal",Toast.LENGTH_SHORT).show();
                }
            }   else{
                showDialogFullscreenLinkAja();
            }
        }
    }

    /**
     * Hides the bill card and asks the server to sign an order that combines account, bill,
     * checkout-channel and OTP data. On success the signed string goes to
     * prosesTransaksiExtPayment; otherwise the failure screen opens.
     */
    private void OnOrderPrepaidSigningLinkAja() {
        llInfoTagihan.setVisibility(View.GONE);
        String prepaid = prepaidMsisdn.getText().toString();
        PPOBTransactionAPI apiService = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        // Newlines are removed from the stored password before it is sent.
        String passwords =  sharedPrefMgr.getPassword().replace("\n","");
        Call<ResponseAPI<String>> call = apiService.prepaidSignV3(
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                        .addFormDataPart("product_code", kode_wilayah)
                        .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                        .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                        .addFormDataPart("no_hp",sharedPrefMgr.getNoHp())
                        .addFormDataPart("password", passwords)
                        .addFormDataPart("simcard_id", sharedPrefMgr.getSimcardId())
                        .addFormDataPart("no_pelanggan", txtNoPelanggan.getText().toString())
                        .addFormDataPart("bill_id", String.valueOf(billId))
                        .addFormDataPart("channel_code", ChannelCode)
                        .addFormDataPart("channel_no", Formatter.reFormatNoHP(ChannelNo))
                        .addFormDataPart("channel_ref", ChannelRef)
                        .addFormDataPart("otp", otp)
                        .addFormDataPart("ipaddress", ipaddress)
                        .addFormDataPart("pin", pin)
                        .build()
        );
        call.enqueue(new Callback<ResponseAPI<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseAPI<String>> call, @NonNull Response<ResponseAPI<String>> response) {
                ResponseAPI<String> api = response.body();
                if (api != null) {
                    if (api.isStatus()) {
                        String signed = api.getContent();
                        prosesTransaksiExtPayment(signed);
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        notifyUserForPrepaidOrderStatus(api.getMessage(),"2");
                    }
                }
                else {
                    buttonCek.setVisibility(View.GONE);
                    String message="Silahkan periksa koneksi Internet anda ..!!";
                    notifyUserForPrepaidOrderStatus(message,"2");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseAPI<String>> call, @NonNull Throwable t) {
                buttonCek.setVisibility(View.GONE);
                String message="Silahkan periksa koneksi Internet anda ..!!";
                notifyUserForPrepaidOrderStatus(message,"2");
            }
        });
    }

    /**
     * Submits the signed order. A successful reply returns a transaction id that is polled by
     * checkPayStatus, and every error path opens the failure screen with the server, network or
     * exception message.
     */
    private void prosesTransaksiExtPayment(String signed_message) {
        // Get Cek Status
        try{
            progressBar.setVisibility(View.VISIBLE);
            PPOBTransactionAPI apiService = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> call = apiService.prepaidTransSignV3(
                    new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("sign", signed_message)
                            .build()
            );
            call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<PrepaidTransactionResponse>> call, @NonNull Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> api = response.body();
                    if (api != null) {
                        if (api.isStatus()) {
                            checkPayStatus(api.getContent().getId());
                        } else {
                            String message = api.getMessage();
                            notifyUserForPrepaidOrderStatus(message,"2");
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        String message = "Silahkan periksa koneksi Internet anda ..!!";
                        notifyUserForPrepaidOrderStatus(message,"2");
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<PrepaidTransactionResponse>> call, @NonNull Throwable t) {
                    buttonCek.setVisibility(View.GONE);
                    String message = t.getMessage();
                    notifyUserForPrepaidOrderStatus(message,"2");
                    progressBar.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            buttonCek.setVisibility(View.GONE);
            notifyUserForPrepaidOrderStatus(e.getMessage(),"2");
        }

    }

    /**
     * Custom toast with the warning layout, pinned to the top at full width.
     */
    private void toastWarningNya(String pesan){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.toast_warning, null);
        TextView message = view.findViewById(R.id.title);
        message.setText(pesan);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * Same as toastWarningNya but with the failed layout.
     */
    private void toastGagalNya(String pesan){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = getLayoutInflater().inflate(R.layout.toast_failed, null);
        TextView message = view.findViewById(R.id.title);
        message.setText(pesan);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * Opens the maintenance screen with the server message and finishes, so this screen cannot be
     * used.
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent intent=new Intent(this, NotifMaintenance.class);
        intent.putExtra("message", message);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the PDAM terms dialog. The layout params are applied after show() because the window's
     * final attributes exist only once the dialog is displayed. The terms link opens the help page
     * with request code 999.
     */
    private void getAlertProdukReady(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //tanpa judul
        dialog.setContentView(R.layout.dialog_alert_produk_ready);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        TextView contentBottom = dialog.findViewById(R.id.content_bottom);
        AppCompatButton info_bottom = dialog.findViewById(R.id.info_bottom);
        TextView terms = dialog.findViewById(R.id.terms_policy);
        title.setText("Ketentuan AIR PDAM :");
        content.setText("1. Jatuh tempo pembayaran tagihan adalah tanggal 20 di setiap bulannya.\n2. Proses verifikasi pembayaran membutuhkan waktu maksimum 2x24 jam\n3. Total tagihan yang tertera sudah termasuk denda (bila ada)");
        contentBottom.setText("");
        info_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PDAMActivity.this, PKMEventUrlActivity.class);
                intent.putExtra("title", "Pusat Bantuan");
                intent.putExtra("url", "http://help.example");
                intent.putExtra("class_back","BottomActivity");
                startActivityForResult(intent,999);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Loads the region list through GetWilayahPDAMApiManager. getWilayahPDAM assigns
     * recyclerViewWilayah before calling this.
     */
    public void getCluster(){
        wilayahPDAMApiManager = new GetWilayahPDAMApiManager(this);
        wilayahPDAMApiManager.call();
    }

    /**
     * Builds the region picker as a full-screen bottom sheet around a one-column RecyclerView,
     * then fetches the regions into it. mBottomSheetDialog is replaced on every call.
     */
    private void getWilayahPDAM() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.za_dialog_bpjs, null);
        recyclerViewWilayah = viewDialog.findViewById(R.id.recyclerViewTgl);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewWilayah.setLayoutManager(gridLayoutManager);
        recyclerViewWilayah.setHasFixedSize(true);
        getCluster();
        mBottomSheetDialog = new BottomSheetDialog(PDAMActivity.this, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(viewDialog);
        // The window exists once setContentView has run, so the size can be forced to full screen
        // here.
        mBottomSheetDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        mBottomSheetDialog.show();
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog.dismiss();
            }
        });
    }



    /**
     * Request code shared by every permission request in this class; no result handler for it is
     * defined here.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;


    /**
     * Shows an explanatory toast when the platform says a rationale is due, then requests the
     * permission in every case.
     */
    private void requestPermission(String permission){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }

        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns the SIM serial with every 'f' and 'F' removed, or ANDROID_ID when no serial can be
     * read. A missing READ_PHONE_STATE permission triggers a request, but the request is
     * asynchronous, so this call goes on to read the serial straight away.
     */
    public String getDeviceIMEI() {

        String deviceId = null;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            // From Android Q on, READ_PHONE_NUMBERS is requested as well, in a second separate
            // request.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                    requestPermission(WANT_PERMISSION_PHONE11);
                }
            }
            else{
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            }
            // getSimSerialNumber throws a SecurityException when the app lacks access; the
            // exception is swallowed and deviceId stays null.
            try{
                deviceId = telephonyManager.getSimSerialNumber();
            }catch (Exception e){
            }
        }


        //IF PHONE HAS NO SIM SERIAL
        if(deviceId == null || deviceId.length() == 0){
            // Fallback for a null or empty serial: the per-device secure ANDROID_ID.
            return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Both cases of the letter are removed: "89620FF123f" becomes "89620123".
        return deviceId.replace("f", "").replace("F", "");
    }


}
