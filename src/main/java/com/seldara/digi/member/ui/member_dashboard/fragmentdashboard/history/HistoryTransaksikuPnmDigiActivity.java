/*
 * Shows a member's transaction history screen: a one-tab pager holding a history list fragment for
 * the stored wallet id, a read-only wallet id field, and a balance label fetched from the server
 * on every start. onCreate wires the views through initComponent and asks for location and camera
 * permissions only on the first run. It then loads the stored member on a background thread and
 * saves the member's name into shared preferences. The balance label shows a zero placeholder
 * until showEWalletBalance succeeds, which sets mBalanceShown so the placeholder is not written
 * over a real value. Tapping the balance opens the mutation list, and logout clears stored members
 * before restarting at the login screen.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import android.Manifest;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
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
import com.seldara.digi.member.ui.member_dompet.TransferWalletActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;
import com.seldara.digi.member.ui.member_top_up.TopUpChannelListExpandActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryTransaksikuPnmDigiActivity extends BaseActivity implements View.OnClickListener{


    Toolbar toolbar;
    private HistoryPresensiListAdapter mAdapter;
    private View parent_view;

    /**
     * Request code sent with INITIAL_PERMS; onRequestPermissionsResult only forwards to the
     * superclass, so this code is not checked anywhere here.
     */
    private static final int RESULT_PERMS_INITIAL = 1339;
    private static final String[] INITIAL_PERMS={
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
    };

    private TabLayout tab_layout;
    private RecyclerView recyclerView;
    private ViewPager view_pager;
    private ProgressBar progress_bar;
    private TextView userInfoView;
    private TextView profileNik;

    Context context = this;

    private ImageView  mDashboardHistoriTrxButton;
    private Button mDashboardTopUpButton;
    private FloatingActionButton
            mDashBoardAbsensiButton,
            mTransferWalletButton,
            mAccountProfileButton
    ;

    /**
     * MEMBER DOMPET SECTION
     */

    private MemberRepository memberRepository;
    private Member member;
    private TextView
            mIdWallet
    ;
    private TextView mSaldoAmtView;
    /**
     * Set to true once the server balance has been displayed; the background member load checks
     * it, so its zero placeholder never replaces a real balance even when the wallet call finishes
     * first.
     */
    private boolean mBalanceShown;

    private long backPressedTime;
    private Toast backToast;


    /**
     * USING SHARED PREFERENCE
     */

    SharedPreferenceManager sharedPrefMgr;

    private SharedPreferences prefs;
    /**
     * Read with a default of true, so a missing key counts as a first run.
     */
    private static final String PREF_IS_FIRST_RUN = "firstRun";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pnmdigi_transaksiku_dashboard);

        parent_view = findViewById(android.R.id.content);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initComponent();
        // isFirstRun stores false on its first true result, so the permission prompt appears only
        // while the flag is unset; later launches skip it even if the permissions were denied.
        if (isFirstRun()) {
            ActivityCompat.requestPermissions(this,
                    INITIAL_PERMS,
                    RESULT_PERMS_INITIAL);
        }

        // Reads members off the main thread and takes the first one; any failure, including an
        // empty list where get(0) throws, is caught and yields null.
        new AsyncTask<Void, Void, Member>() {
            @Override
            protected Member doInBackground(Void... avoid) {
                memberRepository = new MemberRepository(HistoryTransaksikuPnmDigiActivity.this);
                try {
                    List<Member> memberObj = memberRepository.getMembers();
                    member = memberObj.get(0);
                    return member;
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Member memberparam) {
                Calendar calendarInstance = Calendar.getInstance() ;

                // no member is returned when the repository lookup failed
                if (memberparam != null) {
                    memberparam.getName();
                    // sharedPrefMgr is created in initComponent, which runs before this task
                    // starts, so it is set when onPostExecute runs on the main thread.
                    sharedPrefMgr.setMemberName(memberparam.getName());
                }

                mSaldoAmtView = findViewById(R.id.member_ewallet_info);
                // Zero placeholder, written only while mBalanceShown is still false.
                String namaMember = "0";
                if (!mBalanceShown) {
                    mSaldoAmtView.setText("Rp. " + Formatter.currencyFormat(namaMember));
                }

            }

        }.execute();
        // Runs after initComponent, so R.id.toolbar replaces member_date_info_toolbar as the
        // support action bar and is the one that gets the title and the up arrow.
        initToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the balance each time the activity starts, not only when it is created.
        showEWalletBalance();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private boolean isFirstRun() {
        // True means there was no earlier run: the default is true, and the flag is stored as
        // false right after. Only the first call returns true until the preference is cleared.
        boolean ranBefore = prefs.getBoolean(PREF_IS_FIRST_RUN, true);
        if (ranBefore) {
            // first time this method is called
            prefs.edit().putBoolean(PREF_IS_FIRST_RUN, false).apply();
        }
        return ranBefore;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED==
                ContextCompat.checkSelfPermission(this, perm));
    }

    private void initComponent() {

        // Looked up first because setupViewPager hides it.
        progress_bar = findViewById(R.id.progress_bar); //progress bar
        // Must exist before setupViewPager and initializeViewValue, since both read the wallet id
        // from it.
        sharedPrefMgr = new SharedPreferenceManager(this);

        view_pager = findViewById(R.id.view_pager);
        setupViewPager(view_pager);




        toolbar = (Toolbar) findViewById(R.id.member_date_info_toolbar);
        setSupportActionBar(this.toolbar);
        Tools.setSystemBarColor(this, R.color.blue_header_pnmdigi); // menyesuaikan warna toolbar

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);



        mIdWallet = findViewById(R.id.id_wallet);
        // Clearing the key listener keeps the wallet id text from being edited.
        mIdWallet.setKeyListener(null);

        mDashboardTopUpButton = findViewById(R.id.btn_topup_transaksi); //aktif
        mDashboardTopUpButton.setOnClickListener(this);


        mSaldoAmtView = findViewById(R.id.member_ewallet_info);
        // The balance label acts as a button; onClick opens the mutation list for it.
        mSaldoAmtView.setOnClickListener(this);



        initializeViewValue();


    }


    /**
     * Builds a pager with the single tab "TRANSAKSI", holding the history list fragment for the
     * stored wallet id. The id is read once here, so a later change in preferences needs a new
     * pager to show.
     */
    private void setupViewPager(ViewPager viewPager) {
        HistoryTransaksikuPnmDigiActivity.SectionsPagerAdapter adapter = new HistoryTransaksikuPnmDigiActivity.SectionsPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(FragmentTabsHistoryTrxList.newInstanceFor(sharedPrefMgr.getWalletId()), "TRANSAKSI");

        progress_bar.setVisibility(View.GONE);
        viewPager.setAdapter(adapter);
    }


    /**
     * Asks the attendance API whether the stored employee id is whitelisted and saves the answer
     * as a boolean in preferences. A null body or a failed call leaves the saved value unchanged.
     */
    private void checkWhiteList(){
        AttendanceAPI attendanceAPI = ApiDigiClient.buildClient(context).create(AttendanceAPI.class);
        Call<ResponseAPI<WhitelistAttendance>> post = attendanceAPI.checkWhitelistAttendance(sharedPrefMgr.getEmployeeId());
        post.enqueue(new Callback<ResponseAPI<WhitelistAttendance>>() {
            @Override
            public void onResponse(Call<ResponseAPI<WhitelistAttendance>> call, Response<ResponseAPI<WhitelistAttendance>> response) {
                progress_bar.setVisibility(View.GONE);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HistoryTransaksikuPnmDigiActivity.this);

                if(response.body() != null){
                    boolean status = response.body().isStatus();
                    if(status){
                        WhitelistAttendance currentData = response.body().getContent();

                        sharedPrefMgr.setWhitelist(true);

                    } else {
                        sharedPrefMgr.setWhitelist(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<WhitelistAttendance>> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the wallet for the stored id asynchronously. Only a non-null body with status true
     * updates the label, so error replies and network failures leave the earlier text in place;
     * failures are only logged.
     */
    private void showEWalletBalance(){
        try {
            MemberAPI api = ApiDigiClient.buildClient(context).create(MemberAPI.class);
            Call<ResponseAPI<Wallet>> walletInfoRequest = api.getWalletInfo(sharedPrefMgr.getWalletId());
            Log.d("WALLET", sharedPrefMgr.getWalletId());
            walletInfoRequest.enqueue(new Callback<ResponseAPI<Wallet>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                    ResponseAPI<Wallet> result = response.body();
                    if (result != null && result.isStatus()) {
                        Wallet resultBalance = result.getContent();
                        mSaldoAmtView.setText("Rp. " + Formatter.currencyFormat(resultBalance.getBalance()));
                        mBalanceShown = true;
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                    Log.d("LOG",String.valueOf(t.getMessage()));
                }
            });
        } catch (Exception e){

        }
    }

    private void initializeViewValue(){
        mIdWallet.setText(sharedPrefMgr.getWalletId());

    }



    /**
     * Logout deletes all stored members on a background thread and only then opens the login
     * screen. Every branch still falls through to the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.action_logout) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... aVoid) {
                    memberRepository = new MemberRepository(HistoryTransaksikuPnmDigiActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    Intent intent = new Intent(HistoryTransaksikuPnmDigiActivity.this, LoginActivity.class);
                    // Clearing the task removes this screen and the rest of the back stack, so
                    // Back cannot return here after logout.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }.execute();
        } else if (item.getItemId() == R.id.action_profile) {
            // no action for the profile item
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by comparing the clicked view with the stored view fields, and any unmatched view
     * shows a "Coming soon" toast. In this class only the top-up button and the balance label
     * register this listener.
     */
    @Override
    public void onClick(View view) {
        if (view == mDashBoardAbsensiButton) {
            startActivity(new Intent(this, AbsenceQrActivity.class));
        } else if (view == mTransferWalletButton) {
            startActivity(new Intent(this, TransferWalletActivity.class));
        } else if (view == mAccountProfileButton) {
            // no action for the profile button
        } else if (view == mDashboardTopUpButton) {
            startActivity(new Intent(this, TopUpChannelListExpandActivity.class));
        } else if(view == mSaldoAmtView){
            startActivity(new Intent(this, WalletMutationListActivity.class));
        } else {
            Toast.makeText(getApplicationContext(), "Coming soon !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled only through addFragment, so index i
     * in one list matches index i in the other; getPageTitle depends on that.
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

    /**
     * Returns true without inflating anything, so no menu items of its own are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("History Transaksiku");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

}
