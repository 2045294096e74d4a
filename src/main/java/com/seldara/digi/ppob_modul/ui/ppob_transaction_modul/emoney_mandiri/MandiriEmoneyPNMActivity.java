/*
 * Runs a Mandiri e-Money top-up screen. The user enters a card number by typing it, through a
 * nomor_hp extra or from the contact picker, then loads a product list from the server. A product
 * tap stores selectedProduct and totalPrice, which every later step reads, and opens a sheet to
 * pay from the in-app wallet or through LinkAja. The pay-method flows report back through
 * onActivityResult under request codes 111, 112 and REQUEST_LINKAJA. From there the code sends a
 * signing request, then a transaction request, then polls the transaction status. Signing,
 * transaction and polling outcomes go through notifyUserForPrepaidOrderStatus, which posts a
 * notification and opens a success, failure or time-out screen.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.seldara.digi.ppob_modul.adapter.AdapterGridPrepaidProductCard;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.apiManager.ReqAccessTokenEmoneyPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.apiManager.ReqAccessTokenEmoneyTransSignApiManager;
import com.seldara.library.utils.AESCrypt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Also serves as the listener for the tipePulsa radio group, so onCheckedChanged reloads the
 * product list when the user switches between the two product kinds.
 */
public class MandiriEmoneyPNMActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "MandiriEmoney";
    /**
     * Request code for the contact picker; onActivityResult matches it together with RESULT_OK
     * before reading the picked phone number.
     */
    public final int PICK_CONTACT = 2015;
    /**
     * Request code used when the help page is opened from the product alert dialog; none of the
     * branches in onActivityResult match it.
     */
    public final int WCO_REQUEST_CODE = 999;
    public final int TRX_OK = 2019;
    /**
     * Filled only from a LinkAja checkout result in onActivityResult and sent as channel_code,
     * channel_no and channel_ref by OnOrderPrepaidSigningLinkAja; initComponent resets all three
     * to empty strings.
     */
    public String ChannelCode;
    public String ChannelNo;
    public String ChannelRef;
    /**
     * Holds the password text taken from the fullscreen dialog result in displayDataResult.
     */
    public String passwordInput;
    public EditText prepaidMsisdn;
    public SharedPreferenceManager sharedPrefMgr;
    /**
     * The product the user last tapped. initComponent starts it as an empty Product, and failed
     * product loads set it to null. onActivityResult rebuilds it from the returned JSON only when
     * it is null.
     */
    public Product selectedProduct;
    public boolean timerHasStarted;
    public Button buttonCek;
    /**
     * Counts calls to checkPrepaidTransactionStatus and caps the polling at nine server queries;
     * it is set to 0 only in initComponent, so all checks made during one activity instance share
     * that budget.
     */
    int retryCheckStatus;
    private RadioGroup tipePulsa;
    private RadioButton pulsa, data;
    NestedScrollView form_topup;
    private Button prepaidOrderBtn;
    private Button buttonLinkAja;
    private EditText mPasswordView;
    private TextView totalPriceView, paymentInfoView, productInfoView, saldoEWalletView, textView2Failed;
    private ImageButton findContactBtn;
    private String totalPrice;
    private RecyclerView recyclerView;
    private ProgressBar progressPrepaid;
    private CardView card_password, llFailed;
    private LinearLayout showtrans;
    private AdapterGridPrepaidProductCard mAdapter;
    private Dialog dialog;
    private MemberRepository memberRepository;
    private String harganya;
    private String produky;

    Intent intent;
    private Member member;
    ShimmerRecyclerView shimmer_recycler_view;
    private View parent_view;
    /**
     * Status value from the module-setting response; 0 sends the user to the maintenance screen,
     * any other value goes on to device tracking.
     */
    private int MODULE_STATUS;
    private CardView closemodule;
    private BottomSheetBehavior mBehavior;
    private View bottom_sheet;
    private BottomSheetDialog mBottomSheetDialog;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE_PHONE = 2;
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;

    //logging OTP begin
    public String ipaddress = "";
    /**
     * OTP log fields filled from the 111 and 112 activity results and sent as form fields by
     * OnOrderPrepaidSigningLinkAja; each falls back to an empty string if reading the extras
     * throws. Being public, they are readable by any class holding this activity.
     */
    public String pin = "";
    public String otp = "";
    //logging OTP end

    int walletBalance;

    /**
     * Many failure paths hide buttonCek and start a new MyCountDownTimer with these values, so the
     * button reappears once startTime (500 ms) has passed; the 1000 ms interval is longer than the
     * whole countdown.
     */
    public CountDownTimer countDownTimer;
    private final long startTime = 500;
    private final long interval = 1000;
    private NotificationManagerCompat notificationManager;
    /**
     * The context and activity fields are references to this activity, used inside anonymous
     * listeners and callbacks where this would mean the inner object.
     */
    Context context = this;
    private EditText preMsisdnCountryNumber;

    /**
     * Reads the optional permission_cek extra before initComponent runs, because initComponent
     * skips the product alert dialog when it is non-null. A missing extras bundle throws inside
     * the try and leaves the field null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandiri_emoney_form);
        Formatter.firebaseLog(this,"Emoney","HALAMAN");
        parent_view = findViewById(android.R.id.content);
        try{
            permission_cek = getIntent().getExtras().getString("permission_cek");
        }catch (Exception ex){
            permission_cek = null;
        }
        initToolbar();
        initComponent();
    }

    /**
     * onStart and onResume both run DoubleCheckedSecurity.doubleCheckSecurity, so the check runs
     * on first display and again on each return to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(MandiriEmoneyPNMActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(MandiriEmoneyPNMActivity.this);
    }

    String CHANNEL_ID = "my_channel_01";
    CharSequence name = "my_channel";
    String Description = "This is my channel";
    int NOTIFICATION_ID = 234;

    /**
     * Sets the toolbar as the action bar with an up arrow, whose press is handled by the
     * android.R.id.home branch of onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mandiri e-Money");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * ulang_nomor holds the prefilled card number from the nomor_hp extra; backfromurl holds the
     * backfromfcm extra read on back or up navigation.
     */
    String ulang_nomor ="";
    String backfromurl ="";

    /**
     * Wires all views and listeners and starts the start-up requests: module status, the product
     * alert (only when permission_cek is null) and the wallet balance. sharedPrefMgr is created
     * first because getStatusModule and showEWalletBalance read from it.
     */
    private void initComponent() {
        retryCheckStatus = 0;
        ChannelCode = "";
        ChannelNo = "";
        ChannelRef = "";

        // sharedPrefMgr supplies the wallet, user, member and SIM identifiers used by the requests
        // made later on this screen.
        sharedPrefMgr = new SharedPreferenceManager(this);
        selectedProduct = new Product();

        notificationManager = NotificationManagerCompat.from(this);

        // Sets the status bar to the header blue, after initToolbar has already applied the
        // default colour through Tools.setSystemBarColor.
        Tools.setSystemBarColor(this, R.color.blue_header_pnmdigi);

        saldoEWalletView = (TextView) findViewById(R.id.prepaid_ewallet_saldo);
        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view);
        // Starts with the shimmer hidden; getPrepaidProduct shows it and showPrepaidProduct hides
        // it again when the response arrives.
        shimmer_recycler_view.hideShimmerAdapter();
        form_topup = findViewById(R.id.nested_scroll_view);

        prepaidMsisdn = (EditText) findViewById(R.id.prepaid_topup_msisdn);
        totalPriceView = (TextView) findViewById(R.id.prepaid_total_price);
        paymentInfoView = (TextView) findViewById(R.id.prepaid_payment_info);
        productInfoView = (TextView) findViewById(R.id.prepaid_product_info);

        findContactBtn = (ImageButton) findViewById(R.id.btn_find_contact_num);
        prepaidOrderBtn = (Button) findViewById(R.id.btn_prepaid_order);
        buttonLinkAja = (Button) findViewById(R.id.btn_linkaja);
        progressPrepaid = (ProgressBar) findViewById(R.id.progressPrepaid);
        textView2Failed = (TextView) findViewById(R.id.textView2Failed);
        llFailed = (CardView) findViewById(R.id.llFailed);
        card_password = (CardView) findViewById(R.id.card_password);
        showtrans = (LinearLayout) findViewById(R.id.showtrans);
        closemodule = (CardView) findViewById(R.id.closemodule);

        // bottom sheet
        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Behaviour of the persistent bottom sheet, read by showBottomSheetDialog to collapse that
        // sheet before the modal payment sheet opens.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        pulsa = (RadioButton) findViewById(R.id.pulsa);
        data = (RadioButton) findViewById(R.id.data);


        // Prefills the card number when the screen is opened with a nomor_hp extra, the same key
        // setNotifTransaksiGagal puts on the intent for NotifCekGagal. A missing bundle or extra
        // throws and is ignored, leaving the field empty.
        try{
            ulang_nomor = getIntent().getExtras().getString("nomor_hp");
            if (!ulang_nomor.equals("")) {
                prepaidMsisdn.setText(ulang_nomor);
            }
        }catch (Exception ex){

        }

        getStatusModule();
        if(permission_cek ==null){
            getAlertProdukReady();
        }

        // When READ_CONTACTS is missing, a tap only requests it; with the permission granted, a
        // tap opens the phone-number picker, whose result arrives in onActivityResult under
        // PICK_CONTACT. cekInternetConection does not stop the rest of the handler.
        findContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekInternetConection();
                //select the contact
                if (!Formatter.hasPermissions(context, permissions)) {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                } else {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                }
            }
        });

        // Requests the wallet balance at start-up, since walletBalance is compared against the
        // product price when the user pays from the wallet.
        showEWalletBalance();
        recyclerView = (RecyclerView) findViewById(R.id.prepaidProductRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, Tools.dpToPx(this, 8), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        tipePulsa = (RadioGroup) findViewById(R.id.tipePulsa);
        tipePulsa.setOnCheckedChangeListener(this);

        buttonCek = (Button) findViewById(R.id.buttonCek);
        // Rejects a blank or whitespace-only card number with a failure toast. Otherwise it hides
        // the button and starts getPrepaidProduct with the untrimmed text; the trim is used only
        // for the blank check.
        buttonCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is made visible first and then hidden again by either branch, so after
                // a tap it stays hidden until a product load shows it.
                recyclerView.setVisibility(View.VISIBLE);
                cekInternetConection();
                //hit API get product
                if ("".equals(prepaidMsisdn.getText().toString().trim())) {
                    toastGagalNya("Nomor Kartu e-Money Harus Diisi.");
                    recyclerView.setVisibility(View.GONE);
                } else {
                    buttonCek.setVisibility(View.GONE);
                    getPrepaidProduct(prepaidMsisdn.getText().toString());
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        final ArrayList<Product> tempProductList = new ArrayList<>();
        mPasswordView = (EditText) findViewById(R.id.password);
        // Consumes the editor action only when its id is R.id.login and does nothing further with
        // it; other action ids get default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login) {

                    return true;
                }
                return false;
            }
        });

        // Puts the wallet icon to the left of the balance text.
        Drawable drawable = AppCompatResources.getDrawable(MandiriEmoneyPNMActivity.this, R.drawable.y_ic_account_balance_wallet);
        saldoEWalletView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        cekInternetConection();
    }
    String[] permissions = {Manifest.permission.READ_CONTACTS};
    String permission_cek = null;
    Activity activity = this;
    /**
     * Only reports a missing connection by toasting and opening NotifError with path ppob; callers
     * keep running after it returns.
     */
    private void cekInternetConection(){
        if (!isConnected()) {
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, NotifError.class);
            intent.putExtra("path", "ppob");
            startActivity(intent);
            return;
        }
    }

    /**
     * A network counts as connected only when an active NetworkInfo exists and is both available
     * and connected; an exception while asking ConnectivityManager is logged and counts as
     * offline.
     */
    public boolean isConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm.getActiveNetworkInfo();
            return net != null && net.isAvailable() && net.isConnected();
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    /**
     * Results for PERMISSION_REQUEST_CODE_PHONE fall through the switch with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Denying the contacts permission relaunches this activity with permission_cek
                // "0". The phone-state request has its own code.
                // The relaunch reuses the current intent, so a nomor_hp extra is kept. The
                // non-null permission_cek makes onCreate skip the product alert.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent i = getIntent();
                    // With the zero pending transitions before and after startActivity and the
                    // NO_ANIMATION flag, the relaunch shows no transition animation.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    overridePendingTransition(0, 0);
                    i.putExtra("permission_cek", "0");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    /**
     * Builds a fresh modal sheet from sheet_payment_method on each call, with one button per pay
     * method. Both buttons hand the product, serialized to JSON with the wallet balance stored in
     * its biaya field, to ModuleSettingPPOB. The account phone, the price and the reformatted card
     * number go along with it.
     */
    private void showBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_payment_method, null);
        view.findViewById(R.id.btn_prepaid_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wallet payment goes on only when walletBalance is at least the price. For
                // totalPrice "50000", a balance of 75000 proceeds and 40000 shows the
                // insufficient-balance toast. totalPrice must be an integer string, as the product
                // tap sets it.
                int iharganya = Integer.parseInt(totalPrice);
                if(walletBalance >= iharganya){
                    String nomorHP = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
                    // Storing the balance in biaya lets onActivityResult restore walletBalance
                    // from the product JSON when it has to rebuild selectedProduct.
                    selectedProduct.setBiaya(walletBalance);
                    Gson gson = new Gson();
                    String prod_json = gson.toJson(selectedProduct);
                    ModuleSettingPPOB.getStatusModuleSettingPPOB(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(),totalPrice, nomorHP,
                            selectedProduct.getName(),prod_json);
                    mBottomSheetDialog.dismiss();
                }
                else{
                    toastGagalNya("Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!");
                }
            }
        });

        // The LinkAja button makes no balance check and sends the same payload as the wallet
        // button, through the LinkAja variant of ModuleSettingPPOB.
        view.findViewById(R.id.btn_linkaja).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nomorHP = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
                selectedProduct.setBiaya(walletBalance);
                Gson gson = new Gson();
                String prod_json = gson.toJson(selectedProduct);
                ModuleSettingPPOB.getStatusModuleSettingPPOBLinkAja(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(),totalPrice, nomorHP,
                        selectedProduct.getName(),prod_json);
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        Window window = mBottomSheetDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();
        // Clears the field on each dismiss, including the dismiss called by the pay buttons, so
        // the next call to showBottomSheetDialog starts from a new sheet.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Opens the wallet-payment fullscreen fragment over the activity content with load_trans
     * emoneyByDigi and progres_trans end. The bundle carries the formatted balance, the normalized
     * number and the product price as both item and total. The fragment's result under request
     * code 300 goes to displayDataResult, which takes the typed password onward.
     */
    private void showDialogFullscreen() {
        recyclerView.setVisibility(View.GONE);
        String nomornya = prepaidMsisdn.getText().toString();
        produky = String.valueOf(selectedProduct.getName());
        harganya = String.valueOf(Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP", Formatter.reNormalizeMsisdn(nomornya));
        bundle.putString("produk", selectedProduct.getName());
        bundle.putString("kodeProduk", selectedProduct.getKode());
        bundle.putString("hargaPulsa", "Rp. " + Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("harga_total", "Rp. " + Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", "");
        bundle.putString("no_meter", "");
        bundle.putString("tarif_daya", "");
        bundle.putString("load_trans", "emoneyByDigi");
        bundle.putString("progres_trans", "end");
        bundle.putString("pay_method", "PNMDIGI");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFragment = new DialogFullscreenFragment();
        // Request code 300 is the only one the callback below acts on.
        dialogFragment.setRequestCode(300);
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment is added to the back stack, so a back press removes it before it reaches
        // this activity's onBackPressed.
        ft.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        dialogFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object data) {
                if (requestCode == 300) {
                    // The fragment's result object is an Event carrying passwordnya and closeconf.
                    Event event = (Event) data;
                    displayDataResult(event);
                }
            }
        });
    }

    /**
     * Interprets the dialog result. closeconf "close" brings the product list back, and an empty
     * password shows a toast and the list. Anything else goes to check_password_pnmdigi.
     * String.valueOf turns a null passwordnya into the text "null", four characters long, which
     * takes the check path.
     */
    private void displayDataResult(Event event) {
        String descstring = String.valueOf(event.passwordnya);
        passwordInput = descstring;
        String closeconf = String.valueOf(event.closeconf);
        int len = descstring.length();
        if(closeconf.equals("close")){
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            if(len==0){
                toastGagalNya("Password tidak boleh kosong ..!!");
                recyclerView.setVisibility(View.VISIBLE);
            }
            else{
                check_password_pnmdigi(descstring);
            }

        }
    }
    /**
     * Holds the user name and typed password for one check; doFind is its only entry point.
     */
    private class get_hasil_pass_pnmdigi {
        MemberAPI memberApi;
        Retrofit retrofit;
        private final String mUserName;
        private final String mPassword;

        get_hasil_pass_pnmdigi(String username, String password) {
            mUserName = username;
            mPassword = password;
            memberApi = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }

        /**
         * Moves on to showDialogConfirmPassword only when AESCrypt.encrypt returns without
         * throwing. An exception shows the connection toast and makes the list visible again.
         * buttonCek comes back after the 500 ms countdown.
         */
        protected void doFind() {
            try {
                String encryptnya = AESCrypt.encrypt(mPassword);
                showDialogConfirmPassword();
            }
            catch (Exception e) {
                buttonCek.setVisibility(View.GONE);
                countDownTimer = new MyCountDownTimer(startTime, interval);
                countDownTimer.start();
                timerHasStarted = true;
                toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Pairs the stored user name with the typed password and runs the check at once.
     */
    private void check_password_pnmdigi(String passwordnya) {
        String username = sharedPrefMgr.getUserName();
        get_hasil_pass_pnmdigi pl = new get_hasil_pass_pnmdigi(username, passwordnya);
        pl.doFind();
    }

    /**
     * Shows the fullscreen fragment in its emoneyByPass / start_prabayar state and, right after
     * committing it, starts the signing request through OnOrderPrepaidSigning; it registers no
     * result callback on the fragment.
     */
    private void showDialogConfirmPassword() {
        String nomornya = prepaidMsisdn.getText().toString();
        produky = String.valueOf(selectedProduct.getName());
        String nomorHP = prepaidMsisdn.getText().toString();
        harganya = String.valueOf(Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP", Formatter.reNormalizeMsisdn(nomornya));
        bundle.putString("produk", selectedProduct.getName());
        bundle.putString("kodeProduk", selectedProduct.getKode());
        bundle.putString("hargaPulsa", "Rp. " + Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("harga_total", "Rp. " + Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", "");
        bundle.putString("no_meter", "");
        bundle.putString("tarif_daya", "");
        bundle.putString("load_trans", "emoneyByPass");
        bundle.putString("progres_trans", "start_prabayar");
        bundle.putString("pay_method", "PNMDIGI");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFragment = new DialogFullscreenFragment();
        dialogFragment.setRequestCode(300);
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();
        OnOrderPrepaidSigning();
    }

    //link aja
    private void showDialogFullscreenLinkAja() {
        // Opens the same fragment with pay_method LINKAJA and load_trans emoneyLinkAja. Its
        // callback does not look at the request code and, unless closeconf is "close", starts the
        // LinkAja web checkout.
        String nomornya = prepaidMsisdn.getText().toString();
        produky = String.valueOf(selectedProduct.getName());
        String nomorHP = prepaidMsisdn.getText().toString();
        harganya = String.valueOf(Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP", Formatter.reNormalizeMsisdn(nomornya));
        bundle.putString("produk", selectedProduct.getName());
        bundle.putString("kodeProduk", selectedProduct.getKode());
        bundle.putString("hargaPulsa", "Rp. " + Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("harga_total", "Rp. " + Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", "");
        bundle.putString("no_meter", "");
        bundle.putString("tarif_daya", "");
        bundle.putString("load_trans", "emoneyLinkAja");
        bundle.putString("progres_trans", "");
        bundle.putString("pay_method", "LINKAJA");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFragment = new DialogFullscreenFragment();
        dialogFragment.setRequestCode(300);
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        dialogFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object data) {
                Event event = (Event) data;
                // closeconf must be non-null here, since equals is called on it.
                if(!event.closeconf.equals("close")){
                    startWebCheckout();
                }
            }
        });
    }

    /**
     * Countdown used for its onFinish, which makes buttonCek visible again. With the 500 ms total
     * passed everywhere in this class, the button returns about half a second after a failure path
     * hid it.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            buttonCek.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Shows the e-Money terms dialog at wrap-content size. The close button dismisses it, and the
     * terms link opens the help page in PKMEventUrlActivity under WCO_REQUEST_CODE.
     */
    private void getAlertProdukReady() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_produk_ready);
        // Cancelable, so the back button also closes the dialog.
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) dialog.findViewById(R.id.title)).setText("Ketentuan Mandiri e-Money :");
        ((TextView) dialog.findViewById(R.id.content)).setText("1. Lakukan Update saldo kartu mu di ATM Mandiri / Gerai retail terdekat.\n\n" +
                "2. Update saldo e-Money juga bisa menggunakan fitur NFC dengan menempelkan kartu dibagian belakang Handphone kamu (Pastikan NFC kamu sudah aktif).\n\n" +
                "3. Maksimal saldo tersimpan Rp2.000.000/kartu.");
        ((TextView) dialog.findViewById(R.id.content_bottom)).setText("");
        AppCompatButton bt_close = (AppCompatButton) dialog.findViewById(R.id.info_bottom);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView terms_policy = (TextView) dialog.findViewById(R.id.terms_policy);
        terms_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MandiriEmoneyPNMActivity.this, PKMEventUrlActivity.class);
                intent.putExtra("title", "Pusat Bantuan");
                intent.putExtra("url", "http://blog.example");
                intent.putExtra("class_back", "BottomActivity");
                startActivityForResult(intent, WCO_REQUEST_CODE);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks the server whether the mandiri_emoney module is open. A non-zero status goes on to
     * device tracking with the identifier from getDeviceIMEI. Status 0 opens the maintenance
     * screen with the server message and closes this one. A false status flag, a network failure
     * or an exception while building the call leaves the screen as it is; only a missing body
     * shows a toast.
     */
    private void getStatusModule(){
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(context).create(CommonAPI.class);
            Call<ResponseAPI<ModuleSetting>> Call = api.getModuleSettingnew("mandiri_emoney");
            // The BPR call replaces the default one before anything is enqueued, so only one
            // request is sent.
            if (sharedPrefMgr.getEntityName().contains("BPR")) {
                Call = api.getModuleSettingBPR("mandiri_emoney");
            }
            Call.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> Call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> result =  response.body();
                    if(result != null){
                        if (result.isStatus()) {
                            ModuleSetting moduleSetting = result.getContent();
                            MODULE_STATUS = moduleSetting.getStatus();
                            if(MODULE_STATUS != 0){
                                // getDeviceIMEI may start a phone-state permission request as a
                                // side effect of this call.
                                ModuleSettingPPOB.cekDeviceTrackPPOB(activity, sharedPrefMgr.getUserName(), getDeviceIMEI(), getLayoutInflater());
                            }else{
                                String get_message = result.getContent().getMessage();
                                setNotifTransaksiMaintenance(get_message);
                            }

                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {

                }
            });
        }catch (Exception ex){

        }
    }

    /**
     * Finishes this activity after opening NotifMaintenance, so back from the maintenance screen
     * does not return here.
     */
    private void setNotifTransaksiMaintenance(String message){
        Intent intent = new Intent(this, NotifMaintenance.class);
        intent.putExtra("message",message);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the order button, the LinkAja button and the password card; onCheckedChanged calls it
     * before each product reload.
     */
    private void toggleButtonOrder(boolean isShow) {
        prepaidOrderBtn.setVisibility(View.GONE);
        buttonLinkAja.setVisibility(View.GONE);
        card_password.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard and loads the e-Money product list; the request passes the fixed argument
     * "12" to getEmoneyPoducts. The shimmer covers the wait and is hidden on every response or
     * failure.
     */
    private void showPrepaidProduct(String msisdn) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

        PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        final Call<ResponseAPI<List<Product>>> prepaidProductCall = api.getEmoneyPoducts("12");
        shimmer_recycler_view.showShimmerAdapter();
        prepaidProductCall.enqueue(new Callback<ResponseAPI<List<Product>>>() {
            @Override
            public void onResponse(Call<ResponseAPI<List<Product>>> call, Response<ResponseAPI<List<Product>>> response) {
                shimmer_recycler_view.hideShimmerAdapter();
                ResponseAPI<List<Product>> result = response.body();
                List<Product> produk1 = result != null ? result.getContent() : null;
                // An empty product list shows a toast and closes the screen one second later from
                // a Timer thread; the status branches below still run for the same response.
                if (produk1 != null && produk1.size() == 0){
                    Toast.makeText(getApplicationContext(), "Produk Mandiri e-Money  belum tersedia", Toast.LENGTH_SHORT).show();
                    new Timer().schedule(new TimerTask() {
                        @Override public void run() {
                            finish();
                        }
                    }, 1000);
                }

                if (result != null) {
                    if (result.isStatus()) {
                        // On success the list gets a new adapter and is shown; buttonCek is hidden
                        // and comes back 500 ms later through the countdown.
                        buttonCek.setVisibility(View.GONE);
                        countDownTimer = new MyCountDownTimer(startTime, interval);
                        countDownTimer.start();
                        timerHasStarted = true;

                        recyclerView.setVisibility(View.VISIBLE);
                        mAdapter = new AdapterGridPrepaidProductCard(getApplicationContext(), result.getContent());
                        mAdapter.setOnItemClickListener(new AdapterGridPrepaidProductCard.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, Product product, int pos) {
                                // A tap records the product and its raw selling price string,
                                // which showBottomSheetDialog later parses as an int, and fills
                                // the summary texts. The payment sheet opens only when a card
                                // number is present.
                                String hargaJualRaw = String.valueOf(product.getHargaJual());
                                String productNameRaw = product.getName();

                                productInfoView.setText(productNameRaw);
                                totalPriceView.setText("Rp. " + Formatter.currencyFormat(hargaJualRaw));
                                paymentInfoView.setText("-Rp. " + Formatter.currencyFormat(hargaJualRaw));

                                TextView textHead = view.findViewById(R.id.prepaid_product_price_head);
                                TextView textTail = view.findViewById(R.id.prepaid_product_price_tail);

                                selectedProduct = product;
                                totalPrice = hargaJualRaw;

                                if ("".equals(prepaidMsisdn.getText().toString())) {
                                    toastGagalNya("Nomor Kartu e-Money Harus Diisi.");
                                } else {
                                    showBottomSheetDialog();
                                }
                            }
                        });
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        countDownTimer = new MyCountDownTimer(startTime, interval);
                        countDownTimer.start();
                        timerHasStarted = true;

                        // Clearing selectedProduct and setting totalPrice to "0" on failure is
                        // what lets the 111 and 112 branches of onActivityResult rebuild the
                        // product from the returned JSON.
                        selectedProduct = null;
                        totalPrice = "0";
                        toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                    }
                } else {
                    buttonCek.setVisibility(View.GONE);
                    countDownTimer = new MyCountDownTimer(startTime, interval);
                    countDownTimer.start();
                    timerHasStarted = true;

                    selectedProduct = null;
                    totalPrice = "0";
                    toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                }
            }

            // A network or conversion failure gets the same reset as a false status, after the
            // shimmer is hidden.
            @Override
            public void onFailure(Call<ResponseAPI<List<Product>>> call, Throwable t) {
                shimmer_recycler_view.hideShimmerAdapter();
                selectedProduct = null;
                totalPrice = "0";
                buttonCek.setVisibility(View.GONE);
                countDownTimer = new MyCountDownTimer(startTime, interval);
                countDownTimer.start();
                timerHasStarted = true;

                toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
            }
        });
    }

    /**
     * Loads the other product list for the given number when the second radio option is chosen,
     * using the progress bar instead of the shimmer. Its taps work like those in
     * showPrepaidProduct but open the payment sheet without checking for an empty number. An empty
     * list does not close the screen.
     */
    private void showDataProduct(String msisdn) {
        PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        final Call<ResponseAPI<List<Product>>> prepaidProductCall = api.getDataPoducts(msisdn);
        progressPrepaid.setVisibility(View.VISIBLE);
        prepaidProductCall.enqueue(new Callback<ResponseAPI<List<Product>>>() {
            @Override
            public void onResponse(Call<ResponseAPI<List<Product>>> call, Response<ResponseAPI<List<Product>>> response) {
                progressPrepaid.setVisibility(View.GONE);
                ResponseAPI<List<Product>> result = response.body();
                if (result != null) {
                    if (result.isStatus()) {
                        mAdapter = new AdapterGridPrepaidProductCard(getApplicationContext(), result.getContent());
                        mAdapter.setOnItemClickListener(new AdapterGridPrepaidProductCard.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, Product product, int pos) {
                                String hargaJualRaw = String.valueOf(product.getHargaJual());
                                String productNameRaw = product.getName();

                                productInfoView.setText(productNameRaw);
                                totalPriceView.setText("Rp. " + Formatter.currencyFormat(hargaJualRaw));
                                paymentInfoView.setText("-Rp. " + Formatter.currencyFormat(hargaJualRaw));


                                TextView textHead = view.findViewById(R.id.prepaid_product_price_head);
                                TextView textTail = view.findViewById(R.id.prepaid_product_price_tail);

                                selectedProduct = product;
                                totalPrice = hargaJualRaw;

                                showBottomSheetDialog();
                            }
                        });
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        countDownTimer = new MyCountDownTimer(startTime, interval);
                        countDownTimer.start();
                        timerHasStarted = true;

                        selectedProduct = null;
                        totalPrice = "0";
                        Log.d(TAG, "no product available");
                        toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                    }
                } else {
                    buttonCek.setVisibility(View.GONE);
                    countDownTimer = new MyCountDownTimer(startTime, interval);
                    countDownTimer.start();
                    timerHasStarted = true;

                    selectedProduct = null;
                    totalPrice = "0";
                    Log.d(TAG, "failed system");
                    toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<List<Product>>> call, Throwable t) {
                progressPrepaid.setVisibility(View.GONE);
                selectedProduct = null;
                totalPrice = "0";
                buttonCek.setVisibility(View.GONE);
                countDownTimer = new MyCountDownTimer(startTime, interval);
                countDownTimer.start();
                timerHasStarted = true;

                Log.d(TAG, "no internet/network connection");
                toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
            }
        });
    }

    /**
     * Shows the progress bar and disables the order button together; false reverses both.
     */
    private void showProgress (final boolean show) {
        progressPrepaid.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            prepaidOrderBtn.setEnabled(false);
        } else {
            prepaidOrderBtn.setEnabled(true);
        }
    }

    /**
     * Fetches the wallet through the access-token helper for /members/wallet/<walletId>. Success
     * shows the formatted balance and stores it as an int, so the balance string must be a plain
     * integer for Integer.parseInt. Failure sets walletBalance to 0, which blocks wallet payment
     * for any price above zero, and toasts the error text.
     */
    private void showEWalletBalance() {
        new ReqAccessTokenSaldoWalletCustomApiManager(this, "/members/wallet/" + sharedPrefMgr.getWalletId(), sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), sharedPrefMgr.getWalletId(), new CustomCallbackAPI() {
            @Override
            public void onSucess(Wallet data) {
                saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(data.getBalance()));
                String status = data.getBalance();
                walletBalance = Integer.parseInt(status);
            }

            @Override
            public void onFailure(String data) {
                walletBalance = Integer.parseInt("0");
                Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();
            }
        }).call();
    }

    /**
     * Opens the LinkAja checkout with the normalized number and product details and expects its
     * result under REQUEST_LINKAJA. REORDER_TO_FRONT brings an existing checkout activity forward
     * instead of stacking a new one. setResult(62) sets the result this activity returns to its
     * own caller.
     */
    private void startWebCheckout(){
        //show error message if user input data is not valid
        String nomorHP = prepaidMsisdn.getText().toString();
        // A blank card number stops here with a toast before any checkout is opened.
        if(nomorHP == null || nomorHP.isEmpty()){
            toastGagalNya("Periksa kembali inputan Anda!");
            return;
        }
        Intent i = new Intent(this, LinkAjaWCOActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("noHP", Formatter.reNormalizeMsisdn(nomorHP));
        i.putExtra("produk", selectedProduct.getName());
        i.putExtra("kodeProduk", selectedProduct.getKode());
        i.putExtra("hargaPulsa", String.valueOf(selectedProduct.getHargaJual()));
        startActivityForResult(i, REQUEST_LINKAJA);
        setResult(62);
    }

    /**
     * RUPIAH_LINKAJA is the result code the checkout must return for the payment to proceed;
     * REQUEST_LINKAJA is the request code used when opening it.
     */
    private static final int RUPIAH_LINKAJA = 22;
    private static final int REQUEST_LINKAJA = 2502;
    /**
     * Dispatches on the request code: the LinkAja checkout result, the contact picker, 111
     * (leading to the wallet dialog) and 112 (leading to the LinkAja dialog). Any other pair of
     * request and result codes is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_LINKAJA && resultCode==RUPIAH_LINKAJA){
            // ChannelCode is set here, so the check below can fail only on an empty refNum or
            // noChannel. A failure is reported with type 2; otherwise the LinkAja signing request
            // starts.
            ChannelRef = data.getStringExtra("refNum");
            ChannelCode = "LinkAja";
            ChannelNo = data.getStringExtra("noChannel");

            if(ChannelRef.equals("") || ChannelCode.equals("") || ChannelNo.equals("")){
                buttonCek.setVisibility(View.GONE);
                countDownTimer = new MyCountDownTimer(startTime, interval);
                countDownTimer.start();
                timerHasStarted = true;

                String messageTemp = "Pembayaran Gagal ..!";
                notifyUserForPrepaidOrderStatus(messageTemp, "2");
            }
            else{
                recyclerView.setVisibility(View.GONE);
                OnOrderPrepaidSigningLinkAja();
            }
        }
        else if(requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            // Reads the NUMBER column of the first row of the picked contact, then reloads the
            // product list that matches the checked radio button.
            Uri contactData = data.getData();
            @SuppressLint("Recycle") Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            // moveToFirst assumes the picked URI yields at least one row.
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            prepaidMsisdn.setText(number);

            if (pulsa.isChecked()) {
                getPrepaidProduct(prepaidMsisdn.getText().toString());
            } else {
                showDataProduct(prepaidMsisdn.getText().toString());
            }
        }

        else if (requestCode == 111 && resultCode == RESULT_OK) {
            // The extras carry the OTP log values plus, when present, the product JSON and the
            // card number.
            String produk_terpilih = "";
            String nomor_pembelian = "";
            try{
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
                produk_terpilih = data.getStringExtra("produk_terpilih");
                nomor_pembelian = data.getStringExtra("nomor_pembelian");
            }catch (Exception ex){
                ipaddress = "";
                otp = "";
                pin = "";
                produk_terpilih = "";
                nomor_pembelian = "";
            }
            // A non-null selectedProduct goes straight to the password dialog. When it is null,
            // produk_terpilih and nomor_pembelian must both be non-empty to rebuild the product,
            // restore the card number and take walletBalance back from biaya. Otherwise an empty
            // Product is set and a failure toast shown.
            if(selectedProduct==null){
                if( (produk_terpilih != null && !"".equals(produk_terpilih)) && (nomor_pembelian != null && !"".equals(nomor_pembelian))){
                    selectedProduct = new Product();
                    selectedProduct = new Gson().fromJson(produk_terpilih,
                            new TypeToken<Product>(){}.getType());
                    prepaidMsisdn.setText(nomor_pembelian);
                    walletBalance=selectedProduct.getBiaya();
                    showDialogFullscreen();
                }
                else{
                    selectedProduct = new Product();
                    Toast.makeText(getApplicationContext(),"Pembelian E-Money Gagal.", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                showDialogFullscreen();
            }
        }

        else if (requestCode == 112 && resultCode == RESULT_OK) {
            // Same handling as the 111 branch, ending in the LinkAja fullscreen dialog instead.
            String produk_terpilih = "";
            String nomor_pembelian = "";
            try{
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
                produk_terpilih = data.getStringExtra("produk_terpilih");
                nomor_pembelian = data.getStringExtra("nomor_pembelian");
            }catch (Exception ex){
                ipaddress = "";
                otp = "";
                pin = "";
                produk_terpilih = "";
                nomor_pembelian = "";
            }
            if(selectedProduct==null){
                if( (produk_terpilih != null && !"".equals(produk_terpilih)) && (nomor_pembelian != null && !"".equals(nomor_pembelian))){
                    selectedProduct = new Product();
                    selectedProduct = new Gson().fromJson(produk_terpilih,
                            new TypeToken<Product>(){}.getType());
                    prepaidMsisdn.setText(nomor_pembelian);
                    walletBalance=selectedProduct.getBiaya();
                    showDialogFullscreenLinkAja();
                }
                else{
                    selectedProduct = new Product();
                    Toast.makeText(getApplicationContext(),"Pembelian E-Money Gagal.", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                showDialogFullscreenLinkAja();
            }
        }
    }

    /**
     * Sends the LinkAja signing request as a multipart form: wallet, member and account fields
     * from shared preferences, the card number, the LinkAja channel values and the OTP log values.
     * A true status yields the signed string, which goes to prosesTransaksiExtPayment. A false
     * status or missing body reports failure with code PSGA, a network failure with PSGF; an
     * exception inside the handler shows only a PSGE toast.
     */
    private void OnOrderPrepaidSigningLinkAja() {
        recyclerView.setVisibility(View.GONE);

        String nomorHP = prepaidMsisdn.getText().toString();
        PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        String passwordRaw = sharedPrefMgr.getPassword();
        // Newlines are removed from the stored password before sending; for example "ab\ncd"
        // becomes "abcd".
        String passwordFinal = passwordRaw.replace("\n", "");
        api.prepaidSignV3(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product_code", selectedProduct.getKode())
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_hp", sharedPrefMgr.getNoHp())
                .addFormDataPart("password", passwordFinal)
                .addFormDataPart("simcard_id", sharedPrefMgr.getSimcardId())
                .addFormDataPart("no_pelanggan", nomorHP)
                .addFormDataPart("channel_code", ChannelCode)
                .addFormDataPart("channel_no", Formatter.reFormatNoHP(ChannelNo))
                .addFormDataPart("channel_ref", ChannelRef)
                .addFormDataPart("otp", otp)
                .addFormDataPart("ipaddress", ipaddress)
                .addFormDataPart("pin", pin)
                .build()
        )
                .enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        try{
                            ResponseAPI<String> result = response.body();
                            if (result != null && result.isStatus()) {
                                String finalSign = result.getContent();
                                prosesTransaksiExtPayment(finalSign);
                            } else {
                                buttonCek.setVisibility(View.GONE);
                                countDownTimer = new MyCountDownTimer(startTime, interval);
                                countDownTimer.start();
                                timerHasStarted = true;

                                String messageTemp = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGA.";
                                notifyUserForPrepaidOrderStatus(messageTemp, "2");
                            }
                        }
                        catch (Exception ex){
                            Toast.makeText(getApplicationContext(), "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        buttonCek.setVisibility(View.GONE);
                        countDownTimer = new MyCountDownTimer(startTime, interval);
                        countDownTimer.start();
                        timerHasStarted = true;

                        String messageTemp = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.";
                        notifyUserForPrepaidOrderStatus(messageTemp, "2");
                    }
                });
    }


    /**
     * @param signed_message signature
     */
    private void prosesTransaksiExtPayment(String signed_message) {
        // Posts the signed string as the single sign field. A true status yields a transaction id
        // that starts status polling. A false status reports the server message with PTGN; a
        // missing body, a network failure or an exception while building the call report PTGA,
        // PTGF or PTGE. All of these are failures (type 2), and only the PTGN path leaves
        // buttonCek untouched.
        try {
            progressPrepaid.setVisibility(View.VISIBLE);
            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            api.prepaidTransSignV3(new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sign", signed_message)
                    .build()
            ).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> result = response.body();
                    if (result != null) {
                        if (result.isStatus()) {
                            int trxId = result.getContent().getId();
                            checkPrepaidTransactionStatus(trxId);
                        } else {
                            String messageTemp = result.getMessage()+" Kode: PTGN.";
                            notifyUserForPrepaidOrderStatus(messageTemp, "2");
                        }
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        countDownTimer = new MyCountDownTimer(startTime, interval);
                        countDownTimer.start();
                        timerHasStarted = true;
                        String messageTemp = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.";
                        notifyUserForPrepaidOrderStatus(messageTemp, "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    buttonCek.setVisibility(View.GONE);
                    countDownTimer = new MyCountDownTimer(startTime, interval);
                    countDownTimer.start();
                    timerHasStarted = true;
                    String messageTemp = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.";
                    notifyUserForPrepaidOrderStatus(messageTemp, "2");
                }
            });
        } catch (Exception e) {
            buttonCek.setVisibility(View.GONE);
            countDownTimer = new MyCountDownTimer(startTime, interval);
            countDownTimer.start();
            timerHasStarted = true;
            String messageTemp = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE";
            notifyUserForPrepaidOrderStatus(messageTemp, "2");
        }
    }

    /**
     * The pulsa button and any unknown id load the e-Money list through getPrepaidProduct; the
     * data button loads the other list. Both first hide the order controls.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.pulsa:
            default:
                toggleButtonOrder(false);
                getPrepaidProduct(prepaidMsisdn.getText().toString());
                break;
            case R.id.data:
                toggleButtonOrder(false);
                showDataProduct(prepaidMsisdn.getText().toString());
                break;
        }
    }

    /**
     * Sends the signing request through ReqAccessTokenEmoneyPrepaidSignApiManager. Only an
     * exception thrown while building or starting that request is handled here, reported as a PSGE
     * failure (type 2).
     */
    private void OnOrderPrepaidSigning() {
        countDownTimer = new MyCountDownTimer(startTime, interval);
        try {
            new ReqAccessTokenEmoneyPrepaidSignApiManager(this, "/transactions/v40/common/generate_sign").call();
        } catch (Exception e) {
            buttonCek.setVisibility(View.GONE);
            countDownTimer = new MyCountDownTimer(startTime, interval);
            countDownTimer.start();
            timerHasStarted = true;

            String messageTemp = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.";
            notifyUserForPrepaidOrderStatus(messageTemp, "2");
        }
    }

    /**
     * Public entry that sends a signed message to /transactions/v40/trans through
     * ReqAccessTokenEmoneyTransSignApiManager; an exception shows only a PTGE toast.
     */
    public void OnOrderPrePaid(String signed_message) {
        try {
            countDownTimer = new MyCountDownTimer(startTime, interval);
            new ReqAccessTokenEmoneyTransSignApiManager(this, "/transactions/v40/trans", signed_message).call();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls the transaction until it settles. Status 1 reports success with the number and SN,
     * status 2 reports failure, and any other status schedules another call after 1.5 s. The
     * counter is raised before the check, so calls 1 to 9 query the server and the tenth reports
     * the in-progress time-out (type 3). A transaction that stays pending thus gets nine queries
     * and nine 1.5 s waits, about 13.5 s plus request time.
     */
    public void checkPrepaidTransactionStatus(final int transactioId) {
        retryCheckStatus++;
        if (retryCheckStatus < 10) {
            PPOBTransactionAPI api = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
            final Call<ResponseAPI<PrepaidTransactionResponse>> transactionCall = api.getTransactionInfo(transactioId);
            transactionCall.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> result = response.body();
                    String prepaidMsisdnVal = prepaidMsisdn.getText().toString();

                    if (result != null) {
                        if (result.isStatus()) {
                            PrepaidTransactionResponse prepaidTransactionResponse = result.getContent();
                            int trxStatus = prepaidTransactionResponse.getStatus();
                            String messageTemp;
                            if (trxStatus == 1) {
                                messageTemp = "Pembelian mandiri e-Money ke " + prepaidTransactionResponse.getMsisdn() + " berhasil!\nSN: " + prepaidTransactionResponse.getSn();
                                notifyUserForPrepaidOrderStatus(messageTemp, "1");
                            } else if (trxStatus == 2) {
                                messageTemp = "Pembelian mandiri e-Money gagal ! Kode: TISG.";
                                notifyUserForPrepaidOrderStatus(messageTemp, "2");
                            } else {
                                // The retry goes through this method again, so it counts against
                                // the same limit.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkPrepaidTransactionStatus(transactioId), 1500);
                            }
                        } else {
                            // A false status flag or a missing body is reported as in progress
                            // (type 3), not as a failure, just like a network failure.
                            String messageTemp = "Transaksi sedang diproses!";
                            notifyUserForPrepaidOrderStatus(messageTemp, "3");
                        }
                    } else {
                        String messageTemp = "Transaksi sedang diproses!";
                        notifyUserForPrepaidOrderStatus(messageTemp, "3");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    String messageTemp = "Transaksi sedang diproses!";
                    notifyUserForPrepaidOrderStatus(messageTemp, "3");
                }
            });
        } else {
            String messageTemp = "Transaksi sedang diproses!";
            notifyUserForPrepaidOrderStatus(messageTemp, "3");
        }
    }

    /**
     * @param message         Message for Notification
     * @param notif_transaksi 1 = set success notification
     *                        2 = set failed notification
     *                        3 = set time out
     */
    public void notifyUserForPrepaidOrderStatus(String message, String notif_transaksi) {

        // Builds and posts a high-priority notification, then opens the screen for the outcome.
        // Below Android O the custom kucingbersin sound is set on the builder; from O on, the
        // builder's sound setting is skipped. Any exception while notifying is swallowed, so the
        // outcome screen still opens.
        try{
            Uri soundUriDefault = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.kucingbersin);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "NotifikasiPNMDigiNew")
                            .setContentTitle("Transaksi e-Money PNM Digi")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setVibrate(new long[]{1000, 1000, 1000})
                            .setContentText(message)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (soundUri != null)
                    mBuilder.setSound(soundUri);
                else
                    mBuilder.setSound(soundUriDefault);
            }
            mBuilder.build();

            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // The fixed id 2 makes each new status notification replace the previous one.
            notificationManager.notify(2, mBuilder.build());
        }
        catch (Exception err){

        }

        // Values other than "1", "2" and "3" show only the notification.
        if (notif_transaksi.equals("1")) {
            setNotifTransaksiSukses(message);
        }
        else if(notif_transaksi.equals("2")) {
            setNotifTransaksiGagal(message);
        }
        else if(notif_transaksi.equals("3")){
            setNotifTransaksiTimeOut(message);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Up behaves like back: without a backfromfcm extra it finishes, with one it opens
     * BottomActivity first. Logout deletes stored members on a background thread, then opens
     * BottomActivity on a cleared task. Profile opens BottomActivity on top of this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            intent = getIntent();
            try {
                backfromurl = intent.getStringExtra("backfromfcm");
            }
            catch (Exception e){
                backfromurl=null;
            }
            if (backfromurl==null) {
                finish();
            }
            else{
                intent = new Intent(this, BottomActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.action_logout) {
            //logout
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... none) {
                    // The repository is created and used inside doInBackground, off the main
                    // thread.
                    memberRepository = new MemberRepository(MandiriEmoneyPNMActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void none) {
                    Intent intent = new Intent(MandiriEmoneyPNMActivity.this, BottomActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes the task's existing activities, so
                    // back cannot return to this screen after logout.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

            }.execute();
        } else if (id == R.id.action_profile) {
            Intent intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Does not call super; it finishes directly, or opens BottomActivity first when the screen was
     * started with a backfromfcm extra.
     */
    @Override
    public void onBackPressed() {
        intent = getIntent();
        try {
            backfromurl = intent.getStringExtra("backfromfcm");
        }
        catch (Exception e){
            backfromurl=null;
        }
        if (backfromurl ==null) {
            finish();
        }
        else{
            intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the success receipt with the card number, member name and product price, an admin fee
     * of "0" and a total equal to the price, then closes this screen; selectedProduct must be set
     * when it runs.
     */
    private void setNotifTransaksiSukses(String message){

        Intent intent = new Intent(this, NotifTransaksiNya.class);
        String nomorHP = prepaidMsisdn.getText().toString();
        String nomorTelp = prepaidMsisdn.getText().toString();

        intent.putExtra("message", message);
        intent.putExtra("messagesystem", "Perhatian..!!\n" +
                "1. Setelah top-up, lakukan update saldo kartu Anda di ATM dan channel \n" +
                "bank Mandiri/gerai retail terdekat. Anda juga bisa update saldo dengan \n" +
                "menempelkan kartu di bagian belakang handphone dengan fitur NFC (pastikan Anda mengaktifkan \n" +
                "NFC terlebih dulu)\n" +
                "2. Maksimal saldo tersimpan Rp2.000.000 per kartu\n");
        intent.putExtra("noHP", nomorHP);
        intent.putExtra("nama_nohp", "Nomor HP");
        intent.putExtra("nama_atasnama", "User Transaksi");
        intent.putExtra("atas_nama", sharedPrefMgr.getMemberName());
        intent.putExtra("produk", selectedProduct.getName());
        intent.putExtra("hargaPulsa", Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        intent.putExtra("nilai_admin", "0");
        intent.putExtra("total_bayar", Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        intent.putExtra("kode_modul", "mandiri_emoney");
        startActivity(intent);

        finish();
    }

    /**
     * Opens the failure screen without finishing this one, so back returns to the form; nomor_hp
     * is the same extra key initComponent reads to prefill the card number.
     */
    private void setNotifTransaksiGagal(String message) {
        Intent intent = new Intent(this, NotifCekGagal.class);
        intent.putExtra("modul", "EMONEY");
        intent.putExtra("title_msg", "Gagal");
        intent.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
        intent.putExtra("body_msg", message);
        startActivity(intent);
    }

    /**
     * Opens the time-out receipt with the same fields as the success receipt except an empty admin
     * fee, then closes this screen.
     */
    private void setNotifTransaksiTimeOut(String message){


        Intent intent = new Intent(this, NotifTransaksiTimeOut.class);
        String nomorHP = prepaidMsisdn.getText().toString();
        String nomorTelp = prepaidMsisdn.getText().toString();

        intent.putExtra("message", message);
        intent.putExtra("nama_nohp", "Nomor HP");
        intent.putExtra("noHP", nomorHP);
        intent.putExtra("nama_atasnama", "User Transaksi");
        intent.putExtra("atas_nama", sharedPrefMgr.getMemberName());
        intent.putExtra("produk", selectedProduct.getName());
        intent.putExtra("hargaPulsa", Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        intent.putExtra("nilai_admin", "");
        intent.putExtra("total_bayar", Formatter.currencyFormat(String.valueOf(selectedProduct.getHargaJual())));
        intent.putExtra("kode_modul", "mandiri_emoney");

        startActivity(intent);
        finish();
    }

    /**
     * The three toast helpers differ only in the layout they inflate; each shows a short toast
     * stretched across the top of the screen.
     */
    private void toastWarningNya(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View v = getLayoutInflater().inflate(R.layout.toast_warning, null);
        ((TextView) v.findViewById(R.id.title)).setText(message);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
        toast.setView(v);
        toast.show();
    }

    private void toastGagalNya(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View v = getLayoutInflater().inflate(R.layout.toast_failed, null);
        ((TextView) v.findViewById(R.id.title)).setText(message);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
        toast.setView(v);
        toast.show();
    }

    private void toastSuksesNya(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View v = getLayoutInflater().inflate(R.layout.toast_sukses, null);
        ((TextView) v.findViewById(R.id.title)).setText(message);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
        toast.setView(v);
        toast.show();
    }

    /**
     * Hides the list and shows the shimmer at once, then starts the request one second later
     * through a runnable posted on the list view, so the shimmer shows for at least that long.
     */
    private void getPrepaidProduct(String nomornya) {
        recyclerView.setVisibility(View.GONE);
        shimmer_recycler_view.showShimmerAdapter();
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPrepaidProduct(nomornya);
            }
        }, 1000);
    }

    /**
     * Shows a rationale toast when the system reports one is due for the first permission, then
     * requests all given permissions under PERMISSION_REQUEST_CODE_PHONE.
     */
    private void requestPermission(String... typePermission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, typePermission[0])) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, typePermission, PERMISSION_REQUEST_CODE_PHONE);
    }

    /**
     * Returns an identifier for device tracking: the SIM serial when it can be read, else the
     * Android ID. The serial is read right after any permission request is sent, before the user
     * answers, and an exception from that read is swallowed.
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        String deviceUniqueIdentifier1 = null;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // Both SDK branches check only READ_PHONE_STATE; from Q on, the request also asks for
            // READ_PHONE_NUMBERS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // for sdk >= 29
                if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // One request asks for both, so a second request in flight is not cancelled
                    // into an empty result; a denial of the first triggers the relaunch in
                    // onRequestPermissionsResult.
                    requestPermission(WANT_PERMISSION_PHONE, WANT_PERMISSION_PHONE11);
                }
            } else {
                // for sdk < 29
                if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            }
            try {
                deviceUniqueIdentifier1 = tm.getSimSerialNumber();
            } catch (Exception e) {

            }
        }
        // the SIM serial is stripped of 'f'/'F'; the Android ID fallback is returned as is
        if (null != deviceUniqueIdentifier1 && 0 != deviceUniqueIdentifier1.length()) {
            deviceUniqueIdentifier = deviceUniqueIdentifier1;
            deviceUniqueIdentifier=deviceUniqueIdentifier.replace("f","");
            deviceUniqueIdentifier=deviceUniqueIdentifier.replace("F","");
        }

        // Only null falls back to the Android ID. A serial such as "89ff12" becomes "8912", but
        // one made only of f characters becomes "" and is returned as the empty string.
        if (null == deviceUniqueIdentifier) {
            deviceUniqueIdentifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceUniqueIdentifier;
    }
}
