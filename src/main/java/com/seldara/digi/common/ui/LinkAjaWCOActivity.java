/*
 * Runs a LinkAja web checkout for one purchase. onCreate first fetches the checkout base URL from
 * the server setting "url_linkaja_wco". Only inside that callback is initWebView called, so
 * wco_url is set before it is used. initWebView builds the checkout URL from the intent extras and
 * the stored phone number, then loads it in a WebView. When a finished page URL contains "sukses",
 * the refNum and the customer MSISDN go back to the caller with result code 22. When it contains
 * "gagal", the activity shows a toast and closes. A missing setting, no network or a setup
 * exception closes the activity with a toast.
 */
package com.seldara.digi.common.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkAjaWCOActivity extends AppCompatActivity {

    /**
     * Holds the base URL from the server setting and stays empty until the settings callback fills
     * it. It is joined directly with "linkaja/checkout", so any separating slash must come from
     * the stored value.
     */
    private String wco_url;

    private SharedPreferenceManager sharedPrefMgr;
    /**
     * Result code handed to setResult on a successful checkout. It is static, so all instances
     * share it.
     */
    private static int resultCode = 22;
    public static final int TRX_OK = 2019;
    public static final int WCO_REQUEST_CODE = 999;

    private String noHp;
    private String trxId;
    private String refNum;

    /**
     * Time of the last unconfirmed back press. It starts at 0, so the first press always takes the
     * toast branch, because 0 + 2000 is far below the current time.
     */
    private long backPressedTime;
    private Toast backToast;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_link_aja_wco);

        // Source of the employee id logged below and of the phone number used to build the MSISDN.
        sharedPrefMgr = new SharedPreferenceManager(this);

        // Reset to empty so the null or empty checks read it as not yet loaded.
        wco_url = "";

        initToolbar();
        initComponent();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The security check runs on both start and resume, so it repeats every time the activity
        // comes back to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Checkout LinkAja");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Menyiapkan data yang akan diinisialisasi
     */
    private void initComponent() {
        // This try only covers building the client and enqueueing the call. The callbacks run
        // later, so exceptions thrown inside them are not caught here.
        try {
            // Init object API
            CommonAPI api = APIClient.getClient(getApplicationContext())
                    .create(CommonAPI.class);

            // Init async call webservice
            Call<ResponseAPI<SystemSetting>> call = api.getSystemSettingNew("url_linkaja_wco");

            // Log
            Log.d("=========> NIK: ", sharedPrefMgr.getEmployeeId());

            // The call is asynchronous, and Retrofit on Android delivers the callbacks on the main
            // thread, so initWebView can touch views directly.
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> apiResponse = response.body();
                    // Retrofit gives a null body for non-2xx responses. Both that case and a false
                    // status end in the generic error toast and finish.
                    if ((apiResponse != null) && apiResponse.isStatus()) {
                        SystemSetting systemSetting = apiResponse.getContent();
                        wco_url = systemSetting.getSys_val();
                        // A missing or empty setting value means the module is not available, so
                        // the WebView is never set up.
                        if(wco_url == null || wco_url.equals("")) {
                            Toast.makeText(getApplicationContext(), "Modul belum tersedia !", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            initWebView();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Terjadi kesalahan!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    // String.valueOf turns a null message into the text "null", so the log call
                    // always gets a string.
                    Log.d("LOG", String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Terjadi kesalahan! " + e.getMessage(), Toast.LENGTH_LONG).show();
            // Closes the activity without setting a result.
            backPressedHandling();
        }
    }

    private void initWebView() {
        try {
            // Connectivity is checked before any URL is built, and a missing network closes the
            // activity.
            if(isNetworkAvailable()) {

                if(wco_url == null || wco_url.equals("")) {
                    Toast.makeText(getApplicationContext(), "Modul belum tersedia !", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Intent i = getIntent();

                    // Whatever normalizeMsisdn returns is prefixed with +62. For example, a result
                    // of "81234567890" gives "+6281234567890".
                    String cust_msisdn = "+62" + Formatter.normalizeMsisdn(sharedPrefMgr.getNoHp());

                    String items_qty = "1";
                    // getStringExtra returns null when the extra is absent, and the toString call
                    // then throws. The outer catch turns that into the connection toast and
                    // finish.
                    String noHp = i.getStringExtra("noHP").toString();
                    // For example, produk "Pulsa 10000" and noHP "0812" give "Pulsa 10000 ke
                    // 0812".
                    String produk = i.getStringExtra("produk").toString() + " ke " + noHp;
                    String hargaPulsa = i.getStringExtra("hargaPulsa");
                    // With a quantity of "1", the item price is also sent as the total.
                    String total_items = hargaPulsa;

                    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.awv_progressBar);
                    // The bar starts full until the chrome client reports real progress.
                    progressBar.setMax(100);
                    progressBar.setProgress(100);

                    URL fileName = null;
                    try {
                        // Before encoding, items looks like [["Pulsa 10000 ke 0812","10000","1"]].
                        // Each parameter is UTF-8 URL-encoded, so the "+" of the MSISDN becomes
                        // "%2B".
                        fileName = new URL(wco_url + "linkaja/checkout?items=" + URLEncoder.encode("[[\"" + produk + "\",\"" + total_items + "\",\"" + items_qty + "\"]]", "UTF-8") + "&msisdn=" + URLEncoder.encode(cust_msisdn, "UTF-8") + "&total=" + URLEncoder.encode(String.valueOf(total_items), "UTF-8"));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    final WebView wv = findViewById(R.id.wv);
                    WebSettings webSettings = wv.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    wv.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                    // Feeds page load progress, from 0 to 100, into the bar.
                    wv.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            progressBar.setProgress(newProgress);
                        }
                    });

                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                            super.onPageStarted(webView, url, favicon);
                            // Shows the bar on every page start, including redirects inside the
                            // checkout flow.
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Errors only show the description as a toast, and the checkout page
                            // stays open.
                            Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
                        }

                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                            // Redirect to deprecated method, so you can use it in all SDK versions
                            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // After every finished page, the bar is hidden and the WebView history
                            // and cache are cleared. Passing true also clears the disk cache.
                            progressBar.setVisibility(View.GONE);
                            wv.clearHistory();
                            wv.clearCache(true);
                            wv.freeMemory();

                            final String msisdn = cust_msisdn;

                            // The outcome is matched as a substring anywhere in the URL, and
                            // "sukses" is tested first. For example,
                            // ".../sukses?trxId=T1&refNum=R1" returns refNum "R1".
                            if (url.indexOf("sukses") >= 0) {
                                Uri uri = Uri.parse(url);
                                String trxId = uri.getQueryParameter("trxId");
                                // getQueryParameter returns null when the parameter is absent, so
                                // the refNum extra can be null.
                                String refNum = uri.getQueryParameter("refNum");

                                Intent in = new Intent();
                                in.putExtra("refNum",refNum);
                                in.putExtra("noChannel",msisdn);
                                // The caller receives code 22 with the refNum and noChannel
                                // extras.
                                setResult(resultCode, in);
                                finish();
                            } else if (url.indexOf("gagal") >= 0) {
                                // No result is set here, so the caller receives the default
                                // canceled result.
                                Toast.makeText(getApplicationContext(), "Pembayaran Gagal!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }

                        public void onProgressChanged(WebView view, int progress) {
                            progressBar.setProgress(progress);
                        }
                    });
                    wv.loadUrl(fileName.toString());
                }
            } else {
                Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    // Method to manually check connection status
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no network, which yields false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the activity at once, without the double-press check used for back.
        if (id == android.R.id.home) {
            backPressedHandling();
            return true;
        }

        // Any other item toasts its title and returns false so default handling continues.
        Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Closes the checkout without a result. It is used by the up button and by setup exceptions.
     */
    private void backPressedHandling() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at t=10000 stores that time. A second press at 11500 exits
        // because 12000 > 11500, while one at 12500 only toasts again. backToast is always set
        // here, because the earlier press assigned it.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            backToast.cancel();
            super.onBackPressed();
            return;
        } else {
            backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
            backToast.show();
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        backPressedTime = System.currentTimeMillis();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated.
        return true;
    }
}
