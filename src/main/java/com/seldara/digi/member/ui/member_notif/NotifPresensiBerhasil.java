/*
 * Confirmation screen shown after a successful attendance check-in. It fills the name, nik, time,
 * location and optional reason fields from the launching intent's *_pres extras, plays a success
 * animation, and saves the check-in time through SharedPreferenceTimerApi. initComponent wires the
 * home, help and refresh buttons and starts GetSystemSettingLayoutPresensi. showActiveBanner reads
 * the cached top-banner JSON and, after a one-second delay, passes the parsed list to initBanner.
 * initBanner fills the carousel and its page indicator and routes taps through RoutingHelpers.
 * When banners are missing or fail to load, the loading view and refresh button are shown so the
 * user can retry.
 */
package com.seldara.digi.member.ui.member_notif;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.RoutingHelpers;
import com.seldara.digi.member.model.Banner;
import com.seldara.digi.member.ui.member_notif.apiManager.GetSystemSettingLayoutPresensi;
import com.rd.PageIndicatorView;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;

import java.util.List;

public class NotifPresensiBerhasil extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NotifPresensiBerhasil.class.getSimpleName();

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    private Toolbar toolbar;
    private TextView nama_karyawan, nik_karyawan, waktu_presensi, lokasi_presensi;
    private EditText alasan_diluar;
    private LinearLayout alasan_layout;
    private ImageView scan_berhasil;
    private TextView btn_refresh_banner;

    private FusedLocationProviderClient mFusedLocationClient;
    public String latitudenya = "";
    public String longitudenya = "";

    protected Location mLastLocation;

    CarouselView carouselView;
    /**
     * The carousel callbacks read banners from this list by position, so it must be the same list
     * whose size initBanner used for the page count; otherwise get(position) can go out of range.
     */
    List<Banner> sampleImages;
    CardView infoCard;

    public PageIndicatorView pageIndicatorViewBannerTop;
    private FloatingActionButton btn_home, btn_help;
    public LinearLayout sedang_muat;
    private CardView infoCard_refresh, carouselBanner;

    public ImageView img_notif;
    public LinearLayout lin_banner;
    public LinearLayout lin_notif;

    /**
     * Shared between onCreate, which stores the check-in time, and showActiveBanner, which reads
     * the cached banner list.
     */
    public SharedPreferenceTimerApi preferenceTimerApi;

    private int MODULE_STATUS, MODULE_STATUS_PNMEVENT;
    private String MS_PNMEVENT;

    SharedPreferenceManager sharedPrefMgr;

    private String urlBPJSBPU;
    private String urlKantorPnm;
    private String urlSurvey;
    private String urlAngkasa;
    private String urlDonasi;
    private String urlMdmStore;
    private String urlReksaDana;
    private String urlDigiCash;

    Context context = this;
    public GetSystemSettingLayoutPresensi systemSettingLayoutPresensi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presensi_berhasil);

        preferenceTimerApi = new SharedPreferenceTimerApi(this);

        nama_karyawan = (TextView) findViewById(R.id.nama_karyawan);
        nama_karyawan.setText(getIntent().getStringExtra("nama_pres"));
        nik_karyawan = (TextView) findViewById(R.id.nik_karyawan);
        nik_karyawan.setText(getIntent().getStringExtra("nik_pres"));
        waktu_presensi = (TextView) findViewById(R.id.waktu_presensi);
        waktu_presensi.setText(getIntent().getStringExtra("waktu_pres"));
        lokasi_presensi = (TextView) findViewById(R.id.lokasi_presensi);
        lokasi_presensi.setText(getIntent().getStringExtra("lokasi_pres"));
        alasan_diluar= (EditText) findViewById(R.id.alasan_diluar);
        alasan_layout= (LinearLayout)findViewById(R.id.alasan_layout);

        // getStringExtra returns null only when the extra is absent, so an empty reason still
        // shows the reason layout.
        if (getIntent().getStringExtra("alasan_pres")==null){
            alasan_layout.setVisibility(View.GONE);
        } else {
            alasan_diluar.setText(getIntent().getStringExtra("alasan_pres"));
        }


        scan_berhasil= (ImageView)findViewById(R.id.scan_berhasil);
        // Plays the success GIF. If loading fails, the ImageView shows the header color instead.
        // The source data is cached on disk.
        Glide.with(this)
                .load(R.drawable.zq_digiberhasil)
                .asGif()
                .error(R.color.blue_header_pnmdigi)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(scan_berhasil);

        initComponent();

        // Stores the check-in time passed in waktu_pres; the value is null if that extra was not
        // sent.
        preferenceTimerApi.setPopupPresence(getIntent().getStringExtra("waktu_pres"));

    }

    private void initComponent() {


        btn_help = findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());
        sedang_muat=findViewById(R.id.sedang_muat);
        btn_refresh_banner=findViewById(R.id.btn_refresh_banner);
        // The activity itself handles the refresh click; see onClick.
        btn_refresh_banner.setOnClickListener(this);
        lin_banner=findViewById(R.id.lin_banner);

        img_notif = findViewById(R.id.img_notif);
        lin_notif = findViewById(R.id.lin_notif);


        btn_home =  findViewById(R.id.btn_home);

        // Home closes this screen on every API level.
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    finish();
                }
                else {
                    finish();
                }
            }
        });

        carouselBanner=findViewById(R.id.carouselBanner);
        carouselView =findViewById(R.id.carouselView);
        pageIndicatorViewBannerTop=findViewById(R.id.pageIndicatorViewBannerTop);

        // Started last, after every view on this screen is bound.
        systemSettingLayoutPresensi = new GetSystemSettingLayoutPresensi(this);
        systemSettingLayoutPresensi.call();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showActiveBanner(String latitudenya, String longitudenya) {
        try {


            final Gson gson = new Gson();

            // If this value were null, isEmpty would throw on the next line and the outer catch
            // would show the retry controls.
            String listBanner = preferenceTimerApi.getBannerTopList();

            // An empty cache means there are no banners yet, so the loading view stays and refresh
            // is offered.
            if (listBanner.isEmpty()) {
                sedang_muat.setVisibility(View.VISIBLE);
                btn_refresh_banner.setVisibility(View.VISIBLE);

            } else {

                // Malformed JSON throws here and is handled by the outer catch. The literal "null"
                // yields a null list, which initBanner then rejects through its own catch.
                final List<Banner> bannerTop = gson.fromJson(listBanner, new TypeToken<List<Banner>>(){}.getType());


                sedang_muat.setVisibility(View.GONE);
                btn_refresh_banner.setVisibility(View.GONE);


                // Runs one second later on the UI thread. Exceptions inside the Runnable happen
                // outside the outer try, so it needs its own catch.
                carouselView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {


                            sedang_muat.setVisibility(View.GONE);
                            btn_refresh_banner.setVisibility(View.GONE);
                            // Assigned before initBanner because the image and click listeners
                            // read sampleImages, not the parameter.
                            sampleImages = bannerTop;
                            initBanner(sampleImages);
                        } catch (Exception error){

                            sedang_muat.setVisibility(View.VISIBLE);
                            btn_refresh_banner.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1000);

            }
        } catch (Exception error){

            sedang_muat.setVisibility(View.VISIBLE);
            btn_refresh_banner.setVisibility(View.VISIBLE);
        }
    }


    private void initBanner(List<Banner> listBanner) {

        try {
            // An empty list leaves the carousel and the retry controls unchanged.
            if (!listBanner.isEmpty()) {

                pageIndicatorViewBannerTop.setCount(listBanner.size()); // specify total count of indicators
                // Starts at the first dot to match the carousel's first page.
                pageIndicatorViewBannerTop.setSelection(0);

                carouselView.setImageListener(new ImageListener() {
                    @Override
                    public void setImageForPosition(final int position, ImageView imageView) {
                        Glide.with(NotifPresensiBerhasil.this)
                                .load(sampleImages.get(position).getUrl())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(imageView);



                    }
                });

                // The page count and the indicator count come from the same list, so positions
                // passed to the listeners stay within sampleImages.
                carouselView.setPageCount(sampleImages.size());

                carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Keeps the dot indicator in step with the page that was swiped to.
                        pageIndicatorViewBannerTop.setSelection(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                carouselView.setImageClickListener(new ImageClickListener() {
                    @Override
                    public void onClick(int position) {
                        final Banner listBanner1 = sampleImages.get(position);
                        final String nilai = listBanner1.getNilai();
                        final String title = listBanner1.getTitle();

                        // Each banner's nilai, tipe and title decide where the tap leads.
                        RoutingHelpers.Routing(NotifPresensiBerhasil.this, nilai, listBanner1.getTipe(), title);

                    }
                });

                // The carousel card becomes visible only after all of its listeners are set.
                carouselBanner.setVisibility(View.VISIBLE);
                sedang_muat.setVisibility(View.GONE);
                btn_refresh_banner.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            // Any failure while wiring the carousel hides it and shows the retry controls.
            carouselBanner.setVisibility(View.GONE);
            sedang_muat.setVisibility(View.VISIBLE);
            btn_refresh_banner.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Compared by identity; the refresh view is the only one that registers this activity as
        // its listener.
        if (v == btn_refresh_banner) {
            // Reruns the banner load from the cache.
            showActiveBanner(latitudenya,longitudenya);
        }
    }

    @Override
    public void onBackPressed() {
        // Back, like home, just finishes the activity.
        backPressedHandling();
    }

    private void backPressedHandling() {
        finish();
    }

    private class OnClickBantuanListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens PKMEventUrlActivity with the help title, the page URL and a class_back extra,
            // under request code 999.
            Intent intent = new Intent(NotifPresensiBerhasil.this, PKMEventUrlActivity.class);
            intent.putExtra("title","Pusat Bantuan");
            intent.putExtra("url", "http://blog.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }


}
