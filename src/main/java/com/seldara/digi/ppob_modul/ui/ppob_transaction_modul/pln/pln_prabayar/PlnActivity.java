/*
 * Runs a prepaid token purchase for a meter number, from lookup through payment to a result
 * screen. The check button or a scanned code posts a bill check, and checkStatus polls that bill
 * until it resolves, fills the customer card and loads the product grid. Picking a product opens a
 * payment-method sheet: the wallet path goes through a password dialog and the signing managers,
 * while the external path goes through a web checkout whose reference returns in onActivityResult
 * before it is signed and posted. Both paths end in checkPayStatus polling, and every outcome goes
 * through notifyUserForPrepaidOrderStatus, which opens the success, failure or timeout screen.
 * Bill id, stan, chosen product, balance and one shared retry counter are kept in fields that
 * later callbacks read, so each step assumes the earlier ones have filled them.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.apiManager.ReqAccessTokenSaldoWalletCustomApiManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_scan_qr.ScanPlnBarcodeActivity;
import com.seldara.digi.ppob_modul.adapter.AdapterGridPrepaidProductCard;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.CheckBillResponse;
import com.seldara.digi.ppob_modul.model.Event;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.ui.ppob_dialog_modal.DialogFullscreenFragment;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifCekGagal;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiNya;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiTimeOut;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.apiManager.ReqAccessTokenPlnPrabayarPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.apiManager.ReqAccessTokenPlnPrabayarTransSignApiManager;
import com.seldara.library.utils.AESCrypt;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit callbacks in this class touch views and fields directly, relying on Retrofit's Android
 * delivery onto the main thread; state moves between steps only through the fields below, not
 * through method arguments.
 */
public class PlnActivity extends AppCompatActivity {
    /**
     * Request code set on every DialogFullscreenFragment this activity opens; the wallet-path
     * callback acts only on results that carry it.
     */
    public static final int DIALOG_QUEST_CODE = 300;
    /**
     * Request code sent with every runtime phone-permission request made by requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    //for phone state deteksi
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Requested together with READ_PHONE_STATE on Android 10 and later, whenever READ_PHONE_STATE
     * is not yet granted.
     */
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;

    private static final String TAG = "PlnActivity";
    /**
     * Poll counter shared by checkStatus (limit 10) and checkPayStatus (limit 40). Both
     * pre-increment it, so whichever poll runs next starts from the value the other left behind
     * unless something resets it to 0 first.
     */
    int retryCheckStatus;
    /**
     * Product picked from the grid. Cleared to null when the product list fails to load, and
     * rebuilt from JSON in onActivityResult when a code 111 or 112 result arrives while it is
     * null.
     */
    public Product selectedProduct;
    private NestedScrollView form_topup;
    private Dialog dialog;
    private BottomSheetDialog mBottomSheetDialog;
    private View bottom_sheet;
    private ImageButton buttonScan;
    private BottomSheetBehavior mBehavior;
    private RecyclerView recyclerView;
    private AdapterGridPrepaidProductCard mAdapter;
    Context context = this;
    private LinearLayout llInfoTagihan;
    private ProgressBar progressBar;
    private CardView cardInfoTagihan;
    private CardView card_password;
    private CardView llFailed;
    private CardView llSuccess;
    private CardView llTimeout;
    private Button buttonBayar;
    private TextView txtNama;
    private TextView txtNomor;
    private TextView txtBiayaAdmin;
    private TextView txtTotal;
    private TextView txtNoTelp;
    private TextView txtTarifDaya;
    private TableRow trTarifDaya;
    private LinearLayout llIsian;
    private LinearLayout saldo_cardnya;
    private TextView productInfoView;
    private TextView produk_dipilih;
    private TextView textView2Failed;
    private TextView noTujuan;
    private TextView nilai_nominal;
    private TextView nilai_total;
    private TextView nilai_denom;
    private TextView saldoEWalletView;
    public EditText prepaidMsisdn;
    /**
     * ipaddress, otp and pin are filled from code 111 and 112 results and sent as form parts in
     * the external-payment signing request; they stay "" until then.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";
    ShimmerRecyclerView shimmer_recycler_view;
    public Button buttonCek;
    /**
     * Holds the password typed into the fullscreen dialog, set by doFind just before the
     * confirmation dialog opens.
     */
    public String passwordInput;
    /**
     * billId and stan come from the bill-check response; both go into every fullscreen dialog
     * bundle and into the external-payment signing form. If no bill check has succeeded they stay
     * 0 and null.
     */
    public int billId;
    public String stan;
    public SharedPreferenceManager sharedPrefMgr;
    /**
     * Selling price of the chosen product as an int; compared with walletBalance before a wallet
     * payment and passed as the amount string to ModuleSettingPPOB.
     */
    int totalTagihan;
    String msisdn;
    /**
     * Trimmed meter number captured when the bill check is sent. It outlives the input field,
     * which checkStatus clears after a successful lookup, and is what startWebCheckout and the
     * signing form send.
     */
    public String msisdnx;
    private Member member;
    private MemberRepository memberRepository;
    /**
     * Stays "-" until a successful payment poll stores the transaction's serial number; only the
     * success screen receives it.
     */
    String sn_ref = "-";
    /**
     * Balance parsed from the wallet call, set to 0 when that call fails, and restored from the
     * product's biaya field when a code 111 or 112 result rebuilds the product.
     */
    int walletBalance;
    String ulang_nomor = "";
    String backfromurl = "";
    /**
     * harganya and produky are captured whenever a fullscreen dialog bundle is built, and the
     * success and timeout screens read them later.
     */
    String harganya;
    String produky;
    /**
     * ChannelCode, ChannelNo and ChannelRef start as "" and are filled only by a code 2503 result
     * from the web checkout.
     */
    public String ChannelCode;
    public String ChannelNo;
    public String ChannelRef;
    Intent intent;
    /**
     * Status from the module setting; 0 sends the user to the maintenance screen.
     */
    private int MODULE_STATUS;
    Activity activity = this;
    private NotificationManagerCompat notificationManager;
    /**
     * Formatted admin fee from the latest bill response that had content; null until one arrives,
     * and passed as nilai_admin to the result screens.
     */
    String biaya_admin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);        //for using vector drawable any where no matter what is the api level

        // The vector flag above is set before the layout is inflated, so vector drawables inside
        // it can load on older API levels.
        setContentView(R.layout.activity_pln);

        initToolbar();
        // The toolbar is set up before initComponent, which then starts the wallet, module-status
        // and terms-dialog work.
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same security check runs in onStart and onResume, so it repeats on first display and
        // on every return to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * The up arrow enabled here is handled through android.R.id.home in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PLN Prabayar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        // The counter starts at 0 and the channel fields start as empty strings, so the signing
        // form and the emptiness checks in onActivityResult read "" rather than null before any
        // checkout.
        retryCheckStatus = 0;
        this.ChannelCode = "";
        this.ChannelNo = "";
        this.ChannelRef = "";

        // Must be created before showEWalletBalance, which reads the wallet id, user name and SIM
        // card id from it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        showEWalletBalance();
        notificationManager = NotificationManagerCompat.from(this);
        saldoEWalletView = (TextView) findViewById(R.id.prepaid_ewallet_saldo);
        prepaidMsisdn = findViewById(R.id.prepaid_topup_msisdn);
        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view);
        // The shimmer placeholder stays hidden until getPrepaidProduct shows it for a product
        // load.
        shimmer_recycler_view.hideShimmerAdapter();
        buttonScan = (ImageButton) findViewById(R.id.buttonScan);
        buttonCek = (Button) findViewById(R.id.buttonCek);
        buttonScan.setOnClickListener(new onScanListener());

        // modal popup  choose payment  bottom sheet
        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Only read in showBottomSheetDialog, which collapses the inline sheet before the payment
        // dialog opens.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        form_topup = findViewById(R.id.nested_scroll_view);
        form_topup.setVisibility(View.VISIBLE);
        cardInfoTagihan = (CardView) findViewById(R.id.cardInfoTagihan);
        progressBar = findViewById(R.id.progressBar);
        llInfoTagihan = findViewById((R.id.llInfoTagihan));
        llFailed = findViewById((R.id.llFailed));
        llSuccess = findViewById((R.id.llSuccess));
        llTimeout = findViewById((R.id.llTimeout));
        llIsian = findViewById((R.id.isian));
        saldo_cardnya = findViewById((R.id.saldo_cardnya));
        txtNama = findViewById((R.id.txtNama));
        txtBiayaAdmin = (TextView) findViewById((R.id.txtBiayaAdmin));
        txtNoTelp = findViewById((R.id.txtNoTelp));
        txtNomor = findViewById((R.id.txtNomor));
        txtTotal = findViewById((R.id.txtTotal));
        txtTarifDaya = findViewById((R.id.txtTarifDaya));
        totalTagihan = 0;

        recyclerView = findViewById(R.id.prepaidProductRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // A one-column grid with 8 dp spacing; nested scrolling is off so the list scrolls
        // together with the surrounding NestedScrollView.
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, Tools.dpToPx(this, 8), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        textView2Failed = findViewById(R.id.textView2Failed);

        // Empty or blank input only shows a toast. Otherwise the button and form are hidden and
        // showCustomerInfo takes over; it shows the form again with a progress bar and reads the
        // number straight from the input. The connectivity check runs first but does not stop the
        // lookup.
        buttonCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                form_topup.setVisibility(View.VISIBLE);
                cekInternetConection();
                if ("".equals(prepaidMsisdn.getText().toString().trim())) {
                    form_topup.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Nomor PLN Harus Diisi.", Toast.LENGTH_SHORT).show();
                } else {
                    buttonCek.setVisibility(View.GONE);
                    form_topup.setVisibility(View.GONE);
                    showCustomerInfo(msisdn);
                }
            }
        });

        // get number when error
        try {
            // When the activity is opened with a nomor_hp extra (the same key
            // setNotifTransaksiGagal gives the failure screen), the number is filled in again.
            // With no extras getExtras returns null, the exception is swallowed and ulang_nomor
            // keeps "".
            ulang_nomor = getIntent().getExtras().getString("nomor_hp");
            if (!ulang_nomor.equals("")) {
                prepaidMsisdn.setText(ulang_nomor);
            }
        }catch(Exception e) {

        }
        // proses cek modul status
        getStatusModule();

        // get alert produk ready
        getAlertProdukReady();

        trTarifDaya = (TableRow) findViewById((R.id.trTarifDaya));

        // Loaded through AppCompatResources so the wallet icon drawn left of the balance can be a
        // vector on older API levels.
        Drawable img = AppCompatResources.getDrawable(context, R.drawable.y_ic_account_balance_wallet);
        saldoEWalletView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        // Runs again at the end of setup, after the module-status request has been queued.
        cekInternetConection();
    }
    /**
     * Without a connection, opens NotifError with path "ppob"; this activity is not finished and
     * stays underneath it.
     */
    private void cekInternetConection(){
        if(!isConnected()){
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, NotifError.class);
            intent.putExtra("path","ppob");
            startActivity(intent);
        }
    }
    /**
     * Returns true only when an active network exists and is both available and connected; no
     * active network, or any exception from the lookup, gives false.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    /**
     * Builds and shows the cancelable terms dialog on every creation of the activity, sized to
     * wrap its content.
     */
    private void getAlertProdukReady() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_produk_ready);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // set values for custom dialog components - text, image and button

        ((TextView) dialog.findViewById(R.id.title)).setText("Ketentuan PLN Prabayar :");
        ((TextView) dialog.findViewById(R.id.content)).setText("Pembelian token tidak dapat dilakukan pada pukul 23:00 - 01.00 WIB sesuai ketentuan dari PLN");
        ((TextView) dialog.findViewById(R.id.content_bottom)).setText("");
        AppCompatButton bt_info = (AppCompatButton) dialog.findViewById(R.id.info_bottom);
        bt_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView term_policy = (TextView) dialog.findViewById(R.id.terms_policy);
        term_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help page in the web view activity with request code 999;
                // onActivityResult has no branch for 999, so coming back just returns to this
                // screen.
                Intent intent = new Intent(PlnActivity.this, PKMEventUrlActivity.class);
                intent.putExtra("title", "Pusat Bantuan");
                intent.putExtra("url", "http://blog.example");
                intent.putExtra("class_back", "BottomActivity");
                startActivityForResult(intent, 999);
            }
        });
        dialog.show();
        // The copied window attributes are applied after show(), once the dialog window exists, so
        // the wrap-content size takes effect.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks the server whether this module is open and then, if it is, starts device tracking; the
     * response decides between maintenance, tracking or an error message.
     */
    private void getStatusModule() {
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(context).create(CommonAPI.class);
            // A Retrofit Call runs only when enqueued, so creating this default call and replacing
            // it for matching entities still sends a single request.
            Call<ResponseAPI<ModuleSetting>> reqModuleSetting = api.getModuleSettingnew("pln_prabayar");

            String entity_namaku = sharedPrefMgr.getEntityName();
            // A case-sensitive substring test: an entity name "Bank BPR X" gives "YES" and the
            // BPR-specific setting, while "bpr x" gives "NO".
            String cekBpr = entity_namaku.contains("BPR") ? "YES" : "NO";
            if(cekBpr.equals("YES")) {
                // entitas BPR memakai setting modul khusus BPR
                Call<ResponseAPI<ModuleSetting>> reqModuleSettingBPR = api.getModuleSettingBPR("pln_prabayar");
                reqModuleSetting = reqModuleSettingBPR;
            }

            reqModuleSetting.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> data = response.body();

                    if (data != null) {
                        // isStatus false brings the check button back with a failure toast; a null
                        // body further down only shows a plain toast and leaves the button as it
                        // is.
                        if (!data.isStatus()) {
                            buttonCek.setVisibility(View.VISIBLE);
                            toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                        } else {
                            ModuleSetting content = data.getContent();
                            MODULE_STATUS = content.getStatus();
                            // Status 0 opens the maintenance screen and finishes this one. Any
                            // other value starts device tracking with getDeviceIMEI, which may
                            // itself ask for phone permissions first.
                            if (MODULE_STATUS == 0) {
                                String message = data.getContent().getMessage();
                                setNotifTransaksiMaintenance(message);
                            } else {
                                ModuleSettingPPOB.cekDeviceTrackPPOB(activity, sharedPrefMgr.getUserName(), getDeviceIMEI(),getLayoutInflater());
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda!", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    buttonCek.setVisibility(View.VISIBLE);
                    toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                }
            });

        }catch (Exception e) {

        }
    }

    private void setNotifTransaksiMaintenance(String message) {
        Intent intent = new Intent(PlnActivity.this, NotifMaintenance.class);

        intent.putExtra("message", message);
        startActivity(intent);
        // Finishing here removes the form, so backing out of the maintenance screen does not
        // return to it.
        finish();
    }

    // show bottom sheet modal popup
    private void showBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        View view = getLayoutInflater().inflate(R.layout.sheet_payment_method, null);

        view.findViewById(R.id.btn_prepaid_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: balance 20000 and total 50000 gives the toast, and the sheet stays
                // open; a balance equal to the total passes.
                if (walletBalance < totalTagihan) {
                    toastGagalNya("Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!");
                } else {
                    mBottomSheetDialog.dismiss();
                    String nomorReformat = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
                    // The balance is stored in the product's biaya field before serializing, so it
                    // travels in the JSON and onActivityResult can restore walletBalance from
                    // getBiaya.
                    selectedProduct.setBiaya(walletBalance);
                    Gson gson = new Gson();
                    String produktext = gson.toJson(selectedProduct);
                    // Hands off to ModuleSettingPPOB with the key "otp_ppob_kyw", the account
                    // phone, the amount as a string, the reformatted meter number, the product
                    // name and the product JSON.
                    ModuleSettingPPOB.getStatusModuleSettingPPOB(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(),String.valueOf(totalTagihan),nomorReformat, selectedProduct.getName(), produktext);
                }
            }
        });

        // The external-payment button has no balance check; it stores the balance the same way and
        // calls the external variant of the same hand-off.
        view.findViewById(R.id.btn_linkaja).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                String nomorReformat = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
                selectedProduct.setBiaya(walletBalance);
                Gson gson = new Gson();
                String produktext = gson.toJson(selectedProduct);
                ModuleSettingPPOB.getStatusModuleSettingPPOBLinkAja(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(),String.valueOf(totalTagihan),nomorReformat, selectedProduct.getName(), produktext);
            }
        });

        // Created after both listeners are set up; clicks only arrive after show(), by which time
        // the field points at this dialog.
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field on dismiss means a dismissed dialog is not kept, and the next
                // product tap builds a new one.
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Opens the wallet-path fullscreen dialog (load_trans "plnPrabyDigi"), whose result is routed
     * to displayDataResult.
     */
    private void showDialogFullscreen() {

        prepaidMsisdn.getText().toString();
        String handphone =  prepaidMsisdn.getText().toString();

        produky = String.valueOf(selectedProduct.getName());
        harganya = String.valueOf(Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP",handphone); //noHP
        bundle.putString("produk",selectedProduct.getName()); //namaProduk
        bundle.putString("kodeProduk",selectedProduct.getKode()); //kodeProduk
        bundle.putString("hargaPulsa",Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        // stan and bill_id come from the last successful bill check; without one they arrive as
        // null and "0".
        bundle.putString("stan", stan);
        bundle.putString("bill_id",String.valueOf(billId));
        bundle.putString("nama_pelanggan", txtNama.getText().toString());
        bundle.putString("name_nomor_pasca", "No Meter");
        // harga_total repeats the selling price and nilai_admin is fixed at "Rp. 0", so the dialog
        // shows the total equal to the product price.
        bundle.putString("harga_total", Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("tarif_tagihan", "Tarif/Daya");
        bundle.putString("nilai_admin", "Rp. 0");
        bundle.putString("no_meter", txtNomor.getText().toString());
        bundle.putString("tarif_daya", txtTarifDaya.getText().toString());
        bundle.putString("load_trans", "plnPrabyDigi");
        bundle.putString("pake_linkaja", "");
        bundle.putString("pay_method", "PNMDIGI");

        FragmentManager fm = getSupportFragmentManager(); 
        DialogFullscreenFragment dialogFragment = new DialogFullscreenFragment(); 
        dialogFragment.setRequestCode(DIALOG_QUEST_CODE);
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added over android.R.id.content and pushed onto the back stack, so Back removes the
        // dialog instead of finishing the activity.
        ft.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();
        dialogFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object obj) {
                // Only results tagged with DIALOG_QUEST_CODE are acted on; they carry an Event
                // with the typed password and the close flag.
                if (requestCode == DIALOG_QUEST_CODE) {
                    Event event_status_konfirm = (Event) obj;
                    displayDataResult(event_status_konfirm);
                }
            }
        });
    }

    /**
     * Same bundle as the wallet dialog except load_trans "plnPrabyLinkAja" and the external
     * pay_method; its callback leads to the web checkout instead of the password check.
     */
    private void showDialogFullscreenLinkAja() {

        prepaidMsisdn.getText().toString();
        String handphone =  prepaidMsisdn.getText().toString();

        produky = String.valueOf(selectedProduct.getName());
        harganya = String.valueOf(Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP",handphone); //noHP
        bundle.putString("produk",selectedProduct.getName()); //namaProduk
        bundle.putString("kodeProduk",selectedProduct.getKode()); //kodeProduk
        bundle.putString("hargaPulsa",Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("stan", stan);
        bundle.putString("bill_id",String.valueOf(billId));
        bundle.putString("nama_pelanggan", txtNama.getText().toString());
        bundle.putString("name_nomor_pasca", "No Meter");
        bundle.putString("harga_total", Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("tarif_tagihan", "Tarif/Daya");
        bundle.putString("nilai_admin", "Rp. 0");
        bundle.putString("no_meter", txtNomor.getText().toString());
        bundle.putString("tarif_daya", txtTarifDaya.getText().toString());
        bundle.putString("load_trans", "plnPrabyLinkAja");
        bundle.putString("pay_method", "LINKAJA");
        bundle.putString("pake_linkaja", "");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFragment = new DialogFullscreenFragment();
        dialogFragment.setRequestCode(DIALOG_QUEST_CODE);
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();
        dialogFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object obj) {
                // No request-code check here; any closeconf other than "close" starts the web
                // checkout, and "close" does nothing further.
                Event event_status_konfirm = (Event) obj;
                String transKonfirm = event_status_konfirm.closeconf;
                if (!transKonfirm.equals("close")) {
                    startWebCheckout();
                }
            }
        });

    }

    /**
     * "close" shows the form again; otherwise a non-empty password goes to check_password_pnmdigi,
     * and an empty one shows a toast and restores the form.
     */
    private void displayDataResult(Event eventnya) {
        String passwordnya = String.valueOf(eventnya.passwordnya);
        String closeconf = String.valueOf(eventnya.closeconf);
        int hasilnya = passwordnya.length();
        if (closeconf.equals("close")){
            form_topup.setVisibility(View.VISIBLE);
        } else {
            if (hasilnya != 0) {
                check_password_pnmdigi(passwordnya);
            } else {
                Toast.makeText(getApplicationContext(), "Password tidak boleh kosong ..!", Toast.LENGTH_SHORT).show();
                form_topup.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Wraps the stored user name and the typed password in the helper below and runs it at once on
     * the calling thread.
     */
    private void check_password_pnmdigi(String passnya) {
        String username = sharedPrefMgr.getUserName();
        PlnActivity.get_hasil_pass_pnmdigi gethasil_pass = new PlnActivity.get_hasil_pass_pnmdigi(username, passnya);
        gethasil_pass.doFind();
    }
    /**
     * Helper that takes the user name and password; its constructor also builds a MemberAPI
     * client.
     */
    private class get_hasil_pass_pnmdigi {
        Retrofit retrofit;
        private final String mUserName;
        private final String mPassword;
        MemberAPI memberApi;

        get_hasil_pass_pnmdigi(String username, String passnya) {
            this.mUserName = username;
            this.mPassword = passnya;
            this.memberApi = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }
        /**
         * Stores the password in passwordInput and opens the confirmation dialog; if encrypt
         * throws, the error is only logged and no dialog opens.
         */
        protected void doFind() {
            try {
                AESCrypt.encrypt(mPassword);
                passwordInput = mPassword;
                showDialogConfirmPassword();
            }catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }
    /**
     * Hides the form and opens the third fullscreen variant (load_trans "plnPrabyPass"), then
     * starts the signing step.
     */
    private void showDialogConfirmPassword() {
        form_topup.setVisibility(View.GONE);
        prepaidMsisdn.getText().toString();
        String handphone =  prepaidMsisdn.getText().toString();

        produky = String.valueOf(selectedProduct.getName());
        harganya = String.valueOf(Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP",handphone); //noHP
        bundle.putString("produk",selectedProduct.getName()); //namaProduk
        bundle.putString("kodeProduk",selectedProduct.getKode()); //kodeProduk
        bundle.putString("hargaPulsa",Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("stan", stan);
        bundle.putString("bill_id",String.valueOf(billId));
        bundle.putString("nama_pelanggan", txtNama.getText().toString());
        bundle.putString("name_nomor_pasca", "No Meter");
        bundle.putString("harga_total", Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("tarif_tagihan", "Tarif/Daya");
        bundle.putString("nilai_admin", "Rp. 0");
        bundle.putString("no_meter", txtNomor.getText().toString());
        bundle.putString("tarif_daya", txtTarifDaya.getText().toString());
        bundle.putString("load_trans", "plnPrabyPass");
        bundle.putString("pay_method", "PNMDIGI");
        bundle.putString("pake_linkaja", "");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFragment = new DialogFullscreenFragment();
        dialogFragment.setRequestCode(DIALOG_QUEST_CODE);
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        // Signing starts right after the dialog is committed, so the request runs while the
        // confirmation dialog is on screen.
        OnOrderPrepaidSigning();
    }

    /**
     * The number is taken from the input field, trimmed, rather than from the argument.
     */
    private void showCustomerInfo(String noHpPelanggan) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the progress bar and the bill card are not covered.
        imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

        progressBar.setVisibility(View.VISIBLE);
        llInfoTagihan.setVisibility(View.GONE);
        form_topup.setVisibility(View.VISIBLE);

        // Example: input " 123456 " is sent and kept as "123456".
        msisdnx = prepaidMsisdn.getText().toString().trim();
        PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        Call<ResponseAPI<CheckBillResponse>> reqActivate = api.checkBillTransaction(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product", "CEKTKN")
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_pelanggan", msisdnx)
                .build());
        reqActivate.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
            @Override
            public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                ResponseAPI<CheckBillResponse> data = response.body();
                if (data != null) {
                    if (data.isStatus()) {
                        buttonCek.setVisibility(View.VISIBLE);
                        llIsian.setVisibility(View.GONE);
                        form_topup.setVisibility(View.VISIBLE);
                        // The bill id and stan are saved for the later dialogs and signing, and
                        // the shared counter is reset so the bill poll gets its full budget.
                        billId = data.getContent().getId();
                        stan = data.getContent().getStan();
                        retryCheckStatus = 0;
                        checkStatus(data.getContent().getId());
                    } else {
                        // A rejected check sends the server's message to the failure screen (code
                        // "2").
                        String message = data.getMessage();
                        notifyUserForPrepaidOrderStatus(message, "2");
                    }
                } else {
                    // A null body restores the check button and hides the progress bar, leaving
                    // the user on this screen.
                    buttonCek.setVisibility(View.VISIBLE);
                    toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                    progressBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                buttonCek.setVisibility(View.VISIBLE);
                toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the product list for operator "7" and shows the shimmer until a response or a failure
     * arrives.
     */
    private void showPrepaidProduct (String msisdnterkini) {
        PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        Call<ResponseAPI<List<Product>>> reqPrepaidProducts = api.getPrepaidProductsByOperator("7");
        shimmer_recycler_view.showShimmerAdapter();

        reqPrepaidProducts.enqueue(new Callback<ResponseAPI<List<Product>>>() {
            @Override
            public void onResponse(Call<ResponseAPI<List<Product>>> call, Response<ResponseAPI<List<Product>>> response) {
                shimmer_recycler_view.hideShimmerAdapter();
                ResponseAPI<List<Product>> data = response.body();
                if (data != null) {
                    // An empty list is tested before the status, so it shows "not available" even
                    // when the status is true; a null list skips this test.
                    if (data.getContent() != null && data.getContent().size() == 0) {
                        Toast.makeText(getApplicationContext(), "Produk tidak tersedia", Toast.LENGTH_SHORT).show();
                    } else if (data.isStatus()) {
                        mAdapter = new AdapterGridPrepaidProductCard(getApplicationContext(), data.getContent());
                        mAdapter.setOnItemClickListener(new AdapterGridPrepaidProductCard.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, Product obj, int pos) {
                                // The price goes through String.valueOf and parseInt: a hargaJual
                                // of 20500 gives a totalTagihan of 20500. A value that is not a
                                // plain int throws NumberFormatException.
                                int rasapulsa = Integer.parseInt(String.valueOf(obj.getHargaJual()));
                                totalTagihan = rasapulsa;
                                selectedProduct = obj;
                                showBottomSheetDialog();
                            }
                        });
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        // Any failed load clears selectedProduct, so no earlier choice survives
                        // into a payment.
                        selectedProduct = null;
                        buttonCek.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    selectedProduct = null;
                    Log.d(TAG, "failed system");
                    buttonCek.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<List<Product>>> call, Throwable t) {
                shimmer_recycler_view.hideShimmerAdapter();
                selectedProduct = null;
                Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "no internet/network connection");
            }
        });
    }

    /**
     * Starts the wallet-path signing request through the generate_sign manager; an exception
     * thrown while building or calling it shows the failure screen with code PSGE.
     */
    private void OnOrderPrepaidSigning() {
        try {
            ReqAccessTokenPlnPrabayarPrepaidSignApiManager reqAccessToken = new ReqAccessTokenPlnPrabayarPrepaidSignApiManager(PlnActivity.this, "/transactions/v40/common/generate_sign");
            reqAccessToken.call();
        } catch (Exception e) {
            buttonCek.setVisibility(View.GONE);
            notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
        }
    }

    /**
     * Public and takes the signed message; posts it to the trans path through its manager, and a
     * synchronous exception only shows a toast.
     */
    public void OnOrderPrePaid(final String signed_message) {
        try {
            ReqAccessTokenPlnPrabayarTransSignApiManager reqAccessToken = new ReqAccessTokenPlnPrabayarTransSignApiManager(PlnActivity.this, "/transactions/v40/trans", signed_message);
            reqAccessToken.call();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * From a counter of 0, lookups run at counts 1 to 39; the 40th call shows "TRANSAKSI DALAM
     * PROSES" on the timeout screen. The 38 waits of 1.5 s add up to about 57 s, plus the round
     * trips.
     */
    public void checkPayStatus(final int transactioId) {
        if (++retryCheckStatus < 40) {
            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> reqTransaction = api.getTransactionInfo(transactioId);

            reqTransaction.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> data = response.body();
                    Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString());

                    if (data != null) {
                        if (data.isStatus()) {
                            PrepaidTransactionResponse transaction = data.getContent();
                            int transactionStatus = transaction.getStatus();
                            // Status 1 is success with a serial number, 2 is failure, 3 goes to
                            // the timeout screen as still in process, and any other value repeats
                            // the lookup after 1500 ms on the main looper.
                            if (transactionStatus == 1) {
                                // The message is built from the product name and serial, so
                                // selectedProduct must still be set when the poll finishes.
                                String message = "Pembelian " + selectedProduct.getName() + " \n" + transaction.getSn() + "\nCek Histori Transaksi untuk melihat token." ;
                                sn_ref = transaction.getSn();
                                notifyUserForPrepaidOrderStatus(message, "1");
                            } else if (transactionStatus == 2) {
                                String message = "Pembelian " + selectedProduct.getName() + " \nGagal. Kode: TISG.";
                                notifyUserForPrepaidOrderStatus(message, "2");
                            } else if (transactionStatus == 3) {
                                String message = "Pembelian " + selectedProduct.getName() + " \nSedang di proses..!!";
                                notifyUserForPrepaidOrderStatus(message, "3");
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkPayStatus(transactioId), 1500);
                            }

                            transaction.getStatusBiller();
                        } else {
                            // A false status, a null body and a network failure all go to the
                            // timeout screen (code "3") as still pending, never to the failure
                            // screen.
                            notifyUserForPrepaidOrderStatus("TRANSAKSI DALAM PROSES", "3");
                        }
                    } else {
                        notifyUserForPrepaidOrderStatus("TRANSAKSI DALAM PROSES", "3");
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    notifyUserForPrepaidOrderStatus("TRANSAKSI DALAM PROSES", "3");
                }
            });
        } else {
            notifyUserForPrepaidOrderStatus("TRANSAKSI DALAM PROSES", "3");
        }
    }

    private void checkStatus(final int transactioId) {

        // Shares retryCheckStatus with checkPayStatus. The counter starts at 0 and is
        // pre-incremented against 10, so a fresh check makes at most 9 bill lookups. Each repeat
        // is posted 1.5 s later on the main looper, about 13.5 s of waiting in all, before the
        // "Waktu tunggu habis!" timeout screen.
        if (++retryCheckStatus < 10) {
            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<CheckBillResponse>> reqTransaction = api.getBillInfo(transactioId);

            reqTransaction.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> data = response.body();
                    // Read before the field is cleared below; this text is what getPrepaidProduct
                    // receives.
                    String msisdn = prepaidMsisdn.getText().toString();

                    if (data != null) {
                        if (data.getContent() != null) {
                            // The admin fee is formatted whenever the response has content, even
                            // while the bill is still pending, so biaya_admin holds the latest
                            // value the result screens will show.
                            int hargaToken = data.getContent().getAdmin();
                            String currencyToken = String.valueOf(hargaToken);
                            biaya_admin = Formatter.currencyFormat(currencyToken);
                        }

                        if (data.isStatus()) {
                            CheckBillResponse transaction = data.getContent();
                            int transactionStatus = transaction.getStatus();
                            if (transactionStatus == 1) {
                                progressBar.setVisibility(View.GONE);
                                llInfoTagihan.setVisibility(View.VISIBLE);

                                // Long names are cut to 25 characters: a 30-character name shows
                                // its first 25, and a shorter one is shown whole.
                                txtNama.setText(transaction.getNama().substring(0, Math.min(transaction.getNama().length(), 25)));
                                txtNomor.setText(transaction.getPeriode());
                                // Needs both values: tarif "R1" and daya "900" give "R1/900VA"; if
                                // either is missing the row keeps the visibility it already had.
                                if(transaction.getTarif() != null && transaction.getDaya() != null) {
                                    txtTarifDaya.setText(transaction.getTarif() + "/" + transaction.getDaya() + "VA");
                                    trTarifDaya.setVisibility(View.VISIBLE);
                                }
                                // tampilkan denom
                                getPrepaidProduct(msisdn);
                                // A status-1 bill resets the counter, which gives the later
                                // payment poll its full 39 attempts. Each new check also resets
                                // it before its bill polling starts.
                                retryCheckStatus = 0;
                                // The input is emptied after a successful lookup; msisdnx still
                                // holds the number for signing and checkout.
                                prepaidMsisdn.setText("");
                                prepaidMsisdn.setText("");
                            } else if (transactionStatus == 2) {
                                progressBar.setVisibility(View.GONE);
                                String message = transaction.getKeterangan();
                                notifyUserForPrepaidOrderStatus(message, "2");
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkStatus(transactioId), 1500);
                            }
                        } else {
                            // A false status restores the check button and sends the server
                            // message to the failure screen.
                            progressBar.setVisibility(View.GONE);
                            buttonCek.setVisibility(View.VISIBLE);
                            notifyUserForPrepaidOrderStatus(data.getMessage(), "2");
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.VISIBLE);
                        String message = "Silahkan periksa koneksi Internet anda ..!!";
                        notifyUserForPrepaidOrderStatus(message, "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                    // A network failure only restores the button and shows a toast; no result
                    // screen opens.
                    progressBar.setVisibility(View.GONE);
                    buttonCek.setVisibility(View.VISIBLE);
                    toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                }
            });
        } else {
            // Reached once the counter passes its limit; goes to the timeout screen with "Waktu
            // tunggu habis!".
            progressBar.setVisibility(View.GONE);
            notifyUserForPrepaidOrderStatus("Waktu tunggu habis!", "3");
        }
    }

    /**
     * Posts a notification, then opens the screen chosen by the code: "1" success, "2" failure,
     * "3" timeout; any other code posts the notification only.
     */
    public void notifyUserForPrepaidOrderStatus(String message, String notif_transaksi) {
        try {

            final String CHANNEL_ID = "NotifikasiPNMDigiNew";
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notif_digi);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext() , CHANNEL_ID)
                    .setContentTitle("Transaksi PLN Token PNM Digi")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setVibrate(new long[] { 1000, 1000, 1000 })
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            // Below Android 8 the sound is set on each notification, the bundled raw sound first
            // and the default notification sound as fallback; from 8 onward the channel decides
            // the sound.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (path != null) builder.setSound(path);
                else builder.setSound(soundUri);
            }

            builder.build();
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // The fixed id 2 makes each new notification replace the previous one; any exception
            // in this block is swallowed so the screen routing below still runs.
            notificationManager.notify(2, builder.build());
        } catch (Exception ex) {

        }

        if (notif_transaksi == "1") {
            setNotifTransaksiSukses(message);
        } else if (notif_transaksi == "2") {
            setNotifTransaksiGagal(message);
        } else if (notif_transaksi == "3") {
            setNotifTransaksiTimeOut(message);
        }
    }

    /**
     * The success screen gets the customer name under noHP, the meter number under atas_nama, the
     * serial in sn_ref, and the same formatted price as both hargaPulsa and total_bayar.
     */
    private void setNotifTransaksiSukses(String message) {

        Intent intent = new Intent(PlnActivity.this, NotifTransaksiNya.class);
        prepaidMsisdn.getText().toString();
        intent.putExtra("message", message); //sn  nomor pelanggan (token)
        intent.putExtra("noHP",txtNama.getText().toString()); //nama pelanggan
        intent.putExtra("nama_nohp", "Nama Pelanggan");
        intent.putExtra("nama_atasnama", "Nomor Meter");
        intent.putExtra("atas_nama",txtNomor.getText().toString()); //nomor meter
        intent.putExtra("produk", produky);
        intent.putExtra("sn_ref", sn_ref);
        intent.putExtra("hargaPulsa", harganya);
        intent.putExtra("nilai_admin", biaya_admin);
        intent.putExtra("total_bayar", harganya);
        intent.putExtra("kode_modul", "pln");
        startActivity(intent);
    }

    private void setNotifTransaksiGagal(String message) {
        Intent intent = new Intent(PlnActivity.this, NotifCekGagal.class);
        intent.putExtra("modul", "PLNPRA"); //modul
        intent.putExtra("title_msg", "Gagal"); //title_msg
        String vnomorhp =  prepaidMsisdn.getText().toString();
        // Sends whatever the input holds now, which is empty after a successful lookup; this is
        // the same nomor_hp key onCreate reads to refill the field.
        intent.putExtra("nomor_hp", vnomorhp); //nomor_hp
        intent.putExtra("body_msg", message); //body_msg
        startActivity(intent);
    }
    /**
     * Carries the same fields as the success screen except sn_ref.
     */
    private void setNotifTransaksiTimeOut(String message) {
        Intent intent = new Intent(PlnActivity.this, NotifTransaksiTimeOut.class);
        prepaidMsisdn.getText().toString();
        intent.putExtra("message", message); //sn  nomor pelanggan (token)
        intent.putExtra("noHP",txtNama.getText().toString()); //nama pelanggan
        intent.putExtra("nama_nohp", "Nama Pelanggan");
        intent.putExtra("nama_atasnama", "Nomor Meter");
        intent.putExtra("atas_nama",txtNomor.getText().toString()); //nomor meter
        intent.putExtra("produk", produky);
        intent.putExtra("hargaPulsa", harganya);
        intent.putExtra("nilai_admin", biaya_admin);
        intent.putExtra("total_bayar", harganya);
        intent.putExtra("kode_modul", "pln");
        startActivity(intent);
    }

    /**
     * Fetches the balance from /members/wallet/ plus the wallet id. Success shows it and parses it
     * into walletBalance, so it must be a plain integer string: "150000" parses, "150000.00"
     * throws. Failure sets 0, which blocks any wallet purchase with a positive price.
     */
    private void showEWalletBalance() {
        ReqAccessTokenSaldoWalletCustomApiManager reqAccessToken = new ReqAccessTokenSaldoWalletCustomApiManager(PlnActivity.this, "/members/wallet/" + sharedPrefMgr.getWalletId(), sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), sharedPrefMgr.getWalletId(), new CustomCallbackAPI() {
          @Override
          public void onSucess(Wallet wallet) {
              saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(wallet.getBalance()));
              String saldoStS = wallet.getBalance();
              walletBalance = Integer.parseInt(saldoStS);
          }

          @Override
          public void onFailure(String message) {
              // pastekan saldo PNM paling 0
              String saldo0 = "0";
              walletBalance = Integer.parseInt(saldo0);
              Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          }
        });
        reqAccessToken.call();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            intent = getIntent();
            try {
                // A backfromfcm extra sends Up to BottomActivity before finishing; without it the
                // activity just finishes.
                backfromurl=intent.getStringExtra("backfromfcm");
            } catch (Exception e) {
                backfromurl = null;
            }
            if (backfromurl == null) {
                finish();
            } else {
                intent = new Intent(this,  BottomActivity.class);
                startActivity(intent);
                finish();
            }
        } else if(item.getItemId() == R.id.action_logout) {
            // Deletes the stored members on a background thread, then in onPostExecute, on the
            // main thread, restarts BottomActivity in a cleared task and finishes.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(PlnActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(PlnActivity.this, BottomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }.execute();
        } else if(item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(this, BottomActivity.class));
        } else {
            // Any other menu item only shows its title as a toast.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // super is called after every branch, and its return value is what this method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the Up handling: finish, or go to BottomActivity when opened with backfromfcm.
        // super is not called, so this code alone decides what Back does.
        intent = getIntent();
        try {
            backfromurl=intent.getStringExtra("backfromfcm");
        } catch (Exception e) {
            backfromurl = null;
        }
        if (backfromurl == null) {
            finish();
        } else {
            intent = new Intent(this,  BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void startWebCheckout() {
        // Needs msisdnx from a bill check; without it only a toast is shown.
        if (msisdnx == null || msisdnx.isEmpty()) toastGagalNya("Periksa kembali inputan Anda..!");
        else {
            Intent kirim = new Intent(this, LinkAjaWCOActivity.class);
            // REORDER_TO_FRONT reuses a checkout activity already in the task instead of stacking
            // another one.
            kirim.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            kirim.putExtra("noHP", msisdnx);
            kirim.putExtra("produk", selectedProduct.getKode());
            kirim.putExtra("kodeProduk", selectedProduct.getKode());
            // The price goes as the raw number string, while the fullscreen dialogs receive it
            // formatted.
            kirim.putExtra("hargaPulsa", String.valueOf(selectedProduct.getHargaJual()));
            startActivityForResult(kirim, 2503);
            // Sets result 62 on this activity, which is what its own caller receives when it
            // finishes.
            setResult(62);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 22 for request 2503 carries the checkout reference and channel number; the
        // channel code is fixed. If any of the three is empty the failure screen opens; otherwise
        // external signing starts.
        if (requestCode == 2503 && resultCode == 22) {
            ChannelRef = data.getStringExtra("refNum");
            ChannelCode = "LinkAja";
            ChannelNo = data.getStringExtra("noChannel");

            if (ChannelRef.equals("") || ChannelCode.equals("") || ChannelNo.equals("")) {
                notifyUserForPrepaidOrderStatus("Pembayaran Gagal ..!", "2");
            } else {
                OnOrderPrepaidSigningLinkAja();
            }
        } else if (resultCode == RESULT_OK && requestCode == 888) {
            // A scanned number fills the field and starts the bill check straight away, skipping
            // the check button.
            prepaidMsisdn.setText(data.getStringExtra("noPelanggan"));
            showCustomerInfo(data.getStringExtra("noPelanggan"));
        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            String reqNumber;
            String passbackRequestCode_refnum;
            // If the result carries no Intent, reading its extras throws, and every value falls
            // back to "".
            try {
                ipaddress = data.getStringExtra(("ipaddress"));
                otp = data.getStringExtra(("otp"));
                pin = data.getStringExtra(("pin"));
                passbackRequestCode_refnum = data.getStringExtra(("produk_terpilih"));
                reqNumber = data.getStringExtra(("nomor_pembelian"));
            }catch (Exception e){
                ipaddress = "";
                otp = "";
                pin = "";
                passbackRequestCode_refnum = "";
                reqNumber = "";
            }
            // With no product in memory, it is rebuilt only when both produk_terpilih and
            // nomor_pembelian are non-empty; the number and balance are restored from them before
            // the wallet dialog opens. Otherwise an empty Product is set and a toast is shown.
            if (selectedProduct == null) {
                if ( passbackRequestCode_refnum != null && !"".equals(passbackRequestCode_refnum) ) {
                    if (reqNumber != null && !"".equals(reqNumber)) {
                        selectedProduct = new Product();
                        Gson gson = new Gson();
                        selectedProduct = gson.fromJson(passbackRequestCode_refnum, new TypeToken<Product>() {}.getType());
                        prepaidMsisdn.setText(reqNumber);
                        walletBalance =  selectedProduct.getBiaya();
                        showDialogFullscreen();

                    } else  {
                        selectedProduct = new Product();
                        Toast.makeText(getApplicationContext(), "Pembelian Pulsa Gagal.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    selectedProduct = new Product();
                    Toast.makeText(getApplicationContext(), "Pembelian Pulsa Gagal.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // When the product survived, the wallet dialog opens directly, using the OTP
                // values just stored.
                showDialogFullscreen();
            }

        } else if (requestCode == 112 && resultCode == RESULT_OK) {
            String reqNumber;
            String passbackRequestCode_refnum;
            try {
                ipaddress = data.getStringExtra(("ipaddress"));
                otp = data.getStringExtra(("otp"));
                pin = data.getStringExtra(("pin"));
                passbackRequestCode_refnum = data.getStringExtra(("produk_terpilih"));
                reqNumber = data.getStringExtra(("nomor_pembelian"));
            }catch (Exception e){
                ipaddress = "";
                otp = "";
                pin = "";
                passbackRequestCode_refnum = "";
                reqNumber = "";
            }
            if (selectedProduct == null) {
                if ( passbackRequestCode_refnum != null && !"".equals(passbackRequestCode_refnum) ) {
                    if (reqNumber != null && !"".equals(reqNumber)) {
                        selectedProduct = new Product();
                        Gson gson = new Gson();
                        selectedProduct = gson.fromJson(passbackRequestCode_refnum, new TypeToken<Product>() {}.getType());
                        prepaidMsisdn.setText(reqNumber);
                        walletBalance =  selectedProduct.getBiaya();
                        showDialogFullscreenLinkAja();

                    } else  {
                        selectedProduct = new Product();
                        Toast.makeText(getApplicationContext(), "Pembelian Pulsa Gagal.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    selectedProduct = new Product();
                    Toast.makeText(getApplicationContext(), "Pembelian Pulsa Gagal.", Toast.LENGTH_SHORT).show();
                }
            } else {
                showDialogFullscreenLinkAja();
            }

        }
    }

    /**
     * Builds the external-payment signing form from stored credentials, the bill check's stan and
     * bill id, the checkout channel fields and the OTP values; the returned content is the signed
     * message for prosesTransaksiExtPayment.
     */
    private void OnOrderPrepaidSigningLinkAja() {
        form_topup.setVisibility(View.GONE);
        Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
        PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        // Line breaks are removed from the stored password before sending: "ab\ncd" becomes
        // "abcd".
        String strReplace = sharedPrefMgr.getPassword().replace("\n", "");
        Call<ResponseAPI<String>> reqPrepaids = api.prepaidSignV3(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product_code", selectedProduct.getKode())
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_hp", sharedPrefMgr.getNoHp())
                .addFormDataPart("password", strReplace)
                .addFormDataPart("simcard_id", sharedPrefMgr.getSimcardId())
                .addFormDataPart("no_pelanggan", msisdnx)
                .addFormDataPart("stan", stan)
                .addFormDataPart("bill_id", String.valueOf(billId))
                .addFormDataPart("channel_code",ChannelCode)
                .addFormDataPart("channel_no",Formatter.reFormatNoHP(ChannelNo))
                .addFormDataPart("channel_ref",ChannelRef)
                .addFormDataPart("otp",otp)
                .addFormDataPart("ipaddress",ipaddress)
                .addFormDataPart("pin",pin)
                .build());
        reqPrepaids.enqueue(new Callback<ResponseAPI<String>>() {
            @Override
            public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                ResponseAPI<String> data = response.body();

                if (data != null) {
                    String content = data.getContent();
                    prosesTransaksiExtPayment(content);
                } else {
                    // A null body or a network failure hides the check button and opens the
                    // failure screen.
                    buttonCek.setVisibility(View.GONE);
                    notifyUserForPrepaidOrderStatus("Silahkan periksa koneksi Internet anda ..!!", "2");
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                buttonCek.setVisibility(View.GONE);
                notifyUserForPrepaidOrderStatus("Silahkan periksa koneksi Internet anda ..!!", "2");
            }
        });
    }

    /**
     * Posts the signed message; an accepted transaction's id goes to checkPayStatus. A rejection
     * shows the server message, and a network failure shows the exception text, on the failure
     * screen.
     */
    private void prosesTransaksiExtPayment(String signed_message) {
        try {
            progressBar.setVisibility(View.VISIBLE);

            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> reqPrepaids = api.prepaidTransSignV3(new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sign", signed_message)
                    .build());

            reqPrepaids.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> data = response.body();

                    if (data != null) {
                        if (data.isStatus()) {
                            PrepaidTransactionResponse transaction = data.getContent();
                            int transactionId = transaction.getId();
                            checkPayStatus(transactionId);
                        } else {
                            String message = data.getMessage();
                            notifyUserForPrepaidOrderStatus(message, "2");
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        String message = "Silahkan periksa koneksi Internet anda ..!!";
                        notifyUserForPrepaidOrderStatus(message, "2");
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    buttonCek.setVisibility(View.GONE);
                    String message = t.getMessage();
                    notifyUserForPrepaidOrderStatus(message, "2");
                    progressBar.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            buttonCek.setVisibility(View.GONE);
            notifyUserForPrepaidOrderStatus(e.getMessage(), "2");
        }
    }

    /**
     * Posts an unsigned transaction with the product, member and channel fields; a successful
     * response passes the transaction id to checkPayStatus.
     */
    private void prosesTransaksiExtPaymentx() {
        progressBar.setVisibility(View.VISIBLE);
        toggleButtonOrder(false);

            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> reqPrepaids = api.prepaidTransaction(new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                    .addFormDataPart("product_code", selectedProduct.getKode())
                    .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                    .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                    .addFormDataPart("no_pelanggan", msisdn)
                    .addFormDataPart("channel_code",ChannelCode)
                    .addFormDataPart("channel_no",Formatter.reNormalizeMsisdn(ChannelNo))
                    .addFormDataPart("channel_ref",ChannelRef)
                    .build());
            reqPrepaids.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
              @Override
              public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                  ResponseAPI<PrepaidTransactionResponse> data = response.body();

                  if (data != null) {
                      if (data.isStatus()) {
                          PrepaidTransactionResponse transaction = data.getContent();
                          int transactionId = transaction.getId();
                          checkPayStatus(transactionId);
                      } else {
                          buttonCek.setVisibility(View.VISIBLE);
                          toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                          progressBar.setVisibility(View.GONE);
                      }
                  } else {
                      buttonCek.setVisibility(View.VISIBLE);
                      toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                      progressBar.setVisibility(View.GONE);
                  }
              }

              @Override
              public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                  buttonCek.setVisibility(View.VISIBLE);
                  toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                  progressBar.setVisibility(View.GONE);
              }
            });

        buttonCek.setVisibility(View.VISIBLE);
        toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
    }

    /**
     * The three toast helpers differ only in layout; each inflates a custom view and pins it to
     * the top at full width.
     */
    private void toastWarningNya(String warning_msg) {
        Toast mToast = new Toast(getApplicationContext());
        mToast.setDuration(Toast.LENGTH_SHORT);
        View mView = getLayoutInflater().inflate(R.layout.toast_warning, null);
        TextView mTxtView = mView.findViewById(R.id.title);
        mTxtView.setText(warning_msg);
        mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        mToast.setView(mView);
        mToast.show();
    }

    /**
     * Failure variant, used for network and balance errors across this class.
     */
    private void toastGagalNya(String gagal_msg) {
        Toast mToast = new Toast(getApplicationContext());
        mToast.setDuration(Toast.LENGTH_SHORT);
        View mView = getLayoutInflater().inflate(R.layout.toast_failed, null);
        TextView mTxtView = mView.findViewById(R.id.title);
        mTxtView.setText(gagal_msg);
        mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        mToast.setView(mView);
        mToast.show();
    }

    /**
     * Success variant, built like the other two.
     */
    private void toastSuksesNya(String sukses_msg) {
        Toast mToast = new Toast(getApplicationContext());
        mToast.setDuration(Toast.LENGTH_SHORT);
        View mView = getLayoutInflater().inflate(R.layout.toast_sukses, null);
        TextView mTxtView = mView.findViewById(R.id.title);
        mTxtView.setText(sukses_msg);
        mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        mToast.setView(mView);
        mToast.show();
    }

    private void toggleButtonOrder(boolean enable) {
    }

    /**
     * Opens the barcode scanner with request code 888; its noPelanggan result is handled in
     * onActivityResult.
     */
    private class onScanListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent kirimData = new Intent(getApplicationContext(), ScanPlnBarcodeActivity.class);
            startActivityForResult(kirimData, 888);
        }
    }

    private void getPrepaidProduct(String nomornya) {
        recyclerView.setVisibility(View.GONE);
        shimmer_recycler_view.showShimmerAdapter();
        // Hides the list, shows the shimmer, then waits 1000 ms before requesting products; the
        // delayed task runs on the main thread through the view's handler.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPrepaidProduct(nomornya);
            }
        }, 1000);
    }
    private void requestPermission(String phonenumber) {
        // Shows an explanation toast when the system says a rationale is due, then asks for the
        // permission; the answer comes back later, asynchronously.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, phonenumber)) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{phonenumber}, PERMISSION_REQUEST_CODE);
    }
    /**
     * Returns an id for device tracking: the SIM serial with every f and F removed, or ANDROID_ID
     * when no serial can be read.
     */
    public String getDeviceIMEI() {
        String device_id = null;
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephony != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later both phone permissions are requested when
                // READ_PHONE_STATE is missing, and below that only READ_PHONE_STATE. The requests
                // do not block, so the read below runs without waiting for an answer.
                if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                    requestPermission(WANT_PERMISSION_PHONE11);
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            }
            try {
                // Without permission this read can throw; the exception is swallowed and the id
                // stays null.
                device_id = mTelephony.getSimSerialNumber();
            } catch (Exception exx) {
            }
        }
        if (device_id == null || device_id.length() == 0) {
            // tanpa serial SIM, pakai ANDROID_ID
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            // Every f and F is removed, not only trailing ones: "12f3F4" becomes "1234".
            device_id = device_id.replace("f", "").replace("F", "");
        }
        return device_id;
    }
}
