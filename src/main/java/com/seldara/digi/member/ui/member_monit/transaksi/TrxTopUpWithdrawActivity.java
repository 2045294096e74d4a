/*
 * Hosts a tabbed top-up and withdraw screen, where a TabLayout and a ViewPager are kept in step in
 * both directions. The ViewPager takes its pages from PagerAdapterTopUpWithdraw, sized by the tab
 * count in the layout. Each tab gets a custom title view. An optional "tab_layout" intent extra
 * picks the first page when it equals "topup". DoubleCheckedSecurity is run each time the screen
 * starts or resumes.
 */
package com.seldara.digi.member.ui.member_monit.transaksi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;

public class TrxTopUpWithdrawActivity extends AppCompatActivity {
    public SharedPreferenceManager sharedPrefMgr;
    String tab_terpilih = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_activity_topup_withdraw);
        sharedPrefMgr= new SharedPreferenceManager(this);
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running the check in both onStart and onResume means it repeats whenever the screen
        // returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added; returning true still lets the (empty) options menu be shown.
        return true;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Top up & Withdraw");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }
    private void initComponent() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        Intent intent = this.getIntent();
        try{
            // getStringExtra returns null when the extra is absent, and the equals check below
            // treats that case as "not topup".
            tab_terpilih = intent.getStringExtra("tab_layout");
        }catch (Exception e) {
            tab_terpilih = "";
        }

        // The page count comes from the tabs declared in the layout, so pages and tabs stay
        // one-to-one.
        PagerAdapterTopUpWithdraw pagerAdapter = new PagerAdapterTopUpWithdraw(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Page swipes update the selected tab, and the tab listener below moves the pager, so the
        // two stay synced.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // give every tab a custom title view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.tab_layout, tabLayout, false);
            TextView tabtitle = (TextView) relativeLayout.findViewById(R.id.tab_title);
            tabtitle.setText(tab.getText());
            tab.setCustomView(relativeLayout);
            // The listener is already attached, so each select() moves the pager. With three tabs,
            // the pager ends on page 2, the last tab, unless the check below resets it.
            tab.select();
        }
        // Only "topup" forces page 0; any other value, or none, leaves the last tab selected.
        if("topup".equals(this.tab_terpilih)){
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the toolbar's up arrow, simply closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
