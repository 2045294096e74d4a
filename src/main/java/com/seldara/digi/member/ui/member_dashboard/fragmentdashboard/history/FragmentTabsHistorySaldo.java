package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.member.adapter.NewWalletTransactionHistoryListAdapter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.TransactionHistory;

import java.lang.reflect.Type;
import java.util.List;

/**
 * History tab of the wallet's balance mutations (GET api-members/wallet/mutasi/{walletId}) for
 * the signed-in wallet, grouped by day (NewWalletTransactionHistoryListAdapter). The list is kept
 * under the historySaldo keys of SharedPreferenceTimerApi, apart from the mutation screen's own
 * cache, and reused while the last saved fetch is recent.
 */
public class FragmentTabsHistorySaldo extends FragmentTabsHistoryBase<TransactionHistory> {

    public FragmentTabsHistorySaldo() {
        // Required empty public constructor
    }

    /** One fetch for one wallet. */
    @Override
    protected HistoryRequest<TransactionHistory> newHistoryRequest() {
        final String walletId = sharedPrefMgr.getWalletId();
        final MemberAPI memberAPI = ApiDigiClient.buildClient(getActivity()).create(MemberAPI.class);
        return () -> memberAPI.walletMutation(walletId);
    }

    @Override
    protected String getHistoryTimer() {
        return preferenceTimerApi.getHistorySaldoTimer();
    }

    @Override
    protected void setHistoryTimer(String historyTimer) {
        preferenceTimerApi.setHistorySaldoTimer(historyTimer);
    }

    @Override
    protected String getHistoryList() {
        return preferenceTimerApi.getHistorySaldoList();
    }

    @Override
    protected void setHistoryList(String historyList) {
        preferenceTimerApi.setHistorySaldoList(historyList);
    }

    @Override
    protected Type getHistoryListType() {
        return new SaldoTransactionHistoryListType(this).getType();
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(List<TransactionHistory> items) {
        return new NewWalletTransactionHistoryListAdapter(getActivity(), items);
    }
}
