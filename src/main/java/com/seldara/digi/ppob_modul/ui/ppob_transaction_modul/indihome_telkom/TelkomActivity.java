/*
 * Runs a bill-payment screen for one customer number. The check button posts a bill check, and
 * checkStatus then polls the bill info every 1500 ms until it resolves; the name, bill, fee and
 * total it finds are shown and the total is kept in totalTagihan. Payment then takes one of two
 * paths: the wallet path opens a password dialog and hands off to the signing API managers, while
 * the external-checkout path opens a web checkout and, on its result, signs and posts the
 * transaction itself before polling checkPayStatus. Both paths and both polls share activity
 * fields (billId, totalTagihan, walletBalance, selectProduk, retryCheckStatus, the Channel fields
 * and otp, pin, ipaddress), so a payment reads whatever the bill check left in them. Every final
 * outcome goes through notifyUserForPrepaidOrderStatus, which posts a system notification and
 * opens a success, failure or pending screen.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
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
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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
import com.seldara.digi.member.ui.member_trash.FormProfileDataActivity;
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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.apiManager.ReqAccessTokenIndihomePrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.apiManager.ReqAccessTokenIndihomeTransSignApiManager;
import com.seldara.library.utils.AESCrypt;

import java.lang.reflect.Type;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener, but its own onClick is empty; each button gets a separate
 * listener in initComponent, and the check button uses the inner OnCheckBillListener.
 */
public class TelkomActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String  TAG   = "TelkomActivity";
    /**
     * Request code for the contact picker; onActivityResult matches it to read the chosen phone
     * number.
     */
    public final         int     PICK_CONTACT         = 2015;
    /**
     * Id returned by the bill check in OnCheckBillListener; OnOrderPrepaidSigningLinkAja sends it
     * as the bill_id form part, so the check must have succeeded first for that part to carry a
     * real id.
     */
    public               int     billId;
    Intent intent;
    /**
     * The Channel fields start empty in initComponent and are filled from the checkout result in
     * onActivityResult; passwordInput keeps the last password text that came back from the wallet
     * dialog.
     */
    public               String  ChannelRef, ChannelCode, ChannelNo, passwordInput;
    private EditText mPasswordView;
    /**
     * Poll counter shared by checkStatus and checkPayStatus; each call adds one and polling stops
     * once it reaches 15.
     */
    int            retryCheckStatus;
    /**
     * Snapshot of the shown bill, built just before a payment starts; it is serialized to JSON for
     * ModuleSettingPPOB and rebuilt from returned JSON in onActivityResult when this field is
     * null.
     */
    public             ProductPasca    selectProduk;
    private TextView txtNoTelp;
    private TextView txtNamaPelanggan;
    private TextView txtBiayaAdmin;
    private TextView txtTagihan;
    private TextView txtTotal;
    /**
     * Bill total as an integer from the poll result; it stays zero until a bill is found, and the
     * pay button refuses to go on while it is zero or less.
     */
    int totalTagihan;
    private NotificationManagerCompat notificationManager;
    private TextView                  saldoEWalletView;
    private Member                    member;
    public  EditText                  prepaidMsisdn;
    /**
     * Wallet balance parsed from the balance request; it is set to 0 when that request fails.
     */
    int                               walletBalance;
    public  Button                    buttonCek;
    private Button                    buttonBayar;
    private Button                    buttonLinkAja;
    private ProgressBar               progressBar;
    private CardView                  cardInfoTagihan;
    private LinearLayout              llInfoTagihan,btn_alltransaksi,card_inputnomor, saldo_cardnya;
    private TextView textView2Failed;
    private CardView llTimeout, llFailed, llSuccess, card_password;
    private MemberRepository memberRepository;
    public SharedPreferenceManager sharedPrefMgr;
    private ImageButton findContactBtn;
    private EditText versi_simid;
    /**
     * Status from the module-setting response; a value of 0 sends the user to the maintenance
     * screen.
     */
    private int MODULE_STATUS;
    /**
     * Filled from the 111 and 112 activity results and sent as form parts by
     * OnOrderPrepaidSigningLinkAja; they stay empty until one of those results arrives.
     */
    public String ipaddress = "", pin = "", otp = "";
    Context context = this;
    /**
     * Number passed in under the nomor_hp extra, used to prefill the input.
     */
    String ulang_nomor = "";
    /**
     * Holds the backfromfcm extra; null means back just closes this screen, any other value opens
     * BottomActivity first.
     */
    String backfromurl = "";
    private static final String WANT_PERMISSION_PHONE = "android.permission.READ_PHONE_STATE";
    private static final String WANT_PERMISSION_PHONE11 = "android.permission.READ_PHONE_NUMBERS";
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE_PHONE = 2;
    /**
     * Permission that must be granted before the contact picker is opened.
     */
    String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telkom);
        Formatter.firebaseLog(this, "TELKOM", "HALAMAN");
        // The toolbar is set up before initComponent, so the action bar with its up arrow is in
        // place when the rest of the screen is bound.
        initToolbar();
        initComponent();

    }



    @Override
    public void onStart() {
        super.onStart();
        // The same DoubleCheckedSecurity check runs here and again in onResume, so it repeats each
        // time the screen comes back to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * Sets the action bar title and shows the up arrow; a tap on the arrow is handled in
     * onOptionsItemSelected.
     */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Telkom / Indihome");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Resets the channel fields and poll counter, binds views and wires listeners; it also starts
     * the balance request, the module-status request and a connectivity check, which finish later
     * and in no fixed order.
     */
    private void initComponent() {
        ChannelCode="";
        ChannelNo="";
        ChannelRef="";
        retryCheckStatus=0;

        // Created before showEWalletBalance, which reads the wallet id, user name and SIM card id
        // from it.
        sharedPrefMgr = new SharedPreferenceManager(this);

        showEWalletBalance();
        notificationManager = NotificationManagerCompat.from(this);
        saldoEWalletView = findViewById(R.id.prepaid_ewallet_saldo);
        prepaidMsisdn = findViewById(R.id.prepaid_topup_msisdn);
        prepaidMsisdn.requestFocus();
        buttonCek = (Button) findViewById(R.id.buttonCek);
        buttonCek.setOnClickListener(new OnCheckBillListener());
        buttonBayar = (Button) findViewById(R.id.buttonBayar);
        buttonLinkAja = (Button) findViewById(R.id.btn_linkaja);
        cardInfoTagihan = (CardView) findViewById(R.id.cardInfoTagihan);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        llInfoTagihan = (LinearLayout) findViewById(R.id.llInfoTagihan);
        llFailed = (CardView) findViewById(R.id.llFailed);
        llSuccess = (CardView) findViewById(R.id.llSuccess);
        llTimeout = (CardView) findViewById(R.id.llTimeout);

        btn_alltransaksi = (LinearLayout) findViewById(R.id.line_paymentby);
        card_inputnomor = (LinearLayout) findViewById(R.id.card_inputnomor);
        saldo_cardnya = (LinearLayout) findViewById(R.id.saldo_cardnya);

        txtBiayaAdmin = (TextView) findViewById(R.id.txtBiayaAdmin);
        txtNamaPelanggan = (TextView) findViewById(R.id.txtNamaPelanggan);
        txtNoTelp = (TextView) findViewById(R.id.txtNoTelp);
        txtTagihan = (TextView) findViewById(R.id.txtTagihan);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        // Starts at zero, so the pay button rejects payment until a poll has found a bill.
        totalTagihan = 0;
        textView2Failed = (TextView) findViewById(R.id.textView2Failed);
        card_password = (CardView) findViewById(R.id.card_password);
        findContactBtn = (ImageButton) findViewById(R.id.btn_find_contact_num);

        // Prefills from the nomor_hp extra; when the activity has no extras or no such key, the
        // exception that follows is caught and the input stays empty.
        try {
            ulang_nomor = getIntent().getExtras().getString("nomor_hp");
            if(!ulang_nomor.equals("")){
                prepaidMsisdn.setText(ulang_nomor);
            }
        } catch (Exception e){

        }

        // Started after the views are bound; its response can close this activity for maintenance
        // or start device tracking.
        getStatusModule();

        buttonBayar = (Button) findViewById(R.id.buttonBayar);
        buttonLinkAja = (Button) findViewById(R.id.btn_linkaja);
        mPasswordView = (EditText) findViewById(R.id.password);
        // Consumes the editor action whose id is R.id.login and does nothing else with it; any
        // other action returns false and falls through to the default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login) {
                    return true;
                }
                return false;
            }
        });

        // Wallet payment needs a found bill (totalTagihan above zero) and a balance at least equal
        // to it. Example: balance 50000 and total 52500 gives the not-enough-balance toast, while
        // balance 52500 passes. On success the shown bill is copied into selectProduk, serialized
        // with Gson and handed to ModuleSettingPPOB together with the total as text.
        buttonBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the error screen when offline but does not stop this handler, so the
                // checks below still run.
                cekInternetConection();
                String msisdn = prepaidMsisdn.getText().toString();
                if (totalTagihan > 0) {
                    if (walletBalance < totalTagihan) {
                        toastGagalNya("Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!");
                    } else {
                        // The fields are read back from the text views, so tagihan, admin and
                        // total carry the Rp. prefix that checkStatus added when it filled them.
                        selectProduk = new ProductPasca();
                        selectProduk.setNo_pelanggan(txtNoTelp.getText().toString());
                        selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
                        selectProduk.setNo_meter(msisdn);
                        selectProduk.setTagihan(txtTagihan.getText().toString());
                        selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
                        selectProduk.setTotal(txtTotal.getText().toString());
                        // setBiaya stores the wallet balance here; the 111 and 112 branches of
                        // onActivityResult restore walletBalance from it.
                        selectProduk.setBiaya(walletBalance);
                        Gson gson = new Gson();
                        String produkTerpilih = gson.toJson(selectProduk);
                        ModuleSettingPPOB.getStatusModuleSettingPPOB(
                                TelkomActivity.this,"otp_ppob_kyw",sharedPrefMgr.getNoHp(),
                                String.valueOf(totalTagihan), msisdn,"Telkom / Indihome",produkTerpilih);
                    }
                } else {
                    toastGagalNya("Tagihan tidak ditemukan ..!");
                }
            }
        });

        // External-checkout path; before handing off it only requires a non-empty number, as
        // checked in validateLinkAja.
        buttonLinkAja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cekInternetConection();
                ButtonLinkAjaClickListener();
            }
        });

        findContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cekInternetConection();
                // Without the contacts permission this asks for it instead of opening the picker,
                // so the user has to tap again after granting; a denial restarts the screen in
                // onRequestPermissionsResult.
                if (!Formatter.hasPermissions(context, permissions)) {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                } else {
                    // Picks a phone entry; the chosen row comes back to onActivityResult under
                    // PICK_CONTACT.
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(i, PICK_CONTACT);
                }
            }
        });
        // Puts the wallet icon on the left of the balance text.
        Drawable icon = AppCompatResources.getDrawable(context, R.drawable.y_ic_account_balance_wallet);
        saldoEWalletView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        cekInternetConection();
    }

    /**
     * Shows a toast and opens NotifError with path ppob when isConnected is false, and returns
     * normally in either case.
     */
    private void cekInternetConection(){
        if (! isConnected()) {
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(activity, "No Internet Connection", duration);
            toast.show();

            Intent intent = new Intent(activity, NotifError.class);
            intent.putExtra("path","ppob");
            startActivity(intent);
        }
    }

    /**
     * True only when there is an active network that reports itself both available and connected;
     * any exception during the lookup is logged and counts as offline.
     */
    public boolean isConnected() {
        try {
            // Get Connectivity Manager
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Details about the currently active default data network
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            boolean isConnected = false;

            // If network info is not null, and there is connection
            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                isConnected = true;
            }

            return isConnected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_REQUEST_CODE is the contacts request's. A denial of it restarts the screen; the
        // phone-state requests in requestPermission have their own code.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array counts as a denial too. Results for
            // PERMISSION_REQUEST_CODE_PHONE match neither branch and get no handling here.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission was denied: restart this screen.
                Intent homeIntent = getIntent();
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Left empty; the buttons use the listeners set in initComponent instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Shows the progress bar and disables the pay button together, and re-enables it when the bar
     * is hidden, so payment cannot start while the bar is visible.
     */
    private void showProgress(final boolean show) {
        progressBar.setVisibility((show) ? ProgressBar.VISIBLE : ProgressBar.GONE);
        if(show){
            buttonBayar.setEnabled(false);
        } else{
            buttonBayar.setEnabled(true);
        }
    }

    /**
     * Asks for the module setting; an entity name containing BPR switches the call to
     * getModuleSettingBPR. Status 0 opens the maintenance screen with the server message, and any
     * other status starts device tracking with getDeviceIMEI, which may ask for phone permissions.
     * A response without a body shows a connectivity toast, while a false status or a network
     * failure does nothing.
     */
    private void getStatusModule(){
        try {
            Context ctx = this;
            CommonAPI api = ApiDigiClientNew.buildClient(ctx).create(CommonAPI.class);
            Call<ResponseAPI<ModuleSetting>> getModuleSettingnew = api.getModuleSettingnew("telkom");
            if(sharedPrefMgr.getEntityName().contains("BPR")) {
                getModuleSettingnew = api.getModuleSettingBPR("telkom");
            }
            getModuleSettingnew.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> apiResponse = response.body();
                    if (null != apiResponse) {
                        if (apiResponse.isStatus()) {
                            ModuleSetting data = apiResponse.getContent();
                            MODULE_STATUS = data.getStatus();
                            if(MODULE_STATUS == 0){
                                String maintenanceMessage = apiResponse.getContent().getMessage();
                                setNotifTransaksiMaintenance(maintenanceMessage);
                            }else{
                                // getDeviceIMEI runs here, so phone-state permission requests
                                // appear only after the module is known to be open.
                                ModuleSettingPPOB.cekDeviceTrackPPOB(TelkomActivity.this,sharedPrefMgr.getUserName(),getDeviceIMEI(),getLayoutInflater());
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Finishes this activity after opening the maintenance screen, so back does not return to a
     * module that is closed.
     */
    private void setNotifTransaksiMaintenance(String maintenanceMessage) {
        final Intent intent = new Intent(this, NotifMaintenance.class);
        intent.putExtra("message", maintenanceMessage);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the same selectProduk snapshot as the pay button, then asks ModuleSettingPPOB to run
     * the external-checkout variant. Unlike the pay button, it does not compare totalTagihan with
     * the wallet balance.
     */
    private void ButtonLinkAjaClickListener(){
        if (validateLinkAja()){
            String msisdn = prepaidMsisdn.getText().toString();
            selectProduk = new ProductPasca();
            selectProduk.setNo_pelanggan(txtNoTelp.getText().toString());
            selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
            selectProduk.setNo_meter(msisdn);
            selectProduk.setTagihan(txtTagihan.getText().toString());
            selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
            selectProduk.setTotal(txtTotal.getText().toString());
            selectProduk.setBiaya(walletBalance);
            Gson gson = new Gson();
            String produkTerpilih = gson.toJson(selectProduk);

            ModuleSettingPPOB.getStatusModuleSettingPPOBLinkAja(
                    TelkomActivity.this,"otp_ppob_kyw",sharedPrefMgr.getNoHp(),
                    String.valueOf(totalTagihan), msisdn,"Telkom / Indihome",produkTerpilih);
        }
    }

    /**
     * Opens the wallet-path dialog with the bill details, pay_method PNMDIGI and request code 300;
     * a result with code 300 goes to displayDataResult. The 111 branch of onActivityResult calls
     * it.
     */
    private void showDialogFullscreen() {
        String msisdn = prepaidMsisdn.getText().toString();
        String nama = prepaidMsisdn.getText().toString();
        Bundle bundle = new Bundle();
        // The balance is formatted as currency, and the typed number goes through
        // reNormalizeMsisdn for both noHP and no_meter.
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP",Formatter.reNormalizeMsisdn(msisdn));
        bundle.putString("produk","Telkom / Indihome");
        bundle.putString("kodeProduk", "");
        bundle.putString("hargaPulsa", txtTagihan.getText().toString());
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        bundle.putString("name_nomor_pasca", "Nomor Telkom/Indihome");
        bundle.putString("no_meter", Formatter.reNormalizeMsisdn(msisdn));
        bundle.putString("nilai_admin", txtBiayaAdmin.getText().toString());
        bundle.putString("tarif_daya", txtTagihan.getText().toString());
        bundle.putString("tarif_tagihan", "Total Tagihan");
        bundle.putString("harga_total", txtTotal.getText().toString());
        bundle.putString("load_trans", "TelkomByDigi");
        bundle.putString("progres_trans", "end");
        bundle.putString("pay_method", "PNMDIGI");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFullscreen = new DialogFullscreenFragment();
        dialogFullscreen.setRequestCode(300);
        dialogFullscreen.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added over android.R.id.content and put on the back stack, so back closes the dialog
        // before it closes this screen.
        fragmentTransaction.add(android.R.id.content, dialogFullscreen).addToBackStack(null).commit();
        dialogFullscreen.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object result) {
                // Only request code 300 is acted on; the Event carries the entered password and a
                // close flag.
                if (requestCode == 300) {
                    Event content = (Event) result;
                    displayDataResult(content);
                }
            }
        });
    }

    /**
     * Ignores the result when closeconf is close. Otherwise an empty password shows a warning
     * toast and any other password goes on to check_password_pnmdigi; passwordInput keeps the text
     * either way.
     */
    private void displayDataResult(Event passNya) {

        String passnyakirim = String.valueOf(passNya.passwordnya);
        passwordInput = passnyakirim;
        String closeCONF = String.valueOf(passNya.closeconf);
        int passwordLength = passnyakirim.length();

        if (!closeCONF.equals("close")) {
            if (passwordLength == 0) {
                ToastActivity.toastWarningNya("Password tidak boleh kosong ..!", getApplicationContext(), getLayoutInflater());
            } else {
                check_password_pnmdigi(passnyakirim);
            }
        }
    }

    /**
     * Holds the user name, the password and a MemberAPI client. doFind encrypts the password with
     * AESCrypt and then opens the password-confirmation dialog; if encryption throws, the message
     * is logged and no dialog opens.
     */
    private class get_hasil_pass_pnmdigi {
        private final String mUserName;
        MemberAPI memberApi;
        Retrofit retrofit;
        private final String mPassword;
        get_hasil_pass_pnmdigi(String userName, String password) {
            mUserName = userName;
            mPassword = password;
            memberApi = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }

        protected void doFind() {
            try {

                String passWordEncrypt = AESCrypt.encrypt(mPassword);
                showDialogConfirmPassword();
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * doFind runs right away on the calling thread; no network call is made at this step.
     */
    private void check_password_pnmdigi(String password_str) {
        String mUserName = sharedPrefMgr.getUserName();

        TelkomActivity.get_hasil_pass_pnmdigi task = new get_hasil_pass_pnmdigi(mUserName, password_str);
        task.doFind();

    }

    /**
     * Opens the second dialog (load_trans telkomByPass, pay_method PNMDIGI) without a result
     * callback, then starts the signing request at once instead of waiting for input from that
     * dialog.
     */
    private void showDialogConfirmPassword() {
        String msisdn = prepaidMsisdn.getText().toString();
        String nama = prepaidMsisdn.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP",Formatter.reNormalizeMsisdn(msisdn));
        bundle.putString("produk","Telkom / Indihome");
        bundle.putString("kodeProduk", "");
        bundle.putString("hargaPulsa", txtTagihan.getText().toString());
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        bundle.putString("name_nomor_pasca", "Nomor HP");
        bundle.putString("no_meter", Formatter.reNormalizeMsisdn(msisdn));
        bundle.putString("nilai_admin", txtBiayaAdmin.getText().toString());
        bundle.putString("tarif_daya", txtTagihan.getText().toString());
        bundle.putString("tarif_tagihan", "Total Tagihan");
        bundle.putString("harga_total", txtTotal.getText().toString());
        bundle.putString("load_trans", "telkomByPass");
        bundle.putString("progres_trans", "");
        bundle.putString("pay_method", "PNMDIGI");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFullscreen = new DialogFullscreenFragment();
        dialogFullscreen.setRequestCode(300);
        dialogFullscreen.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(android.R.id.content, dialogFullscreen).addToBackStack(null).commit();

        // Called right after the commit, so the signing request runs while the dialog is showing.
        confirmPayByPnmDigi();
    }

    /**
     * Starts the wallet-path signing step through ReqAccessTokenIndihomePrepaidSignApiManager with
     * the generate_sign path; nothing in this method waits for its result.
     */
    private void confirmPayByPnmDigi() {
        ReqAccessTokenIndihomePrepaidSignApiManager prepaidSignApiManager = new ReqAccessTokenIndihomePrepaidSignApiManager(TelkomActivity.this,"/transactions/v40/common/generate_sign");
        prepaidSignApiManager.call();
    }

    /**
     * Public entry that takes a signed message and sends it to the trans path through
     * ReqAccessTokenIndihomeTransSignApiManager; an exception while building or starting that call
     * shows a toast with code PTGE.
     */
    public void OnOrderPrePaid(final String signed_message) {
        try {
            ReqAccessTokenIndihomeTransSignApiManager prepaidSignApiManager = new ReqAccessTokenIndihomeTransSignApiManager(TelkomActivity.this, "/transactions/v40/trans",signed_message);
            prepaidSignApiManager.call();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * External-checkout dialog with pay_method LINKAJA and request code 300. Any result whose
     * closeconf is not close starts the web checkout, and the request code is not checked in this
     * callback.
     */
    private void showDialogFullscreenLinkAja() {
        String msisdn = prepaidMsisdn.getText().toString();
        String nama = prepaidMsisdn.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));
        bundle.putString("noHP",Formatter.reNormalizeMsisdn(msisdn));
        bundle.putString("produk","Telkom / Indihome");
        bundle.putString("kodeProduk", "");
        bundle.putString("hargaPulsa", txtTagihan.getText().toString());
        bundle.putString("stan", "");
        bundle.putString("bill_id", "");
        bundle.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        bundle.putString("name_nomor_pasca", "Nomor Telkom/Indihome");
        bundle.putString("no_meter", Formatter.reNormalizeMsisdn(msisdn));
        bundle.putString("nilai_admin", txtBiayaAdmin.getText().toString());
        bundle.putString("tarif_daya", txtTagihan.getText().toString());
        bundle.putString("tarif_tagihan", "Total Tagihan");
        bundle.putString("harga_total", txtTotal.getText().toString());
        bundle.putString("load_trans", "telkomByLinkAja");
        bundle.putString("progres_trans", "end");
        bundle.putString("pay_method", "LINKAJA");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment dialogFullscreen = new DialogFullscreenFragment();
        dialogFullscreen.setRequestCode(300);
        dialogFullscreen.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(android.R.id.content, dialogFullscreen).addToBackStack(null).commit();
        dialogFullscreen.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Object result) {
                Event content = (Event) result;
                if (!content.closeconf.equals("close")) {
                    startWebCheckout();
                }
            }
        });
    }

    /**
     * Only checks that the number is non-empty; when it is empty, an error is set on the field and
     * false is returned.
     */
    private boolean validateLinkAja() {
        if ("".equals(prepaidMsisdn.getText().toString())) {
            prepaidMsisdn.setError("Nomor Telpon / Indihome harus diisi !");
            return false;
        }
        return true;
    }

    /**
     * Polls bill info until it leaves the pending state. Example: up to 14 requests, each repeat
     * posted 1500 ms later, so about 21 s before giving up.
     */
    private void checkStatus(final int transactioId) {
        // The counter is shared with checkPayStatus and is not cleared on entry, so the budget
        // counts from whatever value it already holds; it goes back to 0 when a bill is found and
        // when polling gives up.
        retryCheckStatus += 1;
        if ( retryCheckStatus < 15){
            Call<ResponseAPI<CheckBillResponse>> call = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class)
                    .getBillInfo(transactioId);
            call.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> apiResponse = response.body();
                    String msisdn = prepaidMsisdn.getText().toString();
                    if (null != apiResponse) {
                        if (apiResponse.isStatus()) {
                            CheckBillResponse results = apiResponse.getContent();
                            int billInfoStatus = results.getStatus();
                            // Status 1 means the bill was found: the input and check button are
                            // hidden, the bill card and pay button are shown, and the total is
                            // stored for the pay button's checks.
                            if (billInfoStatus == 1) {
                                String nama = results.getNama();
                                int tagihan = results.getTotalTagihan();

                                btn_alltransaksi.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                buttonCek.setVisibility(View.GONE);
                                findContactBtn.setVisibility(View.GONE);
                                prepaidMsisdn.setVisibility(View.GONE);

                                llInfoTagihan.setVisibility(View.VISIBLE);
                                buttonBayar.setVisibility(View.VISIBLE);
                                card_inputnomor.setVisibility(View.GONE);
                                card_password.setVisibility(View.GONE);
                                // The name is trimmed to at most 25 characters: a 30-character
                                // name shows its first 25, and a shorter name is unchanged.
                                txtNamaPelanggan.setText(results.getNama().substring(0, Math.min(results.getNama().length(), 25)));
                                txtNoTelp.setText(results.getNoPelanggan());
                                // Each amount gets an Rp. prefix; the success screen strips it
                                // again from the bill and the total.
                                txtTagihan.setText("Rp." + Formatter.currencyFormat(String.valueOf(results.getTagihan())));
                                txtBiayaAdmin.setText("Rp." + Formatter.currencyFormat(String.valueOf(results.getAdmin())));
                                txtTotal.setText("Rp." + Formatter.currencyFormat(String.valueOf(results.getTotalTagihan())));
                                totalTagihan = results.getTotalTagihan();
                                // Reset here so a later checkPayStatus starts its count from zero.
                                retryCheckStatus = 0;
                            } else if (billInfoStatus == 2) {
                                // Status 2 ends polling on the failure screen and leaves the
                                // counter as it is.
                                notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan / sudah dibayar !","2");
                            } else {
                                // Any status other than 1 or 2 counts as pending; the next poll is
                                // posted to the main looper 1500 ms later and adds one more to the
                                // counter.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkStatus(transactioId), 1500);
                            }
                        }
                    }
                    // Covers both a missing body and a false status, which the block above skips;
                    // the input and check button come back so the user can try again.
                    if (null == apiResponse || !apiResponse.isStatus()) {
                        Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.VISIBLE);
                        card_inputnomor.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                    // A network failure is reported as bill not found, through the failure path.
                    notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan / sudah dibayar !","2");
                }
            });
        } else {
            // The counter has reached 15: it is reset and the bill is reported as not found.
            progressBar.setVisibility(View.GONE);
            retryCheckStatus = 0;
            notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan / sudah dibayar !","2");
        }
    }

    /**
     * Polls the transaction by id after the payment request: status 1 reports success, 2 reports
     * failure, and any other status polls again 1500 ms later. A false status, a missing body, a
     * network failure or the counter reaching 15 each report the transaction as still in process
     * with code 3, which opens the timeout screen. This method never resets the counter.
     */
    public void checkPayStatus(final int transactioId) {
        retryCheckStatus += 1;
        if (retryCheckStatus < 15){

            PPOBTransactionAPI api = ApiDigiClient.buildClient(this).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> call = api.getTransactionInfo(transactioId);
            call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> apiResponse = response.body();
                    String msisdn = prepaidMsisdn.getText().toString();
                    if (null != apiResponse) {
                        if (apiResponse.isStatus()) {
                            PrepaidTransactionResponse data = apiResponse.getContent();
                            int transactionStatus = data.getStatus();
                            if (transactionStatus == 1) {
                                notifyUserForPrepaidOrderStatus("Bayar tagihan berhasil !","1");
                            } else if(transactionStatus == 2) {
                                notifyUserForPrepaidOrderStatus("Bayar tagihan gagal ! Kode: TISG.","2");
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkPayStatus(transactioId), 1500);
                            }
                        }else{
                            notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!","3");
                        }
                    }else{
                        notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!","3");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!","3");
                }
            });
        } else {
            notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!","3");
        }
    }

    /**
     * Posts a high-priority notification with the message, then routes by notif_transaksi: 1 opens
     * the success screen, 2 the failure screen and 3 the timeout screen; any other code posts the
     * notification only.
     */
    public void notifyUserForPrepaidOrderStatus(String message,String notif_transaksi ){
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.notification01);
            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), "NotifikasiPNMDigiNew")
                    .setContentTitle("Transaksi Telkom/Indihome PNM Digi")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message));
            // The builder sound is set only below API 26; from 26 on, the platform takes sound
            // from the NotifikasiPNMDigiNew channel instead.
            if (Build.VERSION.SDK_INT < 26) {
                if (soundUri != null) {
                    notifBuilder.setSound(soundUri);
                } else {
                    notifBuilder.setSound(alarmSound);
                }
            }
            Notification notification = notifBuilder.build();
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // A fixed id, so each new notification from this screen replaces the previous one.
            int notificationId = 2;
            notificationManager.notify(notificationId, notifBuilder.build());
        } catch (Exception e){}

        // Notification errors are swallowed by the catch above, so this routing still runs.
        if(notif_transaksi.equals("1")){
            setNotifTransaksiSukses(message);
        } else if(notif_transaksi.equals("2")){
            setNotifTransaksiGagal(message);
        } else if(notif_transaksi.equals("3")){
            setNotifTransaksiTimeOut(message);
        }
    }

    /**
     * Opens the success receipt with the customer number under both noHP and produk, then finishes
     * this activity so back does not return to the paid bill.
     */
    private void setNotifTransaksiSukses(String message) {
        final Intent intent = new Intent(this, NotifTransaksiNya.class);
        String msisdn = prepaidMsisdn.getText().toString();
        String nama = prepaidMsisdn.getText().toString();
        intent.putExtra("message", message);
        intent.putExtra("noHP",txtNoTelp.getText().toString());
        intent.putExtra("nama_nohp","Nomor Telkom / Indihome");
        intent.putExtra("nama_atasnama","Nama Pelanggan");
        intent.putExtra("atas_nama",txtNamaPelanggan.getText().toString());
        intent.putExtra("produk",txtNoTelp.getText().toString());
        // the receipt puts its own "Rp. " before the amount and the total
        intent.putExtra("hargaPulsa",txtTagihan.getText().toString().replace("Rp.", ""));
        intent.putExtra("nilai_admin",txtBiayaAdmin.getText().toString());
        intent.putExtra("total_bayar",txtTotal.getText().toString().replace("Rp.", ""));
        intent.putExtra("kode_modul", "TelkomActivity");
        startActivity(intent);
        finish();
    }

    /**
     * The failure screen gets the typed number and the module code; this activity is not finished,
     * so it stays beneath the failure screen.
     */
    private void setNotifTransaksiGagal(String message) {
        final Intent intent = new Intent(this, NotifCekGagal.class);
        intent.putExtra("modul", "TELKOMINDI");
        intent.putExtra("title_msg", "Gagal");
        intent.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
        intent.putExtra("body_msg", message );

        startActivity(intent);
    }

    /**
     * Passes the same extras as the success screen, except that the amounts keep their Rp. prefix;
     * this activity is finished afterwards.
     */
    private void setNotifTransaksiTimeOut(String message) {
        final Intent intent = new Intent(this, NotifTransaksiTimeOut.class);
        String msisdn = prepaidMsisdn.getText().toString();
        String nama = prepaidMsisdn.getText().toString();
        intent.putExtra("message", message);
        intent.putExtra("noHP",txtNoTelp.getText().toString());
        intent.putExtra("nama_nohp","Nomor Telkom / Indihome");
        intent.putExtra("nama_atasnama","Nama Pelanggan");
        intent.putExtra("atas_nama",txtNamaPelanggan.getText().toString());
        intent.putExtra("produk",txtNoTelp.getText().toString());
        intent.putExtra("hargaPulsa",txtTagihan.getText().toString());
        intent.putExtra("nilai_admin",txtBiayaAdmin.getText().toString());
        intent.putExtra("total_bayar",txtTotal.getText().toString());
        intent.putExtra("kode_modul", "TelkomActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Requests the balance for the stored wallet id. On success the balance text is shown with an
     * Rp. prefix and parsed as an integer, so "150000" becomes 150000. On failure the balance
     * becomes 0, which makes the pay button reject any positive bill, and the error text is shown
     * as a toast.
     */
    private void showEWalletBalance() {
        ReqAccessTokenSaldoWalletCustomApiManager apiService = new ReqAccessTokenSaldoWalletCustomApiManager(this,
                "/members/wallet/"+sharedPrefMgr.getWalletId(),sharedPrefMgr.getUserName(),sharedPrefMgr.getSimcardId(),sharedPrefMgr.getWalletId(),new CustomCallbackAPI() {
            @Override public void onSucess(Wallet response) {
                    saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(response.getBalance()));
                    String balance = response.getBalance();
                    walletBalance = Integer.parseInt(balance);
                }
                @Override
                public void onFailure(String gagal) {
                    walletBalance = Integer.parseInt("0");
                    Toast.makeText(getApplicationContext(), gagal, Toast.LENGTH_SHORT).show();
                }
        });
        // The request starts here, after the callback has been attached.
        apiService.call();
    }

    /**
     * True for passwords of five or more characters.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like onBackPressed. Logout deletes stored members off the main
        // thread, then opens the login screen on a cleared task; profile opens
        // FormProfileDataActivity; any other item toasts its title. Every branch then falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            intent = getIntent();
            try {
                backfromurl = intent.getStringExtra("backfromfcm");
            } catch (Exception E){
                backfromurl = null;
            }
            if (backfromurl == null){
                finish();
            } else {
                intent = new Intent(this, BottomActivity.class);
                startActivity(intent);
                finish();
            }
        } else  if(item.getItemId()==R.id.action_logout){

            // The database deletion runs in doInBackground; the screen change waits for
            // onPostExecute, which runs on the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(TelkomActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }
                @Override
                protected void onPostExecute(Void results) {
                    Intent intent = new Intent(TelkomActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }.execute();
        } else  if(item.getItemId()==R.id.action_profile){
            Intent intent = new Intent(this, FormProfileDataActivity.class);
            startActivity(intent);
        }
        else{
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The backfromfcm extra decides how the screen exits: without it the activity just
        // finishes, and with it BottomActivity opens first.
        intent = getIntent();
        try {
            backfromurl = intent.getStringExtra("backfromfcm");
        } catch (Exception E){
            backfromurl = null;
        }
        if (backfromurl == null){
            finish();
        } else {
            intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens LinkAjaWCOActivity for result 2503 with the normalized number, product code BYTEL and
     * the total as a plain integer string, so 52500 becomes "52500". setResult(62) only sets this
     * activity's own result for whoever started it; an empty number shows a toast instead.
     */
    private void startWebCheckout(){
        String msisdn = prepaidMsisdn.getText().toString();
        Intent intent;
        if (msisdn != null && !msisdn.isEmpty()){
            intent = new Intent(this, LinkAjaWCOActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("noHP",Formatter.reNormalizeMsisdn(msisdn));
            intent.putExtra("produk","Tagihan Telkom/Indihome");
            intent.putExtra("kodeProduk","BYTEL");
            intent.putExtra("hargaPulsa", String.valueOf(totalTagihan));
            startActivityForResult(intent, 2503);
            setResult(62);
        } else {
            Toast.makeText(getApplicationContext(), "Periksa kembali inputan Anda!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 22 under request 2503 stores the reference and the channel number.
        // ChannelCode is assigned just before the check, so only the reference and the channel
        // number can make it fail; a pass starts the signing request, and a fail opens the failure
        // screen.
        if (requestCode == 2503 && resultCode == 22) {
            ChannelRef = data.getStringExtra("refNum");
            ChannelCode = "LinkAja";
            ChannelNo = data.getStringExtra("noChannel");
            if (!ChannelRef.equals("") && !ChannelCode.equals("") && !ChannelNo.equals("")) {
                OnOrderPrepaidSigningLinkAja();
                llInfoTagihan.setVisibility(View.GONE);
            } else {
                notifyUserForPrepaidOrderStatus("Pembayaran Gagal ..!","2");}
        } else if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            // Reads the data1 column of the first row from the picked URI and puts +62 before the
            // number as normalizeMsisdn returns it.
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            c.moveToFirst();
            String    phoneNumber = c.getString(c.getColumnIndex("data1"));
            prepaidMsisdn.setText("+62"+ Formatter.normalizeMsisdn(phoneNumber));
        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            String produkTerpilih="",nomorPembelian="";
            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
                produkTerpilih = data.getStringExtra("produk_terpilih");
                nomorPembelian = data.getStringExtra("nomor_pembelian");
            }catch (Exception e){
                ipaddress = "";
                otp = "";
                pin = "";
                produkTerpilih = "";
                nomorPembelian = "";
            }
            if(selectProduk==null) {
                // Both extras must be present and non-empty; otherwise an empty snapshot is
                // stored, a failure toast is shown and no dialog opens.
                if (!("".equals(produkTerpilih) || produkTerpilih == null || "".equals(nomorPembelian) || nomorPembelian == null)) {
                    selectProduk = new ProductPasca();
                    Gson gson = new Gson();
                    Type type = new TypeToken<ProductPasca>() {
                    }.getType();
                    ProductPasca productPasca = gson.fromJson(produkTerpilih, type);
                    selectProduk = productPasca;
                    txtNoTelp.setText(productPasca.getNo_pelanggan());
                    txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                    prepaidMsisdn.setText(selectProduk.getNo_meter());
                    txtTagihan.setText(selectProduk.getTagihan());
                    txtBiayaAdmin.setText(selectProduk.getAdmin());
                    txtTotal.setText(selectProduk.getTotal());
                    walletBalance = selectProduk.getBiaya();
                    showDialogFullscreen();
                } else {
                    selectProduk = new ProductPasca();
                    Toast.makeText(getApplicationContext(), "Pembayaran Telkom/Indihome Gagal", Toast.LENGTH_SHORT).show();
                }
            } else {
                showDialogFullscreen();
            }
        } else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            String produkTerpilih="",nomorPembelian="";
            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
                produkTerpilih = data.getStringExtra("produk_terpilih");
                nomorPembelian = data.getStringExtra("nomor_pembelian");
            }catch (Exception e){
                ipaddress = "";
                otp = "";
                pin = "";
                produkTerpilih = "";
                nomorPembelian = "";
            }
            if(selectProduk==null) {
                if (!("".equals(produkTerpilih) || produkTerpilih == null || "".equals(nomorPembelian) || nomorPembelian == null)) {
                    selectProduk = new ProductPasca();
                    Gson gson = new Gson();
                    Type type = new TypeToken<ProductPasca>() {
                    }.getType();
                    ProductPasca productPasca = gson.fromJson(produkTerpilih, type);
                    selectProduk = productPasca;
                    txtNoTelp.setText(productPasca.getNo_pelanggan());
                    txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                    prepaidMsisdn.setText(selectProduk.getNo_meter());
                    txtTagihan.setText(selectProduk.getTagihan());
                    txtBiayaAdmin.setText(selectProduk.getAdmin());
                    txtTotal.setText(selectProduk.getTotal());
                    walletBalance = selectProduk.getBiaya();
                    showDialogFullscreenLinkAja();
                } else {
                    selectProduk = new ProductPasca();
                    Toast.makeText(getApplicationContext(), "Pembayaran Telkom/Indihome Gagal", Toast.LENGTH_SHORT).show();
                }
            } else {
                showDialogFullscreenLinkAja();
            }
        }
    }

    /**
     * Signing step of the external-checkout path. It posts a multipart form with the wallet,
     * member and SIM ids from shared preferences, product code BYTEL, the typed number, billId
     * from the bill check, the checkout channel values, and otp, ipaddress and pin from the 112
     * result.
     */
    private void OnOrderPrepaidSigningLinkAja() {
        llInfoTagihan.setVisibility(View.GONE);
        String msisdn = prepaidMsisdn.getText().toString();
        PPOBTransactionAPI transactionAPI = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
        // Newlines are stripped from the stored password before it is sent as a form part.
        String cleanPass = sharedPrefMgr.getPassword().replace("\n", "");
        Call<ResponseAPI<String>> prepaidSignCall = transactionAPI.prepaidSignV3(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product_code", "BYTEL")
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_hp", sharedPrefMgr.getNoHp())
                .addFormDataPart("password", cleanPass)
                .addFormDataPart("simcard_id", sharedPrefMgr.getSimcardId())
                .addFormDataPart("no_pelanggan", msisdn)
                .addFormDataPart("bill_id",String.valueOf(billId))
                .addFormDataPart("channel_code", ChannelCode)
                .addFormDataPart("channel_no", Formatter.reFormatNoHP(ChannelNo))
                .addFormDataPart("channel_ref", ChannelRef)
                .addFormDataPart("otp", otp)
                .addFormDataPart("ipaddress", ipaddress)
                .addFormDataPart("pin", pin)
                .build());
        prepaidSignCall.enqueue(new Callback<ResponseAPI<String>>() {
            @Override
            public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                ResponseAPI<String> apiResponse = response.body();
                if (null != apiResponse) {
                    // The content of any body is passed on as the sign, whatever its status flag;
                    // only a missing body or a network failure opens the failure screen.
                    String signedString = apiResponse.getContent();
                    prosesTransaksiExtPayment(signedString);
                }else{
                    buttonCek.setVisibility(View.GONE);
                    notifyUserForPrepaidOrderStatus("Silahkan periksa koneksi Internet anda ..!!","2");
                }
            }
            @Override
            public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                buttonCek.setVisibility(View.GONE);
                notifyUserForPrepaidOrderStatus("Silahkan periksa koneksi Internet anda ..!!","2");
            }
        });
    }

    /**
     * Posts the signed string as the only form part. A true status gives a transaction id that
     * checkPayStatus polls; a false status sends the server message to the failure screen; a
     * missing body, a network failure or a thrown exception send their own message there instead.
     */
    private void prosesTransaksiExtPayment(String signed_payment) {
        try {
            progressBar.setVisibility(View.VISIBLE);

            PPOBTransactionAPI api = ApiDigiClient.buildClient(this).create(PPOBTransactionAPI.class);

            Call<ResponseAPI<PrepaidTransactionResponse>> call = api.prepaidTransSignV3(new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("sign", signed_payment)
                    .build());

            call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {

                    ResponseAPI<PrepaidTransactionResponse> apiResponse = response.body();
                    if(null != apiResponse) {
                        if(apiResponse.isStatus()) {
                            PrepaidTransactionResponse content = apiResponse.getContent();
                            int transactionId = content.getId();
                            // The poll shares retryCheckStatus with checkStatus, so its budget
                            // depends on where that counter stands.
                            checkPayStatus(transactionId);
                        }else{
                            String message = apiResponse.getMessage();
                            notifyUserForPrepaidOrderStatus(message,"2");
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        // No body: fall back to the HTTP status message
                        String message = response.message();
                        notifyUserForPrepaidOrderStatus(message,"2");
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    buttonCek.setVisibility(View.GONE);
                    String message = t.getMessage();
                    notifyUserForPrepaidOrderStatus(message,"2");
                    progressBar.setVisibility(View.GONE);
                }
            });

        } catch (Exception e ){
            buttonCek.setVisibility(View.GONE);
            String message = e.getMessage();
            notifyUserForPrepaidOrderStatus(message,"2");
        }
    }

    /**
     * Custom toast pinned to the top and stretched across the width, built from the toast_warning
     * layout; toastGagalNya and toastSuksesNya differ only in the layout they inflate.
     */
    private void toastWarningNya(String pesan){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        //Inflate the layout

        View view = getLayoutInflater().inflate(R.layout.toast_warning, null);
        //Custom toast textview
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        txtTitle.setText(pesan);

        //set layout for toast
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView (view);
        toast.show();
    }

    /**
     * The pay button uses this for the not-enough-balance and no-bill messages.
     */
    private void toastGagalNya(String pesan){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        View view = getLayoutInflater().inflate(R.layout.toast_failed, null);
        //Custom toast textview
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        txtTitle.setText(pesan);

        //set layout for toast
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView (view);
        toast.show();
    }

    private void toastSuksesNya(String pesan){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        //Inflate the layout

        View view = getLayoutInflater().inflate(R.layout.toast_sukses, null);
        //Custom toast textview
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        txtTitle.setText(pesan);

        //set layout for toast
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView (view);
        toast.show();
    }

    /**
     * Shows a rationale toast when the system reports one is due for the first permission, then
     * always requests the whole set under PERMISSION_REQUEST_CODE_PHONE.
     */
    private void requestPermission(String... permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE_PHONE);
    }

    /**
     * Returns the SIM serial number with every f and F removed, so 8962F01 becomes 896201. When
     * the serial is null or empty, or reading it throws, the Android ID from Settings.Secure is
     * returned instead. A missing READ_PHONE_STATE grant leads to a permission request.
     */
    public String getDeviceIMEI() {

        //SIM serial number used as the device identifier
        String imei_number = null;

        //Get the TelephonyManager
        TelephonyManager manager2 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //When the service is available
        if (manager2 != null) {

            //Check Android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                //Check READ_PHONE_STATE permission
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // On Q and later both phone-state and phone-number permissions are requested,
                    // in one request. The read below still runs immediately, before any grant
                    // arrives.
                    requestPermission(WANT_PERMISSION_PHONE, WANT_PERMISSION_PHONE11);

                }

            } else {

                //Check READ_PHONE_STATE permission
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);

                }

            }

            //Try block to check for exceptions
            try {

                //Read the SIM serial number
                imei_number = manager2.getSimSerialNumber();
            } catch (Exception exception) {

                //Do nothing
            }

        }

        //Fall back to the Android ID when no SIM serial is available
        if (imei_number == null || imei_number.length() == 0) {

            return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        }
        // Both cases of f are removed anywhere in the string, not only at its end.
        return imei_number.replace("f", "").replace("F","");
    }

    /**
     * Hides the keyboard, then posts the CEKTEL form with the wallet and member ids, the user name
     * and the typed number. A true status stores the returned id in billId and starts checkStatus
     * with it; any other outcome brings back the input and check button with a connectivity toast.
     * An empty number only shows a toast.
     */
    private class OnCheckBillListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);
            String msisdn = prepaidMsisdn.getText().toString();
            if (!msisdn.equals("")){
                // The input and check button are hidden while the check runs, and every failure
                // branch below shows them again.
                progressBar.setVisibility(View.VISIBLE);
                buttonCek.setVisibility(View.GONE);
                card_inputnomor.setVisibility(View.GONE);
                PPOBTransactionAPI transactionAPI = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class);
                Call<ResponseAPI<CheckBillResponse>> prepaidSignCall = transactionAPI.checkBillTransaction(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                        .addFormDataPart("product", "CEKTEL")
                        .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                        .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                        .addFormDataPart("no_pelanggan", msisdn)
                        .build());
                prepaidSignCall.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                        ResponseAPI<CheckBillResponse> apiResponse = response.body();
                        if (null != apiResponse && apiResponse.isStatus()) {

                            CheckBillResponse content = apiResponse.getContent();
                            // Stored before polling starts, because the external-checkout signing
                            // form sends it later as bill_id.
                            billId = content.getId();
                            checkStatus(content.getId());

                        } else {
                            Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            buttonCek.setVisibility(View.VISIBLE);
                            card_inputnomor.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.VISIBLE);
                        card_inputnomor.setVisibility(View.VISIBLE);
                    }
                });
            }else {
                Toast.makeText(getApplicationContext(), "No. Telkom / Indihome harus di isi", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
