/*
 * Shows a menu of icon buttons in collapsible sections; most buttons open another activity, and a
 * few do so only after a storage permission check or a server module status check. onCreate wires
 * views in initComponent, loads icons with Picasso in initurlimage (again on each onResume), sets
 * the toolbar and, only on the first recorded run, asks for location permissions. A background
 * AsyncTask copies the first stored Member's name into SharedPreferenceManager, which also
 * supplies the entity name and per-entry flags that some taps rewrite. onStart caches the last
 * known location, and section arrows rotate through toggleArrow, whose result picks expand or
 * collapse.
 */
package com.seldara.digi.member.ui.member_list_more;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.ViewAnimation;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.model.WhitelistAttendance;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_2fe.Main2FE;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_ems.EmsActivity;
import com.seldara.digi.member.ui.member_hcd.HCDActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.TarikSaldoCekStatusModul;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;
import com.seldara.digi.webview_modul.webmodul.BPJSBPU;
import com.seldara.digi.webview_modul.webmodul.BPJSTK;
import com.seldara.digi.webview_modul.webmodul.BRIGuna;
import com.seldara.digi.webview_modul.webmodul.Chatat;
import com.seldara.digi.webview_modul.webmodul.DigiCash;
import com.seldara.digi.webview_modul.webmodul.DigiMerch;
import com.seldara.digi.webview_modul.webmodul.HucaKaryawan;
import com.seldara.digi.webview_modul.webmodul.JadwalImsakiyah;
import com.seldara.digi.webview_modul.webmodul.Kecipir;
import com.seldara.digi.webview_modul.webmodul.KopkarMadani;
import com.seldara.digi.webview_modul.webmodul.KopkarMadaniPendaftaran;
import com.seldara.digi.webview_modul.webmodul.LegalCorner;
import com.seldara.digi.webview_modul.webmodul.MTMDigi;
import com.seldara.digi.webview_modul.webmodul.MekaarEmas;
import com.seldara.digi.webview_modul.webmodul.PKMEvent;
import com.seldara.digi.webview_modul.webmodul.PNMAbas;
import com.seldara.digi.webview_modul.webmodul.PNMDonasi;
import com.seldara.digi.webview_modul.webmodul.PNMEOffice;
import com.seldara.digi.webview_modul.webmodul.PNMEds;
import com.seldara.digi.webview_modul.webmodul.PNMFutsal;
import com.seldara.digi.webview_modul.webmodul.PNMGratifikasi;
import com.seldara.digi.webview_modul.webmodul.PNMJuara;
import com.seldara.digi.webview_modul.webmodul.PNMMBM;
import com.seldara.digi.webview_modul.webmodul.PNMMusic;
import com.seldara.digi.webview_modul.webmodul.PNMReksa;
import com.seldara.digi.webview_modul.webmodul.PNMRunningClub;
import com.seldara.digi.webview_modul.webmodul.PNMSITAMPAN;
import com.seldara.digi.webview_modul.webmodul.PNMSepedaClub;
import com.seldara.digi.webview_modul.webmodul.PNMSurvey;
import com.seldara.digi.webview_modul.webmodul.PNMTravel;
import com.seldara.digi.webview_modul.webmodul.PinangFlexi;
import com.seldara.digi.webview_modul.webmodul.SiJago;
import com.seldara.digi.webview_modul.webmodul.WarungMekaar;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most menu taps go through the single onClick below, which compares the tapped view by identity
 * against the button fields; only the section toggles and the back row use their own anonymous
 * listeners.
 */
public class ListMenuMorePNM extends BaseActivity implements View.OnClickListener {

    /**
     * Key in the default SharedPreferences; a missing key reads as true, so a fresh install counts
     * as the first run.
     */
    private static final String PREF_IS_FIRST_RUN = "firstRun";
    private long backPressedTime;
    private Toast backToast;
    /**
     * Menu buttons looked up in initComponent; onClick matches them by reference, so each field
     * must hold the exact view that registered this activity as its listener.
     */
    private ImageButton member_eds_histori_trx_button,btn_pulsa_prabayar,btn_pln_prabayar,btn_telkom, btn_bpjs_kesehatan,btn_bpjs_bpu, button_angkasa_dashboard, more_2fa, button_pnmjuara_dashboard, btn_link_aja, btn_donasi, btn_gpgiftcard, button_emas_dashboard, mbtn_mandiri_emoney, mbtn_mtix, btn_digi_cash, btn_ems, btn_pnm_survey, btn_eds;
    private ImageButton btn_wifiid, btn_reksa, btn_kantor_pnm,btn_cerita_kopi, more_chatat,
            more_pinangflexi, more_warungmekaar, more_sijago, more_running_club, more_sepeda_club,more_kecipir,
            more_pnm_abas, more_pnm_futsal, more_tariksaldo, more_pdam, more_pnm_music, more_kopkar_madani, more_huca,
            more_jadwal_imsakiyah, more_digi_merch, more_screening_covid19, more_mbm, more_mtm_digi, more_kopkar_madani_pendaftaran,
            more_bpjstk, more_legal_corner, more_pkm_event, more_bri_briguna, more_pnm_travel,more_pnm_eoffice,more_gratifikasi,more_sitampan;
    private LinearLayout back_home, btn_past;
    private LinearLayout layout_pnm_shop;
    private Toolbar toolbar;
    private String latitudenya, longitudenya;
    private NestedScrollView nestedScrollView;
    private ImageButton btn_disburse;

    /**
     * Header arrow buttons, each paired by name with one layout on the next line; the arrow's
     * rotation (0 or 180 degrees) is the only record of whether its section is open.
     */
    private ImageButton btnToggleKebutuhanHarian, btnToggleTagihan, btnToggleKaryawan,btnTogglePNMClub,btnToggleHiburan,btnToggleInvestasi,btnToggleSalam,btnToggleKopkar;
    /**
     * Collapsible section bodies; initComponent sets each to GONE before wiring its toggle, so
     * every section starts hidden unless it is toggled during setup.
     */
    private View layoutChangeKebutuhanHarian, layoutChangeTagihan, layoutChangeKaryawan,layoutChangePNMClub,layoutChangeHiburan,layoutChangeInvestasi,layoutChangeSalam,layoutChangeKopkar;

    /**
     * Recreated inside each background task rather than once, so it is built on the worker thread
     * that uses it.
     */
    private MemberRepository memberRepository;
    /**
     * First row returned by the repository; stays null when the stored list is empty or the read
     * throws.
     */
    private Member member;

    TextView txt_mbm;
    /**
     * The field initializer runs during construction, when `this` already exists, so it refers to
     * this activity; checkWhiteList passes it to its API client builder.
     */
    Context context = this;
    /**
     * Created at the start of initComponent; initurlimage and the member task's onPostExecute both
     * read it, so initComponent has to run before either of them.
     */
    SharedPreferenceManager sharedPrefMgr;

    /**
     * Built in onCreate and read in getLastLocation, which onStart calls; onCreate always precedes
     * onStart, so the client exists by the first read.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last location returned by the fused provider; overwritten only on a successful, non-null
     * result.
     */
    protected Location mLastLocation;

    /**
     * Message from the module setting response; passed to the maintenance screen when the status
     * is 0.
     */
    private String MS_PNMEVENT;
    /**
     * Status from the same response; 0 routes to the maintenance screen, and any other value opens
     * EmsActivity.
     */
    private int MODULE_STATUS_PNMEVENT;

    private ClipData myClip;
    private ClipboardManager myClipboard;

    Intent intent;
    /**
     * Default preferences that hold the first-run flag; assigned in onCreate before isFirstRun
     * reads it.
     */
    private SharedPreferences prefs;

    String bpjs = "", tarik_saldo = "", pdam = "", chatat = "", runner = "",sijago ="", screening_covid19 = "",pnm_abas ="",pnm_bersepeda="",pnm_futsal="", pnm_music="", kopkar_madani="",
            jadwal_imsakiyah="", digi_merch="", mtm_digi="", kopkar_madani_pendaftaran="",mbm="",huca="", bpjstk = "", legal_corner = "";

    /**
     * Assigned inside initurlimage rather than initComponent, so the lookup repeats on every
     * resume.
     */
    private ImageView header_menu;

    // Permissions
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Request code used when the storage dialog's continue action asks for permissions on devices
     * below Android 10.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Storage and camera set checked before opening the document screen on devices below Android
     * 13, and requested directly below Android 10.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Media and camera set checked instead on Android 13 and later, where the READ_MEDIA_*
     * permissions replace external storage reads.
     */
    String[] permissions_dua = new String[] {
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.CAMERA
    };

    /**
     * Request code for the one-time location request made from onCreate.
     */
    private static final int RESULT_PERMS_INITIAL = 1339;
    /**
     * Fine and coarse location; getLastLocation goes ahead when either one is granted.
     */
    private static final String[] INITIAL_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initComponent, since every findViewById there reads this layout.
        setContentView(R.layout.activity_pnmdigi_list_more_menu);

        // Must be assigned before isFirstRun below, which reads and writes the first-run flag
        // through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        intent = getIntent();
        // Runs before initurlimage because that method loads images into the buttons found here
        // and reads the sharedPrefMgr created here.
        initComponent();

        initurlimage();
        initToolbar();
        ButterKnife.bind(this);

        // Created here so the getLastLocation call from onStart, which follows onCreate, already
        // has a client.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Check if it's the first time running on the device
        if (isFirstRun()) {
            // Ask for the initial location permissions
            ActivityCompat.requestPermissions(
                    this,
                    INITIAL_PERMS,
                    RESULT_PERMS_INITIAL
            );
        }

        // Reads the stored member off the main thread; doInBackground returns the member or null,
        // and onPostExecute receives that value back on the main thread.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Member> getMemberTaskRepository = new AsyncTask<Void, Void, Member>() {
            @Override
            protected Member doInBackground(Void... params) {
                memberRepository = new MemberRepository(ListMenuMorePNM.this);
                try {
                    List<Member> data = memberRepository.getMembers();
                    // An empty list makes get(0) throw IndexOutOfBoundsException, and the catch
                    // turns that into a null result; any exception from getMembers ends the same
                    // way.
                    member = data.get(0);
                    return member;
                }catch (Exception e){
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Member result) {
                DateFormat.format("dd-MMM-yyyy", Calendar.getInstance()).toString();
                // With a null result, the stored member name keeps whatever value it had before.
                if (result == null) {
                    return;
                }
                String name = result.getName();
                // The name is the only data this task passes on; other screens can read it back
                // through SharedPreferenceManager.
                sharedPrefMgr.setMemberName(name);
            }

        }.execute();
    }

    /**
     * Returns true exactly once per preference store: the first call finds no key, gets the
     * default true and writes false, so every later call returns false, including after a denied
     * permission request.
     */
    private boolean isFirstRun() {
        // Check if it's the first time running on the device
        boolean isFirstRun = prefs.getBoolean(PREF_IS_FIRST_RUN, true);

        // If it's the first run, update the preference
        if (isFirstRun) {
            // apply() writes to disk asynchronously, but the in-memory value changes at once, so a
            // second call in the same process already reads false.
            prefs.edit().putBoolean(PREF_IS_FIRST_RUN, false).apply();
        }

        return isFirstRun;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the icons each time the screen returns; on first launch this repeats the loads
        // that onCreate has just started.
        initurlimage();
        // Runs on every resume, including the first one after onCreate, so its check repeats each
        // time the screen comes back to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches the location each time the screen becomes visible; until a location permission
        // is granted, the check inside returns early.
        getLastLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to the superclass and handles no request code, so after granting access
        // from the document dialog the user has to tap the button again to open it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True when the given permission is currently granted to this app, comparing
     * checkSelfPermission against PERMISSION_GRANTED.
     */
    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this, perm));
    }

    /**
     * Looks up views, registers this activity as click listener on most menu buttons, and gives
     * each collapsible section its starting state.
     */
    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        member_eds_histori_trx_button = (ImageButton) findViewById(R.id.more_presensi);
        member_eds_histori_trx_button.setOnClickListener(this);

        btn_pulsa_prabayar = findViewById(R.id.more_pulsa);
        btn_pulsa_prabayar.setOnClickListener(this);

        btn_telkom = findViewById(R.id.more_telkom);
        btn_telkom.setOnClickListener(this);

        btn_pln_prabayar = findViewById(R.id.more_pln);
        btn_pln_prabayar.setOnClickListener(this);

        btn_donasi = findViewById(R.id.more_donasi);
        btn_donasi.setOnClickListener(this);

        btn_kantor_pnm = findViewById(R.id.more_kantor_pnm);

        btn_reksa = findViewById(R.id.more_pnm_reksa);
        btn_reksa.setOnClickListener(this);

        btn_link_aja = findViewById(R.id.more_linkaja);
        btn_link_aja.setOnClickListener(this);

        btn_pnm_survey = findViewById(R.id.more_survey);
        btn_pnm_survey.setOnClickListener(this);

        mbtn_mandiri_emoney = findViewById(R.id.more_emoney);
        mbtn_mandiri_emoney.setOnClickListener(this);

        mbtn_mtix = findViewById(R.id.more_mtix);
        mbtn_mtix.setOnClickListener(this);

        btn_bpjs_kesehatan = findViewById(R.id.more_bpjs_kesehatan);
        btn_bpjs_kesehatan.setOnClickListener(this);

        btn_bpjs_bpu = findViewById(R.id.more_bpjs_bpu);
        btn_bpjs_bpu.setOnClickListener(this);

        btn_cerita_kopi = findViewById(R.id.more_pnm_shop);

        btn_digi_cash = findViewById(R.id.more_digi_cash);
        btn_digi_cash.setOnClickListener(this);

        btn_wifiid = findViewById(R.id.more_wifiid);
        btn_wifiid.setOnClickListener(this);

        btn_gpgiftcard = findViewById(R.id.more_gp_giftcard);
        btn_gpgiftcard.setOnClickListener(this);

        button_angkasa_dashboard = findViewById(R.id.more_angkasa);
        button_angkasa_dashboard.setOnClickListener(this);

        button_pnmjuara_dashboard = findViewById(R.id.more_pnm_juara);
        button_pnmjuara_dashboard.setOnClickListener(this);

        button_emas_dashboard = findViewById(R.id.more_mekaar_emas);
        button_emas_dashboard.setOnClickListener(this);

        btn_past = findViewById(R.id.btn_past);
        // The layout with id btn_cerita_kopi is stored in layout_pnm_shop, while the
        // btn_cerita_kopi field holds the view with id more_pnm_shop; the two names cross over.
        layout_pnm_shop = findViewById(R.id.btn_cerita_kopi);
        layout_pnm_shop.setOnClickListener(this);

        btn_disburse = findViewById(R.id.btn_disburse);

        btn_eds = findViewById(R.id.btn_eds);
        btn_eds.setOnClickListener(this);

        nestedScrollView = findViewById(R.id.nested_scroll_view);

        btn_ems = findViewById(R.id.btn_ems);
        btn_ems.setOnClickListener(this);

        more_kecipir = findViewById(R.id.more_kecipir);
        more_kecipir.setOnClickListener(this);

        more_chatat = findViewById(R.id.more_chatat);
        more_chatat.setOnClickListener(this);

        more_pinangflexi = findViewById(R.id.more_pinangflexi);
        more_pinangflexi.setOnClickListener(this);

        more_2fa = findViewById(R.id.more_2fa);
        more_2fa.setOnClickListener(this);

        more_warungmekaar = findViewById(R.id.more_warungmekaar);
        more_warungmekaar.setOnClickListener(this);

        more_running_club = findViewById(R.id.more_running_club);
        more_running_club.setOnClickListener(this);

        more_sijago = findViewById(R.id.more_sijago);
        more_sijago.setOnClickListener(this);

        more_sepeda_club = findViewById(R.id.more_sepeda_club);
        more_sepeda_club.setOnClickListener(this);

        more_pnm_abas = findViewById(R.id.more_pnm_abas);
        more_pnm_abas.setOnClickListener(this);

        more_pnm_futsal = findViewById(R.id.more_pnm_futsal);
        more_pnm_futsal.setOnClickListener(this);

        more_tariksaldo = findViewById(R.id.more_tariksaldo);
        more_tariksaldo.setOnClickListener(this);

        more_pdam = findViewById(R.id.more_pdam);
        more_pdam.setOnClickListener(this);

        more_pnm_music = findViewById(R.id.more_pnm_music);
        more_pnm_music.setOnClickListener(this);

        more_kopkar_madani = findViewById(R.id.more_kopkar_madani);
        more_kopkar_madani.setOnClickListener(this);

        more_huca = findViewById(R.id.more_huca);
        more_huca.setOnClickListener(this);

        more_jadwal_imsakiyah = findViewById(R.id.more_jadwal_imsakiyah);
        more_jadwal_imsakiyah.setOnClickListener(this);

        more_digi_merch = findViewById(R.id.more_digi_merch);
        more_digi_merch.setOnClickListener(this);

        more_mbm = findViewById(R.id.more_mbm);
        more_mbm.setOnClickListener(this);

        // Label under the more_mbm button; initurlimage sets its text only when the entity name
        // lacks "BPR".
        txt_mbm = findViewById(R.id.txt_mbm);

        more_mtm_digi = findViewById(R.id.more_mtm_digi);
        more_mtm_digi.setOnClickListener(this);

        more_kopkar_madani_pendaftaran = findViewById(R.id.more_kopkar_madani_pendaftaran);
        more_kopkar_madani_pendaftaran.setOnClickListener(this);

        more_bpjstk = findViewById(R.id.more_bpjstk);
        more_bpjstk.setOnClickListener(this);

        more_legal_corner = findViewById(R.id.more_legal_corner);
        more_legal_corner.setOnClickListener(this);

        more_pkm_event = findViewById(R.id.more_pkm_event);
        more_pkm_event.setOnClickListener(this);

        more_bri_briguna = findViewById(R.id.more_bri_briguna);
        more_bri_briguna.setOnClickListener(this);

        more_pnm_travel = findViewById(R.id.more_pnm_travel);
        more_pnm_travel.setOnClickListener(this);

        more_pnm_eoffice = findViewById(R.id.more_pnm_eoffice);
        more_pnm_eoffice.setOnClickListener(this);

        more_gratifikasi = findViewById(R.id.more_gratifikasi);
        more_gratifikasi.setOnClickListener(this);

        more_sitampan = findViewById(R.id.more_sitampan);
        more_sitampan.setOnClickListener(this);

        layoutChangeKebutuhanHarian = findViewById(R.id.lyt_expand_kebutuhan_harian);
        // Hidden first, so the first expand animates from a collapsed layout.
        layoutChangeKebutuhanHarian.setVisibility(View.GONE);
        btnToggleKebutuhanHarian = (ImageButton) findViewById(R.id.bt_toggle_kebutuhan_harian);
        // Uses an anonymous listener rather than `this`, so header taps never reach onClick.
        btnToggleKebutuhanHarian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionKebutuhanHarian(btnToggleKebutuhanHarian);
            }
        });

        layoutChangeKaryawan = findViewById(R.id.lyt_expand_karyawan);
        layoutChangeKaryawan.setVisibility(View.GONE);
        btnToggleKaryawan = (ImageButton) findViewById(R.id.bt_toggle_karyawan);
        btnToggleKaryawan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionKaryawan(btnToggleKaryawan);
            }
        });
        // Toggled once during setup: the arrow starts at 0, toggleArrow turns it towards 180 and
        // returns true, so this section opens on launch while the others stay collapsed.
        toggleSectionKaryawan(btnToggleKaryawan);

        layoutChangeInvestasi = findViewById(R.id.lyt_expand_investasi);
        layoutChangeInvestasi.setVisibility(View.GONE);
        btnToggleInvestasi = (ImageButton) findViewById(R.id.bt_toggle_investasi);
        btnToggleInvestasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionInvestasi(btnToggleInvestasi);
            }
        });

        layoutChangeHiburan = findViewById(R.id.lyt_expand_hiburan);
        layoutChangeHiburan.setVisibility(View.GONE);
        btnToggleHiburan = (ImageButton) findViewById(R.id.bt_toggle_hiburan);
        btnToggleHiburan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionHiburan(btnToggleHiburan);
            }
        });

        layoutChangeTagihan = findViewById(R.id.lyt_expand_tagihan);
        layoutChangeTagihan.setVisibility(View.GONE);
        btnToggleTagihan = (ImageButton) findViewById(R.id.bt_toggle_tagihan);
        btnToggleTagihan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionTagihan(btnToggleTagihan);
            }
        });

        layoutChangePNMClub = findViewById(R.id.lyt_expand_pnmClub);
        layoutChangePNMClub.setVisibility(View.GONE);
        btnTogglePNMClub = (ImageButton) findViewById(R.id.bt_toggle_pnmClub);
        btnTogglePNMClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionPNMClub(btnTogglePNMClub);
            }
        });

        layoutChangeSalam = findViewById(R.id.lyt_expand_Salam);
        layoutChangeSalam.setVisibility(View.GONE);
        btnToggleSalam = (ImageButton) findViewById(R.id.bt_toggle_Salam);
        btnToggleSalam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionSalam(btnToggleSalam);
            }
        });

        layoutChangeKopkar = findViewById(R.id.lyt_expand_Koperasi);
        layoutChangeKopkar.setVisibility(View.GONE);
        btnToggleKopkar = (ImageButton) findViewById(R.id.bt_toggle_Koperasi);
        btnToggleKopkar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionKopkar(btnToggleKopkar);
            }
        });

        back_home = (LinearLayout) findViewById(R.id.back_home);
        back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity instead of starting a new one, which returns to the screen
                // that launched it.
                finish();
            }
        });
    }

    /**
     * Loads each menu icon from a drawable resource through Picasso; white is both the placeholder
     * and the error image, and fit() scales each image to its button's measured size, waiting for
     * layout if needed.
     */
    private void initurlimage(){
        Picasso.get()
                .load(R.drawable.zq_pulsaprabayar)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_pulsa_prabayar);

        Picasso.get()
                .load(R.drawable.zq_digicash)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_digi_cash);

        Picasso.get()
                .load(R.drawable.zq_linkaja)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_link_aja);

        Picasso.get()
                .load(R.drawable.zq_emonay)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(mbtn_mandiri_emoney);

        Picasso.get()
                .load(R.drawable.zq_wifiid)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_wifiid);

        Picasso.get()
                .load(R.drawable.zq_donasi)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_donasi);

        Picasso.get()
                .load(R.drawable.zq_pnmjuara)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(button_pnmjuara_dashboard);

        Picasso.get()
                .load(R.drawable.zq_kecipir)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_kecipir);

        Picasso.get()
                .load(R.drawable.zq_eds)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_eds);

        Picasso.get()
                .load(R.drawable.zq_ems)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_ems);

        Picasso.get()
                .load(R.drawable.zq_historipresensi)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(member_eds_histori_trx_button);

        Picasso.get()
                .load(R.drawable.zk_icon_hcd)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(button_angkasa_dashboard);

        Picasso.get()
                .load(R.drawable.zq_pnmsurvey)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_pnm_survey);

        Picasso.get()
                .load(R.drawable.zq_reksadana)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_reksa);

        Picasso.get()
                .load(R.drawable.zq_emas)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(button_emas_dashboard);

        Picasso.get()
                .load(R.drawable.zq_giftcard)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_gpgiftcard);

        Picasso.get()
                .load(R.drawable.zq_mtix)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(mbtn_mtix);

        Picasso.get()
                .load(R.drawable.zq_telkom)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_telkom);

        Picasso.get()
                .load(R.drawable.zq_plnprabayar)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_pln_prabayar);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_bpjs_kesehatan_icon)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_bpjs_kesehatan);

        Picasso.get()
                .load(R.drawable.zq_bpjs_bpu)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(btn_bpjs_bpu);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_chatat)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_chatat);

        Picasso.get()
                .load(R.drawable.zs_pnmdigi_icon_pinangflexi)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pinangflexi);

        Picasso.get()
                .load(R.drawable.zt_pnmdigi_icon_2fa_200px)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_2fa);

        Picasso.get()
                .load(R.drawable.zs_pnmdigi_icon_warungmekaarkaryawan)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_warungmekaar);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_runner)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_running_club);

        Picasso.get()
                .load(R.drawable.zq_icon_sijago_baru)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_sijago);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_sepeda)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_sepeda_club);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_abas)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pnm_abas);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_futsal)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pnm_futsal);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_tariksaldo)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_tariksaldo);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_pdam)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pdam);

        Picasso.get()
                .load(R.drawable.zq_pnmdigi_music)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pnm_music);

        Picasso.get()
                .load(R.drawable.zq_icon_kopkar)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_kopkar_madani);

        Picasso.get()
                .load(R.drawable.zq_icon_imsak)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_jadwal_imsakiyah);

        Picasso.get()
                .load(R.drawable.zq_icon_pnmshop_new)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_digi_merch);

        Picasso.get()
                .load(R.drawable.zp_pnmdigi_icon_mtmdigi_100x100)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_mtm_digi);

        Picasso.get()
                .load(R.drawable.zq_icon_kopkar)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_kopkar_madani_pendaftaran);

        // The entity name from preferences decides the more_mbm entry: for names without "BPR" the
        // icon and label are set here, and for others the button keeps whatever the layout
        // defines.
        if(!sharedPrefMgr.getEntityName().contains("BPR")){
            Picasso.get()
                    .load(R.drawable.zq_icon_mbm_aset4)
                    .placeholder(R.color.white)
                    .error(R.color.white)
                    .fit()
                    .into(more_mbm);

            txt_mbm.setText("MBM Care");
        }

        Picasso.get()
                .load(R.drawable.zk_icon_menu_huca)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_huca);

        Picasso.get()
                .load(R.drawable.zf_icon_pnmdigi_bpjstk_new)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_bpjstk);

        Picasso.get()
                .load(R.drawable.zq_icon_legal_corner)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_legal_corner);

        Picasso.get()
                .load(R.drawable.zm_icon_pkm_event)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pkm_event);

        Picasso.get()
                .load(R.drawable.zn_icon_briguna)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_bri_briguna);

        Picasso.get()
                .load(R.drawable.zn_icon_pnmtravel)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pnm_travel);

        Picasso.get()
                .load(R.drawable.zn_icon_pnmeoffice)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_pnm_eoffice);

        Picasso.get()
                .load(R.drawable.zn_icon_gratifikasi)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_gratifikasi);

        Picasso.get()
                .load(R.drawable.zp_pnmdigi_icon_sitampan)
                .placeholder(R.color.white)
                .error(R.color.white)
                .fit()
                .into(more_sitampan);

        header_menu = findViewById(R.id.header_menu);
        // The header uses the header blue colour as placeholder and error instead of white, so the
        // bar stays coloured while loading or after a failure.
        Picasso.get()
                .load(R.drawable.zq_headermenu)
                .placeholder(R.color.blue_header_pnmdigi)
                .error(R.color.blue_header_pnmdigi)
                .fit()
                .into(header_menu);
    }

    /**
     * Reads the fused provider's cached location asynchronously and stores its coordinates as
     * strings.
     */
    private void getLastLocation() {
        // Without any location permission there is nothing to read
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With both fine and coarse location denied, it returns without asking, so the
            // previous coordinates, null at first, stay in place.
            return;
        }

        // Retrieve the last known location
        mFusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            // Registered with this activity as scope, so the Tasks API drops the listener when the
            // activity stops.
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // The provider can complete successfully with no cached location and a null
                // result; both that case and a failure skip the update.
                if (task.isSuccessful() && task.getResult() != null) {
                    mLastLocation = task.getResult();

                    // Retrieve latitude and longitude from the location
                    latitudenya = String.valueOf(mLastLocation.getLatitude());
                    // String.valueOf keeps the full double text, so a latitude of -6.2 is stored
                    // as "-6.2".
                    longitudenya = String.valueOf(mLastLocation.getLongitude());
                }
            }
        });
    }

    /**
     * Asks the server whether the stored employee id is on the attendance whitelist and records
     * the answer with setWhitelist; the request is queued, and Retrofit delivers the result later
     * on the main thread.
     */
    private void checkWhiteList() {


        try {
            AttendanceAPI api = ApiDigiClient.buildClient(context).create(AttendanceAPI.class);
            // The employee id comes from preferences, and the client is built from the context
            // field.
            api.checkWhitelistAttendance(sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<WhitelistAttendance>>() {
                @Override
                public void onResponse(Call<ResponseAPI<WhitelistAttendance>> call, Response<ResponseAPI<WhitelistAttendance>> response) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListMenuMorePNM.this);


                    // A missing body, for example from an error HTTP status, leaves the stored
                    // flag untouched.
                    if (response.body() != null) {
                        // Only the response's status sets the flag: true stores true and false
                        // stores false.
                        if (response.body().isStatus()) {
                            WhitelistAttendance whitelistAttendance = response.body().getContent();
                            sharedPrefMgr.setWhitelist(true);


                        } else {
                            sharedPrefMgr.setWhitelist(false);

                        }
                    }
                }

                // Network failures, like exceptions while building the call in the catch below,
                // leave the previous flag in place.
                @Override
                public void onFailure(Call<ResponseAPI<WhitelistAttendance>> call, Throwable t) {

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this activity adds no menu items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles toolbar items by id and returns the superclass result after every branch, so the
        // framework's own handling still runs.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow set in initToolbar arrives with the home id and closes the screen.
            finish();
        } else if (id == R.id.action_logout) {
            // aksi tombol logout
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> deleteProfileAsyncTask = new AsyncTask<Void, Void, Void>() {

                // Deletes every stored member on the worker thread before navigating, so the login
                // screen starts with no member row.
                @Override
                @SuppressLint("WrongThread")
                protected Void doInBackground(Void... params) {
                    memberRepository = new MemberRepository(ListMenuMorePNM.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent intent = new Intent(ListMenuMorePNM.this , LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the task, so pressing back on the
                    // login screen cannot reach this menu.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

            }.execute();
        } else if (id != R.id.action_profile) {
            // aksi tombol lainnya
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares the tapped view by reference against each button field in turn; the first match
     * wins, and a view that matches none does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == member_eds_histori_trx_button) {
            Intent BottomActivity = new Intent(getApplicationContext(), BottomActivity.class);
            // The bottom-navigation screen receives "targetfragment" set to "history_transaksi";
            // the flags clear the task and finish() ends this menu, so nothing is left behind it.
            BottomActivity.putExtra("targetfragment", "history_transaksi");
            BottomActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(BottomActivity);
            finish();
        }else if (view == btn_pulsa_prabayar) {
            Intent bukaKecerdasanSaldoBeliPulsaPNM = new Intent(this, ListMenuPulsaPNM.class);
            // Passes an empty "nomor_hp" extra, as several purchase screens below also do, so the
            // target finds the key present with an empty value rather than absent.
            bukaKecerdasanSaldoBeliPulsaPNM.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoBeliPulsaPNM);
        }else if (view == btn_telkom) {
            Intent bukaKecerdasanSaldoBeliTelkom = new Intent(this, TelkomActivity.class);
            bukaKecerdasanSaldoBeliTelkom.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoBeliTelkom);
        }else if (view == btn_pln_prabayar) {
            Intent bukaKecerdasanSaldoBeliPlnPNM = new Intent(this, ListMenuPlnPNM.class);
            bukaKecerdasanSaldoBeliPlnPNM.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoBeliPlnPNM);
        }else if (view == btn_donasi) {
            Intent bukaKecerdasanSaldoPNMDonasi = new Intent(this, PNMDonasi.class);
            startActivity(bukaKecerdasanSaldoPNMDonasi);
        }else if (view == btn_pnm_survey) {
            Intent bukaKecerdasanSaldoPNMSurvey = new Intent(this, PNMSurvey.class);
            startActivity(bukaKecerdasanSaldoPNMSurvey);
        }else if (view == btn_bpjs_bpu) {
            Intent bukaKecerdasanSaldoBPJSBPU = new Intent(this, BPJSBPU.class);
            startActivity(bukaKecerdasanSaldoBPJSBPU);
        }else if (view == btn_kantor_pnm || view == btn_cerita_kopi) {
            // these menu entries have no action
        }else if (view == btn_reksa) {
            Intent bukaKecerdasanSaldoReksaDana = new Intent(this, PNMReksa.class);
            startActivity(bukaKecerdasanSaldoReksaDana);
        }else if (view == btn_digi_cash) {
            Intent bukaKecerdasanSaldoDigiCash = new Intent(this, DigiCash.class);
            startActivity(bukaKecerdasanSaldoDigiCash);
        }else if (view == button_angkasa_dashboard) {
            Intent bukaKecerdasanSaldoHCD = new Intent(this, HCDActivity.class);
            startActivity(bukaKecerdasanSaldoHCD);
        }else if (view == button_emas_dashboard) {
            Intent bukaKecerdasanSaldoPNMEmas = new Intent(this, MekaarEmas.class);
            startActivity(bukaKecerdasanSaldoPNMEmas);
        }else if (view == btn_link_aja) {
            Intent bukaKecerdasanSaldoLinkAjaPNM = new Intent(this, LinkAjaPNMActivity.class);
            bukaKecerdasanSaldoLinkAjaPNM.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoLinkAjaPNM);
        }else if (view == mbtn_mandiri_emoney) {
            Intent bukaKecerdasanSaldoEmoneyMandiriPNM = new Intent(this, MandiriEmoneyPNMActivity.class);
            bukaKecerdasanSaldoEmoneyMandiriPNM.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoEmoneyMandiriPNM);
        }else if (view == mbtn_mtix) {
            Intent bukaKecerdasanSaldoMTixPNM = new Intent(this, MtixPNMActivity.class);
            bukaKecerdasanSaldoMTixPNM.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoMTixPNM);
        }else if (view == btn_wifiid) {
            Intent bukaKecerdasanSaldoWifiidPNM = new Intent(this, WifiidPNMActivity.class);
            bukaKecerdasanSaldoWifiidPNM.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoWifiidPNM);
        }else if (view == btn_gpgiftcard) {
            Intent bukaKecerdasanSaldoGpGiftCardPNM = new Intent(this, GpGiftCardPNMActivity.class);
            bukaKecerdasanSaldoGpGiftCardPNM.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoGpGiftCardPNM);
        }else if (view == btn_bpjs_kesehatan) {
            Intent bukaKecerdasanSaldoBPJS = new Intent(this, BpjsActivity.class);
            bukaKecerdasanSaldoBPJS.putExtra("nomor_hp", "");
            startActivity(bukaKecerdasanSaldoBPJS);
        }else if (view == button_pnmjuara_dashboard) {
            Intent bukaKecerdasanSaldoPNMJuara = new Intent(this, PNMJuara.class);
            startActivity(bukaKecerdasanSaldoPNMJuara);
        }else if (view == btn_disburse) {
            // disburse has no action here
        }else if (view == btn_eds) {

            // Picks the permission set by API level: 33 (TIRAMISU) and above uses permissions_dua,
            // and lower levels use permissions.
            String[] permissions_to_request = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissions_dua : permissions;
            // Opens the document screen only when every permission in the chosen set is granted;
            // otherwise the dialog below explains why access is needed.
            if (!Formatter.hasPermissions(this, permissions_to_request)) {
                CommonDialogPermissionDua commonDialogPermissionDua = new CommonDialogPermissionDua(this, "Untuk Mengirim Media, Izinkan PNM Digi Untuk Mengakses Foto, Media, Dan File Pada Perangkat Anda.", R.drawable.ze_buka_file);
                commonDialogPermissionDua.show();
                // The first dialog callback only dismisses the dialog and leaves the permissions
                // as they are.
                commonDialogPermissionDua.setCommonDialogAfterNantiInterface(() -> {
                    commonDialogPermissionDua.dismiss();
                });
                // The second callback dismisses the dialog and then moves toward granting access.
                commonDialogPermissionDua.setCommonDialogAfterLanjutInterface(() -> {
                    commonDialogPermissionDua.dismiss();

                    // From Android 10 (Q) onward this sends the user to the app's system settings
                    // page instead of showing the runtime request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Redirect to app settings activity
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI is built from this app's package name, so settings opens
                        // this app's own detail page.
                        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                        this.startActivity(intent);
                    } else {
                        // Below Android 10 the legacy set is requested, which is also the set
                        // checked at those levels; the answer goes to onRequestPermissionsResult,
                        // which only calls super.
                        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
                    }
                });
            } else {
                Intent bukaKecerdasanSaldoEDS = new Intent(this, PNMEds.class);
                startActivity(bukaKecerdasanSaldoEDS);
            }
        }else if (view == more_kecipir) {
            Intent bukaKecerdasanSaldoKecipir = new Intent(this, Kecipir.class);
            startActivity(bukaKecerdasanSaldoKecipir);
        }else if (view == btn_ems) {

            // This button does not open its screen directly; it first asks the server for the
            // module status and lets that answer pick the destination.
            getStatusModulePNMEvent();

        }else if (view == more_chatat) {
            Intent bukaKecerdasanSaldoChatatWeb = new Intent(this, Chatat.class);
            startActivity(bukaKecerdasanSaldoChatatWeb);
        }else if (view == more_pinangflexi) {
            Intent bukaKecerdasanSaldoPinang = new Intent(this, PinangFlexi.class);
            startActivity(bukaKecerdasanSaldoPinang);
        }else if (view == more_2fa) {
            Intent bukaKecerdasanSaldo2FE = new Intent(this, Main2FE.class);
            startActivity(bukaKecerdasanSaldo2FE);
        } else if (view == more_warungmekaar) {
            Intent bukaKecerdasanSaldoWM = new Intent(this, WarungMekaar.class);
            startActivity(bukaKecerdasanSaldoWM);
        }else if (view == more_running_club) {
            Intent bukaKecerdasanSaldoRunning = new Intent(this, PNMRunningClub.class);
            startActivity(bukaKecerdasanSaldoRunning);
        }else if (view == more_sijago) {
            Intent bukaKecerdasanSaldoSijago = new Intent(this, SiJago.class);
            startActivity(bukaKecerdasanSaldoSijago);
        }else if (view == more_sepeda_club) {
            // Here and in the similar branches below, a stored value of "1" is rewritten to "2"
            // before launch; any other value, including null, is left alone because "1".equals
            // returns false for it.
            if ("1".equals(sharedPrefMgr.getLogoPNMBersepeda())) {
                sharedPrefMgr.setLogoPNMBersepeda("2");
            }
            Intent bukaKecerdasanSaldobersepeda = new Intent(this, PNMSepedaClub.class);
            startActivity(bukaKecerdasanSaldobersepeda);
        }else if (view == more_pnm_abas) {
            if ("1".equals(sharedPrefMgr.getLogoPNMAbas())) {
                sharedPrefMgr.setLogoPNMAbas("2");
            }
            Intent bukaKecerdasanSaldoabas = new Intent(this, PNMAbas.class);
            startActivity(bukaKecerdasanSaldoabas);
        }else if (view == more_pnm_futsal) {
            if ("1".equals(sharedPrefMgr.getLogoPNMFutsal())) {
                sharedPrefMgr.setLogoPNMFutsal("2");
            }
            Intent bukaKecerdasanSaldofutsal = new Intent(this, PNMFutsal.class);
            startActivity(bukaKecerdasanSaldofutsal);
        }else if (view == more_tariksaldo) {
            Intent bukaKecerdasanSaldotariksaldo = new Intent(this, TarikSaldoCekStatusModul.class);
            startActivity(bukaKecerdasanSaldotariksaldo);
        }else if (view == more_pdam) {
            Intent bukaKecerdasanSaldopdam = new Intent(this, PDAMActivity.class);
            startActivity(bukaKecerdasanSaldopdam);
        }else if (view == more_pnm_music) {
            if ("1".equals(sharedPrefMgr.getLogoPNMMusic())) {
                sharedPrefMgr.setLogoPNMMusic("2");
            }
            Intent bukaKecerdasanSaldomusic = new Intent(this, PNMMusic.class);
            startActivity(bukaKecerdasanSaldomusic);
        }else if (view == more_kopkar_madani) {
            Intent bukaKecerdasanSaldokopkar = new Intent(this, KopkarMadani.class);
            startActivity(bukaKecerdasanSaldokopkar);

        }else if (view == more_jadwal_imsakiyah) {
            Intent bukaKecerdasanSaldoimsak = new Intent(this, JadwalImsakiyah.class);
            startActivity(bukaKecerdasanSaldoimsak);
        }else if (view == more_digi_merch) {
            if ("1".equals(sharedPrefMgr.getLogoDigiMerch())) {
                sharedPrefMgr.setLogoDigiMerch("2");
            }
            Intent DigiMerch = new Intent(this, DigiMerch.class);
            startActivity(DigiMerch);
        }else if (view == more_mtm_digi) {
            if ("1".equals(sharedPrefMgr.getLogoMTMDigi())) {
                sharedPrefMgr.setLogoMTMDigi("2");
            }
            Intent MTMDigi = new Intent(this, MTMDigi.class);
            startActivity(MTMDigi);
        }else if (view == more_kopkar_madani_pendaftaran) {
            if ("1".equals(sharedPrefMgr.getLogoKopKarPendaftaran())) {
                sharedPrefMgr.setLogoKopkarPendaftaran("2");
            }
            Intent pendaftaran = new Intent(this, KopkarMadaniPendaftaran.class);
            startActivity(pendaftaran);
        }else if (view == more_mbm) {
            if ("1".equals(sharedPrefMgr.getLogoMBM())) {
                sharedPrefMgr.setLogoMBM("2");
            }
            Intent mbm = new Intent(this, PNMMBM.class);
            startActivity(mbm);
        }else if (view == more_huca) {
            if ("1".equals(sharedPrefMgr.getLogoHuca())) {
                sharedPrefMgr.setLogoHuca("2");
            }
            Intent huca = new Intent(this, HucaKaryawan.class);
            startActivity(huca);
        }else if (view == more_bpjstk) {
            if ("1".equals(sharedPrefMgr.getLogoBPJSTK())) {
                sharedPrefMgr.setLogoBPJSTK("2");
            }
            Intent bpjstk = new Intent(this, BPJSTK.class);
            startActivity(bpjstk);
        }else if (view == more_legal_corner) {
            if ("1".equals(sharedPrefMgr.getLogoLegalCorner())) {
                sharedPrefMgr.setLogoLegalCorner("2");
            }
            Intent bpjstk = new Intent(this, LegalCorner.class);
            startActivity(bpjstk);
        }else if (view == more_pkm_event) {
            if ("1".equals(sharedPrefMgr.getLogoPKMEvent())) {
                sharedPrefMgr.setLogoPKMEvent("2");
            }
            Intent pkmevent = new Intent(this, PKMEvent.class);
            startActivity(pkmevent);
        }else if (view == more_bri_briguna) {
            if ("1".equals(sharedPrefMgr.getLogoBRIGuna())) {
                sharedPrefMgr.setLogoBRIGuna("2");
            }
            Intent pkmevent = new Intent(this, BRIGuna.class);
            startActivity(pkmevent);
        }else if (view == more_pnm_travel) {
            if ("1".equals(sharedPrefMgr.getLogoPNMTravel())) {
                sharedPrefMgr.setLogoPNMTravel("2");
            }
            Intent pkmevent = new Intent(this, PNMTravel.class);
            startActivity(pkmevent);
        }else if (view == more_pnm_eoffice) {
            if ("1".equals(sharedPrefMgr.getLogoPNMEoffice())) {
                sharedPrefMgr.setLogoPNMEoffice("2");
            }
            Intent pkmevent = new Intent(this, PNMEOffice.class);
            startActivity(pkmevent);
        }else if (view == more_gratifikasi) {
            if ("1".equals(sharedPrefMgr.getLogoGratifikasi())) {
                sharedPrefMgr.setLogoGratifikasi("2");
            }
            Intent pkmevent = new Intent(this, PNMGratifikasi.class);
            startActivity(pkmevent);
        }else if (view == more_sitampan) {
            // Unlike its neighbours, this entry has no flag to rewrite and opens its screen
            // straight away.
            Intent sitampan = new Intent(this, PNMSITAMPAN.class);
            startActivity(sitampan);
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with a fixed title and an up arrow, whose
     * home id onOptionsItemSelected turns into finish().
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so getSupportActionBar returns the toolbar-backed
        // bar here.
        getSupportActionBar().setTitle("More Menu");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Fetches the module setting for a fixed key and routes the tap: status 0 leads to the
     * maintenance notice, any other status opens EmsActivity, and every failure path shows the
     * same network toast.
     */
    private void getStatusModulePNMEvent() {
        try {
            // Uses the ApiDigiClientNew builder, not the ApiDigiClient used by checkWhiteList.
            CommonAPI api = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            api.getModuleSettingnew("pnm_events").enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> responseApi = response.body();
                    // An empty body, such as one from a non-2xx reply, is treated as a network
                    // problem.
                    if (responseApi == null) {
                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                    } else {
                        if (responseApi.isStatus()) {
                            final ModuleSetting modulesetting = responseApi.getContent();

                            // Status and message are stored in fields before the check, so the
                            // last values stay available after the callback returns.
                            MODULE_STATUS_PNMEVENT = modulesetting.getStatus();

                            MS_PNMEVENT = modulesetting.getMessage();

                            // Example: status 0 with message m opens the notice carrying m and
                            // closes this menu; status 1 opens EmsActivity and keeps the menu on
                            // the back stack.
                            if(MODULE_STATUS_PNMEVENT == 0) {
                                // module under maintenance
                                String notifikasi = MS_PNMEVENT;
                                setNotifTransaksiMaintenance(notifikasi);
                            }else{
                                Intent goto_TukarAktiPoin = new Intent(getApplicationContext(), EmsActivity.class);
                                startActivity(goto_TukarAktiPoin);
                            }
                        } else {
                            // A body whose status flag is false shows the same toast as a network
                            // failure, so the user cannot tell the two apart.
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    // Transport failures, such as no connection or a timeout, end here.
                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building the client or the call, before any request
            // is queued.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the maintenance notice with the server text as the "message" extra.
     */
    private void setNotifTransaksiMaintenance(String notifikasi_maintenance) {
        Intent notifMaintenance = new Intent(this, NotifMaintenance.class);
        notifMaintenance.putExtra("message", notifikasi_maintenance);
        startActivity(notifMaintenance);
        // Finishing here means that going back from the notice does not return to this menu.
        finish();
    }

    /**
     * Flips the header arrow and expands or collapses layoutChangeKebutuhanHarian to match; the
     * empty onFinish listener means nothing follows the animation.
     */
    private void toggleSectionKebutuhanHarian(View view) {

        // The arrow's new direction decides the action, so arrow and layout stay in step only
        // while every change goes through this method.
        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangeKebutuhanHarian, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeKebutuhanHarian);
        }
    }

    /**
     * Same pattern for layoutChangeKaryawan; initComponent also calls it once during setup, which
     * is why this section opens on launch.
     */
    private void toggleSectionKaryawan(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangeKaryawan, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeKaryawan);
        }
    }

    /**
     * Same pattern for layoutChangeInvestasi, driven only by its header button.
     */
    private void toggleSectionInvestasi(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangeInvestasi, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeInvestasi);
        }
    }

    /**
     * Same pattern for layoutChangeHiburan, driven only by its header button.
     */
    private void toggleSectionHiburan(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangeHiburan, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeHiburan);
        }
    }

    /**
     * Same pattern for layoutChangeTagihan, driven only by its header button.
     */
    private void toggleSectionTagihan(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangeTagihan, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeTagihan);
        }
    }

    /**
     * Same pattern for layoutChangePNMClub, driven only by its header button.
     */
    private void toggleSectionPNMClub(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangePNMClub, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangePNMClub);
        }
    }

    /**
     * Same pattern for layoutChangeSalam, driven only by its header button.
     */
    private void toggleSectionSalam(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangeSalam, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeSalam);
        }
    }

    /**
     * Same pattern for layoutChangeKopkar, driven only by its header button.
     */
    private void toggleSectionKopkar(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimation.expand(layoutChangeKopkar, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeKopkar);
        }
    }

    /**
     * Starts a 200 ms rotation of the view and returns the state it is heading to: true when
     * opening (towards 180 degrees), false when closing (towards 0).
     */
    public boolean toggleArrow(View view) {
        // The exact float comparison reads the current angle, not the animation target; a tap
        // during an opening animation sees an in-between angle such as 90, takes the else branch
        // and closes.
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * Click listener that opens PKMEventUrlActivity with a title, a URL, and "class_back" set to
     * this activity's class name.
     */
    private class OnClickPNMSurveyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent bukaKecerdasanSaldoPNMSurvey = new Intent(ListMenuMorePNM.this, PKMEventUrlActivity.class);
            bukaKecerdasanSaldoPNMSurvey.putExtra("title", "PNM Survey");
            bukaKecerdasanSaldoPNMSurvey.putExtra("url", "http://203.0.113.11:809/M2Survey/");
            bukaKecerdasanSaldoPNMSurvey.putExtra("class_back", "ListMenuMorePNM");

            // Request code 999 identifies this launch in any result that is delivered back to the
            // activity.
            startActivityForResult(bukaKecerdasanSaldoPNMSurvey, 999);
        }
    }

    /**
     * The loading dialog is kept in a field so that code which shows it can later dismiss the same
     * instance.
     */
    Dialog dialogue;

    /**
     * Builds and shows a new loading dialog on each call and replaces the reference held in
     * dialogue.
     */
    private void getLoading() {
        dialogue = new Dialog(this);
        dialogue.setContentView(R.layout.dialog_image_gif_loading_webview);

        // A transparent window background means only the layout's own content shows over the
        // screen.
        dialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside taps cannot close the dialog; it stays until code dismisses it.
        dialogue.setCancelable(false);
        dialogue.show();
    }

}
