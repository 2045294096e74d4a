/*
 * Shows one news item. onCreate reads the idNews, title and shortDesk extras, sets the toolbar
 * title, then fetches the news detail by idNews. On a successful response it fills in the title,
 * date, author and header image. It also renders the item's style and description as an HTML page
 * in a WebView through a base64 data URL. Failures only show a toast or do nothing, so the screen
 * stays unfilled. The up button goes to BottomActivity when a "backfromfcm" extra is present,
 * otherwise it just closes. Back needs two presses within two seconds.
 */
package com.seldara.digi.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.repositories.NewsDetail;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenUrlWebViewActivity extends AppCompatActivity {

    /**
     * Holds the launch intent. The up handler later replaces it with the BottomActivity intent.
     */
    Intent intent;
    String idNews,title,shortDesk;
    /**
     * Captured when the instance is constructed and used to build the API client.
     */
    Context context = this;
    WebView webView;
    /**
     * Holds the "backfromfcm" extra, where null means the extra was absent.
     */
    String backfromurl = "";
    TextView txtDeskNews,tglDeskNews,createDeskNews;
    ImageView imgBg;

    private long backPressedTime;
    private Toast backToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zp_activity_open_url_webview);
        intent = getIntent();
        // Missing extras come back as null rather than throwing. The catch sets idNews and
        // shortDesk to empty but leaves title unchanged.
        try {
            idNews = intent.getStringExtra("idNews");
            title = intent.getStringExtra("title");
            shortDesk = intent.getStringExtra("shortDesk");
        } catch (Exception e) {
            idNews = "";
            shortDesk = "";
        }
        initToolbar();
        // The toolbar is set up first because its title comes from the extras, while the news data
        // arrives later.
        getWebviewData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Double check security
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Double check security
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A null or empty title falls back to "Open URL".
        if (title != null && !title.equals("")) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("Open URL");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            intent = getIntent();
            try {
                backfromurl = intent.getStringExtra("backfromfcm");
            } catch (Exception e) {
                backfromurl = null;
            }
            // Only null gives a plain finish. Any non-null value, even an empty string, opens
            // BottomActivity first.
            if (backfromurl==null){
                finish();
            } else {
                intent = new Intent(this, BottomActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }


        // The home case still reaches the superclass, and its return value is passed on.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // As in the other screens, backPressedTime starts at 0, so the first press always shows
        // the toast. A second press within 2000 ms exits.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            backToast.cancel();
            super.onBackPressed();
            return;
        } else {
            backToast = Toast.makeText(getApplicationContext(), "Press back again to Dashboard", Toast.LENGTH_SHORT);
            backToast.show();
        }
        backPressedTime = System.currentTimeMillis();
    }

    private void getWebviewData(){
        MemberAPI api = ApiDigiClient.buildClient(context).create(MemberAPI.class);
        // Init async call webservice
        Call<ResponseAPI<NewsDetail>> call = api.getNewsInfo(idNews);

        call.enqueue(new Callback<ResponseAPI<NewsDetail>>() {
            @Override
            public void onResponse(Call<ResponseAPI<NewsDetail>> call, Response<ResponseAPI<NewsDetail>> response) {
                ResponseAPI<NewsDetail> apiResponse = response.body();
                // A null body or a false status is ignored silently, with no toast, and the views
                // stay empty.
                if ((apiResponse != null) && apiResponse.isStatus()) {
                    // process jika respon dari server sukses
                    doProcessIfCallSuccess(apiResponse);
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<NewsDetail>> call, Throwable t) {
                Log.d("LOG", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), "Periksa koneksi internet Anda!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The raw ResponseAPI forces a cast to NewsDetail. Views are looked up here, so they are only
     * bound after a successful response.
     */
    public void doProcessIfCallSuccess(ResponseAPI apiResponse){
        NewsDetail cs = (NewsDetail) apiResponse.getContent();
        webView = (WebView) findViewById(R.id.webView);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        txtDeskNews=(TextView) findViewById(R.id.txtDeskNews);
        tglDeskNews=(TextView) findViewById(R.id.tglDeskNews);
        createDeskNews=(TextView) findViewById(R.id.createDeskNews);

        txtDeskNews.setText(cs.getTitle());
        tglDeskNews.setText(Formatter.convertToDateOnly(cs.getCreated_at()));

        createDeskNews.setText(cs.getCreated_by());
        // Loads the title image into imgBg, scaled to the view by fit(). It stays transparent
        // while loading and on error.
        Picasso.get().load(cs.getTitle_image())
                .placeholder(R.color.transparent)
                .error(R.color.transparent)
                .fit()
                .into(imgBg);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside the WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        String head = cs.getStyle();
        String body = cs.getDesc();
        // For example, style "<style>p{}</style>" and desc "<p>Hi</p>" give
        // "<html><head><style>p{}</style></head><body><p>Hi</p></body></html>". A null part is
        // inserted as the text "null".
        String htmlData = "<html><head>"+head+"</head><body>"+body+"</body></html>";
        // Base64 encoding means characters such as # or % in the HTML need no URL escaping inside
        // the data URL.
        String base64 = Base64.encodeToString(htmlData.getBytes(), Base64.NO_PADDING);
        webSetting.setJavaScriptEnabled(true);
        webView.loadUrl("data:text/html;charset=utf-8;base64," + base64);
    }
}
