package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.ppob_modul.adapter.NewHistroryTrxListAdapter;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.TransactionHistory;

import java.lang.reflect.Type;
import java.util.List;

/**
 * History tab of the wallet's PPOB transactions (GET api-transactions/v10/transactions/wallet/
 * {walletId}) for the signed-in wallet, grouped by day with receipt details
 * (NewHistroryTrxListAdapter). The list is kept under the historyPPOB keys of
 * SharedPreferenceTimerApi, apart from the transaction screen's own cache, and reused while the
 * last saved fetch is recent.
 */
public class FragmentTabsHistoryPPOB extends FragmentTabsHistoryBase<TransactionHistory> {

    public FragmentTabsHistoryPPOB() {
        // Required empty public constructor
    }

    /** One fetch for one wallet. */
    @Override
    protected HistoryRequest<TransactionHistory> newHistoryRequest() {
        final String walletId = sharedPrefMgr.getWalletId();
        final PPOBTransactionAPI ppobTransactionAPI = ApiDigiClient.buildClient(getActivity()).create(PPOBTransactionAPI.class);
        return () -> ppobTransactionAPI.getTransactionHistory(walletId);
    }

    @Override
    protected String getHistoryTimer() {
        return preferenceTimerApi.getHistoryPPOBTimer();
    }

    @Override
    protected void setHistoryTimer(String historyTimer) {
        preferenceTimerApi.setHistoryPPOBTimer(historyTimer);
    }

    @Override
    protected String getHistoryList() {
        return preferenceTimerApi.getHistoryPPOBList();
    }

    @Override
    protected void setHistoryList(String historyList) {
        preferenceTimerApi.setHistoryPPOBList(historyList);
    }

    @Override
    protected Type getHistoryListType() {
        return new PPOBTransactionHistoryType(this).getType();
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(List<TransactionHistory> items) {
        return new NewHistroryTrxListAdapter(getActivity(), items);
    }
}
