/*
 * Runs a prepaid top-up screen that loads a module setting, lists purchasable products and submits
 * the chosen product for a phone number through one of two payment paths. The wallet path checks
 * the number, the selection and the wallet balance, verifies the password with the server, asks
 * for confirmation and then posts a multipart purchase form. The buttonLinkAja path skips the
 * balance and password checks, confirms, and hands off to LinkAjaWCOActivity; its result triggers
 * the same purchase form with the channel fields filled in. Both paths then poll the transaction
 * status on a 1.5 second delay until a final state or the retry cap is reached, post a system
 * notification and move to BottomActivity. The fields selectedProduct, totalPrice, walletBalance
 * and the three Channel strings carry state between the asynchronous callbacks, so each callback
 * acts on whatever the latest click or response stored there.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bni_tapcash;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.LinkAjaWCOActivity;
import com.seldara.digi.common.utils.CustomCallbackAPI;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.apiManager.ReqAccessTokenSaldoWalletCustomApiManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_list_more.ListMenuMorePNM;
import com.seldara.digi.ppob_modul.adapter.AdapterGridPrepaidProductCard;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.model.TopUpVoucher;
import com.seldara.digi.ppob_modul.repositories.OperatorRepository;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;
import com.seldara.library.utils.AESCrypt;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements RadioGroup.OnCheckedChangeListener so that the tipePulsa group, registered in
 * initComponent, reloads the product list through onCheckedChanged each time the checked button
 * changes.
 */
public class BniTapCashActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "TopUpPrepaidActivity";
    /**
     * Request code for the contact picker that findContactBtn launches; onActivityResult matches
     * it to read the chosen number.
     */
    public final int PICK_CONTACT = 2015;
    public final int WCO_REQUEST_CODE = 999;
    public final int TRX_OK = 2019;
    private View parent_view;
    private AdapterGridPrepaidProductCard mAdapter;
    private TextView saldoEWalletView,
            totalPriceView,
            paymentInfoView,
            productInfoView;

    private RadioButton pulsa, data;

    private RadioGroup tipePulsa;

    private EditText prepaidMsisdn, preMsisdnCountryNumber;

    private ImageButton findContactBtn;
    private RecyclerView recyclerView;
    private ProgressBar progressPrepaid;
    private Button prepaidOrderBtn, buttonLinkAja;
    private TextView textView2Failed;
    /**
     * walletBalance is written by the showEWalletBalance callbacks and compared against the parsed
     * price in validate; until that callback runs it keeps the int default of 0. retryCheckStatus
     * is set to 0 in initComponent and incremented by every checkPrepaidTransactionStatus call,
     * which stops polling once it reaches 10.
     */
    int walletBalance, retryCheckStatus;
    /**
     * The three Channel strings start empty in initComponent and are filled only from the checkout
     * result in onActivityResult, so the wallet purchase form sends them empty. totalPrice holds
     * the selling price of the clicked product as a decimal string, or "0" after a failed product
     * load, and validate parses it with Integer.parseInt.
     */
    private String ChannelCode,
            ChannelNo,
            ChannelRef,
            totalPrice;
    /**
     * Source of the stored phone number, user name, wallet id, employee id, SIM card id and entity
     * name used in the requests below.
     */
    private SharedPreferenceManager sharedPrefMgr;
    private NotificationManagerCompat notificationManager;
    String CHANNEL_ID = "my_channel_01";
    CharSequence name = "my_channel";
    String Description = "This is my channel";
    int NOTIFICATION_ID = 234;
    /**
     * Starts as an empty Product, is replaced on each product click and is set to null when a
     * product list fails to load; validate, validateLinkAja and the confirmation methods test it
     * for null before ordering.
     */
    private Product selectedProduct;
    private NestedScrollView form_topup;
    /**
     * Status read from the module setting response; zero sends the user to the maintenance screen,
     * any other value enables the product list.
     */
    private int MODULE_STATUS;
    /**
     * card_password is shown and hidden together with the two order buttons by toggleButtonOrder,
     * so the password field is visible only after a product has been clicked.
     */
    private CardView llFailed, card_password;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponent looks up its views by id, and initToolbar
        // must run before the action bar is configured.
        setContentView(R.layout.activity_bni_tap_cash_form);
        parent_view = findViewById(android.R.id.content);
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // DoubleCheckedSecurity.doubleCheckSecurity runs here and again in onResume, so it runs
        // each time the screen returns to the foreground, including after the contact picker or
        // the checkout activity finishes.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come first; getSupportActionBar returns the toolbar-backed
        // action bar only after this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("BNI TapCash");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        // Resets polling and channel state; these values persist for the life of this activity
        // instance because every final status finishes the activity.
        retryCheckStatus = 0;
        ChannelCode = "";
        ChannelNo = "";
        ChannelRef = "";
        sharedPrefMgr = new SharedPreferenceManager(this);
        // An empty Product rather than null, so the null checks in validate pass before any
        // product has been clicked.
        selectedProduct = new Product();
        notificationManager = NotificationManagerCompat.from(this);

        // Called after the plain setSystemBarColor in initToolbar, so this colour is the one
        // applied last.
        Tools.setSystemBarColor(this, R.color.blue_header_pnmdigi);

        saldoEWalletView = (TextView) findViewById(R.id.prepaid_ewallet_saldo);
        prepaidMsisdn = (EditText) findViewById(R.id.prepaid_topup_msisdn);
        totalPriceView = (TextView) findViewById(R.id.prepaid_total_price);
        paymentInfoView = (TextView) findViewById(R.id.prepaid_payment_info);
        productInfoView = (TextView) findViewById(R.id.prepaid_product_info);

        findContactBtn = (ImageButton) findViewById(R.id.btn_find_contact_num);

        prepaidOrderBtn = (Button) findViewById(R.id.btn_prepaid_order);
        buttonLinkAja = (Button) findViewById(R.id.btn_linkaja);

        progressPrepaid = (ProgressBar) findViewById(R.id.progressPrepaid);
        textView2Failed = (TextView) findViewById(R.id.textView2Failed);
        form_topup = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        llFailed = (CardView) findViewById(R.id.llFailed);
        card_password = (CardView) findViewById(R.id.card_password);

        // Pre-fills the number with the +62 prefix in front of the formatted stored number;
        // everywhere the number is sent or used for a lookup, the text goes back through
        // Formatter.reNormalizeMsisdn first.
        prepaidMsisdn.setText("+62" + Formatter.normalizeMsisdn(sharedPrefMgr.getNoHp()));
        pulsa = (RadioButton) findViewById(R.id.pulsa);
        data = (RadioButton) findViewById(R.id.data);

        // The first product load and the focus listener on the number field are attached only
        // inside this call's response, and only when the module is enabled, so with a disabled
        // module or a failed request no products ever appear.
        getStatusModule();

        findContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cekInternetConection returns nothing, so the contact picker below is launched
                // whether or not the NotifError screen was opened.
                cekInternetConection();
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }
        });

        prepaidOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekInternetConection();
                // validate checks the number, the selection and the balance; only then does the
                // password check run, and its server callback leads to OnOrderPrepaidListener,
                // which validates again before showing the confirmation dialog.
                if (validate()) {
                    check_password_pnmdigi();
                }
            }
        });

        buttonLinkAja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekInternetConection();
                // This path skips the password step and the wallet-balance comparison:
                // validateLinkAja checks only the number and the selection, and
                // ButtonLinkAjaClickListener repeats that check before its dialog.
                if (validateLinkAja()) {
                    ButtonLinkAjaClickListener();
                }
            }
        });

        // The balance arrives asynchronously; a purchase attempted before it arrives compares the
        // price against 0 in validate and is rejected.
        showEWalletBalance();

        /*RecyclerView*/
        recyclerView = (RecyclerView) findViewById(R.id.prepaidProductRecyclerView);
        // A grid with a span count of 1 lays the product cards out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // The decoration receives the same count of 1 as the grid and an 8dp gap converted to
        // pixels for this device.
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, Tools.dpToPx(this, 8), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        /*Radio button*/
        tipePulsa = (RadioGroup) findViewById(R.id.tipePulsa);
        // Registered after the layout has set the initial checked button, so no change callback
        // fires for that initial state.
        tipePulsa.setOnCheckedChangeListener(this);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returns true only for the R.id.login editor action, which marks it handled
                // without doing anything else; every other action returns false and gets default
                // handling.
                return id == R.id.login;
            }
        });

        // Repeats the connectivity check once all views and listeners are in place; when offline
        // the NotifError screen opens on top while this activity stays alive underneath.
        cekInternetConection();
    }

    /**
     * Shows a toast and opens NotifError with the path extra "ppob" when offline; this activity is
     * not finished, so returning from NotifError lands back on this form.
     */
    private void cekInternetConection() {
        if (!isConnected()) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, NotifError.class);
            intent.putExtra("path", "ppob");
            startActivity(intent);
        }
    }

    /**
     * Reports true only when an active network exists and is both available and connected; any
     * exception from the connectivity service is logged and treated as offline by the final
     * return.
     */
    public boolean isConnected() {
        boolean connected;
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    private void getStatusModule() {
        try {
            Retrofit retrofit = APIClient.getClient(getApplicationContext());
            CommonAPI commonAPI = retrofit.create(CommonAPI.class);
            // Building a Retrofit Call sends nothing until enqueue, so creating this default call
            // and then replacing it sends only one request.
            Call<ResponseAPI<ModuleSetting>> callModule = commonAPI.getModuleSettingnew("pulsa_prabayar");

            // The check is a case-sensitive substring test on the stored entity name; when it
            // matches, the BPR variant of the module setting endpoint is queried with the same
            // module key.
            if (sharedPrefMgr.getEntityName().contains("BPR")) {
                callModule = commonAPI.getModuleSettingBPR("pulsa_prabayar");
            }

            callModule.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> responseAPI = response.body();

                    // A null body or a false status leaves the form as it is, with no products and
                    // no focus listener attached.
                    if (responseAPI != null && responseAPI.isStatus()) {
                        ModuleSetting moduleSetting = responseAPI.getContent();
                        MODULE_STATUS = moduleSetting.getStatus();

                        if (MODULE_STATUS != 0) {
                            showPrepaidProduct(Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()));
                            // Each focus change, gained or lost, reloads the list whenever the
                            // text is at least 8 characters long, counting the +62 prefix; for
                            // example "+6281234" has 8 characters and triggers a reload.
                            prepaidMsisdn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    if (prepaidMsisdn.getText().toString().length() >= 8) {
                                        // Hides the order buttons before reloading so that an
                                        // order can be placed only after a product from the new
                                        // list is clicked; selectedProduct still holds the
                                        // previous choice until then.
                                        toggleButtonOrder(false);
                                        if (pulsa.isChecked()) {
                                            showPrepaidProduct(Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()));
                                        } else {
                                            showDataProduct(Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()));
                                        }
                                    }
                                }
                            });
                        } else {
                            String msgoff = responseAPI.getContent().getMessage();
                            // The maintenance screen receives the server message, and
                            // setNotifTransaksiMaintenance finishes this activity.
                            setNotifTransaksiMaintenance(msgoff);
                        }
                    }
                }

                // A failed module request is ignored, which leaves the form without products.
                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Opens NotifMaintenance with the given message and finishes this activity, so back navigation
     * from that screen does not return to this form.
     */
    private void setNotifTransaksiMaintenance(String msg) {
        Intent intent = new Intent(this, NotifMaintenance.class);
        intent.putExtra("message", msg);
        startActivity(intent);
        finish();
    }

    private void toggleButtonOrder(boolean isActive) {
        // GONE rather than INVISIBLE, so the hidden buttons and password card take no layout
        // space.
        int isVisible = isActive ? View.VISIBLE : View.GONE;
        prepaidOrderBtn.setVisibility(isVisible);
        buttonLinkAja.setVisibility(isVisible);
        card_password.setVisibility(isVisible);
    }

    private void showPrepaidProduct(String msisdn) {
        // Closes the soft keyboard that the number field may have opened before the list reloads.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(prepaidMsisdn.getWindowToken(), 0);

        PPOBTransactionAPI ppobTransactionAPI = APIClient.getClient(getApplicationContext()).create(PPOBTransactionAPI.class);
        // The request uses a fixed product code and does not include the phone number.
        Call<ResponseAPI<List<Product>>> callPrepaidProductList = ppobTransactionAPI.getEmoneyPoducts("14");
        // The progress bar is shown before the request and hidden first thing in both callbacks,
        // whatever the outcome.
        progressPrepaid.setVisibility(View.VISIBLE);
        callPrepaidProductList.enqueue(new Callback<ResponseAPI<List<Product>>>() {
            @Override
            public void onResponse(Call<ResponseAPI<List<Product>>> call, Response<ResponseAPI<List<Product>>> response) {
                progressPrepaid.setVisibility(View.GONE);
                ResponseAPI<List<Product>> responseAPI = response.body();

                if (responseAPI != null) {
                    if (responseAPI.isStatus()) {
                        // Each successful load builds a new adapter with its own click listener
                        // and replaces the previous one, so clicks on the new list are the only
                        // ones that update the selection.
                        mAdapter = new AdapterGridPrepaidProductCard(getApplicationContext(), responseAPI.getContent());
                        mAdapter.setOnItemClickListener(new AdapterGridPrepaidProductCard.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, Product product, int pos) {
                                // Example: a product whose getHargaJual is 20000 stores totalPrice
                                // as "20000", shows the formatted price with "Rp. " in the total
                                // view and with "-Rp. " in the payment view, and validate later
                                // parses that string back to 20000.
                                String pulsaPrice = String.valueOf(product.getHargaJual());
                                String pulsaType = product.getName();
                                productInfoView.setText(pulsaType);
                                totalPriceView.setText("Rp. " + Formatter.currencyFormat(pulsaPrice));
                                paymentInfoView.setText("-Rp. " + Formatter.currencyFormat(pulsaPrice));

                                TextView price_head = (TextView) view.findViewById(R.id.prepaid_product_price_head);
                                TextView price_tail = (TextView) view.findViewById(R.id.prepaid_product_price_tail);
                                selectedProduct = product;
                                totalPrice = pulsaPrice;
                                // Reveals the order buttons and password card only after a product
                                // has been clicked.
                                toggleButtonOrder(true);
                            }
                        });

                        //Adding adapter to recyclerview
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        // On a false status or a null body the previous adapter stays on the list
                        // while selectedProduct becomes null, so validate refuses to order until a
                        // product from a fresh successful load is clicked.
                        selectedProduct = null;
                        totalPrice = "0";
                        Log.d(TAG, "no product available");
                    }
                } else {
                    selectedProduct = null;
                    totalPrice = "0";
                    Log.d(TAG, "failed system");
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<List<Product>>> call, Throwable t) {
                progressPrepaid.setVisibility(View.GONE);
                selectedProduct = null;
                totalPrice = "0";
                Log.d(TAG, "no internet/network connection");
            }
        });
    }

    /**
     * Same flow as showPrepaidProduct, except that the normalized phone number is passed to
     * getDataPoducts and the keyboard is not closed.
     */
    private void showDataProduct(String msisdn) {
        PPOBTransactionAPI ppobTransactionAPI = APIClient.getClient(getApplicationContext()).create(PPOBTransactionAPI.class);
        Call<ResponseAPI<List<Product>>> callPrepaidProductList = ppobTransactionAPI.getDataPoducts(msisdn);
        progressPrepaid.setVisibility(View.VISIBLE);
        callPrepaidProductList.enqueue(new Callback<ResponseAPI<List<Product>>>() {
            @Override
            public void onResponse(Call<ResponseAPI<List<Product>>> call, Response<ResponseAPI<List<Product>>> response) {
                progressPrepaid.setVisibility(View.GONE);
                ResponseAPI<List<Product>> responseAPI = response.body();

                if (responseAPI != null) {
                    if (responseAPI.isStatus()) {
                        List<Product> list = responseAPI.getContent();
                        // As in showPrepaidProduct, a new adapter and listener replace the
                        // previous ones on each successful load.
                        mAdapter = new AdapterGridPrepaidProductCard(getApplicationContext(), list);
                        mAdapter.setOnItemClickListener(new AdapterGridPrepaidProductCard.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, Product product, int pos) {
                                String pulsaPrice = String.valueOf(product.getHargaJual());
                                String pulsaType = product.getName();
                                productInfoView.setText(pulsaType);
                                totalPriceView.setText("Rp. " + Formatter.currencyFormat(pulsaPrice));
                                paymentInfoView.setText("-Rp. " + Formatter.currencyFormat(pulsaPrice));

                                TextView price_head = (TextView) view.findViewById(R.id.prepaid_product_price_head);
                                TextView price_tail = (TextView) view.findViewById(R.id.prepaid_product_price_tail);
                                selectedProduct = product;
                                // Stores the price string that validate parses against the wallet
                                // balance.
                                totalPrice = pulsaPrice;
                                toggleButtonOrder(true);
                            }
                        });

                        //Adding adapter to recyclerview
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        // Clearing the selection makes validate and validateLinkAja reject an
                        // order until a new product is clicked.
                        selectedProduct = null;
                        totalPrice = "0";
                        Log.d(TAG, "no product available");
                    }
                } else {
                    selectedProduct = null;
                    totalPrice = "0";
                    Log.d(TAG, "failed system");
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<List<Product>>> call, Throwable t) {
                progressPrepaid.setVisibility(View.GONE);
                selectedProduct = null;
                totalPrice = "0";
                Log.d(TAG, "no internet/network connection");
            }
        });
    }

    /**
     * Hands the order to LinkAjaWCOActivity with the normalized number, the product name, the
     * product code and the price as a string; the checkout result comes back to onActivityResult
     * under request code 2502.
     */
    private void startWebCheckout() {
        String noHp = prepaidMsisdn.getText().toString();
        if (noHp != null && !noHp.isEmpty()) {
            Intent intent = new Intent(this, LinkAjaWCOActivity.class);
            // REORDER_TO_FRONT brings an existing instance of the checkout activity to the front
            // instead of stacking a new one above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("noHP", Formatter.reNormalizeMsisdn(noHp));
            intent.putExtra("produk", selectedProduct.getName());
            intent.putExtra("kodeProduk", selectedProduct.getKode());
            intent.putExtra("hargaPulsa", String.valueOf(selectedProduct.getHargaJual()));
            startActivityForResult(intent, 2502);
            // Sets this activity's own result code for whichever caller started it; it does not
            // affect the checkout launch above.
            setResult(62);
        } else {
            // Reached when the number field is empty.
            Toast.makeText(getApplicationContext(), "Periksa kembali inputan Anda!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the password locally, then verifies it with the server; a successful verification
     * continues to OnOrderPrepaidListener.
     */
    private void check_password_pnmdigi() {
        mPasswordView.setError(null);
        String userName = sharedPrefMgr.getUserName();
        // Store values at the time of the login attempt.
        String password = mPasswordView.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("Password harus diisi");
            focusView = mPasswordView;
            cancel = true;
        }
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError("Password tidak valid");
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Shows progress and disables the order button until the server callback calls
            // showProgress(false).
            showProgress(true);
            get_hasil_pass_pnmdigi doLogin = new get_hasil_pass_pnmdigi(userName, password);
            doLogin.doFind();
        }
    }

    /**
     * Identical local checks to check_password_pnmdigi, but a successful server verification
     * continues to ButtonLinkAjaClickListener.
     */
    private void check_password_linkaja() {
        mPasswordView.setError(null);
        String userName = sharedPrefMgr.getUserName();
        // Store values at the time of the login attempt.
        String password = mPasswordView.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("Password harus diisi");
            focusView = mPasswordView;
            cancel = true;
        }
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError("Password tidak valid");
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            get_hasil_pass_linkaja doLogin = new get_hasil_pass_linkaja(userName, password);
            doLogin.doFind();
        }
    }

    private boolean isPasswordValid(String password) {
        // Accepts any password longer than 4 characters; no other rule is applied before the
        // server check.
        return password.length() > 4;
    }

    /**
     * Toggles the progress bar and enables or disables prepaidOrderBtn in step; buttonLinkAja is
     * not affected.
     */
    private void showProgress(final boolean progres) {
        progressPrepaid.setVisibility(progres ? View.VISIBLE : View.GONE);
        if (progres) {
            prepaidOrderBtn.setEnabled(false);
        } else {
            prepaidOrderBtn.setEnabled(true);
        }
    }

    /**
     * Inner class that verifies the typed password by posting the user name and the
     * AESCrypt-encrypted password to the authenticate endpoint; it uses the enclosing activity's
     * views and methods from its callbacks.
     */
    private class get_hasil_pass_pnmdigi {
        Retrofit retrofit;
        MemberAPI memberApi;
        private final String mUserName;
        private final String mPassword;

        get_hasil_pass_pnmdigi(String UserName, String Password) {

            // The Retrofit client and API proxy are created once per instance, and
            // check_password_pnmdigi creates a new instance for each attempt.
            retrofit = APIClient.getClient(getApplicationContext());
            memberApi = retrofit.create(MemberAPI.class);

            mUserName = UserName;
            mPassword = Password;
        }

        protected void doFind() {
            String password;
            try {
                // Only the encrypted password is sent; if encryption or request building throws,
                // the exception is logged by the catch below and no request is made.
                password = AESCrypt.encrypt(mPassword);
                Member member = new Member();
                member.setUserName(mUserName);
                member.setPassword(password);
                Call<ResponseAPI<Member>> call = memberApi.authenticate(member);
                call.enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        // Hides progress and re-enables the order button first, so every branch
                        // below starts from the idle state; the repeated showProgress(false) calls
                        // below change nothing further.
                        showProgress(false);
                        ResponseAPI<Member> body = response.body();
                        if (body != null) {
                            // A true status means the password matched, and the order continues
                            // straight to the confirmation dialog; a false status marks the
                            // password field with an error and gives it focus.
                            if (body.isStatus()) {
                                Member content = body.getContent();
                                OnOrderPrepaidListener();
                            } else {
                                showProgress(false);
                                mPasswordView.setError("Incorrect password");
                                mPasswordView.requestFocus();
                            }
                        } else {
                            showProgress(false);
                            Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        showProgress(false);
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali! ! (Time out)", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same server password check as get_hasil_pass_pnmdigi, but success leads to
     * ButtonLinkAjaClickListener.
     */
    private class get_hasil_pass_linkaja {
        Retrofit retrofit;
        MemberAPI memberApi;
        private final String mUserName;
        private final String mPassword;

        get_hasil_pass_linkaja(String UserName, String Password) {

            retrofit = APIClient.getClient(getApplicationContext());
            memberApi = retrofit.create(MemberAPI.class);

            mUserName = UserName;
            mPassword = Password;
        }

        protected void doFind() {
            String password;
            try {
                password = AESCrypt.encrypt(mPassword);
                Member member = new Member();
                member.setUserName(mUserName);
                member.setPassword(password);
                Call<ResponseAPI<Member>> call = memberApi.authenticate(member);
                call.enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        // As in get_hasil_pass_pnmdigi, progress is cleared before any branch
                        // runs.
                        showProgress(false);
                        ResponseAPI<Member> body = response.body();
                        if (body != null) {
                            if (body.isStatus()) {
                                Member content = body.getContent();
                                ButtonLinkAjaClickListener();
                            } else {
                                showProgress(false);
                                mPasswordView.setError("Incorrect password");
                                mPasswordView.requestFocus();
                            }
                        } else {
                            showProgress(false);
                            Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        showProgress(false);
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali! ! (Time out)", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Fetches the wallet through ReqAccessTokenSaldoWalletCustomApiManager using the path
     * "/members/wallet/" followed by the stored wallet id, plus the user name, SIM card id and
     * wallet id; the result sets both the displayed balance and walletBalance.
     */
    private void showEWalletBalance() {
        new ReqAccessTokenSaldoWalletCustomApiManager(
                this,
                "/members/wallet/" + sharedPrefMgr.getWalletId(),
                sharedPrefMgr.getUserName(),
                sharedPrefMgr.getSimcardId(),
                sharedPrefMgr.getWalletId(),
                new CustomCallbackAPI() {
                    @Override
                    public void onSucess(Wallet wallet) {
                        saldoEWalletView.setText("Rp. " + Formatter.currencyFormat(wallet.getBalance()));
                        String saldo = wallet.getBalance();
                        // The balance must be a plain integer string; for example "150000" becomes
                        // 150000, which validate compares against the product price.
                        walletBalance = Integer.parseInt(saldo);
                    }

                    @Override
                    public void onFailure(String msg) {
                        String wallet = "0";
                        // On failure the balance counts as 0, so validate rejects any product with
                        // a positive price on the wallet path.
                        walletBalance = Integer.parseInt(wallet);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
        ).call();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only request code 2502 with result code 22 is handled as a finished checkout; any other
        // result for 2502 is ignored and no purchase is sent.
        if (reqCode == 2502 && resultCode == 22) {
            ChannelRef = data.getStringExtra("refNum");
            // The channel code is a fixed literal, while the reference and channel number come
            // from the checkout result extras.
            ChannelCode = "LinkAja";
            ChannelNo = data.getStringExtra("noChannel");
            // All three channel values must be non-empty before the purchase is submitted;
            // otherwise a failure toast is shown and the screen stays open.
            if (ChannelRef.equals("") || ChannelCode.equals("") || ChannelNo.equals("")) {
                Toast.makeText(getApplicationContext(), "Pembayaran gagal!", Toast.LENGTH_LONG).show();
            } else {
                prosesTransaksiExtPayment();
            }
        } else if (reqCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                // Reads the NUMBER column of the first row of the picked contact's phone entry.
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                c.moveToFirst();
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Replaces the number with the +62 prefix in front of the formatted picked number
                // and reloads the list that matches the current radio selection.
                prepaidMsisdn.setText("+62" + Formatter.normalizeMsisdn(number));
                if (pulsa.isChecked()) {
                    showPrepaidProduct(Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()));
                } else {
                    showDataProduct(Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()));
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than R.id.data loads the prepaid list; both branches hide the order
        // buttons first so that a product from the newly loaded list must be clicked.
        if (checkedId == R.id.data) {
            toggleButtonOrder(false);
            showDataProduct(Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()));
        } else {
            toggleButtonOrder(false);
            showPrepaidProduct(Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()));
        }
    }

    /**
     * Runs after the server accepts the password: it re-validates, shows a confirmation dialog
     * with the product name, price and number, and on OK posts the purchase form and starts status
     * polling with the returned transaction id.
     */
    private void OnOrderPrepaidListener() {
        if (validate()) {
            if (selectedProduct != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // The number is normalized once and the same value is used both in the dialog text
                // and as no_pelanggan in the form.
                final String msidn = Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString());
                alertDialog.setTitle("Konfirmasi");
                alertDialog.setMessage("Proses pembelian pulsa " + selectedProduct.getName() +
                        " \nsenilai Rp." + selectedProduct.getHargaJual() + ".\n" +
                        "Untuk MSISDN " + msidn + "\n" +
                        "Lanjut ?");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        progressPrepaid.setVisibility(View.VISIBLE);
                        // The button stays disabled while the purchase and polling run; it is
                        // re-enabled only when the purchase request itself fails or is refused.
                        prepaidOrderBtn.setEnabled(false);

                        Retrofit retrofit = APIClient.getClient(getApplicationContext());
                        PPOBTransactionAPI ppobTransactionAPI = retrofit.create(PPOBTransactionAPI.class);

                        // The multipart form carries wallet, product, member and user identifiers
                        // and the number; on this path the three channel parts are the empty
                        // strings set in initComponent.
                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                                .addFormDataPart("product_code", selectedProduct.getKode())
                                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                                .addFormDataPart("no_pelanggan", msidn)
                                .addFormDataPart("channel_code", ChannelCode)
                                .addFormDataPart("channel_no", ChannelNo)
                                .addFormDataPart("channel_ref", ChannelRef)
                                .build();

                        Call<ResponseAPI<PrepaidTransactionResponse>> callPrepaidTransaction = ppobTransactionAPI.prepaidTransaction(formBody);
                        callPrepaidTransaction.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                                ResponseAPI<PrepaidTransactionResponse> responseAPI = response.body();
                                if (responseAPI != null) {
                                    // A true status starts polling with the server's transaction
                                    // id; a false status shows the server message and restores the
                                    // button so the user can retry.
                                    if (responseAPI.isStatus()) {
                                        PrepaidTransactionResponse prepaidTransactionResponse = responseAPI.getContent();
                                        checkPrepaidTransactionStatus(prepaidTransactionResponse.getId());
                                    } else {
                                        Toast.makeText(getApplicationContext(), responseAPI.getMessage(), Toast.LENGTH_LONG).show();
                                        progressPrepaid.setVisibility(View.GONE);
                                        prepaidOrderBtn.setEnabled(true);
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_LONG).show();
                                    progressPrepaid.setVisibility(View.GONE);
                                    prepaidOrderBtn.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                                Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_LONG).show();
                                progressPrepaid.setVisibility(View.GONE);
                                prepaidOrderBtn.setEnabled(true);
                            }
                        });
                        // This toast appears as soon as the request is queued, before any response
                        // arrives.
                        Toast.makeText(getApplicationContext(), "Pembelian pulsa anda sedang diproses !", Toast.LENGTH_LONG).show();
                    }
                });

                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "Tidak ada produk yang dipilih!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Confirms the order and, on OK, opens the external checkout; the purchase itself is sent
     * later from onActivityResult through prosesTransaksiExtPayment.
     */
    private void ButtonLinkAjaClickListener() {
        if (validateLinkAja()) {
            if (selectedProduct != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                final String msidn = Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString());
                alertDialog.setTitle("Konfirmasi");
                alertDialog.setMessage("Proses pembelian pulsa " + selectedProduct.getName() +
                        " \nsenilai Rp." + selectedProduct.getHargaJual() + ".\n" +
                        "Untuk MSISDN " + msidn + "\n" +
                        "Lanjut menggunakan LinkAja?");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // startWebCheckout reads selectedProduct again, so the selection must not
                        // change between this dialog and the checkout launch.
                        startWebCheckout();
                    }
                });

                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "Tidak ada produk yang dipilih!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * The counter is incremented before the check, so starting from 0 calls one to nine each send
     * a status request and the tenth call reports the order as still processing; with pending
     * results that means up to nine 1.5 second delays, about 13.5 seconds plus request time.
     */
    private void checkPrepaidTransactionStatus(final int transactioId) {
        retryCheckStatus++;
        if (retryCheckStatus < 10) {
            PPOBTransactionAPI ppobTransactionAPI = APIClient.getClient(getApplicationContext()).create(PPOBTransactionAPI.class);
            Call<ResponseAPI<PrepaidTransactionResponse>> callPrepaidTransactionStatus = ppobTransactionAPI.getTransactionInfo(transactioId);

            callPrepaidTransactionStatus.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                @Override
                public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                    ResponseAPI<PrepaidTransactionResponse> responseAPI = response.body();
                    String msisdn = Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString());
                    // A null body or a false status stops polling and reports the order as still
                    // processing, as does onFailure below.
                    if (responseAPI != null && responseAPI.isStatus()) {
                        PrepaidTransactionResponse prepaidTransactionResponse = responseAPI.getContent();
                        int trxStatus = prepaidTransactionResponse.getStatus();
                        // Status 1 reports success with the number and the SN from the response,
                        // status 2 reports failure, and any other status schedules another poll.
                        if (trxStatus == 1) {
                            String notifMsg = "Pembelian pulsa ke " + prepaidTransactionResponse.getMsisdn() + " berhasil!\nSN: " + prepaidTransactionResponse.getSn();
                            notifyUserForPrepaidOrderStatus(notifMsg);
                        } else if (trxStatus == 2) {
                            String notifMsg = "Pembelian pulsa gagal !";
                            notifyUserForPrepaidOrderStatus(notifMsg);
                        } else {
                            // The retry is posted to the main looper after 1500 ms and goes
                            // through the same counter, which is how the tenth call ends polling.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> checkPrepaidTransactionStatus(transactioId), 1500);
                        }
                    } else {
                        notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                    notifyUserForPrepaidOrderStatus("Transaksi sedang diproses!");
                }
            });
        } else {
            // Reached when the retry cap is hit; the order is reported as still processing rather
            // than as failed.
            String notifMsg = "Transaksi sedang diproses!";
            notifyUserForPrepaidOrderStatus(notifMsg);
        }
    }


    /**
     * Wallet-path validation: an empty number sets an error on the field, a null selection shows a
     * toast, and otherwise the price must not exceed the balance; for example a balance of 15000
     * rejects a price of "20000", while equal values pass.
     */
    private boolean validate() {
        // The field is pre-filled with the +62 prefix, so this branch is reached only after the
        // user clears it.
        if ("".equals(prepaidMsisdn.getText().toString())) {
            prepaidMsisdn.setError("Nomer MSISDN harus diisi !");

            return false;
        } else if (selectedProduct == null) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih nominal pulsa yang ada !", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            int checkTotalPrice = Integer.parseInt(totalPrice);
            if (walletBalance < checkTotalPrice) {
                Toast.makeText(getApplicationContext(), "Saldo Anda tidak cukup untuk melanjutkan transaksi !", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the number and the selection like validate but omits the wallet-balance comparison.
     */
    private boolean validateLinkAja() {

        if ("".equals(prepaidMsisdn.getText().toString())) {
            prepaidMsisdn.setError("Nomor MSISDN harus diisi !");
            return false;
        } else if (selectedProduct == null) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih nominal pulsa yang ada !", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Posts the final order status as a high-priority notification on the channel id
     * "NotifikasiPNMDigiNew" and then leaves the screen; every end of polling comes through here.
     */
    private void notifyUserForPrepaidOrderStatus(String notifMsg) {
        Notification notif = new NotificationCompat.Builder(getApplicationContext(), "NotifikasiPNMDigiNew")
                .setContentTitle("M-Tix")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setContentText(notifMsg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notifMsg))
                .build();

        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // A fixed notification id of 2, so a later status from this method replaces the earlier
        // one instead of adding another.
        notificationManager.notify(2, notif);

        Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
        // CLEAR_TOP with NEW_TASK opens BottomActivity while removing activities above an existing
        // instance, and finish closes this form, so the user does not return to a completed order.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Submits the purchase after a successful checkout, without a dialog or password step, relying
     * on the selectedProduct and number that were current when the checkout was launched.
     */
    private void prosesTransaksiExtPayment() {
        progressPrepaid.setVisibility(View.VISIBLE);
        // Disables the order button for the duration; it is re-enabled only when the request fails
        // or is refused.
        prepaidOrderBtn.setEnabled(false);

        Retrofit retrofit = APIClient.getClient(getApplicationContext());
        PPOBTransactionAPI ppobTransactionAPI = retrofit.create(PPOBTransactionAPI.class);

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wallet_id", sharedPrefMgr.getWalletId())
                .addFormDataPart("product_code", selectedProduct.getKode())
                .addFormDataPart("member_id", sharedPrefMgr.getEmployeeId())
                .addFormDataPart("user_name", sharedPrefMgr.getUserName())
                .addFormDataPart("no_pelanggan", Formatter.reNormalizeMsisdn(prepaidMsisdn.getText().toString()))
                .addFormDataPart("channel_code", ChannelCode)
                .addFormDataPart("channel_no", Formatter.reNormalizeMsisdn(ChannelNo))
                .addFormDataPart("channel_ref", ChannelRef)
                .build();

        Call<ResponseAPI<PrepaidTransactionResponse>> callPrepaidTransaction = ppobTransactionAPI.prepaidTransaction(formBody);
        callPrepaidTransaction.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
            @Override
            public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                ResponseAPI<PrepaidTransactionResponse> responseAPI = response.body();
                if (responseAPI != null) {

                    if (responseAPI.isStatus()) {
                        PrepaidTransactionResponse prepaidTransactionResponse = responseAPI.getContent();
                        // A successful submission shares the same status polling and the same
                        // retry counter as the wallet path.
                        checkPrepaidTransactionStatus(prepaidTransactionResponse.getId());
                    } else {
                        Toast.makeText(getApplicationContext(), responseAPI.getMessage(), Toast.LENGTH_LONG).show();
                        progressPrepaid.setVisibility(View.GONE);
                        prepaidOrderBtn.setEnabled(true);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_LONG).show();
                    progressPrepaid.setVisibility(View.GONE);
                    prepaidOrderBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_LONG).show();
                progressPrepaid.setVisibility(View.GONE);
                prepaidOrderBtn.setEnabled(true);
            }
        });
        // Shown immediately after the request is queued, before the server responds.
        Toast.makeText(getApplicationContext(), "Transaksi Anda sedang diproses !", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the action bar shows no menu items beyond
        // the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes to backPressedHandling; any other item shows its title in a toast and
        // returns false.
        switch (item.getItemId()) {
            //Respond to Up Button Click
            case android.R.id.home:
                backPressedHandling();
                return true;
        }

        Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Loads the voucher list for a fixed operator code from OperatorRepository on a background
     * thread; onPostExecute then sets the current mAdapter on the list.
     */
    private class VoucherListFetchTask extends AsyncTask<Void, Void, List<TopUpVoucher>> {

        @Override
        protected List<TopUpVoucher> doInBackground(Void... voids) {
            OperatorRepository operatorRepository = new OperatorRepository(getApplicationContext());
            return operatorRepository.findOperatorWithVoucherByCode("IM3").getVoucherList();
        }

        @Override
        protected void onPostExecute(List<TopUpVoucher> topUpVouchers) {
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Both the up arrow and the back key open ListMenuMorePNM with CLEAR_TOP and NEW_TASK and
     * finish this form.
     */
    private void backPressedHandling() {
        Intent intent = new Intent(getApplicationContext(), ListMenuMorePNM.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish is replaced entirely by
        // backPressedHandling.
        backPressedHandling();
    }
}
