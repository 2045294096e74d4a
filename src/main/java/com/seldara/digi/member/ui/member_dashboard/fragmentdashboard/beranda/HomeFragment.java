package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rd.PageIndicatorView;
import com.seldara.digi.R;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.utils.ConstantString;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.RoutingHelpers;
import com.seldara.digi.common.utils.SilentLogout;
import com.seldara.digi.member.adapter.AdapterBannerTop;
import com.seldara.digi.member.adapter.DashboardMenuAdapter;
import com.seldara.digi.member.model.Banner;
import com.seldara.digi.member.model.BeritaTerbaru;
import com.seldara.digi.member.model.KantorTerdekat;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.CekScreeningCovid19;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetBannerBottomApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetBannerCampaignApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetBannerTopApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetDashboardPhotoProfileApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetModuleSettingMenuAduanLogin;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetModuleSettingMenuDigiDor;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetModuleSettingMenuPanicButtonLogin;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetStatusPINKaryawan;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.GetSycnDataApiManagerNew;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager.ReqAccessTokenSaldoWalletApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru.GetBeritaTerbaruApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru.ListAdapterBeritaTerbaru;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru.SemuaBeritaTerbaruActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.kantor_terdekat.GetKantorPNMTerdekatApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.kantor_terdekat.ListAdapterKantorTerdekat;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.kantor_terdekat.SemuaKantorTerdekatActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.WalletMutationListActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi.DashboardNotificationActivity;
import com.seldara.digi.member.ui.member_dompet.TransferWalletActivity;
import com.seldara.digi.member.ui.member_list_more.ListMenuMorePNM;
import com.seldara.digi.member.ui.member_presensi.apimanager.BPRLastPresenceApiManager;
import com.seldara.digi.member.ui.member_top_up.TopUpChannelListExpandActivity;
import com.seldara.digi.webview_modul.webmodul.DigiAduanKaryawan;
import com.seldara.digi.webview_modul.webmodul.DigiDor;
import com.seldara.digi.webview_modul.webmodul.PNMPanicButton;
import com.synnapps.carouselview.CarouselView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The home tab of BottomActivity ("Beranda"). It shows, top to bottom: the member's photo and
 * name with the notification inbox; the wallet balance (hidden and shown again with saldo_on /
 * saldo_off) with top-up, transfer and mutation shortcuts; the attendance card (today's arrival
 * and departure for BPR entities); the dashboard menu pager (DashboardMenuAdapter), the Digi Dor
 * entry and "Lainnya" (ListMenuMorePNM); the banner carousel; the latest news; the nearest PNM
 * offices; every active banner as a card (AdapterBannerTop); and the complaint and panic buttons.
 *
 * <p>Each part is loaded by its manager under beranda/**, which reads and writes the public fields
 * below. Lists (banners, pop-up campaign, news, offices), the photo and today's attendance are
 * cached by those managers in SharedPreferenceTimerApi with a "dd-MM-yyyy HH:mm:ss" stamp; the
 * fragment shows the cache while it is fresh and asks the server otherwise. Pulling down reloads
 * everything from the server. The balance is asked for whenever the tab comes into view, and the
 * PIN gate (GetStatusPINKaryawan: no PIN, or a PIN confirmed too long ago, opens the PIN screens)
 * and the member sync (GetSycnDataApiManagerNew: a blocked or changed member is logged out) run
 * when their own stamps have aged.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    /** The key of this tab in BottomActivity. */
    public static final String TAB_KEY = "home";

    static final String TIMER_PATTERN = "dd-MM-yyyy HH:mm:ss";
    /** Minutes a cached list (banners, pop-up campaign, news, offices) is shown without asking. */
    static final long LIST_CACHE_MINUTES = 60;
    /** Minutes the cached photo is used; the profile tab uses the same ten hours. */
    static final long PHOTO_CACHE_MINUTES = 10 * 60;
    /** Minutes before today's attendance times are asked for again. */
    static final long PRESENCE_CACHE_MINUTES = 5;
    /** Minutes between PIN status checks, as on the stored-session PIN gate. */
    static final long PIN_STATUS_MINUTES = 5;
    /** Minutes between member syncs (members/authenticating). */
    static final long SYNC_MINUTES = 60;

    static final String BELUM_ADA_DATA = "belum ada data";
    public static final String SALDO_KOSONG = "Rp ....";

    private static final int REQUEST_LOCATION = 2101;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The device's last known position as text ("" until a fix arrives). Static, like the
     * managers read it: the banner manager sends it as longitude/latitude, the office manager as
     * latitude/longitude.
     */
    public static String latitudenya = "";
    public static String longitudenya = "";

    /** The host activity, kept from onAttach for callbacks that arrive after a detach. */
    public Activity mActivity;
    public SharedPreferenceManager sharedPrefMgr;
    public SharedPreferenceTimerApi preferenceTimerApi;

    View view;
    SwipeRefreshLayout swipeRefreshLayout;

    // Header
    public ImageView icon_prof;
    TextView txt_sapaan;
    TextView txt_entitas;
    ImageButton btn_notifikasi;

    // Balance
    public ShimmerRecyclerView shimmer_recycler_view_saldo;
    public TextView mSaldoAmtView;
    public ImageView saldo_on;
    public ImageView saldo_off;
    TextView txt_id_wallet;
    LinearLayout btn_topup, btn_transfer, btn_mutasi;
    /** Whether the balance is on show (saldo_on) rather than masked (saldo_off). */
    boolean saldoShown = true;

    // Attendance
    Button btn_presensi;
    LinearLayout lin_jam_presensi;
    public TextView tgl_last_absen;
    public TextView tgl_last_absen_pulang;

    // Menu
    ViewPager view_pager_menu;
    PageIndicatorView pageIndicatorViewMenu;
    public LinearLayout lin_digi_dor;
    public ImageView gif_img_digi_dor;
    LinearLayout btn_menu_lainnya;

    // Top banners
    public ShimmerRecyclerView shimmer_recycler_view_bannerAtas;
    public CarouselView carouselView;
    public PageIndicatorView pageIndicatorViewBannerTop;
    public LinearLayout sedang_muat;
    public TextView status_banner;
    public TextView btn_refresh_banner;
    public View view_jarak;
    public List<Banner> sampleImages = new ArrayList<>();
    private boolean carouselPageListenerAdded;

    // Banner cards
    LinearLayout lin_banner_bawah;
    RecyclerView rv_banner_bawah;

    // Latest news
    public ShimmerRecyclerView shimmer_recycler_view_berita;
    public RecyclerView rv_berita_terbaru;
    public CardView CardperiksaKoneksiberitaterbaru;
    public TextView message_berita_terbaru;
    public List<BeritaTerbaru> itemBeritaTerbaru;

    // Nearest offices
    public ShimmerRecyclerView shimmer_recycler_view_kantor;
    public RecyclerView rv_kantorTerdekat;
    public CardView CardperiksaKoneksi;
    public TextView message_kantor_terdekat;
    public List<KantorTerdekat> itemKantorTerdekat;

    // Floating buttons, shown by their module settings
    public FloatingActionButton floating_digi_aduan;
    public FloatingActionButton floating_panic_button;

    private Dialog campaignDialog;

    /** Builds a manager; building may fail (no client), which only skips that part. */
    public interface ManagerFactory {
        ApiManager create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        sharedPrefMgr = new SharedPreferenceManager(getActivity());
        preferenceTimerApi = new SharedPreferenceTimerApi(getActivity());

        Formatter.firebaseLog(getActivity(), "BERANDA", "HALAMAN");

        initComponent();
        initializeViewValue();
        loadContent(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onTabShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onTabShown();
        }
    }

    @Override
    public void onDestroyView() {
        if (campaignDialog != null && campaignDialog.isShowing()) {
            campaignDialog.dismiss();
        }
        campaignDialog = null;
        carouselPageListenerAdded = false;
        super.onDestroyView();
    }

    /** Runs each time the tab comes into view: the balance, the PIN gate and the member sync. */
    private void onTabShown() {
        if (saldoShown) {
            loadSaldo();
        }
        if (!isFresh(preferenceTimerApi.getStatusPINTimer(), PIN_STATUS_MINUTES)) {
            start(() -> new GetStatusPINKaryawan(this));
        }
        if (!isFresh(preferenceTimerApi.getAuthTimer(), SYNC_MINUTES)) {
            start(() -> new GetSycnDataApiManagerNew(this, "/members/authenticating"));
        }
    }

    private void initComponent() {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_home);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadContent(true);
            if (saldoShown) {
                loadSaldo();
            }
            swipeRefreshLayout.setRefreshing(false);
        });

        // Header
        icon_prof = view.findViewById(R.id.icon_prof);
        icon_prof.setOnClickListener(v -> openTab(ConstantString.home_profile));
        txt_sapaan = view.findViewById(R.id.home_sapaan);
        txt_entitas = view.findViewById(R.id.home_entitas);
        btn_notifikasi = view.findViewById(R.id.btn_notifikasi);
        btn_notifikasi.setOnClickListener(v -> startActivity(new Intent(getActivity(), DashboardNotificationActivity.class)));

        // Balance
        shimmer_recycler_view_saldo = view.findViewById(R.id.shimmer_recycler_view_saldo);
        shimmer_recycler_view_saldo.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSaldoAmtView = view.findViewById(R.id.home_saldo);
        mSaldoAmtView.setOnClickListener(v -> startActivity(new Intent(getActivity(), WalletMutationListActivity.class)));
        saldo_on = view.findViewById(R.id.saldo_on);
        saldo_on.setOnClickListener(v -> hideSaldo());
        saldo_off = view.findViewById(R.id.saldo_off);
        saldo_off.setOnClickListener(v -> loadSaldo());
        txt_id_wallet = view.findViewById(R.id.home_id_wallet);
        btn_topup = view.findViewById(R.id.btn_home_topup);
        btn_topup.setOnClickListener(v -> startActivity(new Intent(getActivity(), TopUpChannelListExpandActivity.class)));
        btn_transfer = view.findViewById(R.id.btn_home_transfer);
        btn_transfer.setOnClickListener(v -> startActivity(new Intent(getActivity(), TransferWalletActivity.class)));
        btn_mutasi = view.findViewById(R.id.btn_home_mutasi);
        btn_mutasi.setOnClickListener(v -> startActivity(new Intent(getActivity(), WalletMutationListActivity.class)));

        // Attendance: the QR attendance starts behind the covid-19 screening check.
        btn_presensi = view.findViewById(R.id.btn_home_presensi);
        btn_presensi.setOnClickListener(v -> startActivity(new Intent(getActivity(), CekScreeningCovid19.class)));
        lin_jam_presensi = view.findViewById(R.id.lin_jam_presensi);
        tgl_last_absen = view.findViewById(R.id.tgl_last_absen);
        tgl_last_absen_pulang = view.findViewById(R.id.tgl_last_absen_pulang);

        // Menu
        view_pager_menu = view.findViewById(R.id.view_pager_menu);
        pageIndicatorViewMenu = view.findViewById(R.id.pageIndicatorViewMenu);
        int[] menuPages = {R.layout.home_menu_page_satu, R.layout.home_menu_page_dua};
        view_pager_menu.setAdapter(new DashboardMenuAdapter(getActivity(), menuPages));
        pageIndicatorViewMenu.setCount(menuPages.length);
        pageIndicatorViewMenu.setSelection(0);
        view_pager_menu.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicatorViewMenu.setSelection(position);
            }
        });
        lin_digi_dor = view.findViewById(R.id.lin_digi_dor);
        lin_digi_dor.setOnClickListener(v -> startActivity(new Intent(getActivity(), DigiDor.class)));
        gif_img_digi_dor = view.findViewById(R.id.gif_img_digi_dor);
        btn_menu_lainnya = view.findViewById(R.id.btn_menu_lainnya);
        btn_menu_lainnya.setOnClickListener(v -> startActivity(new Intent(getActivity(), ListMenuMorePNM.class)));

        // Top banners
        shimmer_recycler_view_bannerAtas = view.findViewById(R.id.shimmer_recycler_view_bannerAtas);
        shimmer_recycler_view_bannerAtas.setLayoutManager(new LinearLayoutManager(getActivity()));
        carouselView = view.findViewById(R.id.carouselView);
        pageIndicatorViewBannerTop = view.findViewById(R.id.pageIndicatorViewBannerTop);
        sedang_muat = view.findViewById(R.id.sedang_muat);
        status_banner = view.findViewById(R.id.status_banner);
        btn_refresh_banner = view.findViewById(R.id.btn_refresh_banner);
        btn_refresh_banner.setOnClickListener(v -> loadBanners(true));
        view_jarak = view.findViewById(R.id.view_jarak);

        lin_banner_bawah = view.findViewById(R.id.lin_banner_bawah);
        rv_banner_bawah = view.findViewById(R.id.rv_banner_bawah);
        rv_banner_bawah.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Latest news
        shimmer_recycler_view_berita = view.findViewById(R.id.shimmer_recycler_view_berita);
        shimmer_recycler_view_berita.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_berita_terbaru = view.findViewById(R.id.rv_berita_terbaru);
        rv_berita_terbaru.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_berita_terbaru.setNestedScrollingEnabled(false);
        CardperiksaKoneksiberitaterbaru = view.findViewById(R.id.periksa_koneksi_berita);
        message_berita_terbaru = view.findViewById(R.id.message_berita_terbaru);
        view.findViewById(R.id.btn_refresh_berita).setOnClickListener(v -> loadNews(true));
        view.findViewById(R.id.lihat_semua_berita).setOnClickListener(v -> startActivity(new Intent(getActivity(), SemuaBeritaTerbaruActivity.class)));

        // Nearest offices
        shimmer_recycler_view_kantor = view.findViewById(R.id.shimmer_recycler_view_kantor);
        shimmer_recycler_view_kantor.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_kantorTerdekat = view.findViewById(R.id.rv_kantor_terdekat);
        rv_kantorTerdekat.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_kantorTerdekat.setNestedScrollingEnabled(false);
        CardperiksaKoneksi = view.findViewById(R.id.periksa_koneksi_kantor);
        message_kantor_terdekat = view.findViewById(R.id.message_kantor_terdekat);
        view.findViewById(R.id.btn_refresh_kantor).setOnClickListener(v -> loadOffices(true));
        view.findViewById(R.id.lihat_semua_kantor).setOnClickListener(v -> startActivity(new Intent(getActivity(), SemuaKantorTerdekatActivity.class)));

        // Floating buttons
        floating_digi_aduan = view.findViewById(R.id.floating_digi_aduan);
        floating_digi_aduan.setOnClickListener(v -> startActivity(new Intent(getActivity(), DigiAduanKaryawan.class)));
        floating_panic_button = view.findViewById(R.id.floating_panic_button);
        floating_panic_button.setOnClickListener(v -> startActivity(new Intent(getActivity(), PNMPanicButton.class)));
    }

    private void initializeViewValue() {
        String name = sharedPrefMgr.getMemberName();
        if (name == null || "".equals(name)) {
            name = sharedPrefMgr.getUserName();
        }
        txt_sapaan.setText(getString(R.string.home_sapaan, name == null ? "" : name));
        String entity = sharedPrefMgr.getEntityName();
        txt_entitas.setText(entity == null ? "" : entity);
        String walletId = sharedPrefMgr.getWalletId();
        txt_id_wallet.setText(getString(R.string.home_id_wallet, walletId == null ? "-" : walletId));
        mSaldoAmtView.setText(SALDO_KOSONG);
    }

    /**
     * Loads every part but the balance. With force, caches are ignored (pull to refresh); without
     * it, fresh caches are shown instead of asking the server.
     */
    void loadContent(boolean force) {
        loadPhoto(force);
        loadModuleSwitches();
        loadLastPresence(force);
        loadBanners(force);
        loadCampaign(force);
        loadNews(force);
        loadOffices(force);
    }

    private void start(ManagerFactory factory) {
        start(this, factory);
    }

    /** Builds and calls a manager while the fragment is attached; a failure only skips that part. */
    public static void start(Fragment fragment, ManagerFactory factory) {
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }
        try {
            factory.create().call();
        } catch (Exception e) {
            Log.w(TAG, "manager not started", e);
        }
    }

    // ------------------------------------------------------------------ balance

    /** Asks for the balance (police members/wallet/{walletId}); the manager shows it. */
    void loadSaldo() {
        saldoShown = true;
        mSaldoAmtView.setText("");
        saldo_on.setVisibility(View.VISIBLE);
        saldo_off.setVisibility(View.GONE);
        shimmer_recycler_view_saldo.showShimmerAdapter();
        String walletId = sharedPrefMgr.getWalletId();
        start(() -> new ReqAccessTokenSaldoWalletApiManager(this, "/members/wallet/" + walletId));
    }

    /** Masks the balance until saldo_off is tapped. */
    void hideSaldo() {
        saldoShown = false;
        hideSaldo(shimmer_recycler_view_saldo, mSaldoAmtView, saldo_on, saldo_off);
    }

    /** Masks a balance label (the wallet tab's too): saldo_off offers to show it again. */
    public static void hideSaldo(ShimmerRecyclerView shimmer, TextView amount, View on, View off) {
        shimmer.hideShimmerAdapter();
        amount.setText(R.string.home_saldo_tersembunyi);
        on.setVisibility(View.GONE);
        off.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------ photo

    private void loadPhoto(boolean force) {
        String photo = sharedPrefMgr.getPhotoProfile();
        if (!force && isFresh(preferenceTimerApi.getphotoProfileTimer(), PHOTO_CACHE_MINUTES)
                && photo != null && !"".equals(photo) && !"data_kosong".equals(photo)) {
            showPhoto(photo);
            return;
        }
        String employeeId = sharedPrefMgr.getEmployeeId();
        start(() -> new GetDashboardPhotoProfileApiManager(this, "/members/find/photo/" + employeeId));
    }

    private void showPhoto(String url) {
        try {
            Glide.with(getActivity()).load(url).asBitmap().placeholder(R.drawable.account2).error(R.drawable.account2)
                    .centerCrop().into(new BitmapImageViewTarget(icon_prof) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (getActivity() == null) {
                                return;
                            }
                            RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circle.setCircular(true);
                            icon_prof.setImageDrawable(circle);
                        }
                    });
        } catch (Exception e) {
            Log.w(TAG, "photo not shown", e);
        }
    }

    // ------------------------------------------------------------------ module switches

    /** The complaint button, the panic button and the Digi Dor entry follow their module settings. */
    private void loadModuleSwitches() {
        start(() -> new GetModuleSettingMenuAduanLogin(this));
        start(() -> new GetModuleSettingMenuPanicButtonLogin(this));
        start(() -> new GetModuleSettingMenuDigiDor(this));
    }

    // ------------------------------------------------------------------ attendance

    /** Today's arrival and departure times, kept for BPR entities (backoffice-bpr-api). */
    private void loadLastPresence(boolean force) {
        String entity = sharedPrefMgr.getEntityName();
        if (entity == null || !entity.contains("BPR")) {
            lin_jam_presensi.setVisibility(View.GONE);
            return;
        }
        lin_jam_presensi.setVisibility(View.VISIBLE);
        String stamp = preferenceTimerApi.getLastPresenceTimer();
        if (!force && isFresh(stamp, PRESENCE_CACHE_MINUTES) && isToday(stamp)) {
            tgl_last_absen.setText(orBelumAdaData(preferenceTimerApi.getLastPresenceDatang()));
            tgl_last_absen_pulang.setText(orBelumAdaData(preferenceTimerApi.getLastPresencePulang()));
            return;
        }
        tgl_last_absen.setText(BELUM_ADA_DATA);
        tgl_last_absen_pulang.setText(BELUM_ADA_DATA);
        start(() -> new BPRLastPresenceApiManager(this));
    }

    private static String orBelumAdaData(String value) {
        return value == null || "".equals(value) ? BELUM_ADA_DATA : value;
    }

    // ------------------------------------------------------------------ banners

    private void loadBanners(boolean force) {
        if (!force && isFresh(preferenceTimerApi.getBannerTopTimer(), LIST_CACHE_MINUTES)) {
            List<Banner> cached = fromJson(preferenceTimerApi.getBannerTopList(), new TypeToken<List<Banner>>() {
            }.getType());
            if (cached != null) {
                sedang_muat.setVisibility(View.GONE);
                btn_refresh_banner.setVisibility(View.GONE);
                carouselView.setVisibility(View.VISIBLE);
                pageIndicatorViewBannerTop.setVisibility(View.VISIBLE);
                view_jarak.setVisibility(View.GONE);
                sampleImages = cached;
                initBanner(sampleImages);
                return;
            }
        }
        sedang_muat.setVisibility(View.GONE);
        btn_refresh_banner.setVisibility(View.GONE);
        start(() -> new GetBannerTopApiManager(this));
        start(() -> new GetBannerBottomApiManager(this));
    }

    /**
     * Fills the carousel (and the banner cards below the offices) with the banners; a tap opens
     * the banner's target through RoutingHelpers. An empty list shows "no banner" in place of the
     * carousel.
     */
    public void initBanner(List<Banner> listBanner) {
        if (listBanner == null || listBanner.isEmpty()) {
            carouselView.setVisibility(View.GONE);
            pageIndicatorViewBannerTop.setVisibility(View.GONE);
            view_jarak.setVisibility(View.VISIBLE);
            sedang_muat.setVisibility(View.VISIBLE);
            status_banner.setText(R.string.home_banner_kosong);
            btn_refresh_banner.setVisibility(View.GONE);
            lin_banner_bawah.setVisibility(View.GONE);
            return;
        }
        final List<Banner> banners = listBanner;
        try {
            pageIndicatorViewBannerTop.setCount(banners.size());
            pageIndicatorViewBannerTop.setSelection(0);
            carouselView.setImageListener((position, imageView) -> {
                if (getActivity() == null) {
                    return;
                }
                Glide.with(getActivity())
                        .load(banners.get(position).getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);
            });
            carouselView.setImageClickListener(position -> {
                Banner banner = banners.get(position);
                openBanner(getActivity(), banner.getNilai(), banner.getTipe(), banner.getTitle());
            });
            carouselView.setPageCount(banners.size());
            if (!carouselPageListenerAdded) {
                carouselPageListenerAdded = true;
                carouselView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        pageIndicatorViewBannerTop.setSelection(position);
                    }
                });
            }

            AdapterBannerTop adapterBannerTop = new AdapterBannerTop(getActivity(), banners);
            rv_banner_bawah.setAdapter(adapterBannerTop);
            lin_banner_bawah.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.w(TAG, "banners not shown", e);
            carouselView.setVisibility(View.GONE);
            pageIndicatorViewBannerTop.setVisibility(View.GONE);
            view_jarak.setVisibility(View.VISIBLE);
            sedang_muat.setVisibility(View.VISIBLE);
            status_banner.setText(R.string.home_koneksi);
            btn_refresh_banner.setVisibility(View.VISIBLE);
        }
    }

    /** The pop-up campaign is asked for once per cache period; GetBannerCampaignApiManager decides whether it shows. */
    private void loadCampaign(boolean force) {
        if (!force && isFresh(preferenceTimerApi.getBannerPopUpTimer(), LIST_CACHE_MINUTES)) {
            return;
        }
        start(() -> new GetBannerCampaignApiManager(this));
    }

    /**
     * Shows the campaign banner as a pop-up. Tapping the image opens its target through
     * RoutingHelpers; closing the pop-up in any way records the campaign as seen (status "1"), so
     * the same campaign is not shown again.
     */
    public void getBannerCampaign(Activity activity, String title, String url, String nilai, String tipe) {
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        if (campaignDialog != null && campaignDialog.isShowing()) {
            campaignDialog.dismiss();
        }
        sharedPrefMgr.setBannerCampaignStatus("0");

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_banner_campaign);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);

        ImageView image = dialog.findViewById(R.id.img_banner_campaign);
        try {
            Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
        } catch (Exception e) {
            Log.w(TAG, "campaign image not loaded", e);
        }
        image.setOnClickListener(v -> {
            dialog.dismiss();
            openBanner(activity, nilai, tipe, title);
        });
        ImageButton close = dialog.findViewById(R.id.btn_close_banner_campaign);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> sharedPrefMgr.setBannerCampaignStatus("1"));

        campaignDialog = dialog;
        dialog.show();
    }

    /** Opens a banner's target; a banner without a target (no value or type) opens nothing. */
    private static void openBanner(Activity activity, String nilai, String tipe, String title) {
        if (activity == null || nilai == null || tipe == null) {
            return;
        }
        RoutingHelpers.Routing(activity, nilai, tipe, title);
    }

    // ------------------------------------------------------------------ news

    private void loadNews(boolean force) {
        if (!force && isFresh(preferenceTimerApi.getNewsTimer(), LIST_CACHE_MINUTES)) {
            List<BeritaTerbaru> cached = fromJson(preferenceTimerApi.getNewsList(), new TypeToken<List<BeritaTerbaru>>() {
            }.getType());
            if (cached != null && !cached.isEmpty()) {
                itemBeritaTerbaru = cached;
                rv_berita_terbaru.setAdapter(new ListAdapterBeritaTerbaru(getActivity(), itemBeritaTerbaru));
                rv_berita_terbaru.setVisibility(View.VISIBLE);
                CardperiksaKoneksiberitaterbaru.setVisibility(View.GONE);
                return;
            }
        }
        rv_berita_terbaru.setVisibility(View.GONE);
        CardperiksaKoneksiberitaterbaru.setVisibility(View.GONE);
        message_berita_terbaru.setText(R.string.home_koneksi);
        start(() -> new GetBeritaTerbaruApiManager(this));
    }

    // ------------------------------------------------------------------ offices

    /**
     * Shows the cached offices while fresh; otherwise asks for the offices near the last known
     * position, looking the position up first when there is none yet.
     */
    private void loadOffices(boolean force) {
        if (!force && isFresh(preferenceTimerApi.getKantorTerdekatTimer(), LIST_CACHE_MINUTES)) {
            List<KantorTerdekat> cached = fromJson(preferenceTimerApi.getKantorTerdekatList(), new TypeToken<List<KantorTerdekat>>() {
            }.getType());
            if (cached != null && !cached.isEmpty()) {
                itemKantorTerdekat = cached;
                rv_kantorTerdekat.setAdapter(new ListAdapterKantorTerdekat(getActivity(), itemKantorTerdekat));
                rv_kantorTerdekat.setVisibility(View.VISIBLE);
                CardperiksaKoneksi.setVisibility(View.GONE);
                return;
            }
        }
        if (latitudenya != null && !"".equals(latitudenya) && !force) {
            callOfficeManager();
        } else {
            showOfficeMessage(R.string.home_kantor_mencari_lokasi);
            requestLocation(force);
        }
    }

    private void callOfficeManager() {
        rv_kantorTerdekat.setVisibility(View.GONE);
        CardperiksaKoneksi.setVisibility(View.GONE);
        message_kantor_terdekat.setText(R.string.home_koneksi);
        start(() -> new GetKantorPNMTerdekatApiManager(this));
    }

    private void showOfficeMessage(int message) {
        message_kantor_terdekat.setText(message);
        rv_kantorTerdekat.setVisibility(View.GONE);
        CardperiksaKoneksi.setVisibility(View.VISIBLE);
    }

    private boolean hasLocationPermission() {
        Context context = getActivity();
        return context != null
                && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Takes the device's last known position; the offices are asked for once it arrives. Without
     * the location permission the office card asks for it, and the permission is requested when
     * the user asks (askPermission: the card's reload or pull to refresh), not on opening the tab.
     */
    private void requestLocation(boolean askPermission) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!hasLocationPermission()) {
            showOfficeMessage(R.string.home_kantor_izin_lokasi);
            if (askPermission) {
                requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
            }
            return;
        }
        try {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(activity);
            client.getLastLocation().addOnCompleteListener(activity, task -> {
                if (!isAdded() || view == null) {
                    return;
                }
                Location location = task.isSuccessful() ? task.getResult() : null;
                if (location != null) {
                    latitudenya = String.valueOf(location.getLatitude());
                    longitudenya = String.valueOf(location.getLongitude());
                    callOfficeManager();
                } else {
                    showOfficeMessage(R.string.home_kantor_lokasi_kosong);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "location not available", e);
            showOfficeMessage(R.string.home_kantor_lokasi_kosong);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && view != null) {
            if (hasLocationPermission()) {
                requestLocation(false);
            } else {
                showOfficeMessage(R.string.home_kantor_izin_lokasi);
            }
        }
    }

    // ------------------------------------------------------------------ navigation and session

    /** Shows another tab of the host. */
    private void openTab(String key) {
        if (getActivity() instanceof BottomActivity) {
            ((BottomActivity) getActivity()).selectTab(key);
        }
    }

    /**
     * The stored password does not meet the password standard: the host is reopened on the
     * profile tab with "status_passowrd" = "1", which shows the profile's change-password warning.
     */
    public void standardPassowrdToProfile() {
        Context context = getActivity() != null ? getActivity() : mActivity;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BottomActivity.class);
        intent.putExtra(BottomActivity.EXTRA_TARGET_FRAGMENT, ConstantString.home_profile);
        intent.putExtra("status_passowrd", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Ends the session without asking: tokens, the stored member, the cached photos and the
     * preferences are cleared, then StartedPage opens as a new task.
     */
    public void doSilentLogout() {
        Context context = getActivity() != null ? getActivity() : mActivity;
        if (context != null) {
            SilentLogout.run(context);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Whether a "dd-MM-yyyy HH:mm:ss" stamp is at most maxMinutes old (and not in the future). */
    public static boolean isFresh(String stamp, long maxMinutes) {
        if (stamp == null || "".equals(stamp)) {
            return false;
        }
        try {
            Date then = new SimpleDateFormat(TIMER_PATTERN).parse(stamp);
            long age = new Date().getTime() - then.getTime();
            return age >= 0 && age <= maxMinutes * 60L * 1000L;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Whether a "dd-MM-yyyy HH:mm:ss" stamp falls on today's date. */
    static boolean isToday(String stamp) {
        return stamp != null && stamp.length() >= 10
                && stamp.substring(0, 10).equals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
    }

    @Nullable
    private static <T> T fromJson(String json, Type type) {
        if (json == null || "".equals(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
