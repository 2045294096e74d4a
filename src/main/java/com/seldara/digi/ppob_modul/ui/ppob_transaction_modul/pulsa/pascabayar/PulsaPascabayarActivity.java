/*
 * Lets a member look up a postpaid phone bill by number and pay it either from the in-app wallet
 * or through an external web checkout. A bill check posts the number, then checkStatus polls the
 * returned id until the server reports the bill found, not found, or the retries run out. When the
 * bill is found, checkStatus fills the bill views, product_code and totalTagihan. Pressing a pay
 * button packs the shown bill into a ProductPasca JSON for ModuleSettingPPOB. Later results return
 * through onActivityResult, open a DialogFullscreenFragment, and lead to a signing request, a
 * signed transaction request and checkPayStatus polling. Each final outcome posts a system
 * notification and opens a result screen that finishes this activity; both polls share the
 * retryCheckStatus counter.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import androidx.recyclerview.widget.RecyclerView;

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
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.apiManager.ReqAccessTokenSaldoWalletCustomApiManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_trash.FormProfileDataActivity;
import com.seldara.digi.ppob_modul.adapter.AdapterGridPrepaidProductCard;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.CheckBillResponse;
import com.seldara.digi.ppob_modul.model.Event;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.ProductPasca;
import com.seldara.digi.ppob_modul.ui.ppob_dialog_modal.DialogFullscreenFragment;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifCekGagal;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiGagal;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiNya;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiTimeOut;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.apiManager.ReqAccessTokenPulsaPascabayarPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.apiManager.ReqAccessTokenPulsaPascabayarTransSignApiManager;
import com.seldara.library.utils.AESCrypt;

import java.lang.reflect.Type;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PulsaPascabayarActivity extends AppCompatActivity  {

    /**
     * Log tag used by doFind when the password step throws.
     */
    private static final String TAG = "PulsaPascabayarActivity";

    private EditText mPasswordView;

    public ProgressBar progressBar;
    private AdapterGridPrepaidProductCard mAdapter;
    public SharedPreferenceManager sharedPrefMgr;

    private Button buttonLinkAja;

    public Button buttonCek;
    private Button buttonBayar;
    private TextView saldoEWalletView;
    public EditText prepaidMsisdn;

    private TextView txtNamaPelanggan, txtNoTelp, txtTagihan, txtBiayaAdmin, txtTotal;
    private CardView cardInfoTagihan;
    private LinearLayout llInfoTagihan, line_paymentby;
    private CardView llFailed, llSuccess, llTimeout;
    private TextView textView2Failed;
    /**
     * Payment product code, set by checkStatus from the found bill's product: "CEKHALO" maps to
     * "BYHLO", and any other product maps to "BYMTX". It stays empty until a bill is found, and
     * the external-channel signing request sends it as product_code.
     */
    public String product_code;
    /**
     * Id returned by the bill check. It is stored before polling starts and later sent as bill_id
     * in the external-channel signing request.
     */
    public int billId;

    /*** Bottom sheet ***/
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private Dialog dialog, dialog_load;
    private MemberRepository memberRepository;
    private NotificationManagerCompat notificationManager;
    private RecyclerView recyclerView;
    /**
     * retryCheckStatus counts poll attempts and is shared by checkStatus and checkPayStatus.
     * walletBalance is the balance parsed by showEWalletBalance, or 0 after a failed fetch.
     * totalTagihan is the found bill's total; it stays 0 until a bill is found, and
     * OnPayBillListener refuses to pay while it is 0.
     */
    int retryCheckStatus, walletBalance, totalTagihan;

    /**
     * Request code for the contact picker, matched again in onActivityResult.
     */
    public final int PICK_CONTACT = 2015;
    private ImageButton findContactBtn;

   //linkaja
    public String ChannelCode,ChannelNo,ChannelRef;
    /**
     * Receives the password typed in the fullscreen dialog once doFind gets past its encrypt call.
     */
    public String passwordInput;
    /**
     * ipaddress, pin and otp are filled from the extras of results 111 and 112, or blanked if
     * reading them throws. OnOrderPrepaidSigningLinkAja sends them with the signing request.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";
    /**
     * Bill snapshot built when a pay button is pressed. onActivityResult opens the dialog directly
     * when this is set, and rebuilds it from the returned JSON only when it is null.
     */
    public ProductPasca selectProduk;
    Intent intent;
    Context context = this;
    String ulang_nomor = "";
    public LinearLayout card_inputnomor;
    private LinearLayout saldo_cardnya;
    /**
     * Holds the "backfromfcm" extra. When it is non-null, back navigation opens BottomActivity
     * instead of only closing this screen.
     */
    String backfromurl = "";

    private CardView card_password;
    /**
     * Only contacts read access is asked for, and only by the contact picker button.
     */
    String[] permissions = new String[]{
			android.Manifest.permission.READ_CONTACTS
    };
    /**
     * Null on a normal launch. It is "0" after a denied contacts permission relaunched this
     * screen, and any non-null value suppresses the product alert dialog.
     */
    String permissions_cek = null;
    Activity activity = this;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE_PHONE = 2;


    /**
     * Module status from the settings endpoint; 0 sends the user to the maintenance screen.
     */
    private int MODULE_STATUS;

    private static final String WANT_PERMISSION_PHONE = android.Manifest.permission.READ_PHONE_STATE;
    private static final String WANT_PERMISSION_PHONE11 = Manifest.permission.READ_PHONE_NUMBERS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permissions_cek must be read before initComponent, because initComponent shows the
        // product alert only when it is null. A launch with no extras makes getExtras() return
        // null, and the catch then leaves the value null.
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_pulsa_pascabayar);

        try{
            permissions_cek = getIntent().getExtras().getString("permission_cek");
        } catch (Exception e){
            permissions_cek = null;
        }

        initToolbar();
        initComponent();
        // The failure card starts hidden, and every later bill check hides it again.
        llFailed.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the DoubleCheckedSecurity check on every start; onResume repeats it on every
        // resume.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * Installs the layout toolbar as the action bar with an up arrow. Taps on the arrow are
     * handled as android.R.id.home in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pulsa Pascabayar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }


    /**
     * Wires every view and listener, then starts the two background requests. sharedPrefMgr must
     * be created before showEWalletBalance and getStatusModule, because both read stored member
     * data from it.
     */
    private void initComponent() {
        // The channel fields are cleared here and are filled again only by a successful checkout
        // result.
        ChannelCode = "";
        ChannelNo = "";
        ChannelRef = "";

        product_code = "";

        // Poll counting starts from zero for the first bill check.
        retryCheckStatus = 0;
        sharedPrefMgr = new SharedPreferenceManager(PulsaPascabayarActivity.this);
        showEWalletBalance();
        notificationManager =  NotificationManagerCompat.from(this);
        saldoEWalletView = (TextView) findViewById(R.id.prepaid_ewallet_saldo);
        prepaidMsisdn = (EditText) findViewById(R.id.prepaid_topup_msisdn);

        buttonCek = (Button) findViewById(R.id.buttonCek);
        buttonCek.setOnClickListener(new OnCheckBillListener());
        buttonBayar = (Button) findViewById(R.id.buttonBayar);
        buttonBayar.setOnClickListener(new OnPayBillListener());
        buttonLinkAja = (Button) findViewById(R.id.btn_linkaja);
        buttonLinkAja.setOnClickListener(new ButtonLinkAjaClickListener());
        cardInfoTagihan = (CardView) findViewById(R.id.cardInfoTagihan);
        progressBar = findViewById(R.id.progressBar);
        llInfoTagihan = (LinearLayout) findViewById(R.id.llInfoTagihan);
        line_paymentby = (LinearLayout) findViewById(R.id.line_paymentby);
        llFailed = (CardView) findViewById(R.id.llFailed);
        llSuccess = (CardView) findViewById(R.id.llSuccess);
        llTimeout = (CardView) findViewById(R.id.llTimeout);

        txtBiayaAdmin = (TextView) findViewById(R.id.txtBiayaAdmin);
        txtNamaPelanggan = (TextView) findViewById(R.id.txtNamaPelanggan);
        txtNoTelp = (TextView) findViewById(R.id.txtNoTelp);
        txtTagihan = (TextView) findViewById(R.id.txtTagihan);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        totalTagihan = 0;

        textView2Failed = (TextView) findViewById(R.id.textView2Failed);
        card_inputnomor = (LinearLayout) findViewById(R.id.card_inputnomor);
        saldo_cardnya = (LinearLayout) findViewById(R.id.saldo_cardnya);
        card_password = (CardView) findViewById(R.id.card_password);

        // Asynchronous; a maintenance answer later opens NotifMaintenance and closes this screen.
        getStatusModule();

        try{
            // A number passed as "nomor_hp" is only prefilled, and no check runs on it. A missing
            // extras bundle or a null value throws, and the empty catch ignores it.
            ulang_nomor = getIntent().getExtras().getString("nomor_hp");
            if(!ulang_nomor.equals("")){
                prepaidMsisdn.setText(ulang_nomor);
            }
        } catch (Exception e){
        }

        //Menampilkan Alert Produk yang Ready
        if(permissions_cek == null){
            getAlertProdukReady();
        }

        findContactBtn = (ImageButton) findViewById(R.id.btn_find_contact_num);
        findContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection check only warns and opens the error screen; the permission check
                // and contact picker still run after it.
                cekInternetConection();
                // Without contacts access this tap only sends the permission request and the
                // picker stays closed. A grant needs a second tap, and a denial relaunches the
                // screen in onRequestPermissionsResult.
                if (!Formatter.hasPermissions(context, permissions)) {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT);
                }
            }
        });

        EditText editTextNomorHP = (EditText) findViewById(R.id.prepaid_topup_msisdn);
        editTextNomorHP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done, or a hardware Enter key-down start a bill check. Shift+Enter and
                // every other action return false, so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    if ((event == null || !event.isShiftPressed())) {
                        // noHp is passed along, but cekTagihanPulsaPascaBayar reads the field
                        // again itself.
                        String noHp = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
                        cekTagihanPulsaPascaBayar(noHp);
                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }
        });

        mPasswordView = (EditText) findViewById(R.id.password);
        // Consumes only the custom R.id.login action id; all other editor actions fall through.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login) {
                    return true;
                }
                return false;
            }
        });


        // Draws the wallet icon to the left of the balance text.
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.y_ic_account_balance_wallet);
        saldoEWalletView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // Warns once on open when the device has no connection.
        cekInternetConection();

    }

    /**
     * When offline, shows a toast and opens NotifError with path "ppob". This screen is not
     * finished, so it is still there after the error screen closes.
     */
    private void cekInternetConection(){
        if(!isConnected()){
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, NotifError.class);
            intent.putExtra("path", "ppob");
            startActivity(intent);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. In airplane mode getActiveNetworkInfo gives null, so the result is false; an
     * exception is logged and also yields false.
     */
    public boolean isConnected(){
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

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is handled; the phone-state request with code 2 passes
        // through without any action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // A grant does nothing more here; the user taps the contact button again to open
                // the picker.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // On denial or an empty result, this screen's own intent is relaunched with
                    // permission_cek "0" so the product alert is not shown again. The
                    // overridePendingTransition(0, 0) calls around the launch suppress the
                    // animation.
                    Intent intent = getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    overridePendingTransition(0, 0);
                    intent.putExtra("permission_cek", "0");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return;
            }
        }
    }

    /**
     * Shows a cancelable dialog that lists the supported operators and the hours when payment is
     * unavailable. Its button dismisses the dialog. Its help text opens PKMEventUrlActivity for
     * result 999, with BottomActivity named as the screen to return to.
     */
    private void getAlertProdukReady(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_produk_ready);
        dialog.setCancelable(true);

        // Copies the current window attributes so that only the size changes. The copy is applied
        // to the window after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView title =(TextView)dialog.findViewById(R.id.title);
        title.setText("Pulsa Pasca Bayar yang tersedia : ");

        TextView description =(TextView)dialog.findViewById(R.id.content);
        description.setText("- Indosat - Matrix\n\n" +
                "- Telkomsel Halo");

        TextView botom =(TextView) dialog.findViewById(R.id.content_bottom);
        botom.setText("Pembayaran tagihan tidak dapat dilakukan pada pukul 23.00 - 00.30 WIB sesuai ketentuan dari penyedia layanan.");

        AppCompatButton btnKlik =(AppCompatButton)dialog.findViewById(R.id.info_bottom);
        btnKlik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btncall =(TextView)dialog.findViewById(R.id.terms_policy);

        btncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PulsaPascabayarActivity.this, PKMEventUrlActivity.class);
                intent.putExtra("title", "Pusat Bantuan");
                intent.putExtra("url", "http://blog.example");
                intent.putExtra("class_back", "BottomActivity");
                startActivityForResult(intent, 999);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks the module settings endpoint about "pulsa_pascabayar", and uses the BPR variant when
     * the stored entity name contains "BPR". Status 0 opens the maintenance screen with the
     * server's message and finishes this screen. Any other status runs ModuleSettingPPOB's
     * device-tracking check with the id from getDeviceIMEI. A null body only shows a toast, while
     * failures and exceptions are ignored, so the screen stays usable.
     */
    private void getStatusModule() {
        try{
            CommonAPI apiNyaNYa = ApiDigiClientNew.buildClient(context).create(CommonAPI.class);
            Call<ResponseAPI<ModuleSetting>> call = apiNyaNYa.getModuleSettingnew("pulsa_pascabayar");

            if (sharedPrefMgr.getEntityName().contains("BPR")){
                call = apiNyaNYa.getModuleSettingBPR("pulsa_pascabayar");
            }

            call.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> rs = response.body();
                    if (rs != null) {
                        if(rs.isStatus()){
                            ModuleSetting moduleSetting = rs.getContent();
                            MODULE_STATUS = moduleSetting.getStatus();
                            if(MODULE_STATUS == 0){
                                String message = rs.getContent().getMessage();
                                setNotifTransaksiMaintenance(message);
                            } else {
                                ModuleSettingPPOB.cekDeviceTrackPPOB(activity, sharedPrefMgr.getUserName(), getDeviceIMEI(), getLayoutInflater());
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
        } catch (Exception e){

        }
    }

    /**
     * Bill check started by the keyboard action or a picked contact. It clears every result card
     * and hides the keyboard, then sends the number currently in prepaidMsisdn rather than the
     * argument. Unlike OnCheckBillListener, it leaves the check button and input card visible
     * while waiting.
     */
    private void cekTagihanPulsaPascaBayar(String no_hpnya) {
        llFailed.setVisibility(View.GONE);
        llSuccess.setVisibility(View.GONE);
        llInfoTagihan.setVisibility(View.GONE);
        llTimeout.setVisibility(View.GONE);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

            String noHp = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
            // An empty number never reaches the server; the user gets a failure toast instead.
            if (!noHp.equals("")) {
                progressBar.setVisibility(View.VISIBLE);
                ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).checkBillMsisdnTransaction(new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                        .addFormDataPart("tipe", "postpaid")//postpaid/prepaid
                        .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                        .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                        .addFormDataPart("no_pelanggan", noHp)
                        .build()).enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                        ResponseAPI<CheckBillResponse> rs = response.body();
                        if (rs != null) {
                            if (rs.isStatus()) {
                                // billId must be stored before polling, because the
                                // external-channel signing request reads it later.
                                billId = rs.getContent().getId();
                                checkStatus(rs.getContent().getId());
                            } else {
                                // A refused check goes through code "2". That opens
                                // NotifTransaksiGagal and finishes this screen.
                                String message = rs.getMessage();
                                notifyUserForPrepaidOrderStatus(message, "2");
                            }
                        } else {
                            // An empty body and a network failure both restore the check button
                            // and input card, so the user can try again.
                            progressBar.setVisibility(View.GONE);
                            buttonCek.setVisibility(View.VISIBLE);
                            card_inputnomor.setVisibility(View.VISIBLE);
                            toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.VISIBLE);
                        card_inputnomor.setVisibility(View.VISIBLE);
                        toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                    }
                });
            } else {
                toastGagalNya("No.Handphone harus diisi!");
            }
        }catch(Exception e){
            // Catches any exception raised while reading input or building the request.
            toastGagalNya("Terjadi kesalahan! Error: ");
        }
    }

    /**
     * Checks only that the raw number field is not empty; it requires no found bill and no minimum
     * total. Input such as a single space is not empty, so it passes.
     */
    private boolean validateLinkAja() {
        String msisdn = prepaidMsisdn.getText().toString();

        boolean cancel = false;

        if ("".equals(msisdn)) {
            prepaidMsisdn.setError("No.Handphone harus diisi!");
            cancel = true;
        }

        if (cancel) {
            return false;
        } else {
            return true;
        }
    }

    //bagian LinkAja
    private void showDialogFullscreenLinkAja(){
        String noHp = prepaidMsisdn.getText().toString();

        Bundle args = new Bundle();
        // Shows the balance in currency format, taken from walletBalance, which result 112 may
        // have just restored from the snapshot.
        args.putString("saldoWallet",Formatter.currencyFormat(String.valueOf(walletBalance)));
        args.putString("noHP", Formatter.reFormatNoHP(noHp));
        args.putString("produk", "Pulsa Pascabayar");
        args.putString("kodeProduk", "");
        args.putString("hargaPulsa", txtTagihan.getText().toString());
        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        args.putString("name_nomor_pasca", "Nomor HP");
        args.putString("no_meter", Formatter.reFormatNoHP(noHp));
        args.putString("nilai_admin", txtBiayaAdmin.getText().toString());
        args.putString("tarif_daya", txtTagihan.getText().toString());
        args.putString("tarif_tagihan", "Total Tagihan");
        args.putString("harga_total", txtTotal.getText().toString());
        args.putString("load_trans", "pulsaPascaBayarByLinkAja");
        args.putString("pay_method", "LINKAJA");
        args.putString("progres_trans", "end");
        FragmentManager manager = getSupportFragmentManager();

        DialogFullscreenFragment dialogFullscreenFragment =  new DialogFullscreenFragment();
        dialogFullscreenFragment.setRequestCode(300);
        dialogFullscreenFragment.setArguments(args);

        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit() only schedules the transaction, so the callback set below is in place before
        // the fragment can report a result.
        ft.add(android.R.id.content, dialogFullscreenFragment).addToBackStack(null).commit();



        dialogFullscreenFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestcode, Object obj) {
                Event eventnya = (Event) obj;
                String passnya = eventnya.closeconf;
                if(!passnya.equals("close")){
                    startWebCheckout();
                }
            }
        });
    }

    //bagian PNMDigi
    private void showDialogFullscreen(){
        String noHp = prepaidMsisdn.getText().toString();

        Bundle args = new Bundle();
        args.putString("saldoWallet",Formatter.currencyFormat(String.valueOf(walletBalance)));
        args.putString("noHP", Formatter.reFormatNoHP(noHp));
        args.putString("produk", "");
        args.putString("kodeProduk", "");
        args.putString("hargaPulsa", txtTagihan.getText().toString());
        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        args.putString("name_nomor_pasca", "Nomor HP");
        args.putString("no_meter", Formatter.reFormatNoHP(noHp));
        args.putString("nilai_admin", txtBiayaAdmin.getText().toString());
        args.putString("tarif_daya", txtTagihan.getText().toString());
        args.putString("tarif_tagihan", "Total Tagihan");
        args.putString("harga_total", txtTotal.getText().toString());
        args.putString("load_trans", "pulsaPascaBayarByDigi");
        args.putString("pay_method", "PNMDIGI");
        args.putString("progres_trans", "end");

        FragmentManager manager = getSupportFragmentManager();

        DialogFullscreenFragment dialogFullscreenFragment =  new DialogFullscreenFragment();
        dialogFullscreenFragment.setRequestCode(300);
        dialogFullscreenFragment.setArguments(args);

        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFullscreenFragment).addToBackStack(null).commit();



        dialogFullscreenFragment.setOnCallbackResult(new DialogFullscreenFragment.CallbackResult() {
            @Override
            public void sendResult(int requestcode, Object obj) {
                if(requestcode == 300) {
                    Event eventnya = (Event) obj;
                    displayDataResult(eventnya);
                }
            }
        });
    }

    /**
     * String.valueOf turns a null field into the text "null". A null password therefore counts as
     * four characters, and a null closeconf never equals "close". Examples: closeconf "close" does
     * nothing; an empty password shows a warning toast; "abc" goes on to check_password_pnmdigi.
     */
    private void displayDataResult(Event eventnya) {
        String passnya = String.valueOf(eventnya.passwordnya);
        String closepass = String.valueOf(eventnya.closeconf);

        int totalLenPassword = passnya.length();
        if(!closepass.equals("close")){
            if(totalLenPassword == 0){
                String msg = "Password tidak boleh kosong ..!";
                ToastActivity.toastWarningNya(msg, getApplicationContext(), getLayoutInflater());
            } else {
                check_password_pnmdigi(passnya);
            }
        }
    }

    /**
     * Pairs the stored user name with the typed password and runs the password step synchronously
     * on the calling thread.
     */
    private void check_password_pnmdigi(String passnya){
        String mUserName = sharedPrefMgr.getUserName();
        String mPassword = passnya;

        get_hasil_pass_pnmdigi mPassTask = new get_hasil_pass_pnmdigi(mUserName, mPassword);
        mPassTask.doFind();
    }

    /**
     * Carries the credentials for one password step; doFind is its only entry point.
     */
    private class get_hasil_pass_pnmdigi {

        private final String mUserName, mPassword;
        Retrofit retrofit;
        MemberAPI memberApi;

        get_hasil_pass_pnmdigi(String userName, String password) {
            mUserName = userName;
            mPassword = password;
            // Builds a MemberAPI client when the object is constructed.
            memberApi = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        }

        protected void doFind() {
            try{
                // encrypt runs first. If it throws, the exception is logged, passwordInput is left
                // as it was, and the confirmation dialog never opens.
                AESCrypt.encrypt(mPassword);
                passwordInput = mPassword;
                showDialogConfirmPassword();
            } catch (Exception e){
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Opens a third fullscreen dialog with load_trans "pulsaPascaBayarByPass" and an empty
     * progres_trans, and sets no result callback on it. The sign request starts right after the
     * commit, without waiting for any input in this dialog.
     */
    private void showDialogConfirmPassword() {
        String noHp = prepaidMsisdn.getText().toString();

        Bundle args = new Bundle();
        args.putString("saldoWallet",Formatter.currencyFormat(String.valueOf(walletBalance)));
        args.putString("noHP", Formatter.reFormatNoHP(noHp));
        args.putString("produk", "");
        args.putString("kodeProduk", "");
        args.putString("hargaPulsa", txtTagihan.getText().toString());
        args.putString("stan", "");
        args.putString("bill_id", "");
        args.putString("nama_pelanggan", txtNamaPelanggan.getText().toString());
        args.putString("name_nomor_pasca", "Nomor HP");
        args.putString("no_meter", Formatter.reFormatNoHP(noHp));
        args.putString("nilai_admin", txtBiayaAdmin.getText().toString());
        args.putString("tarif_daya", txtTagihan.getText().toString());
        args.putString("tarif_tagihan", "Total Tagihan");
        args.putString("harga_total", txtTotal.getText().toString());
        args.putString("load_trans", "pulsaPascaBayarByPass");
        args.putString("pay_method", "PNMDIGI");
        args.putString("progres_trans", "");

        FragmentManager manager = getSupportFragmentManager();

        DialogFullscreenFragment dialogFullscreenFragment =  new DialogFullscreenFragment();
        dialogFullscreenFragment.setRequestCode(300);
        dialogFullscreenFragment.setArguments(args);

        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFullscreenFragment).addToBackStack(null).commit();

        confirmPayByPnmDigi();
    }

    /**
     * Asks the prepaid sign manager to generate a signature at the common generate_sign path. Only
     * an exception thrown while starting the call lands in the catch, which restores the input
     * views and reports failure code PSGE through code "2".
     */
    private void confirmPayByPnmDigi() {
        try {
            new ReqAccessTokenPulsaPascabayarPrepaidSignApiManager(PulsaPascabayarActivity.this, "/transactions/v40/common/generate_sign").call();
        } catch (Exception e){
            progressBar.setVisibility(View.GONE);
            buttonCek.setVisibility(View.VISIBLE);
            card_inputnomor.setVisibility(View.VISIBLE);

            String msg = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.";
            notifyUserForPrepaidOrderStatus(msg, "2");
        }
    }

    /**
     * Public entry that takes a signed message and sends it to the trans endpoint through the
     * trans-sign manager. An exception thrown while starting the call only shows a toast with code
     * PTGE, and no result screen opens.
     */
    public void OnOrderPrePaid(String signed_message) {
        try {
            new ReqAccessTokenPulsaPascabayarTransSignApiManager(PulsaPascabayarActivity.this, "/transactions/v40/trans", signed_message).call();
        } catch (Exception e){
            String msg = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE";
            Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

    }

    // poll the bill inquiry until it resolves or the retries run out
    private void checkStatus(final int transactioId) {
        // The counter is raised before it is compared, so the first call runs with 1 and at most
        // 11 requests go out; the 12th call opens the time-out screen. With 1500 ms between
        // pending answers, that is 10 waits, or about 15 seconds plus network time.
        retryCheckStatus++;
        if (retryCheckStatus < 12) {
            Call<ResponseAPI<CheckBillResponse>> call = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).getBillInfo(transactioId);
            call.enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                    ResponseAPI<CheckBillResponse> rs = response.body();
                    String no_masuk = prepaidMsisdn.getText().toString();
                    String no_hpnya = Formatter.reFormatNoHP(no_masuk);
                    if (rs != null && rs.isStatus()) {
                        CheckBillResponse content = rs.getContent();
                        // Status 1 means the bill was found, and 2 means it was not found or is
                        // already paid. Any other status is still pending, and the poll runs again
                        // 1500 ms later on the main looper.
                        int status = content.getStatus();

                        if (status == 1) {
                            progressBar.setVisibility(View.GONE);
                            llInfoTagihan.setVisibility(View.VISIBLE);

                            // Shows at most 25 characters of the name: a 30-character name shows
                            // its first 25, and a shorter one shows in full.
                            txtNamaPelanggan.setText(content.getNama().substring(0, Math.min(content.getNama().length(), 25)));
                            txtNoTelp.setText(content.getNoPelanggan());
                            txtTagihan.setText("Rp." + Formatter.currencyFormat(String.valueOf(content.getTagihan())));
                            txtBiayaAdmin.setText("Rp." + Formatter.currencyFormat(String.valueOf(content.getAdmin())));
                            txtTotal.setText("Rp." + Formatter.currencyFormat(String.valueOf(content.getTotalTagihan())));

                            if (content.getProduct().equals("CEKHALO")) {
                                product_code = "BYHLO";
                            }else
                            {
                                product_code = "BYMTX";
                            }

                            // Setting totalTagihan here is what lets OnPayBillListener go ahead.
                            // The counter reset then gives checkPayStatus a fresh count.
                            totalTagihan = content.getTotalTagihan();
                            buttonBayar.setVisibility(View.VISIBLE);
                            retryCheckStatus = 0;
                        } else if(status == 2){

                            // The not-found screen gets the entered number as "nomor_hp", and this
                            // screen stays open beneath it.
                            Intent intent = new Intent(PulsaPascabayarActivity.this, NotifCekGagal.class);
                            intent.putExtra("modul", "PULSAPASCA");
                            intent.putExtra("title_msg", "Gagal");
                            intent.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
                            intent.putExtra("body_msg", "Tagihan tidak ditemukan atau sudah dibayar..!");
                            startActivity(intent);

                            retryCheckStatus = 0;
                        } else {
                            // A pending answer keeps the raised count, so repeated pending answers
                            // eventually reach the time-out branch.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> checkStatus(transactioId), 1500);
                        }

                    } else {
                        // A refused or empty answer restores the check button and input card, and
                        // resets the counter for a new check.
                        progressBar.setVisibility(View.GONE);
                        buttonCek.setVisibility(View.VISIBLE);
                        card_inputnomor.setVisibility(View.VISIBLE);
                        toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                        retryCheckStatus = 0;
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                    // A network failure opens the same not-found screen as status 2.
                    Intent intent = new Intent(PulsaPascabayarActivity.this, NotifCekGagal.class);
                    intent.putExtra("modul", "PULSAPASCA");
                    intent.putExtra("title_msg", "Gagal");
                    intent.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
                    intent.putExtra("body_msg", "Tagihan tidak ditemukan atau sudah dibayar..!");
                    startActivity(intent);
                }
            });
        } else {
            // Reached after 11 requests without a final status; the counter is reset so a new
            // check starts counting again.
            Intent intent = new Intent(PulsaPascabayarActivity.this, NotifCekGagal.class);
            intent.putExtra("modul", "PULSAPASCA");
            intent.putExtra("title_msg", "Waktu Tunggu Habis");
            intent.putExtra("nomor_hp", prepaidMsisdn.getText().toString());
            intent.putExtra("body_msg", "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!");
            startActivity(intent);
            retryCheckStatus = 0;
        }
    }

    /**
     * Polls the payment by transaction id using the shared counter, which checkStatus left at 0
     * after a found bill. Because the limit test is < 10, at most 9 requests go out, and the 10th
     * call reports a time-out. Status 1 reports success and status 2 reports failure; any other
     * status polls again after 1500 ms.
     */
    public void checkPayStatus(final int transactioId) {
        retryCheckStatus++;
        if (retryCheckStatus < 10) {
            Call<ResponseAPI<PrepaidTransactionResponse>> call = ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).getTransactionInfo(transactioId);
            call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> rs = response.body();

                    String no_masuk = prepaidMsisdn.getText().toString();
                    String no_hpnya = Formatter.reFormatNoHP(no_masuk);

                    if (rs != null) {
                        if (rs.isStatus()) {
                            PrepaidTransactionResponse c = rs.getContent();
                            int statusPay = c.getStatus();
                            if (statusPay == 1) {
                                String msg = "Bayar tagihan berhasil !";
                                notifyUserForPrepaidOrderStatus(msg, "1");
                            } else if (statusPay == 2){
                                String msg = "Bayar tagihan gagal ! Kode: TISG.";
                                notifyUserForPrepaidOrderStatus(msg, "2");
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> checkPayStatus(transactioId), 1500);
                            }
                        } else {
                            String msg = "Transaksi sedang diproses!";
                            notifyUserForPrepaidOrderStatus(msg, "3");
                        }

                    } else {
                        String msg = "Transaksi sedang diproses!";
                        notifyUserForPrepaidOrderStatus(msg, "3");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    String msg = "Transaksi Diproses..!";
                    notifyUserForPrepaidOrderStatus(msg, "3");
                }
            });
        } else {

            String msg = "Transaksi Diproses..!";
            notifyUserForPrepaidOrderStatus(msg, "3");
        }
    }

    /**
     * Posts a high-priority notification under the fixed id 2, so each new call replaces the
     * previous one. It then routes by code: "1" to success, "2" to failure, "3" to time-out; any
     * other code only notifies. Any exception while building or posting the notification is
     * swallowed, so the routing below still runs.
     */
    public void notifyUserForPrepaidOrderStatus(String message, String notif_transaksi) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // its easy to get resource URI, just like below
            String path = "android.resource://" + getPackageName() + "/" + R.raw.notif;
            Uri someUri = Uri.parse(path);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "NotifikasiPNMDigiNew")
                    .setContentTitle("Transaksi Pulsa Pascabayar PNM Digi")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("msg")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message));

            // Below API 26 the sound is set on the builder; from API 26 on, the notification
            // channel decides the sound.
            if (Build.VERSION.SDK_INT < 26){
                if(someUri != null){
                    builder.setSound(someUri);
                }else{
                    builder.setSound(notification);
                }
            }

            builder.build();
            // The manager is fetched again from the application context just before posting.
            notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
            notificationManager.notify(2, builder.build());

        } catch (Exception e){

        }

        // Every routed case opens a result screen and finishes this activity.
        if(notif_transaksi.equals("1")){
            setNotifTransaksiSukses(message);
        } else if(notif_transaksi.equals("2")){
            setNotifTransaksiGagal(message);
        } else if(notif_transaksi.equals("3")) {
            setNotifTransaksiTimeOut(message);
        }
    }

    /**
     * Asks the server for a signed payload for an external-channel payment. The request carries
     * member data, product_code, billId, the channel fields from the checkout result, and the otp,
     * ipaddress and pin from results 111 and 112. Newlines are stripped from the stored password
     * before it is sent. Content returned with a true status goes to prosesTransaksiExtPayment;
     * anything else hides the check button and reports a failure.
     */
    private void OnOrderPrepaidSigningLinkAja() {
        // The bill card is hidden as soon as payment starts.
        llInfoTagihan.setVisibility(View.GONE);
        String noHp = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
        ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).prepaidSignV3(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product_code", product_code)
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_hp", sharedPrefMgr.getNoHp())
                .addFormDataPart("password", sharedPrefMgr.getPassword().replace("\n",""))
                .addFormDataPart("simcard_id", sharedPrefMgr.getSimcardId())
                .addFormDataPart("no_pelanggan", noHp)
                .addFormDataPart("bill_id", String.valueOf(billId))
                .addFormDataPart("channel_code", ChannelCode)
                .addFormDataPart("channel_no", Formatter.reFormatNoHP(ChannelNo))
                .addFormDataPart("channel_ref", ChannelRef)
                .addFormDataPart("otp", otp)
                .addFormDataPart("ipaddress", ipaddress)
                .addFormDataPart("pin", pin)
                .build()).enqueue(new Callback<ResponseAPI<String>>() {
            @Override
            public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                ResponseAPI<String> rs = response.body();
                if (rs != null && rs.isStatus()) {
                    String signed_message = rs.getContent();
                    prosesTransaksiExtPayment(signed_message);
                } else {
                    buttonCek.setVisibility(View.GONE);
                    String msg = "Silahkan periksa koneksi Internet anda ..!!";
                    notifyUserForPrepaidOrderStatus(msg, "2");
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                buttonCek.setVisibility(View.GONE);
                String msg = "Silahkan periksa koneksi Internet anda ..!!";
                notifyUserForPrepaidOrderStatus(msg, "2");
            }
        });
    }

    /**
     * Posts the signed payload as the single form field "sign". A successful answer's id is handed
     * to checkPayStatus for polling. A refusal reports the server's message as a failure, and a
     * network failure or exception reports the exception's own message.
     */
    private void prosesTransaksiExtPayment(String signed_message) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).prepaidTransSignV3(new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sign", signed_message)
                    .build()).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> rs = response.body();
                    if (rs != null) {
                        if (rs.isStatus()) {
                            checkPayStatus(rs.getContent().getId());
                        } else {
                            String message = rs.getMessage();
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
        } catch (Exception e){
            buttonCek.setVisibility(View.GONE);
            notifyUserForPrepaidOrderStatus(e.getMessage(), "2");
        }
    }

    private void setNotifTransaksiSukses(String message){
        // Opens the success receipt. Both noHP and produk carry the phone number shown in the bill
        // card. finish() removes this screen, so going back from the receipt does not return to
        // the paid bill.
        Intent intent = new Intent(this, NotifTransaksiNya.class);

        intent.putExtra("message", message);
        intent.putExtra("noHP", txtNoTelp.getText().toString());
        intent.putExtra("nama_nohp", "Nomor HP");
        intent.putExtra("nama_atasnama", "Nama Pelanggan");
        intent.putExtra("atas_nama", txtNamaPelanggan.getText().toString());
        intent.putExtra("produk", txtNoTelp.getText().toString());
        // the receipt puts its own "Rp. " before the amount and the total
        intent.putExtra("hargaPulsa", txtTagihan.getText().toString().replace("Rp.", ""));
        intent.putExtra("nilai_admin", txtBiayaAdmin.getText().toString());
        intent.putExtra("total_bayar", txtTotal.getText().toString().replace("Rp.", ""));
        intent.putExtra("kode_modul", "Pulsa Pasca Bayar");
        startActivity(intent);
        finish();
    }

    private void setNotifTransaksiGagal(String message){
        // Failure receipt with the same fields as the success one, except that the amounts keep
        // their "Rp." prefix.
        Intent intent = new Intent(this, NotifTransaksiGagal.class);

        intent.putExtra("message", message);
        intent.putExtra("noHP", txtNoTelp.getText().toString());
        intent.putExtra("nama_nohp", "Nomor HP");
        intent.putExtra("nama_atasnama", "Nama Pelanggan");
        intent.putExtra("atas_nama", txtNamaPelanggan.getText().toString());
        intent.putExtra("produk", txtNoTelp.getText().toString());
        intent.putExtra("hargaPulsa", txtTagihan.getText().toString());
        intent.putExtra("nilai_admin", txtBiayaAdmin.getText().toString());
        intent.putExtra("total_bayar", txtTotal.getText().toString());
        intent.putExtra("kode_modul", "Pulsa Pasca Bayar");
        startActivity(intent);
        finish();
    }

    private void setNotifTransaksiTimeOut(String message){
        // Time-out receipt with the same fields as the failure one, used when the final payment
        // status is unknown.
        Intent intent = new Intent(this, NotifTransaksiTimeOut.class);

        intent.putExtra("message", message);
        intent.putExtra("noHP", txtNoTelp.getText().toString());
        intent.putExtra("nama_nohp", "Nomor HP");
        intent.putExtra("nama_atasnama", "Nama Pelanggan");
        intent.putExtra("atas_nama", txtNamaPelanggan.getText().toString());
        intent.putExtra("produk", txtNoTelp.getText().toString());
        intent.putExtra("hargaPulsa", txtTagihan.getText().toString());
        intent.putExtra("nilai_admin", txtBiayaAdmin.getText().toString());
        intent.putExtra("total_bayar", txtTotal.getText().toString());
        intent.putExtra("kode_modul", "Pulsa Pasca Bayar");
        startActivity(intent);
        finish();
    }

    /**
     * true shows the pay button but disables it; false hides it and enables it again, so it is
     * enabled whenever it is shown later.
     */
    private void showProgress(final boolean show) {

        buttonBayar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            buttonBayar.setEnabled(false);
        }else {
            buttonBayar.setEnabled(true);
        }
    }

    /**
     * Fetches the wallet for the stored wallet id through the token-based API manager. On success
     * it shows "Rp. " plus the formatted balance and parses the balance with Integer.parseInt, so
     * the balance must be plain digits: "150000" becomes 150000. On failure walletBalance is 0, so
     * OnPayBillListener then rejects any positive bill as unaffordable.
     */
    private void showEWalletBalance() {
        new ReqAccessTokenSaldoWalletCustomApiManager(PulsaPascabayarActivity.this,
                "/members/wallet/" + sharedPrefMgr.getWalletId(),
                sharedPrefMgr.getUserName(),
                sharedPrefMgr.getSimcardId(),
                sharedPrefMgr.getWalletId(),
                new CustomCallbackAPI<Wallet>() {
                    @Override
                    public void onSucess(Wallet value) {
                        saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(value.getBalance()));
                        String wallets = value.getBalance();
                        walletBalance = Integer.parseInt(wallets);
                    }

                    @Override
                    public void onFailure(String message) {
                        String wallets = "0";
                        walletBalance = Integer.parseInt(wallets);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }).call();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same back rule as onBackPressed.
        if(item.getItemId() == android.R.id.home) {
            intent = getIntent();
            try{
                backfromurl = intent.getStringExtra("backfromfcm");
            } catch (Exception e){
                backfromurl = null;
            }
            if(backfromurl == null) {
                finish();
            } else {
                intent = new Intent(PulsaPascabayarActivity.this, BottomActivity.class);
                startActivity(intent);
                finish();
            }

        }else if(item.getItemId() == R.id.action_logout){
            // Logout deletes all stored members on a background thread, then opens LoginActivity
            // with the task cleared so that no earlier screen stays reachable.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(PulsaPascabayarActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent i= new Intent(PulsaPascabayarActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(i);
                    finish();
                }
            }.execute();
        } else if(item.getItemId() == R.id.action_profile){
            Intent i= new Intent(PulsaPascabayarActivity.this, FormProfileDataActivity.class);
            startActivity(i);
        }else {
            // Any other menu item only shows its title in a toast.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        intent = getIntent();
        try{
            backfromurl = intent.getStringExtra("backfromfcm");
        } catch (Exception e){
            backfromurl = null;
        }
        if(backfromurl == null) {
            finish();
        } else {
            intent = new Intent(PulsaPascabayarActivity.this, BottomActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //untuk memunculkan toast permission
    private void requestPermission(String... permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE_PHONE);
    }

    /**
     * Returns the SIM serial with every "f" and "F" removed, or ANDROID_ID when the serial is
     * null, empty, or throws on read. For example, "12f34F" becomes "1234". A missing permission
     * only starts an asynchronous request; this call does not wait for it and reads the serial
     * right away.
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // On Android Q and later, phone state and phone numbers are requested together; older
            // versions ask only for phone state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(WANT_PERMISSION_PHONE, WANT_PERMISSION_PHONE11);
                }
            } else if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(WANT_PERMISSION_PHONE);
            }

            try {
                deviceUniqueIdentifier = tm.getSimSerialNumber();
            } catch (Exception e) {
            }
        }
        if (null == deviceUniqueIdentifier || deviceUniqueIdentifier.length() == 0) {
            return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            //remove the f characters from the serial

            if(deviceUniqueIdentifier.contains("f")){
                deviceUniqueIdentifier = deviceUniqueIdentifier.replace("f","");
            }

            if(deviceUniqueIdentifier.contains("F")){
                deviceUniqueIdentifier = deviceUniqueIdentifier.replace("F","");
            }

            return deviceUniqueIdentifier;
        }
    }

    /**
     * Needs a non-empty number. It passes the number, the fixed code "BYTEL", and the unformatted
     * totalTagihan as hargaPulsa to the checkout screen, whose answer returns under 2503.
     * REORDER_TO_FRONT brings an existing checkout instance forward instead of stacking a new one.
     */
    private void startWebCheckout(){
        String no_masuk = prepaidMsisdn.getText().toString();
        if(no_masuk == null || no_masuk.isEmpty()){
            Toast.makeText(getApplicationContext(), "Periksa kembali inputan Anda!", Toast.LENGTH_LONG).show();
        } else {
            Intent linkajaWebCOIntent = new Intent(PulsaPascabayarActivity.this, LinkAjaWCOActivity.class);
            linkajaWebCOIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            linkajaWebCOIntent.putExtra("noHP", Formatter.reFormatNoHP(no_masuk));
            linkajaWebCOIntent.putExtra("produk", "Tagihan Pascabayar");
            linkajaWebCOIntent.putExtra("kodeProduk", "BYTEL");
            linkajaWebCOIntent.putExtra("hargaPulsa", String.valueOf(totalTagihan));

            startActivityForResult(linkajaWebCOIntent, 2503);
            // Sets this activity's own result code to 62 for whichever screen started it.
            setResult(62);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 22 from the checkout continues. ChannelCode is fixed here, so in
        // practice the emptiness test depends on the reference and channel number. Any empty value
        // reports a failure; otherwise the signing request starts.
        if (requestCode == 2503) {
            if (resultCode == 22) {
                ChannelRef = data.getStringExtra("refNum");
                ChannelCode = "LinkAja";
                ChannelNo = data.getStringExtra("noChannel");
                // jalankan fungsi transaksi disini
                if(ChannelRef.equals("") || ChannelCode.equals("") || ChannelNo.equals("")){
                    String msg = "Pembayaran Gagal ..!";
                    notifyUserForPrepaidOrderStatus(msg, "2");
                } else {
                    OnOrderPrepaidSigningLinkAja();
                }
            }
        }

        // Takes the number from the first row of the picked contact, normalizes it into the field,
        // and starts a bill check right away.
        if (requestCode == PICK_CONTACT) {

            if (resultCode == Activity.RESULT_OK) {
                Uri contactUri = data.getData();
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                cursor.moveToFirst();
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                prepaidMsisdn.setText(Formatter.normalizeMsisdn(phone));
                cekTagihanPulsaPascaBayar(Formatter.reFormatNoHP(prepaidMsisdn.getText().toString()));
            }
        }

        // Result 111 leads to the wallet payment dialog, and result 112 below does the same for
        // the external-channel dialog. The extras supply otp, ipaddress and pin, plus the bill
        // snapshot JSON and purchase number. A null data intent throws, and the catch turns every
        // value into an empty string.
        if(requestCode == 111) {
            if (resultCode == RESULT_OK) {
                String produkku;
                String nomor_pelanggan;
                try {
                    this.ipaddress = data.getStringExtra("ipaddress");
                    this.otp = data.getStringExtra("otp");
                    this.pin = data.getStringExtra("pin");
                    produkku = data.getStringExtra("produk_terpilih");
                    nomor_pelanggan = data.getStringExtra("nomor_pembelian");
                } catch (Exception e) {
                    this.ipaddress = "";
                    this.otp = "";
                    this.pin = "";
                    produkku = "";
                    nomor_pelanggan = "";
                }

                // With no snapshot in memory, the bill views are restored from the returned JSON
                // before the dialog opens. With a snapshot already set, the dialog opens on the
                // values still shown.
                if (selectProduk == null){
                    if(produkku != null && !"".equals(produkku) && nomor_pelanggan != null && !"".equals(nomor_pelanggan)){
                        selectProduk = new ProductPasca();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ProductPasca>(){}.getType();
                        selectProduk = gson.fromJson(produkku, type);

                        txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                        prepaidMsisdn.setText(selectProduk.getNo_meter());
                        txtTagihan.setText(selectProduk.getTagihan());
                        txtBiayaAdmin.setText(selectProduk.getAdmin());
                        txtTotal.setText(selectProduk.getTotal());
                        // getBiaya holds the balance that the pay button stored at tap time, so
                        // the dialog shows the balance from that moment.
                        walletBalance = selectProduk.getBiaya();

                        showDialogFullscreen();
                    } else {
                        // When the extras are missing, an empty snapshot is stored, so a later
                        // result under 111 skips the rebuild and opens the dialog directly.
                        selectProduk = new ProductPasca();
                        Toast.makeText(this.getApplicationContext(), "Pembayaran Pulsa Pascabayar Gagal", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    showDialogFullscreen();
                }


            }
        }

        // Mirror of the 111 branch; only the dialog opened differs.
        if(requestCode == 112) {
            if (resultCode == RESULT_OK) {
                String produkku;
                String nomor_pelanggan;
                try {
                    this.ipaddress = data.getStringExtra("ipaddress");
                    this.otp = data.getStringExtra("otp");
                    this.pin = data.getStringExtra("pin");
                    produkku = data.getStringExtra("produk_terpilih");
                    nomor_pelanggan = data.getStringExtra("nomor_pembelian");
                } catch (Exception e) {
                    this.ipaddress = "";
                    this.otp = "";
                    this.pin = "";
                    produkku = "";
                    nomor_pelanggan = "";
                }

                if (selectProduk == null){
                    if(produkku != null && !"".equals(produkku) && nomor_pelanggan != null && !"".equals(nomor_pelanggan)){
                        selectProduk = new ProductPasca();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ProductPasca>(){}.getType();
                        selectProduk = gson.fromJson(produkku, type);

                        txtNamaPelanggan.setText(selectProduk.getNama_pelanggan());
                        prepaidMsisdn.setText(selectProduk.getNo_meter());
                        txtTagihan.setText(selectProduk.getTagihan());
                        txtBiayaAdmin.setText(selectProduk.getAdmin());
                        txtTotal.setText(selectProduk.getTotal());
                        walletBalance = selectProduk.getBiaya();

                        showDialogFullscreenLinkAja();
                    } else {
                        selectProduk = new ProductPasca();
                        Toast.makeText(this.getApplicationContext(), "Pembayaran Pulsa Pascabayar Gagal", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    showDialogFullscreenLinkAja();
                }


            }
        }
    }

    /**
     * Shows a short toast with the warning layout, stretched across the full width at the top of
     * the screen.
     */
    private void toastWarningNya(String msg){
        Toast toasted = new Toast(getApplicationContext());
        toasted.setDuration(Toast.LENGTH_SHORT);

        View toastLayout = getLayoutInflater().inflate(R.layout.toast_warning, null);
        TextView title = (TextView) toastLayout.findViewById(R.id.title);

        title.setText(msg);
        toasted.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toasted.setView(toastLayout);
        toasted.show();
    }

    /**
     * Same as toastWarningNya, but it inflates the failure layout.
     */
    private void toastGagalNya(String msg){
        Toast toasted = new Toast(getApplicationContext());
        toasted.setDuration(Toast.LENGTH_SHORT);

        View toastLayout = getLayoutInflater().inflate(R.layout.toast_failed, null);
        TextView title = (TextView) toastLayout.findViewById(R.id.title);

        title.setText(msg);
        toasted.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toasted.setView(toastLayout);
        toasted.show();
    }

    /**
     * Opens the maintenance screen with the server's message and finishes, so no check or payment
     * can start from here.
     */
    private void setNotifTransaksiMaintenance(String message){
        Intent intent = new Intent(this, NotifMaintenance.class);
        intent.putExtra("message", message);
        startActivity(intent);
        finish();

    }

    /**
     * Sends the same request as cekTagihanPulsaPascaBayar, but also hides the check button and
     * input card while it waits. They come back on an empty body or a network failure. A refused
     * check instead leaves through the failure screen.
     */
    private class OnCheckBillListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

                String noHp = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());
                if (!noHp.equals("")) {
                    progressBar.setVisibility(View.VISIBLE);
                    llFailed.setVisibility(View.GONE);
                    llSuccess.setVisibility(View.GONE);
                    llInfoTagihan.setVisibility(View.GONE);
                    llTimeout.setVisibility(View.GONE);
                    buttonCek.setVisibility(View.GONE);
                    card_inputnomor.setVisibility(View.GONE);
                    ApiDigiClient.buildClient(context).create(PPOBTransactionAPI.class).checkBillMsisdnTransaction(new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                            .addFormDataPart("tipe", "postpaid")//postpaid/prepaid
                            .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                            .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                            .addFormDataPart("no_pelanggan", noHp)
                            .build()).enqueue(new Callback<ResponseAPI<CheckBillResponse>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<CheckBillResponse>> call, Response<ResponseAPI<CheckBillResponse>> response) {
                            ResponseAPI<CheckBillResponse> rs = response.body();
                            if (rs != null) {
                                if (rs.isStatus()) {
                                    // Stores billId before polling, just as the keyboard path
                                    // does.
                                    billId = rs.getContent().getId();
                                    checkStatus(rs.getContent().getId());
                                } else {
                                    String message = rs.getMessage();
                                    notifyUserForPrepaidOrderStatus(message, "2");
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                buttonCek.setVisibility(View.VISIBLE);
                                card_inputnomor.setVisibility(View.VISIBLE);
                                toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<CheckBillResponse>> call, Throwable t) {
                            toastGagalNya("Silahkan periksa koneksi Internet anda ..!!");
                            progressBar.setVisibility(View.GONE);
                            buttonCek.setVisibility(View.VISIBLE);
                            card_inputnomor.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    toastGagalNya("No.Handphone harus diisi!");
                }
            } catch(Exception e){
                toastGagalNya("Terjadi kesalahan! Error: ");
            }

        }
    }

    /**
     * Requires a found bill (totalTagihan above 0) and a balance at least equal to the total. A
     * balance of 40000 against a total of 50000 shows the shortage toast, while 50000 against
     * 50000 passes. The shown bill and current balance are then snapshotted as JSON and passed,
     * together with the "otp_ppob_kyw" setting key, to ModuleSettingPPOB.
     */
    private class OnPayBillListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            String noHp = Formatter.reFormatNoHP(prepaidMsisdn.getText().toString());

            if(totalTagihan > 0){
                if(walletBalance < totalTagihan){
                    String msg = "Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!";
                    toastGagalNya(msg);
                } else {
                    selectProduk = new ProductPasca();
                    selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
                    selectProduk.setNo_meter(prepaidMsisdn.getText().toString());
                    selectProduk.setTagihan(txtTagihan.getText().toString());
                    selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
                    selectProduk.setTotal(txtTotal.getText().toString());
                    selectProduk.setBiaya(walletBalance);

                    String selectProdukJson = new Gson().toJson(selectProduk);

                    ModuleSettingPPOB.getStatusModuleSettingPPOB(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(), String.valueOf(totalTagihan), noHp, "Pulsa Pascabayar", selectProdukJson);
                }
            } else {
                String msg = "Anda tidak memiliki tagihan ..!";
                toastWarningNya(msg);
            }

        }
    }

    /**
     * Checks only that a number was entered; there is no balance or bill check. With no bill
     * found, totalTagihan goes out as "0". The raw, unformatted number and the same bill snapshot
     * are passed to ModuleSettingPPOB's external-channel variant.
     */
    private class ButtonLinkAjaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (validateLinkAja()) {
                String noHp = prepaidMsisdn.getText().toString();

                selectProduk = new ProductPasca();
                selectProduk.setNama_pelanggan(txtNamaPelanggan.getText().toString());
                selectProduk.setNo_meter(prepaidMsisdn.getText().toString());
                selectProduk.setTagihan(txtTagihan.getText().toString());
                selectProduk.setAdmin(txtBiayaAdmin.getText().toString());
                selectProduk.setTotal(txtTotal.getText().toString());
                selectProduk.setBiaya(walletBalance);

                String selectProdukJson = new Gson().toJson(selectProduk);

                ModuleSettingPPOB.getStatusModuleSettingPPOBLinkAja(activity, "otp_ppob_kyw", sharedPrefMgr.getNoHp(), String.valueOf(totalTagihan), noHp, "Pulsa Pascabayar", selectProdukJson);
            }
        }
    }

}
