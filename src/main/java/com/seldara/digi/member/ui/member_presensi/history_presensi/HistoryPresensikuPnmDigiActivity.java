/*
 * Hosts the attendance-history screen: a header with the stored member name and employee id, and a
 * ViewPager holding one "PRESENSI" tab with FragmentTabsHistoryPresensiList, which does the actual
 * fetch. onCreate calls initComponent first, which creates the SharedPreferenceManager that later
 * steps read. It then calls initToolbar, which replaces the toolbar initComponent had set as the
 * action bar. Back and the up button follow one rule: if the launching Intent carries a
 * "backfromfcm" extra, the screen opens BottomActivity before finishing, and otherwise it just
 * finishes. The logout menu item clears stored members on a background thread and then restarts at
 * LoginActivity as a new task.
 */
package com.seldara.digi.member.ui.member_presensi.history_presensi;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.HistoryPresensiListAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.WhitelistAttendance;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.WalletMutationListActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;
import com.seldara.digi.member.ui.member_dompet.TransferWalletActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;
import com.seldara.digi.member.ui.member_top_up.TopUpChannelListExpandActivity;
import com.seldara.digi.member.ui.member_trash.FormProfileDataActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryPresensikuPnmDigiActivity extends BaseActivity implements View.OnClickListener{

    private static final String PREF_IS_FIRST_RUN = "firstRun";
    private static final int RESULT_PERMS_INITIAL = 1339;
    private long backPressedTime;
    private Toast backToast;

    //field qr pnm digi
    private TextView profileNik;
    private Button mAccountProfileButtonUpdate;
    private TextView mIdWallet;
    private TextView mJamDatang;
    private TextView mJamPulang;

    Intent intent;

    private FloatingActionButton mAccountProfileButton;
    private FloatingActionButton mDashBoardAbsensiButton;
    private FloatingActionButton mTransferWalletButton;
    private TextView mSaldoAmtView;
    private TextView dateInfoView;
    private TextView userInfoView;
    private ImageView mDashboardHistoriTrxButton;
    private Button mDashboardTopUpButton;
    private MemberRepository memberRepository;

    /**
     * A set of permissions for initialization
     */
    private static final String[] INITIAL_PERMS={
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA
    };

    private View parent_view;

    Toolbar toolbar;

    private RecyclerView recyclerView;
    private TabLayout tab_layout;
    private ViewPager view_pager;
    private ProgressBar progress_bar;

    private HistoryPresensiListAdapter mAdapter;
    private Member member;
    SharedPreferenceManager sharedPrefMgr;
    private SharedPreferences prefs;

    /**
     * Holds the "backfromfcm" extra from the launching Intent. Both back paths read it again each
     * time instead of relying on this initial empty string.
     */
    String backfromurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pnmdigi_presensiku_dashboard);
        parent_view = findViewById(android.R.id.content);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //firebase log history presensiku qr
        Formatter.firebaseLog(this, "PRESENSIKU", "HALAMAN");
        initComponent();
        initToolbar();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Called again in onResume, so a cold launch or a return from the stopped state runs the
        // check twice.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private boolean isFirstRun() {
        final boolean firstRun = prefs.getBoolean(PREF_IS_FIRST_RUN, true);
        if (firstRun) {
            prefs.edit().putBoolean(PREF_IS_FIRST_RUN, false).apply();
        }
        return firstRun;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean hasPermission(final String perm) {
        return (PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this, perm));
    }

    /**
     * Order matters here. sharedPrefMgr is created before setupViewPager and the header texts,
     * which all read from it, and initializeViewValue comes last because it needs profileNik to be
     * found already.
     */
    private void initComponent() {
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        sharedPrefMgr = new SharedPreferenceManager(this);

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // The tab fragment receives the stored employee id, time zone and entity name now, and it
        // fetches the history itself when its view is created.
        setupViewPager(view_pager);

        toolbar = (Toolbar) findViewById(R.id.member_date_info_toolbar);

        // This toolbar stays the action bar only until initToolbar, called next in onCreate,
        // replaces it with R.id.toolbar.
        setSupportActionBar(toolbar);
        Tools.setSystemBarColor(this, R.color.blue_header_pnmdigi);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        List<String> history = new ArrayList<>();

        mAccountProfileButtonUpdate = (Button)findViewById(R.id.btn_update_data);
        mAccountProfileButtonUpdate.setOnClickListener(this);

        userInfoView = (TextView)findViewById(R.id.userInfoText);
        userInfoView.setText(sharedPrefMgr.getMemberName());

        dateInfoView = (TextView)findViewById(R.id.dateInfoText);

        profileNik = (TextView)findViewById(R.id.profileNik);
        // A null key listener stops key input from editing the shown employee id; the same is done
        // below for jam_datang and jam_pulang.
        profileNik.setKeyListener(null);

        profileNik = (TextView)findViewById(R.id.profileNik);
        profileNik.setKeyListener(null);
        mJamDatang = (TextView)findViewById(R.id.jam_datang);
        mJamDatang.setKeyListener(null);
        mJamPulang = (TextView)findViewById(R.id.jam_pulang);
        mJamPulang.setKeyListener(null);


        initializeViewValue();


    }

    /**
     * Adds exactly one page, titled "PRESENSI". FragmentPagerAdapter calls getItem only when the
     * fragment manager holds no fragment for that page. After recreation the restored fragment is
     * reused instead, and it recovers its values from its arguments.
     */
    private void setupViewPager(ViewPager viewPager) {
        HistoryPresensikuPnmDigiActivity.SectionsPagerAdapter adapter = new HistoryPresensikuPnmDigiActivity.SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentTabsHistoryPresensiList.newInstanceFor(sharedPrefMgr.getEmployeeId(), sharedPrefMgr.getTimeZone(), sharedPrefMgr.getEntityName()), "PRESENSI");
        viewPager.setAdapter(adapter);
    }

    private void checkWhiteList(){
        AttendanceAPI memberAPI = APIClient.getClient(getApplicationContext()).create(AttendanceAPI.class);
        Call<ResponseAPI<WhitelistAttendance>> geoMemberCall = memberAPI.checkWhitelistAttendance(sharedPrefMgr.getEmployeeId());

        geoMemberCall.enqueue(new Callback<ResponseAPI<WhitelistAttendance>>() {
            @Override
            public void onResponse(Call<ResponseAPI<WhitelistAttendance>> call, Response<ResponseAPI<WhitelistAttendance>> response) {
                progress_bar.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (response.body().isStatus()) {
                        //if true, (active)
                        WhitelistAttendance whitelistAttendance = response.body().getContent();
                        sharedPrefMgr.setWhitelist(true);
                    }else{
                        sharedPrefMgr.setWhitelist(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<WhitelistAttendance>> call, Throwable t) {
                //do nothing
            }
        });
    }

    private void showEWalletBalance() {
        try{
            MemberAPI memberAPI = APIClient.getClient(getApplicationContext()).create(MemberAPI.class);
            Call<ResponseAPI<Wallet>> walletCall = memberAPI.getWalletInfo(sharedPrefMgr.getWalletId());
            Log.d("WALLET", sharedPrefMgr.getWalletId());
            walletCall.enqueue(new Callback<ResponseAPI<Wallet>>() {
                @Override
                public void onResponse(final Call<ResponseAPI<Wallet>> call, final Response<ResponseAPI<Wallet>> response) {
                    ResponseAPI<Wallet> responseBody = response.body();
                    if(responseBody != null){
                        responseBody.isStatus();
                    }

                }

                @Override
                public void onFailure(final Call<ResponseAPI<Wallet>> call, final Throwable t) {
                    Log.d("LOG", String.valueOf(t.getMessage()));
                }
            });
        }catch (Exception e){

        }

    }

    private void initializeViewValue(){
        profileNik.setText(sharedPrefMgr.getEmployeeId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            intent = getIntent();
            try {
                // A missing extra gives null, as does any exception thrown while reading it. Null
                // means a plain launch and only finishes the activity. Any value, even an empty
                // string, starts BottomActivity first and then finishes.
                backfromurl = intent.getStringExtra("backfromfcm");
            } catch (Exception e) {
                backfromurl = null;
            }

            if (backfromurl == null) {
                HistoryPresensikuPnmDigiActivity.this.finish();
            } else {
                //start Activity bottom
                intent = new Intent(HistoryPresensikuPnmDigiActivity.this, BottomActivity.class);
                startActivity(intent);
                finish();

            }
        } else if (item.getItemId() == R.id.action_logout) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // deleteAllMember runs on the AsyncTask's background thread. onPostExecute
                    // then runs on the main thread, so the login screen is started only after the
                    // deletion has finished.
                    memberRepository = new MemberRepository(HistoryPresensikuPnmDigiActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent i = new Intent(HistoryPresensikuPnmDigiActivity.this, LoginActivity.class);
                    // The clear-task flags remove every activity in the task, leaving
                    // LoginActivity as the only screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }.execute();
        } else if(item.getItemId()== R.id.action_profile){
            startActivity(new Intent(HistoryPresensikuPnmDigiActivity.this, FormProfileDataActivity.class));
        } else{
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        intent = getIntent();
        try {
            backfromurl = intent.getStringExtra("backfromfcm");
        } catch (Exception e) {
            backfromurl = null;
        }

        if (backfromurl == null) {
            HistoryPresensikuPnmDigiActivity.this.finish();
        } else {
            //start Activity bottom
            intent = new Intent(HistoryPresensikuPnmDigiActivity.this, BottomActivity.class);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onClick(View v) {
            if (v == mDashBoardAbsensiButton) {
                startActivity(new Intent(HistoryPresensikuPnmDigiActivity.this, AbsenceQrActivity.class));
            } else if (v == mTransferWalletButton) {
                startActivity(new Intent(HistoryPresensikuPnmDigiActivity.this, TransferWalletActivity.class));
            }else if (v == mAccountProfileButtonUpdate) {
                // btn_update_data is the only view registered with this listener in initComponent.
                // Its branch swaps ProfileMenuFragment into fragment_layout_work without adding
                // the swap to the back stack.
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_layout_work, new ProfileMenuFragment());
                transaction.commit();
            } else if(v == mDashboardTopUpButton) {
                startActivity(new Intent(HistoryPresensikuPnmDigiActivity.this, TopUpChannelListExpandActivity.class));
            }else if (v ==mSaldoAmtView){
                startActivity(new Intent(HistoryPresensikuPnmDigiActivity.this, WalletMutationListActivity.class));
            }else {
                Toast.makeText(getApplicationContext(), "Coming soon !", Toast.LENGTH_SHORT).show();
            }
        }

    /**
     * Rebinds the action bar to R.id.toolbar, which then carries the "History Presensiku" title
     * and the up arrow handled as android.R.id.home.
     */
    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("History Presensiku");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }


    /**
     * Keeps fragments and titles in two parallel lists, and addFragment appends to both, so one
     * position indexes matching entries. Example: position 0 gives the history fragment and
     * "PRESENSI". getCount follows the fragment list, and any position past it throws from
     * List.get.
     */
    static class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
