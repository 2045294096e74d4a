package com.seldara.digi.member.ui.member_dashboard.bottomnav;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.utils.ConstantString;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.apiManager.ReqAccessTokenFindDashboardApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.WalletMenuFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.Frag_Transaksi;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;
import com.seldara.library.utils.AESCrypt;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in host: a bottom navigation whose tabs hold the dashboard fragments. Callers choose
 * the tab with the "targetfragment" extra ("history_transaksi", "profile", "walletmenu"; see
 * ConstantString.home_*); an unknown or absent value opens the first tab. "kamera_depan" (sent by
 * the profile's settings sheet on its way back) reopens the profile tab. All extras are handed to
 * the profile fragment as its arguments, so "status_passowrd" = "1" shows its password warning.
 *
 * Tabs join as their fragments come in: register each one in {@link #registerTabs()} in display
 * order. The home tab (HomeFragment) comes first, so it opens when no tab is asked for; the
 * wallet tab ("walletmenu", WalletMenuFragment) follows it.
 */
public class BottomActivity extends AppCompatActivity {

    public static final String EXTRA_TARGET_FRAGMENT = "targetfragment";
    /** Member-data sync (police members/find) is repeated after this many hours. */
    private static final long PROFILE_SYNC_HOURS = 10;
    private static final String STATE_TAB = "bottom_current_tab";

    public SharedPreferenceManager sharedPrefMgr;
    public SharedPreferenceTimerApi preferenceTimerApi1;

    BottomNavigationView bottomNavigationView;
    private final List<Tab> tabs = new ArrayList<>();
    private String currentTab;

    /** Builds a tab's fragment from the intent that opened the host. */
    interface FragmentFactory {
        Fragment create(Intent intent);
    }

    static final class Tab {
        final String key;
        final int titleRes;
        final int iconRes;
        final FragmentFactory factory;

        Tab(String key, int titleRes, int iconRes, FragmentFactory factory) {
            this.key = key;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.factory = factory;
        }
    }

    private void registerTabs() {
        tabs.add(new Tab(HomeFragment.TAB_KEY, R.string.home_tab_beranda,
                android.R.drawable.ic_menu_today, intent -> new HomeFragment()));
        tabs.add(new Tab(ConstantString.home_walletmenu, R.string.home_tab_dompet,
                android.R.drawable.ic_menu_agenda, intent -> new WalletMenuFragment()));
        tabs.add(new Tab(ConstantString.home_history_transaksi, R.string.hub_tab_history_transaksi,
                android.R.drawable.ic_menu_recent_history, intent -> new Frag_Transaksi()));
        tabs.add(new Tab(ConstantString.home_profile, R.string.hub_tab_profile,
                android.R.drawable.ic_menu_myplaces, intent -> {
                    ProfileMenuFragment fragment = new ProfileMenuFragment();
                    if (intent != null && intent.getExtras() != null) {
                        fragment.setArguments(new Bundle(intent.getExtras()));
                    }
                    return fragment;
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_nav);

        sharedPrefMgr = new SharedPreferenceManager(this);
        preferenceTimerApi1 = new SharedPreferenceTimerApi(this);

        registerTabs();
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        Menu menu = bottomNavigationView.getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            menu.add(Menu.NONE, i + 1, i, tab.titleRes).setIcon(tab.iconRes);
        }
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int index = item.getItemId() - 1;
            if (index < 0 || index >= tabs.size()) {
                return false;
            }
            showTab(tabs.get(index).key);
            return true;
        });

        String tab = savedInstanceState != null ? savedInstanceState.getString(STATE_TAB) : null;
        selectTab(tab != null ? tab : tabFrom(getIntent()));

        syncProfileIfStale();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(tabFrom(intent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TAB, currentTab);
    }

    /** The tab an intent asks for; the first tab when it names none that exists. */
    String tabFrom(Intent intent) {
        if (intent != null) {
            String target = intent.getStringExtra(EXTRA_TARGET_FRAGMENT);
            if (target != null && indexOf(target) >= 0) {
                return target;
            }
            if (intent.hasExtra(ConstantString.home_kamera_depan) && indexOf(ConstantString.home_profile) >= 0) {
                return ConstantString.home_profile;
            }
        }
        return tabs.isEmpty() ? null : tabs.get(0).key;
    }

    private int indexOf(String key) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the tab with this key and marks it in the navigation; unknown keys are ignored. */
    public void selectTab(String key) {
        int index = key == null ? -1 : indexOf(key);
        if (index < 0) {
            return;
        }
        if (bottomNavigationView.getSelectedItemId() == index + 1) {
            // Already marked, so the listener would not run.
            showTab(key);
        } else {
            bottomNavigationView.setSelectedItemId(index + 1);
        }
    }

    /**
     * Tabs keep their fragment once made: the chosen one is shown (made on first use), the others
     * hidden, so a tab keeps its state and its loaded data while the user moves between tabs.
     */
    private void showTab(String key) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        for (Tab tab : tabs) {
            Fragment fragment = fm.findFragmentByTag(tab.key);
            if (tab.key.equals(key)) {
                if (fragment == null) {
                    tx.add(R.id.frame_container, tab.factory.create(getIntent()), tab.key);
                } else {
                    tx.show(fragment);
                }
            } else if (fragment != null) {
                tx.hide(fragment);
            }
        }
        tx.commitNow();
        currentTab = key;
    }

    /**
     * Refreshes phone, email and time zone from the server when the last sync is missing or older
     * than PROFILE_SYNC_HOURS; ReqAccessTokenFindDashboardApiManager records the new sync time.
     */
    private void syncProfileIfStale() {
        if (!HomeFragment.isFresh(preferenceTimerApi1.getSycnProfileTimer(), PROFILE_SYNC_HOURS * 60)) {
            new ReqAccessTokenFindDashboardApiManager(this, "/members/find").call();
        }
    }

    /**
     * Whether the stored password (AES text, as kept in SharedPreferenceManager) meets the
     * password standard of the registration and change forms: at least 8 characters mixing letters
     * and digits (not only lower case, only upper case, only letters or only digits). A password
     * that is missing or cannot be read is not judged and counts as standard.
     */
    public static boolean checkStandardPassword(String encryptedPassword) {
        if (encryptedPassword == null || encryptedPassword.isEmpty()) {
            return true;
        }
        String password;
        try {
            password = AESCrypt.decrypt(encryptedPassword);
        } catch (Exception e) {
            return true;
        }
        if (password == null) {
            return true;
        }
        if (password.length() < 8) {
            return false;
        }
        return !(Formatter.regexFormatPassword(password)
                || Formatter.regexFormatPasswordHurufBesar(password)
                || Formatter.regexFormatPasswordHurufBesarDanKecil(password)
                || Formatter.regexFormatPasswordAngka(password));
    }

    /**
     * Back from another tab returns to the first tab; back from the first tab leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (!tabs.isEmpty() && currentTab != null && !tabs.get(0).key.equals(currentTab)) {
            selectTab(tabs.get(0).key);
        } else {
            super.onBackPressed();
        }
    }
}
