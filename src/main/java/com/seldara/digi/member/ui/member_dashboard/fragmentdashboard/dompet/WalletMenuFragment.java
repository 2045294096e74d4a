package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager.CekUserMonitApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager.GetModuleSettingMonitApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager.ReqAccessTokenSaldoWalletDompetApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.WalletMutationListActivity;
import com.seldara.digi.member.ui.member_dompet.TransferWalletActivity;
import com.seldara.digi.member.ui.member_monit.home.HomeMonitActivity;
import com.seldara.digi.member.ui.member_monit.isi_saldo.IsiSaldoActivity;
import com.seldara.digi.member.ui.member_monit.registrasi.RegisMonitFirstActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.TarikSaldoCekStatusModul;

/**
 * The wallet tab of BottomActivity ("walletmenu"): the wallet balance (masked and shown again with
 * saldo_on / saldo_off) with top-up (virtual accounts), transfer, withdrawal and mutation entries,
 * and the Monit virtual debit card ("Digi Card").
 *
 * <p>The balance is asked for (ReqAccessTokenSaldoWalletDompetApiManager) whenever the tab comes
 * into view. The Monit part follows the module setting "monit_apps_new"
 * (GetModuleSettingMonitApiManager): status 0 shows the maintenance panel, otherwise the Monit
 * panel, whose state comes from the member's card (CekUserMonitApiManager, via cekUserMonit):
 * no card offers the activation (RegisMonitFirstActivity), a card opens HomeMonitActivity, and a
 * failed lookup offers a reload. Both answers are cached by the managers with a time stamp and
 * reused while fresh.
 */
public class WalletMenuFragment extends Fragment {

    /** Minutes the cached Monit module setting is reused. */
    static final long MODULE_CACHE_MINUTES = 30;
    /** Minutes a cached "this member has a card" answer is reused. */
    static final long CARD_CACHE_MINUTES = 60;

    public SharedPreferenceManager sharedPrefMgr;
    public SharedPreferenceTimerApi preferenceTimerApi;

    View view;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView txt_nama;
    TextView txt_wallet_id;

    // Balance. The label is one view: saldoEWalletView and mSaldoAmtView both point at it (the
    // token step writes the first, the balance step the second).
    public ShimmerRecyclerView shimmer_recycler_view_saldo;
    public TextView mSaldoAmtView;
    public TextView saldoEWalletView;
    public ImageView saldo_on;
    public ImageView saldo_off;
    /** The balance in rupiah as last read from the server; 0 when it could not be read. */
    public int walletBalance;
    boolean saldoShown = true;

    LinearLayout btn_isi_saldo, btn_transfer, btn_tarik_saldo, btn_mutasi;

    // Monit
    public LinearLayout lin_menu_monit_aktif;
    public LinearLayout lin_menu_monit_maintenance;
    public LinearLayout lin_infoBeforeAktif;
    public LinearLayout lin_infoAfterAktif;
    public LinearLayout sedang_muat_info_monit;
    Button btn_aktifkan_monit;
    Button btn_buka_monit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wallet_menu, container, false);
        sharedPrefMgr = new SharedPreferenceManager(getActivity());
        preferenceTimerApi = new SharedPreferenceTimerApi(getActivity());

        Formatter.firebaseLog(getActivity(), "DOMPET", "HALAMAN");

        initComponent();
        loadMonit(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && saldoShown) {
            loadSaldo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            if (saldoShown) {
                loadSaldo();
            }
            loadMonit(false);
        }
    }

    private void initComponent() {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_wallet);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadSaldo();
            loadMonit(true);
            swipeRefreshLayout.setRefreshing(false);
        });

        txt_nama = view.findViewById(R.id.wallet_nama);
        txt_wallet_id = view.findViewById(R.id.wallet_id);
        String name = sharedPrefMgr.getMemberName();
        txt_nama.setText(name == null || "".equals(name) ? sharedPrefMgr.getUserName() : name);
        String walletId = sharedPrefMgr.getWalletId();
        txt_wallet_id.setText(getString(R.string.home_id_wallet, walletId == null ? "-" : walletId));

        shimmer_recycler_view_saldo = view.findViewById(R.id.shimmer_recycler_view_saldo);
        shimmer_recycler_view_saldo.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSaldoAmtView = view.findViewById(R.id.wallet_saldo);
        saldoEWalletView = mSaldoAmtView;
        mSaldoAmtView.setText(HomeFragment.SALDO_KOSONG);
        mSaldoAmtView.setOnClickListener(v -> startActivity(new Intent(getActivity(), WalletMutationListActivity.class)));
        saldo_on = view.findViewById(R.id.saldo_on);
        saldo_on.setOnClickListener(v -> hideSaldo());
        saldo_off = view.findViewById(R.id.saldo_off);
        saldo_off.setOnClickListener(v -> loadSaldo());

        btn_isi_saldo = view.findViewById(R.id.btn_wallet_isi_saldo);
        btn_isi_saldo.setOnClickListener(v -> startActivity(new Intent(getActivity(), IsiSaldoActivity.class)));
        btn_transfer = view.findViewById(R.id.btn_wallet_transfer);
        btn_transfer.setOnClickListener(v -> openWithBalance(TransferWalletActivity.class));
        btn_tarik_saldo = view.findViewById(R.id.btn_wallet_tarik_saldo);
        btn_tarik_saldo.setOnClickListener(v -> openWithBalance(TarikSaldoCekStatusModul.class));
        btn_mutasi = view.findViewById(R.id.btn_wallet_mutasi);
        btn_mutasi.setOnClickListener(v -> startActivity(new Intent(getActivity(), WalletMutationListActivity.class)));

        lin_menu_monit_aktif = view.findViewById(R.id.lin_menu_monit_aktif);
        lin_menu_monit_maintenance = view.findViewById(R.id.lin_menu_monit_maintenance);
        lin_infoBeforeAktif = view.findViewById(R.id.lin_infoBeforeAktif);
        lin_infoAfterAktif = view.findViewById(R.id.lin_infoAfterAktif);
        sedang_muat_info_monit = view.findViewById(R.id.sedang_muat_info_monit);
        btn_aktifkan_monit = view.findViewById(R.id.btn_aktifkan_monit);
        btn_aktifkan_monit.setOnClickListener(v -> startActivity(new Intent(getActivity(), RegisMonitFirstActivity.class)));
        btn_buka_monit = view.findViewById(R.id.btn_buka_monit);
        btn_buka_monit.setOnClickListener(v -> startActivity(new Intent(getActivity(), HomeMonitActivity.class)));
        view.findViewById(R.id.btn_refresh_monit).setOnClickListener(v -> cekUserMonit());
    }

    // ------------------------------------------------------------------ balance

    /** Asks for the balance (police members/wallet/{walletId}); the manager shows it. */
    void loadSaldo() {
        saldoShown = true;
        saldo_on.setVisibility(View.VISIBLE);
        saldo_off.setVisibility(View.GONE);
        String walletId = sharedPrefMgr.getWalletId();
        HomeFragment.start(this, () -> new ReqAccessTokenSaldoWalletDompetApiManager(this, "/members/wallet/" + walletId));
    }

    /** Masks the balance until saldo_off is tapped. */
    void hideSaldo() {
        saldoShown = false;
        HomeFragment.hideSaldo(shimmer_recycler_view_saldo, mSaldoAmtView, saldo_on, saldo_off);
    }

    /**
     * Transfer and withdrawal spend the balance: with a balance of nothing they are not opened.
     * A balance that could not be read asks for a reload instead.
     */
    private void openWithBalance(Class<?> target) {
        if (walletBalance <= 0) {
            boolean unread = HomeFragment.SALDO_KOSONG.contentEquals(mSaldoAmtView.getText());
            Toast.makeText(getActivity(), unread ? R.string.home_wallet_saldo_belum_termuat
                    : R.string.home_wallet_saldo_tidak_cukup, Toast.LENGTH_SHORT).show();
            if (unread) {
                loadSaldo();
            }
            return;
        }
        startActivity(new Intent(getActivity(), target));
    }

    // ------------------------------------------------------------------ Monit

    /**
     * The Monit panel: a fresh cached module setting is reused (status 0 shows the maintenance
     * panel), otherwise the setting is asked for; GetModuleSettingMonitApiManager then calls
     * cekUserMonit when the module is on.
     */
    void loadMonit(boolean force) {
        if (!force && HomeFragment.isFresh(preferenceTimerApi.getModuleMonitTimer(), MODULE_CACHE_MINUTES)) {
            ModuleSetting cached = null;
            try {
                cached = new Gson().fromJson(preferenceTimerApi.getModuleMonitList(), ModuleSetting.class);
            } catch (Exception e) {
                cached = null;
            }
            if (cached != null) {
                if (cached.getStatus() == 0) {
                    lin_menu_monit_maintenance.setVisibility(View.VISIBLE);
                    lin_menu_monit_aktif.setVisibility(View.GONE);
                } else {
                    lin_menu_monit_maintenance.setVisibility(View.GONE);
                    lin_menu_monit_aktif.setVisibility(View.VISIBLE);
                    showCardOrAsk();
                }
                return;
            }
        }
        HomeFragment.start(this, () -> new GetModuleSettingMonitApiManager(this));
    }

    /** A card found a short while ago is shown as it is; otherwise the card is looked up. */
    private void showCardOrAsk() {
        if (HomeFragment.isFresh(preferenceTimerApi.getCekUserMonitTimer(), CARD_CACHE_MINUTES)) {
            lin_infoBeforeAktif.setVisibility(View.GONE);
            lin_infoAfterAktif.setVisibility(View.VISIBLE);
            sedang_muat_info_monit.setVisibility(View.GONE);
        } else {
            cekUserMonit();
        }
    }

    /** Looks up the member's Monit card (digi-card/card/{absensiId}). */
    public void cekUserMonit() {
        HomeFragment.start(this, () -> new CekUserMonitApiManager(this));
    }
}
