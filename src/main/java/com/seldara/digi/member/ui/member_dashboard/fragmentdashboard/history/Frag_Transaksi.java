/*
 * Hosts the transaction history in a ViewPager with a single TRANSAKSI tab. On view creation it
 * also asks for location and camera permissions on the first run and saves the first stored
 * member's name. onCreateView reads the default preferences, then initComponent creates
 * sharedPrefMgr and builds the pager, whose one page is a FragmentTabsHistoryTrxList for the
 * stored wallet id. The member lookup runs on a background thread and writes the name through
 * sharedPrefMgr on the main thread, so initComponent must have run before that write.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;

import java.util.ArrayList;
import java.util.List;

public class Frag_Transaksi extends Fragment {

    View frag2_pesan;
    private View parent_view;

    private TabLayout tab_layout;
    private ViewPager view_pager;
    private ProgressBar progress_bar;

    private RecyclerView recyclerView;
    private SharedPreferences prefs;

    SharedPreferenceManager sharedPrefMgr;


    /**
     * Request code handed to requestPermissions below; onRequestPermissionsResult only passes the
     * result on to the superclass.
     */
    private static final int RESULT_PERMS_INITIAL = 1339;
    /**
     * Preference key whose missing value reads as true, so a fresh install counts as the first
     * run.
     */
    private static final String PREF_IS_FIRST_RUN = "firstRun";
    private static final String[] INITIAL_PERMS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
    };

    Context context = getActivity();
    private MemberRepository memberRepository;
    private Member member;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frag2_pesan = inflater.inflate(R.layout.fragment_transaksi, container, false);
        parent_view = frag2_pesan.findViewById(android.R.id.content);
        // prefs must be set here, before isFirstRun reads it a few lines below.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        initComponent();

        if(isFirstRun()) {
            // Passing the activity means the system delivers the permission result to the
            // activity's callback.
            ActivityCompat.requestPermissions(getActivity(),
                    INITIAL_PERMS, RESULT_PERMS_INITIAL);
        }

        new AsyncTask<Void, Void, Member>() {
            @Override
            protected Member doInBackground(Void... voids) {
                // Both the repository and its query run on the AsyncTask's background thread.
                memberRepository = new MemberRepository(getActivity());
                try{
                    List<Member> listMember = memberRepository.getMembers();

                    // An empty list makes get(0) throw; the catch then falls through to return
                    // null, and no name is saved.
                    member = listMember.get(0);
                    return member;

                }catch(Exception e){

                }

                return null;
            }

            @Override
            protected void onPostExecute(Member member) {

                if (member != null) {
                    sharedPrefMgr.setMemberName(member.getName());
                }

            }
        }.execute();

        return frag2_pesan;
    }

    /**
     * Reads the flag, defaulting to true, and clears it on that first read. It returns true once
     * per install and false on each later call, so call it only where that one-time side effect is
     * wanted.
     */
    private boolean isFirstRun(){
        boolean ranBefore = prefs.getBoolean(PREF_IS_FIRST_RUN, true);
        if(ranBefore){
            prefs.edit().putBoolean(PREF_IS_FIRST_RUN, false).apply();
        }
        return ranBefore;
    }


    @Override
    public void onStart() {
        super.onStart();
    }




    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }



    private void initComponent() {

        progress_bar = (ProgressBar) frag2_pesan.findViewById(R.id.progress_bar);
        sharedPrefMgr = new SharedPreferenceManager(getActivity());

        view_pager = (ViewPager) frag2_pesan.findViewById(R.id.view_pager);

        setupViewPager(view_pager);

        recyclerView = (RecyclerView) frag2_pesan.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        new ArrayList<>();

    }

    /**
     * Pages are added through the child fragment manager, so the tab fragments are nested inside
     * this fragment's lifecycle.
     */
    private void setupViewPager(ViewPager viewPager) {

        // Get the child FragmentManager.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());

        // sharedPrefMgr is created just before this call in initComponent; calling setupViewPager
        // any earlier would read a null field.
        String walletId = sharedPrefMgr.getWalletId();

        // The tab receives the wallet id through its setter rather than through a fragment
        // argument.
        adapter.addFragment(FragmentTabsHistoryTrxList.newInstanceFor(walletId), "TRANSAKSI");

        progress_bar.setVisibility(View.GONE);
        viewPager.setAdapter(adapter);
    }

    /**
     * Pager over two parallel lists. addFragment appends to both, so a page and its title share an
     * index, and getItem and getPageTitle expect a position below getCount.
     */
    static class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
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
