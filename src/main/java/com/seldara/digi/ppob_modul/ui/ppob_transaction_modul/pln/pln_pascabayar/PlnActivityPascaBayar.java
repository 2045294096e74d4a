/*
 * Screen for looking up and paying a postpaid electricity bill by customer number, either from the
 * in-app wallet or through an external web checkout. The check button posts a bill check and then
 * checkStatus polls the bill every 1.5 s until a final status fills the bill TextViews. Both pay
 * buttons serialize those TextViews into a ProductPasca JSON for ModuleSettingPPOB. The results
 * that come back (request codes 111, 112 and 2503) open confirmation fragments, request a signed
 * message, submit it, and let checkPayStatus poll the transaction. Fields such as walletBalance,
 * totalTagihan, billId and retryCheckStatus carry state between these asynchronous steps, and
 * every final outcome passes through notifyUserForPrepaidOrderStatus.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.apiManager.ReqAccessTokenPlnPascabayarPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.apiManager.ReqAccessTokenPlnPascabayarTransSignApiManager;
import com.seldara.library.utils.AESCrypt;

import java.lang.reflect.Type;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener, but its onClick is empty; each button below gets its own
 * anonymous listener, so clicks never reach the activity-level method.
 */
public class PlnActivityPascaBayar extends AppCompatActivity implements View.OnClickListener {

    /**
     * Customer number input. Its text is read by the bill check, the length validation, the
     * purchase JSON calls, the checkout launch and the failure screen.
     */
    private EditText prepaidMsisdn;
    private EditText versi_simid;
    public ProgressBar progressBar;
    public SharedPreferenceManager sharedPrefMgr;
    public Button buttonCek;
    private Button buttonBayar;
    private Button buttonLinkAja;
    private LinearLayout llInfoTagihan;
    /**
     * Bill detail views filled by checkStatus on success. Their displayed text, including the
     * "Rp." prefix, is copied verbatim into ProductPasca, the fragment arguments and the result
     * screens, so they act as the record of the checked bill.
     */
    private TextView txtNamaPelanggan, txtTagihan, txtBiayaAdmin, txtTotal, txtBulanTahun, txtttlLBRTagihan, textView2Failed;
    public TextView txtNoTelp;
    private CardView cardInfoTagihan, llSuccess, llFailed, llTimeout, card_password;
    public LinearLayout card_inputnomor;
    private LinearLayout btn_alltransaksi, saldo_cardnya;
    private NotificationManagerCompat notificationManager;
    private TextView saldoEWalletView;
    private Dialog dialog;
    /**
     * walletBalance is the parsed wallet balance (0 after a failed fetch), and totalTagihan is the
     * numeric bill total (0 until a bill check succeeds). retryCheckStatus is one counter shared
     * by checkStatus and checkPayStatus, so it must be 0 before either poll starts.
     */
    int walletBalance, totalTagihan, retryCheckStatus;
    private ImageButton findContactBtn;
    /**
     * Request code for the contact picker; onActivityResult matches it to read the picked phone
     * number into the input.
     */
    public final int PICK_CONTACT = 2015;
    Intent intent;
    /**
     * Instance initializers run after the superclass constructor, so this reference to the
     * activity is usable by the listeners created in initComponent.
     */
    Context context = this;
    private EditText mPasswordView;
    /**
     * Start empty and are overwritten from the extras of a 111 or 112 activity result. They are
     * sent as form fields in OnOrderPrepaidSigningLinkAja.
     */
    public String ipaddress = "", pin = "", otp = "";
    /**
     * Snapshot of the bill built when a pay button is pressed. onActivityResult treats null as the
     * sign that the bill views must be rebuilt from the JSON returned with the result.
     */
    ProductPasca selectProduk;
    private Member member;
    /**
     * Set by get_hasil_pass_pnmdigi.doFind to the password typed into the confirmation fragment.
     */
    public String passwordInput;
    String ulang_nomor = "";
    /**
     * Transaction id returned by the bill check; OnOrderPrepaidSigningLinkAja sends it as
     * "bill_id".
     */
    public int billId;
    private MemberRepository memberRepository;
    /**
     * Module setting status from getStatusModule; 0 sends the user to the maintenance screen and
     * closes this one.
     */
    private int MODULE_STATUS;
    /**
     * Receives the "backfromfcm" extra on back or up navigation: null means plain finish, and any
     * value routes to BottomActivity first.
     */
    String backfromurl = "";

    /**
     * Only READ_CONTACTS, checked before the contact picker is opened.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS};

    /**
     * Null on a normal launch. The relaunch in onRequestPermissionsResult sets it to "0", which
     * suppresses the terms dialog and further relaunches.
     */
    String permissions_cek = null;
    /**
     * Shared by the contacts request and the phone-state request in requestPermission, so a denial
     * of either one reaches the same branch in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Phone permissions requested by getDeviceIMEI. The second one is only added to the request
     * from API 29 onward.
     */
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;
    Activity activity = this;
    private static final String TAG = "PlnActivityPascaBayar";

    /**
     * A launch without extras makes getExtras return null; the catch turns the resulting exception
     * into permissions_cek = null, which is treated as a first launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static AppCompat flag is set before the layout is inflated, so vector drawables
        // referenced from resources in it can be loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_pln_pasca_bayar);

        try {
            Bundle bundle = getIntent().getExtras();
            permissions_cek = bundle.getString("permission_cek");
        } catch (Exception e){
            permissions_cek = null;
        }

        // The toolbar is set up first; initComponent then binds views, starts the network calls
        // and may show the terms dialog.
        initToolbar();
        initComponent();


    }

    /**
     * Runs the security check each time the activity becomes visible. On a fresh launch onResume
     * runs it again right after.
     */
    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(PlnActivityPascaBayar.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(PlnActivityPascaBayar.this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setTitle("PLN Pasca Bayar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this);
    }

    private void initComponent() {

        // Resets the shared poll counter so the first bill check starts counting from zero.
        retryCheckStatus = 0;

        // Channel fields start empty. They are set only when the checkout returns request code
        // 2503 with result 22, and are then sent in the external-payment signing form.
        ChannelCode = "";
        ChannelNo = "";
        ChannelRef = "";
        sharedPrefMgr = new SharedPreferenceManager(this);
        // Starts the wallet balance fetch. Its callback writes saldoEWalletView and walletBalance,
        // which the pay button later compares against totalTagihan.
        showEWalletBalance();
        notificationManager = NotificationManagerCompat.from(this);
        saldoEWalletView =          findViewById(R.id.prepaid_ewallet_saldo);

        prepaidMsisdn =             findViewById(R.id.prepaid_topup_msisdn);
        prepaidMsisdn.requestFocus();

        // Returning false from onCreateActionMode cancels the selection action mode, so the copy,
        // cut and paste toolbar never appears for this field.
        prepaidMsisdn.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false;
            }
        });

        buttonCek =                 findViewById(R.id.buttonCek);
        buttonCek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Counts characters, not digits, and sets no upper bound. For example, 11
                // characters are rejected with a toast, while 12 or more pass on to
                // OnCheckBillListener.
                int no_pel_len = prepaidMsisdn.getText().toString().length();

                if(no_pel_len < 12){
                    toastGagalNya("No. Meter/ID Pel terlalu pendek, jumlah harus 12 digit");
                }else{
                    OnCheckBillListener();
                }
            }
        });



        buttonBayar =               findViewById(R.id.buttonBayar);
        buttonLinkAja =             findViewById(R.id.btn_linkaja);
        cardInfoTagihan =           findViewById(R.id.cardInfoTagihan);
        progressBar =               findViewById(R.id.progressBar);
        llInfoTagihan =             findViewById(R.id.llInfoTagihan);
        llFailed =                  findViewById(R.id.llFailed);
        llSuccess =                 findViewById(R.id.llSuccess);
        llTimeout =                 findViewById(R.id.llTimeout);
        btn_alltransaksi =          findViewById(R.id.line_paymentby);
        card_inputnomor =           findViewById(R.id.card_inputnomor);
        saldo_cardnya =             findViewById(R.id.saldo_cardnya);

        txtNamaPelanggan =          findViewById(R.id.txtNamaPelanggan);
        txtNoTelp =                 findViewById(R.id.txtNoTelp);
        txtTagihan =                findViewById(R.id.txtTagihan);
        txtBiayaAdmin =             findViewById(R.id.txtBiayaAdmin);
        txtTotal =                  findViewById(R.id.txtTotal);
        txtBulanTahun =             findViewById(R.id.txtBulanTahun);
        txtttlLBRTagihan =          findViewById(R.id.txtttlLBRTagihan);
        // Zero until checkStatus receives a status-1 bill, so a pay attempt before that compares
        // the balance against 0.
        totalTagihan =              0;
        textView2Failed =           findViewById(R.id.textView2Failed);

        card_password =             findViewById(R.id.card_password);

        findContactBtn =             findViewById(R.id.btn_find_contact_num);

        // getExtras may be null and "nomor_hp" may be absent, which makes getString return null
        // and equals throw. The catch leaves the input empty in both cases.
        try{
            ulang_nomor = getIntent().getExtras().getString("nomor_hp");

            if(!ulang_nomor.equals("")){
                prepaidMsisdn.setText(ulang_nomor);
            }
        }catch(Exception e){

        }

        // Ngecek apakah modul akan pernah di hide
        getStatusModule();
        // The terms dialog is shown only on a normal launch and is skipped after a
        // permission-denial relaunch.
        if(permissions_cek == null){
            getAlertProdukReady();
        }


        buttonBayar =               findViewById(R.id.buttonBayar);
        buttonLinkAja =             findViewById(R.id.btn_linkaja);

        mPasswordView =             findViewById(R.id.password);
        // Consumes only the editor action whose id equals R.id.login. Every other action returns
        // false and gets the default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login) {
                    return true;
                }
                return false;
            }
        });

        buttonBayar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                // The connectivity check only opens an error screen and returns nothing, so this
                // click handler carries on either way.
                cekInternetConection();

                String msisdn = prepaidMsisdn.getText().toString();
                // Example: a balance of 150000 against a total of 152500 is rejected here. A
                // balance of 160000 goes on to build the product snapshot.
                if (walletBalance < totalTagihan) {
                    toastGagalNya("Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!");
                } else {

                    // The snapshot takes the displayed text of every bill view. setBiaya stores
                    // the wallet balance, not the bill, so the 111 result handler can restore
                    // walletBalance from it.
                    selectProduk = new ProductPasca();
                    selectProduk.setNo_pelanggan(txtNoTelp.getText().toString());
                    selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
                    selectProduk.setBulan_tahun(txtBulanTahun.getText().toString());
                    selectProduk.setLbr_tghn(txtttlLBRTagihan.getText().toString());
                    selectProduk.setTagihan(txtTagihan.getText().toString());
                    selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
                    selectProduk.setTotal(txtTotal.getText().toString());
                    selectProduk.setBiaya(walletBalance);

                    Gson gson = new Gson();
                    // The same ProductPasca shape is parsed back with Gson in onActivityResult
                    // when the activity has no snapshot of its own.
                    String json = gson.toJson(selectProduk);

                    // Hands the total as a string, the customer number, a label and the snapshot
                    // JSON to ModuleSettingPPOB. Results with request code 111 then open the
                    // wallet confirmation in onActivityResult.
                    ModuleSettingPPOB.getStatusModuleSettingPPOB(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(), String.valueOf(totalTagihan), msisdn, "Tagihan Pln", json);
                }
            }
        });

        buttonLinkAja.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                ButtonLinkAjaClickListener();
            }
        });

        findContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cekInternetConection();
                // When the permission is missing, only the request is made. The picker is not
                // opened after a grant, so the user has to tap again.
                if (!Formatter.hasPermissions(context, permissions)) {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                } else {
                    // Picking from the phone-number content URI returns a single phone row, which
                    // onActivityResult reads with a cursor.
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                    startActivityForResult(i, PICK_CONTACT);
                }
            }
        });

        // AppCompatResources loads the wallet icon, which lets vector drawables work on older API
        // levels, and places it at the start of the balance text.
        Drawable icon_saldo = AppCompatResources.getDrawable(context, R.drawable.y_ic_account_balance_wallet);
        saldoEWalletView.setCompoundDrawablesWithIntrinsicBounds(icon_saldo, null, null, null);

        // Runs once more after setup, so the error screen opens on launch when no network is
        // available.
        cekInternetConection();
    }

    /**
     * Opens NotifError with path "ppob" when offline, but does not finish this activity or stop
     * the caller.
     */
    private void cekInternetConection(){
        if (!isConnected()) {
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, NotifError.class);
            intent.putExtra("path", "ppob");
            startActivity(intent);
        }
    }


    /**
     * Reports true only when an active network exists and is both available and connected. Any
     * exception while asking ConnectivityManager is logged and yields false.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    /**
     * Only PERMISSION_REQUEST_CODE is handled. A grant does nothing further, and a denial after
     * the relaunch (permissions_cek set) is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only grantResults[0] is checked. For the phone request that is READ_PHONE_STATE,
                // the first permission in the array.
                if (permissions_cek == null && !(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // On a first denial, relaunches this activity over itself without animation. Setting
                    // "permission_cek" keeps onCreate from showing the product terms dialog a
                    // second time.
                    Intent intent = getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    overridePendingTransition(0, 0);
                    intent.putExtra( "permission_cek", "0");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    /**
     * Links the progress bar to the pay button: the button is disabled while progress shows and
     * enabled again when it hides.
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
     * Fetches the "pln_pascabayar" module setting. Status 0 leads to the maintenance screen; any
     * other status runs device tracking with the identifier from getDeviceIMEI. A null body only
     * shows a toast, network failure is ignored, and exceptions while building the call end the
     * method quietly.
     */
    private void getStatusModule() {
        try {
            CommonAPI service = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            Call<ResponseAPI<ModuleSetting>> mCall = service.getModuleSettingnew("pln_pascabayar");
            // Substring test: any entity name containing "BPR" anywhere uses the separate BPR
            // endpoint for the same module key.
            if (sharedPrefMgr.getEntityName().contains("BPR"))
                mCall = service.getModuleSettingBPR("pln_pascabayar");

            mCall.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> apiResponse = response.body();

                    if (apiResponse != null) {
                        // When the server reports false status, neither branch runs and the screen
                        // stays usable.
                        if (apiResponse.isStatus()) {
                            ModuleSetting moduleSetting = apiResponse.getContent();
                            MODULE_STATUS = moduleSetting.getStatus();

                            if (MODULE_STATUS == 0) {
                                String MODULE_MESSAGE = apiResponse.getContent().getMessage();
                                setNotifTransaksiMaintenance(MODULE_MESSAGE);
                            } else {
                                // getDeviceIMEI may itself trigger a phone-permission request,
                                // which can lead to the relaunch in onRequestPermissionsResult.
                                ModuleSettingPPOB.cekDeviceTrackPPOB(activity, sharedPrefMgr.getUserName(), getDeviceIMEI(), getLayoutInflater());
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
            return;
        }
    }

    /**
     * finish() removes this screen, so backing out of the maintenance screen does not return to
     * the bill form.
     */
    private void setNotifTransaksiMaintenance(String message){
        Intent notifTrans = new Intent(this, NotifMaintenance.class);
        notifTrans.putExtra("message", message);

        startActivity(notifTrans);
        finish();
    }

    /**
     * Builds the same bill snapshot as the wallet pay button but without the balance check, and
     * passes it to the external-payment variant of ModuleSettingPPOB. Its result arrives as
     * request code 112.
     */
    private void ButtonLinkAjaClickListener(){

        String msisdn = prepaidMsisdn.getText().toString();

        selectProduk = new ProductPasca();
        selectProduk.setNo_pelanggan(txtNoTelp.getText().toString());
        selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
        selectProduk.setBulan_tahun(txtBulanTahun.getText().toString());
        selectProduk.setLbr_tghn(txtttlLBRTagihan.getText().toString());
        selectProduk.setTagihan(txtTagihan.getText().toString());
        selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
        selectProduk.setTotal(txtTotal.getText().toString());
        selectProduk.setBiaya(walletBalance);

        Gson gson = new Gson();
        String json = gson.toJson(selectProduk);

        ModuleSettingPPOB.getStatusModuleSettingPPOBLinkAja(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(), String.valueOf(totalTagihan), msisdn, "Tagihan PLN", json);
    }

    /**
     * Opens the wallet-payment fragment ("plnpascabayar_D", pay_method "PNMDIGI") with the
     * displayed bill text; "stan" and "bill_id" are sent empty. Results tagged 300 are passed as
     * an Event to displayDataResult.
     */
    private void showDialogFullscreen() {

        Bundle args = new Bundle();

        // The balance is formatted through Formatter.currencyFormat from its integer string, so it
        // matches the formatting of the bill amounts.
        args.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));

        args.putString("idpel", txtNoTelp.getText().toString());
        args.putString("namaPLN", txtNamaPelanggan.getText().toString());
        args.putString("blth", txtBulanTahun.getText().toString());
        args.putString("ttlLbrTag", txtttlLBRTagihan.getText().toString());

        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("rpTagPLN", txtTagihan.getText().toString());
        args.putString("adminBankPLN", txtBiayaAdmin.getText().toString());
        args.putString("ttlBayarPLN", txtTotal.getText().toString());

        args.putString("load_trans", "plnpascabayar_D");
        args.putString("progres_trans", "");
        args.putString("pay_method", "PNMDIGI");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment fragmentFullScreenNya = new DialogFullscreenFragment();
        fragmentFullScreenNya.setRequestCode(300);
        fragmentFullScreenNya.setArguments(args);
        // Added on top of the content view and put on the back stack, so popping the stack removes
        // the fragment and shows the form again.
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(android.R.id.content, fragmentFullScreenNya).addToBackStack(null).commit();
        // The callback is set after commit(). This works because commit is asynchronous and the
        // fragment cannot deliver a result before it is attached.
        fragmentFullScreenNya.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult(){
            @Override
            public void sendResult(int requestCode, Object result){
                if (requestCode == 300) {
                    displayDataResult((Event) result);
                }
            }
        });
    }

    /**
     * "close" in closeconf means the fragment was dismissed and nothing happens. Otherwise an
     * empty password shows a warning, and any other value goes on to check_password_pnmdigi.
     */
    private void displayDataResult(Event x_event){

        String passwordnya = String.valueOf(x_event.passwordnya);
        String closeconf = String.valueOf(x_event.closeconf);

        int passLen = passwordnya.length();

        if (!closeconf.equals("close")){
            if (passLen == 0){
                ToastActivity.toastWarningNya("Password tidak boleh kosong ..!", getApplicationContext(), getLayoutInflater());
            }else{
                check_password_pnmdigi(passwordnya);
            }
        }
    }

    /**
     * Pairs the stored user name with the entered password and runs the lookup synchronously on
     * the calling thread.
     */
    private void check_password_pnmdigi(String passnya) {

        String user_id = sharedPrefMgr.getUserName();
        new get_hasil_pass_pnmdigi(user_id, passnya).doFind();

    }

    /**
     * Holds the user name and password for one confirmation attempt. A new instance is created for
     * each attempt and used once through doFind.
     */
    private class get_hasil_pass_pnmdigi {

        private final String mUserName;
        private final String mPassword;
        MemberAPI memberApi;
        Retrofit retrofit;

        get_hasil_pass_pnmdigi(String userName, String password) {
            this.mUserName = userName;
            this.mPassword = password;
            // Builds the member API client from the outer activity's context when the instance is
            // created.
            memberApi = ApiDigiClient.buildClient(PlnActivityPascaBayar.this.context).create(MemberAPI.class);
        }

        /**
         * If AESCrypt.encrypt throws, the message is logged and no confirmation is shown.
         * Otherwise the password is stored in passwordInput and the flow continues to
         * showDialogConfirmPassword.
         */
        protected void doFind() {

            try {
                AESCrypt.encrypt(mPassword);

                passwordInput = mPassword;

                showDialogConfirmPassword();

            } catch (Exception ex) {
                String errorMessage = ex.getMessage();
                Log.d(PlnActivityPascaBayar.TAG, errorMessage);
            }

        }
    }

    /**
     * Adds a second fragment ("plnpascabayar_C") with the same bill arguments but no result
     * callback, then starts signing straight away.
     */
    private void showDialogConfirmPassword() {

        String telco = prepaidMsisdn.getText().toString();

        String telco2 = prepaidMsisdn.getText().toString();

        Bundle args = new Bundle();

        args.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));

        args.putString("idpel", txtNoTelp.getText().toString());
        args.putString("namaPLN", txtNamaPelanggan.getText().toString());
        args.putString("blth", txtBulanTahun.getText().toString());
        args.putString("ttlLbrTag", txtttlLBRTagihan.getText().toString());

        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("rpTagPLN", txtTagihan.getText().toString());
        args.putString("adminBankPLN", txtBiayaAdmin.getText().toString());
        args.putString("ttlBayarPLN", txtTotal.getText().toString());

        args.putString("load_trans", "plnpascabayar_C");
        args.putString("progres_trans", "");
        args.putString("pay_method", "PNMDIGI");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment fragmentFullScreenNya = new DialogFullscreenFragment();
        fragmentFullScreenNya.setRequestCode(300);
        fragmentFullScreenNya.setArguments(args);
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(android.R.id.content, fragmentFullScreenNya).addToBackStack(null).commit();

        // Signing begins as soon as the fragment is committed and does not wait for any input from
        // it.
        confirmPayByPnmDigi();

    }

    /**
     * Asks the signing manager for a signed wallet payment on the generate_sign path. Only a
     * synchronous exception is caught; it restores the input form and routes to the failure screen
     * with code PSGE.
     */
    private void confirmPayByPnmDigi() {
        try {
            new ReqAccessTokenPlnPascabayarPrepaidSignApiManager(this, "/transactions/v40/common/generate_sign").call();
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            buttonCek.setVisibility(View.VISIBLE);
            card_inputnomor.setVisibility(View.VISIBLE);
            notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
        }
    }

    /**
     * Takes a signed message and submits it through the transaction manager on the trans path. A
     * synchronous exception only shows the PTGE toast and does not change the form.
     */
    public void OnOrderPrePaid(String signed_message) {
        try {
            new ReqAccessTokenPlnPascabayarTransSignApiManager(this, "/transactions/v40/trans", signed_message).call();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the external-payment fragment ("plnpascabayar_L", pay_method "LINKAJA"). Unlike the
     * wallet fragment, its callback ignores requestCode; any result whose closeconf is not "close"
     * starts startWebCheckout.
     */
    private void showDialogFullscreenLinkAja() {

        Bundle args = new Bundle();

        args.putString("saldoWallet", Formatter.currencyFormat(String.valueOf(walletBalance)));

        args.putString("idpel", txtNoTelp.getText().toString());
        args.putString("namaPLN", txtNamaPelanggan.getText().toString());
        args.putString("blth", txtBulanTahun.getText().toString());
        args.putString("ttlLbrTag", txtttlLBRTagihan.getText().toString());

        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("rpTagPLN", txtTagihan.getText().toString());
        args.putString("adminBankPLN", txtBiayaAdmin.getText().toString());
        args.putString("ttlBayarPLN", txtTotal.getText().toString());

        args.putString("load_trans", "plnpascabayar_L");
        args.putString("progres_trans", "");
        args.putString("pay_method", "LINKAJA");

        FragmentManager fm = getSupportFragmentManager();
        DialogFullscreenFragment fragmentFullScreenNya = new DialogFullscreenFragment();
        fragmentFullScreenNya.setRequestCode(300);
        fragmentFullScreenNya.setArguments(args);
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(android.R.id.content, fragmentFullScreenNya).addToBackStack(null).commit();
        fragmentFullScreenNya.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult(){
            @Override
            public void sendResult(int requestCode, Object result){
                Event xz = (Event) result;
                if(!xz.closeconf.equals("close")) {
                    startWebCheckout();
                }
            }
        });
    }

    /**
     * Hides the keyboard and rejects an empty number. It then posts a CEKPLN check with wallet,
     * member and user identifiers. A true status saves the id and starts polling, a false status
     * quietly restores the form, and a null body or a network failure shows a connection toast.
     */
    public void OnCheckBillListener() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

        String noPelanggan = prepaidMsisdn.getText().toString();

        if (!noPelanggan.equals("")) {

            // The input and the check button are hidden while a check is running; every exit path
            // below shows them again, directly or through showCekInput.
            progressBar.setVisibility(View.VISIBLE);
            buttonCek.setVisibility(View.GONE);
            card_inputnomor.setVisibility(View.GONE);

            PPOBTransactionAPI service = ApiDigiClient.buildClient(this).create(PPOBTransactionAPI.class);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                    .addFormDataPart("product", "CEKPLN")
                    .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                    .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                    .addFormDataPart("no_pelanggan", noPelanggan)
                    .build();

            service.checkBillTransaction(requestBody).enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> responseAPI = response.body();
                    if (responseAPI != null) {

                        if (responseAPI.isStatus()) {
                            // Kept for the external-payment signing form; the same id is also what
                            // checkStatus polls.
                            billId = responseAPI.getContent().getId();
                            checkStatus(responseAPI.getContent().getId());
                        } else {
                            showCekInput();
                        }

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
        } else {
            Toast.makeText(getApplicationContext(), "No. Pln harus di isi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The counter is incremented before the comparison, so calls 1 to 14 send requests and the
     * 15th stops. With the 1500 ms delay, a pending bill is abandoned after at least about 21
     * seconds. Status 1 shows the bill, status 2 shows the biller's message as a failure, and any
     * other status schedules another call.
     */
    private void checkStatus(final int transactioId) {

        // Polls the bill info until a final status or the retry limit is reached
        if (++retryCheckStatus < 15) {
            Call<ResponseAPI<CheckBillResponse>> call = ApiDigiClient.buildClient(this).create(PPOBTransactionAPI.class).getBillInfo(transactioId);

            call.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> orderCheckStatusResponseAPI = response.body();
                    if (orderCheckStatusResponseAPI != null) {
                        if (orderCheckStatusResponseAPI.isStatus()) {
                            CheckBillResponse orderCheckStatusResponse = orderCheckStatusResponseAPI.getContent();
                            int status = orderCheckStatusResponse.getStatus();
                            if (status == 1) {
                                String nama = orderCheckStatusResponse.getNama();
                                int totalTagihanz = orderCheckStatusResponse.getTotalTagihan();
                                progressBar.setVisibility(View.GONE);
                                llInfoTagihan.setVisibility(View.VISIBLE);
                                buttonBayar.setVisibility(View.VISIBLE);
                                btn_alltransaksi.setVisibility(View.VISIBLE);
                                card_password.setVisibility(View.GONE);
                                buttonCek.setVisibility(View.VISIBLE);
                                // The name is cut to at most 25 characters. For example, a
                                // 30-character name shows its first 25, and shorter names are
                                // unchanged.
                                txtNamaPelanggan.setText(orderCheckStatusResponse.getNama().substring(0, Math.min(orderCheckStatusResponse.getNama().length(),25)));
                                txtNoTelp.setText(orderCheckStatusResponse.getNoPelanggan());
                                // Amounts are shown as "Rp." followed by Formatter.currencyFormat
                                // of the integer. This prefixed text is what later goes into the
                                // snapshot and the fragments.
                                txtTagihan.setText("Rp." + Formatter.currencyFormat(String.valueOf(orderCheckStatusResponse.getTagihan())));
                                txtBiayaAdmin.setText("Rp." + Formatter.currencyFormat(String.valueOf(orderCheckStatusResponse.getAdmin())));
                                txtBulanTahun.setText(orderCheckStatusResponse.getPeriode());
                                txtttlLBRTagihan.setText(orderCheckStatusResponse.getKeterangan());
                                txtTotal.setText("Rp." + Formatter.currencyFormat(String.valueOf(orderCheckStatusResponse.getTotalTagihan())));
                                // Numeric copy of the total used for the balance check, the
                                // ModuleSettingPPOB amount and the checkout price, separate from
                                // the displayed text.
                                totalTagihan = orderCheckStatusResponse.getTotalTagihan();
                                // Zeroing here lets checkPayStatus later start its own count from
                                // 1.
                                retryCheckStatus = 0;
                            } else if (status == 2) {
                                // Newlines are removed from the biller message before it is used
                                // as notification and screen text.
                                String statusBiller = orderCheckStatusResponse.getStatusBiller().replace("\n", "");
                                showCekInput();
                                notifyUserForPrepaidOrderStatus(statusBiller, "2");
                            } else {
                                // Any status other than 1 or 2 counts as pending. The same id is
                                // queried again after 1500 ms on the main looper, with nothing
                                // held to cancel it.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkStatus(transactioId), 1500);
                            }
                        } else {
                            showCekInput();
                        }
                    } else {
                        showCekInput();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                    // A network failure during polling is reported with the same "not found /
                    // already paid" failure text as the retry limit.
                    showCekInput();
                    notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan / sudah dibayar !", "2");
                }
            });
        } else {
            // After 14 attempts the counter is zeroed for the next poll and the failure screen
            // opens.
            progressBar.setVisibility(View.GONE);
            retryCheckStatus = 0;

            notifyUserForPrepaidOrderStatus("Tagihan tidak ditemukan / sudah dibayar !", "2");
        }
    }

    /**
     * Returns to the input state and zeroes the shared counter, so a new check starts a fresh
     * count of 14 attempts.
     */
    private void showCekInput() {
        retryCheckStatus = 0;
        progressBar.setVisibility(View.GONE);
        buttonCek.setVisibility(View.VISIBLE);
        card_inputnomor.setVisibility(View.VISIBLE);
    }

    /**
     * Same polling pattern as checkStatus, with a limit of 40, so at most 39 requests are sent
     * about 1.5 s apart. Only status 1 counts as success and status 2 as failure. A false status,
     * a null body, a network failure or the limit all go to the timeout screen ("3"), so unclear
     * outcomes are reported as still processing.
     */
    public void checkPayStatus(final int transactioId) {
        if (++retryCheckStatus < 40) {
            Call<ResponseAPI<PrepaidTransactionResponse>> call = ApiDigiClient.buildClient(this).create(PPOBTransactionAPI.class).getTransactionInfo(transactioId);

            call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> orderCheckStatusResponseAPI = response.body();
                    String noTelpon = prepaidMsisdn.getText().toString();
                    if (orderCheckStatusResponseAPI != null) {
                        if (orderCheckStatusResponseAPI.isStatus()) {
                            PrepaidTransactionResponse orderCheckStatusResponse = orderCheckStatusResponseAPI.getContent();
                            int status = orderCheckStatusResponse.getStatus();
                            if (status == 1) {
                                notifyUserForPrepaidOrderStatus("Bayar tagihan berhasil !", "1");
                            } else if (status == 2) {
                                String statusBiller = orderCheckStatusResponse.getStatusBiller();
                                notifyUserForPrepaidOrderStatus(statusBiller, "2");
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkPayStatus(transactioId), 1500);
                            }
                        } else {
                            notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!", "3");
                        }
                    } else {
                        notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!", "3");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!", "3");
                }
            });
        } else {
            notifyUserForPrepaidOrderStatus("Transaksi Masih Dalam Proses..!", "3");
        }
    }

    /**
     * Posts a high-priority notification with the message as big text. It then opens the success
     * ("1"), failure ("2") or timeout ("3") screen; any other code only notifies. Exceptions while
     * building or posting the notification are swallowed, so the screen routing still happens.
     */
    public void notifyUserForPrepaidOrderStatus(String message, String notif_transaksi) {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Resource URI for the bundled tone. It is applied to the builder only below API 26,
            // because from Android O the notification channel decides the sound.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tone_analis);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "NotifikasiPNMDigiNew")
                    .setContentTitle("Transaksi PLN Pascabayar PNM Digi")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("msg")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                if (uri != null) {
                    notificationBuilder.setSound(uri);
                } else {
                    notificationBuilder.setSound(soundUri);
                }
            }

            Notification notification = notificationBuilder.build();
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // The id is fixed at 2, so each new status notification replaces the previous one
            // instead of stacking.
            notificationManager.notify(2, notification);
        } catch (Exception e) {
        }

        if (notif_transaksi.equals("1")){
            setNotifTransaksiSukses(message);
        } else if (notif_transaksi.equals("2")) {
            setNotifTransaksiGagal(message);
        } else if (notif_transaksi.equals("3")) {
            setNotifTransaksiTimeOut(message);
        }
    }

    /**
     * Passes the displayed bill fields to the success screen and closes this activity, so back
     * does not return to a paid bill.
     */
    private void setNotifTransaksiSukses(String message){
        Intent notifTrans = new Intent(this, NotifTransaksiNya.class);
        String nomhp = prepaidMsisdn.getText().toString();
        String nomhpz = prepaidMsisdn.getText().toString();
        notifTrans.putExtra("message", message);
        notifTrans.putExtra("idpel", txtNoTelp.getText().toString());
        notifTrans.putExtra("namaPLN", txtNamaPelanggan.getText().toString());
        notifTrans.putExtra("blth", txtBulanTahun.getText().toString());
        notifTrans.putExtra("ttlLbrTag", txtttlLBRTagihan.getText().toString());
        notifTrans.putExtra("rpTagPLN", txtTagihan.getText().toString());
        notifTrans.putExtra("adminBankPLN", txtBiayaAdmin.getText().toString());
        notifTrans.putExtra("ttlBayarPLN", txtTotal.getText().toString());
        notifTrans.putExtra("kode_modul","PLNPASCABAYAR");
        // the receipt's title ("Pembelian ...") names the customer number, as on the other bill receipts
        notifTrans.putExtra("produk", txtNoTelp.getText().toString());

        startActivity(notifTrans);
        finish();
    }

    /**
     * Unlike the success and timeout paths, this one does not finish, so the form stays
     * underneath. The customer number goes under "nomor_hp", the same key initComponent reads to
     * prefill the input.
     */
    private void setNotifTransaksiGagal(String message) {
        Intent notifError = new Intent(this, NotifCekGagal.class);
        notifError.putExtra("modul", "PLNPASCABAYAR");
        notifError.putExtra("title_msg","Gagal");
        notifError.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
        notifError.putExtra("body_msg",message);
        startActivity(notifError);
    }

    /**
     * Sends the same bill fields as the success screen to the timeout screen, then finishes this
     * activity.
     */
    private void setNotifTransaksiTimeOut(String message){
        Intent notifTrans = new Intent(this, NotifTransaksiTimeOut.class);
        String nomhp = prepaidMsisdn.getText().toString();
        String nomhpz = prepaidMsisdn.getText().toString();
        notifTrans.putExtra("message", message);
        notifTrans.putExtra("idpel", txtNoTelp.getText().toString());
        notifTrans.putExtra("namaPLN", txtNamaPelanggan.getText().toString());
        notifTrans.putExtra("blth", txtBulanTahun.getText().toString());
        notifTrans.putExtra("ttlLbrTag", txtttlLBRTagihan.getText().toString());
        notifTrans.putExtra("rpTagPLN", txtTagihan.getText().toString());
        notifTrans.putExtra("adminBankPLN", txtBiayaAdmin.getText().toString());
        notifTrans.putExtra("ttlBayarPLN", txtTotal.getText().toString());
        notifTrans.putExtra("kode_modul","PLNPASCABAYAR");

        startActivity(notifTrans);
        finish();
    }

    /**
     * Fetches the balance through the access-token manager on the wallet path for the stored
     * wallet id. On success the value is shown and parsed with Integer.parseInt, so it must be a
     * whole-number string within int range. On failure walletBalance becomes 0 and the message is
     * shown as a toast.
     */
    private void showEWalletBalance() {

        String WALLET_BALANCE_URL = "/members/wallet/" + sharedPrefMgr.getWalletId();
        CustomCallbackAPI callbackNya = (new CustomCallbackAPI() {
            @Override
            public void onSucess(Wallet value) {
                saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(value.getBalance()));
                String param = value.getBalance();
                walletBalance = Integer.parseInt(param);
            }

            @Override
            public void onFailure(String pesan) {
                String param = "0";
                // With 0 stored, any bill with a positive total fails the pay button's balance
                // check.
                walletBalance = Integer.parseInt(param);
                Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
            }
        });
        ReqAccessTokenSaldoWalletCustomApiManager reqAccessTokenApiManager = new ReqAccessTokenSaldoWalletCustomApiManager(this, WALLET_BALANCE_URL, sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), sharedPrefMgr.getWalletId(), callbackNya);
        reqAccessTokenApiManager.call();
    }

    /**
     * Requires more than 4 characters: "abcd" returns false and "abcde" returns true.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }


    /**
     * Up navigation follows the same "backfromfcm" rule as onBackPressed. Logout clears stored
     * members and opens login, profile opens the profile form, and other items toast their title.
     * super is always called afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            intent = getIntent();
            try{
                // getStringExtra returns null when the extra is absent, so null means the screen
                // was not opened with that flag.
                backfromurl = intent.getStringExtra("backfromfcm");
            }catch(Exception e){
                backfromurl = null;
            }

            if(backfromurl == null){
                finish();
            }else{
                intent = new Intent(this, BottomActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (item.getItemId() == R.id.action_logout) {
            // The member delete runs on a background thread. onPostExecute then runs on the main
            // thread and starts login with CLEAR_TASK, so no earlier screen remains on the stack.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(PlnActivityPascaBayar.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent i = new Intent(PlnActivityPascaBayar.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                    finish();
                }
            }.execute();

        } else if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(PlnActivityPascaBayar.this, FormProfileDataActivity.class));
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is not called, so back always closes the activity. A fragment on the
     * back stack is therefore not popped first.
     */
    @Override
    public void onBackPressed() {

        intent = getIntent();
        try{
            backfromurl = intent.getStringExtra("backfromfcm");
        }catch(Exception e){
            backfromurl = null;
        }

        if(backfromurl == null){
            finish();
        }else{
            intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Needs a non-empty input. It launches the checkout for code "PLNPB" with the normalized
     * number and totalTagihan as the price, using REORDER_TO_FRONT so an existing checkout
     * instance is reused. The outcome returns as request code 2503.
     */
    private void startWebCheckout() {

        String noHP = prepaidMsisdn.getText().toString();

        if(noHP != null && !noHP.isEmpty() ){
            Intent intent = new Intent(this, LinkAjaWCOActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("noHP", Formatter.reNormalizeMsisdn(noHP));
            intent.putExtra("produk", "Tagihan Pln");
            intent.putExtra("kodeProduk", "PLNPB");
            intent.putExtra("hargaPulsa", String.valueOf(totalTagihan));
            startActivityForResult(intent, 2503);
            // Sets this activity's own result code 62 for whichever activity started it.
            setResult(62);
        } else {
            Toast.makeText(getApplicationContext(), "Periksa kembali inputan Anda!", Toast.LENGTH_LONG).show();
        }

    }

    // LinkAja
    public String ChannelRef, ChannelCode, ChannelNo;
    //Prepaid Signing
    private void OnOrderPrepaidSigningLinkAja() {

        // Hides the bill info and posts the external-payment signing form, with the stored
        // password stripped of newlines, the bill id, the channel fields, and the otp, pin and
        // ipaddress from the 112 result. A signed message moves on to prosesTransaksiExtPayment;
        // anything else opens the failure screen.
        llInfoTagihan.setVisibility(View.GONE);

        String noHP = prepaidMsisdn.getText().toString();

        PPOBTransactionAPI service = ApiDigiClient.buildClient(this).create(PPOBTransactionAPI.class);
        String person_pass = sharedPrefMgr.getPassword();
        // Removes every newline so the stored password is sent as a single-line form value.
        String person_pass_baru = person_pass.replace("\n", "");
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product_code", "PLNPB")
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_hp", sharedPrefMgr.getNoHp())
                .addFormDataPart("password", person_pass_baru)
                .addFormDataPart("simcard_id", sharedPrefMgr.getSimcardId())
                .addFormDataPart("no_pelanggan", txtNoTelp.getText().toString())
                .addFormDataPart("bill_id", String.valueOf(billId))
                .addFormDataPart("channel_code", ChannelCode)
                .addFormDataPart("channel_no", Formatter.reFormatNoHP(ChannelNo))
                .addFormDataPart("channel_ref", ChannelRef)
                .addFormDataPart("otp", otp)
                .addFormDataPart("ipaddress", ipaddress)
                .addFormDataPart("pin", pin)
                .build();

        service.prepaidSignV3(requestBody).enqueue(new Callback<ResponseAPI<String>>() {
            @Override
            public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                ResponseAPI<String> apiResponse = response.body();
                // Both a null body and a false status take the failure branch, because the null
                // check is evaluated first.
                if (apiResponse != null && apiResponse.isStatus()) {
                    String signed_message = apiResponse.getContent();

                    prosesTransaksiExtPayment(signed_message);

                } else {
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
     * Submits the signed message. A true status starts checkPayStatus with the returned
     * transaction id. A false status shows the server's message, while a null body, a network
     * failure or a synchronous exception all go to the failure screen.
     */
    private void prosesTransaksiExtPayment(String signed_message){

        try {
            progressBar.setVisibility(View.VISIBLE);
            PPOBTransactionAPI trxAPI = ApiDigiClient.buildClient(this).create(PPOBTransactionAPI.class);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sign", signed_message)
                    .build();
            trxAPI.prepaidTransSignV3(requestBody).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> orderPayResponseAPI = response.body();
                    if (orderPayResponseAPI != null) {
                        if (orderPayResponseAPI.isStatus()) {
                            // retryCheckStatus was zeroed when the bill check succeeded, so
                            // payment polling starts its count at 1.
                            checkPayStatus(orderPayResponseAPI.getContent().getId());
                        } else {
                            String messageNya = orderPayResponseAPI.getMessage();
                            notifyUserForPrepaidOrderStatus(messageNya, "2");
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        buttonCek.setVisibility(View.GONE);
                        String errorMessage = "Silahkan periksa koneksi Internet anda ..!!";
                        notifyUserForPrepaidOrderStatus(errorMessage, "2");
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    buttonCek.setVisibility(View.GONE);
                    // The throwable's own message becomes the text of the failure notification and
                    // screen.
                    String errorMessage = t.getMessage();
                    notifyUserForPrepaidOrderStatus(errorMessage, "2");
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            buttonCek.setVisibility(View.GONE);
            String errorMessage = e.getMessage();
            notifyUserForPrepaidOrderStatus(errorMessage, "2");
        }
    }

    /**
     * Dispatches on request code: 2503 is the checkout return, PICK_CONTACT the picked number, 111
     * the wallet-path extras and 112 the external-path extras. Any other code, such as 999 from
     * the help page, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataNya){
        super.onActivityResult(requestCode, resultCode, dataNya);
        String produk_terpilih, nomor_pembelian;

        if(requestCode == 2503) {
            // Only result 22 counts as a completed checkout; any other result code leaves the form
            // unchanged.
            if(resultCode == 22) {
                ChannelRef = dataNya.getStringExtra("refNum");
                // ChannelCode is a constant, so only an empty reference or channel number leads to
                // the failure screen.
                ChannelCode = "LinkAja";
                ChannelNo = dataNya.getStringExtra("noChannel");

                if (ChannelRef.equals("") || ChannelCode.equals("") || ChannelNo.equals("")) {
                    notifyUserForPrepaidOrderStatus("Pembayaran Gagal ..!", "2");
                } else {
                    OnOrderPrepaidSigningLinkAja();
                }
            }
        } else if (requestCode == PICK_CONTACT) {
            // -1 is the value of RESULT_OK; a cancelled pick leaves the input unchanged.
            if (resultCode == -1) {
                Uri contactUri = dataNya.getData();
                // The returned URI points to a single phone row. Its NUMBER column replaces
                // whatever was typed, without any reformatting.
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                cursor.moveToFirst();
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(column);
                cursor.close();
                prepaidMsisdn.setText(number);
            }
        }
        else if (requestCode == 111){
            if (resultCode == RESULT_OK) {
                // getStringExtra returns null for absent keys. A null dataNya throws instead, and
                // the catch then sets every value to "", which takes the failure toast below.
                try {
                    ipaddress = dataNya.getStringExtra("ipaddress");
                    otp = dataNya.getStringExtra("otp");
                    pin = dataNya.getStringExtra("pin");

                    produk_terpilih = dataNya.getStringExtra("produk_terpilih");
                    nomor_pembelian = dataNya.getStringExtra("nomor_pembelian");
                } catch (Exception e) {
                    ipaddress = "";
                    otp = "";
                    pin = "";
                    produk_terpilih = "";
                    nomor_pembelian = "";
                }

                // A non-null snapshot means this instance built it from the visible views, so the
                // views are still filled. A null snapshot is rebuilt from the returned JSON,
                // provided both the product and the number came back.
                if (selectProduk == null) {
                    if (produk_terpilih != null && !"".equals(produk_terpilih) && nomor_pembelian != null && !"".equals(nomor_pembelian)) {
                        selectProduk = new ProductPasca();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ProductPasca>() {
                        }.getType();
                        // The TypeToken gives Gson the ProductPasca type, matching the toJson call
                        // in the pay button handlers.
                        selectProduk = gson.fromJson(produk_terpilih, type);

                        txtNoTelp.setText(selectProduk.getNo_pelanggan());
                        txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                        txtBulanTahun.setText(selectProduk.getBulan_tahun());
                        txtttlLBRTagihan.setText(selectProduk.getLbr_tghn());
                        txtTagihan.setText(selectProduk.getTagihan());
                        txtBiayaAdmin.setText(selectProduk.getAdmin());
                        txtTotal.setText(selectProduk.getTotal());

                        prepaidMsisdn.setText(nomor_pembelian);
                        // getBiaya holds the wallet balance stored at pay time, so the
                        // confirmation shows the balance from that moment, not a fresh one.
                        walletBalance = selectProduk.getBiaya();

                        showDialogFullscreen();
                    } else {
                        // An empty ProductPasca is assigned, so later 111 or 112 results skip the
                        // rebuild branch.
                        selectProduk = new ProductPasca();
                        Toast.makeText(getApplicationContext(), "Pembayaran PLN Pascabayar Gagal", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showDialogFullscreen();
                }
            }
        }
        else if (requestCode == 112){
            // Mirrors the 111 branch for the external path; each confirmation branch opens
            // showDialogFullscreenLinkAja instead.
            if (resultCode == RESULT_OK) {
                try {
                    ipaddress = dataNya.getStringExtra("ipaddress");
                    otp = dataNya.getStringExtra("otp");
                    pin = dataNya.getStringExtra("pin");

                    produk_terpilih = dataNya.getStringExtra("produk_terpilih");
                    nomor_pembelian = dataNya.getStringExtra("nomor_pembelian");
                } catch (Exception e) {
                    ipaddress = "";
                    otp = "";
                    pin = "";
                    produk_terpilih = "";
                    nomor_pembelian = "";
                }

                if (selectProduk == null) {
                    if (produk_terpilih != null && !"".equals(produk_terpilih) && nomor_pembelian != null && !"".equals(nomor_pembelian)) {
                        selectProduk = new ProductPasca();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ProductPasca>() {
                        }.getType();
                        selectProduk = gson.fromJson(produk_terpilih, type);

                        txtNoTelp.setText(selectProduk.getNo_pelanggan());
                        txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                        txtBulanTahun.setText(selectProduk.getBulan_tahun());
                        txtttlLBRTagihan.setText(selectProduk.getLbr_tghn());
                        txtTagihan.setText(selectProduk.getTagihan());
                        txtBiayaAdmin.setText(selectProduk.getAdmin());
                        txtTotal.setText(selectProduk.getTotal());

                        prepaidMsisdn.setText(nomor_pembelian);
                        walletBalance = selectProduk.getBiaya();

                        showDialogFullscreenLinkAja();
                    } else {
                        selectProduk = new ProductPasca();
                        Toast.makeText(getApplicationContext(), "Pembayaran PLN Pascabayar Gagal", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showDialogFullscreenLinkAja();
                }
            }
        }
    }

    /**
     * Shows a short toast with the warning layout, stretched across the top of the screen.
     */
    private void toastWarningNya(String msgz){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View customView  = getLayoutInflater().inflate(R.layout.toast_warning, null);
        TextView toastTv = customView.findViewById(R.id.title);
        toastTv.setText(msgz);
        toast.setGravity(Gravity.TOP| Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView(customView);
        toast.show();
    }
    /**
     * Same as toastWarningNya but with the failure layout. It is used for the length and balance
     * validation messages.
     */
    private void toastGagalNya(String msgz){
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View customView  = getLayoutInflater().inflate(R.layout.toast_failed, null);
        TextView toastTv = customView.findViewById(R.id.title);
        toastTv.setText(msgz);
        toast.setGravity(Gravity.TOP| Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Shows the terms dialog, which can be cancelled with back or an outside tap. The help text
     * opens an in-app web page, and the bottom button only dismisses the dialog.
     */
    private void getAlertProdukReady(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_produk_ready);
        dialog.setCancelable(true);
        // Copies the window's current attributes and changes only width and height to
        // WRAP_CONTENT. They are applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ((TextView) dialog.findViewById(R.id.title)).setText("Ketentuan PLN Pasca Bayar :");
        ((TextView) dialog.findViewById(R.id.content)).setText("1. Jatuh tempo pembayaran tagihan listrik adalah tanggal 20 di setiap bulannya.\n2. Proses verifikasi pembayaran membutuhkan waktu maksimum 2x24 jam\n3. Total tagihan yang tertera sudah termasuk denda (bila ada)");
        ((TextView) dialog.findViewById(R.id.content_bottom)).setText("");

        AppCompatButton dialogButton = (AppCompatButton) dialog.findViewById(R.id.info_bottom);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        TextView dialogTerms = (TextView) dialog.findViewById(R.id.terms_policy);
        dialogTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String linkBantuan = "http://blog.walletapp.example";

                // Opens the help page in an in-app web view titled "Pusat Bantuan", with
                // "BottomActivity" as the back target. Request code 999 has no branch in
                // onActivityResult.
                Intent google = new Intent(PlnActivityPascaBayar.this, PKMEventUrlActivity.class);
                google.putExtra("title", "Pusat Bantuan");
                google.putExtra("url", linkBantuan);
                google.putExtra("class_back", "BottomActivity");
                startActivityForResult(google, 999);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The rationale toast appears only when the system reports that the user denied the first
     * permission before. The request always uses PERMISSION_REQUEST_CODE, so a denial goes through
     * the relaunch logic in onRequestPermissionsResult.
     */
    private void requestPermission(String... permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns the SIM serial with every "f" and "F" removed, falling back to ANDROID_ID when the
     * serial is null, empty, or its read throws (for example without permission). For example,
     * "89ff12" becomes "8912". The emptiness check runs before the removal, so a serial made only
     * of f's returns "".
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        if (null != tm) {
            // From API 29, READ_PHONE_NUMBERS is requested together with READ_PHONE_STATE, in one
            // request. It is asynchronous, so the SIM serial read below runs whether or not they
            // are granted yet.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                if (ActivityCompat.checkSelfPermission(
                        this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE, WANT_PERMISSION_PHONE11);
                }
            } else {
                if (ActivityCompat.checkSelfPermission(
                        this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE);
                }
            }
            try {
                // Any exception from this read, such as a SecurityException, is ignored and leaves
                // the identifier null, which selects the ANDROID_ID fallback.
                deviceUniqueIdentifier = tm.getSimSerialNumber();
            }
            catch (Exception ignored){
            }
        }

        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceUniqueIdentifier.replace("f", "").replace("F", "");
    }

}
