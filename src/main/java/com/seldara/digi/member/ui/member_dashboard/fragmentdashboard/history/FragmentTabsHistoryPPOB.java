package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.ppob_modul.adapter.NewHistroryTrxListAdapter;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.TransactionHistory;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * History tab of the wallet's PPOB transactions (GET api-transactions/v10/transactions/wallet/
 * {walletId}) for the signed-in wallet, grouped by day with receipt details
 * (NewHistroryTrxListAdapter). The list is kept under the historyPPOB keys of
 * SharedPreferenceTimerApi, apart from the transaction screen's own cache, and reused while the
 * last saved fetch is recent.
 */
public class FragmentTabsHistoryPPOB extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TIMER_PATTERN = "dd-MM-yyyy HH:mm:ss";

    private RecyclerView recyclerView;
    private LinearLayout history_kosong;
    private NewHistroryTrxListAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    SharedPreferenceManager sharedPrefMgr;
    SharedPreferenceTimerApi preferenceTimerApi;

    public FragmentTabsHistoryPPOB() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zn_fragment_tabs_history, container, false);

        sharedPrefMgr = new SharedPreferenceManager(getActivity());
        preferenceTimerApi = new SharedPreferenceTimerApi(getActivity());

        history_kosong = (LinearLayout) view.findViewById(R.id.history_kosong);
        recyclerView = (RecyclerView) view.findViewById(R.id.tabRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        checkTimerApi();

        return view;
    }

    /**
     * A refresh is subject to the same cache window as the first load.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        checkTimerApi();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the saved list when it was fetched less than two minutes ago (whole minutes, modulo
     * 60, as the other history tabs count them), and fetches it otherwise. No stored stamp means
     * nothing has been saved yet.
     */
    private void checkTimerApi() {
        String lastTimerApi = preferenceTimerApi.getHistoryPPOBTimer();
        if (lastTimerApi != null && !"".equals(lastTimerApi)) {
            SimpleDateFormat formatter = new SimpleDateFormat(TIMER_PATTERN);
            String dateNowStr = formatter.format(new Date());
            try {
                Date d = formatter.parse(lastTimerApi);
                long interval = (formatter.parse(dateNowStr).getTime() - d.getTime()) / (60 * 1000) % 60;
                if (interval > 1) {
                    new HistoryPPOBTask(sharedPrefMgr.getWalletId()).doTask();
                } else {
                    String listHistoryString = preferenceTimerApi.getHistoryPPOBList();
                    if (listHistoryString != null && !listHistoryString.isEmpty()) {
                        List<TransactionHistory> resultList = new Gson().fromJson(listHistoryString,
                                new PPOBTransactionHistoryType(this).getType());
                        showList(resultList);
                    } else {
                        new HistoryPPOBTask(sharedPrefMgr.getWalletId()).doTask();
                    }
                }
            } catch (ParseException e) {
                // An unreadable stamp is treated as no stamp.
                new HistoryPPOBTask(sharedPrefMgr.getWalletId()).doTask();
            }
        } else {
            new HistoryPPOBTask(sharedPrefMgr.getWalletId()).doTask();
        }
    }

    /** An empty list shows the "no history" note instead of the list. */
    private void showList(List<TransactionHistory> resultList) {
        if (resultList == null || resultList.isEmpty()) {
            recyclerView.setAdapter(null);
            history_kosong.setVisibility(View.VISIBLE);
        } else {
            mAdapter = new NewHistroryTrxListAdapter(getActivity(), resultList);
            recyclerView.setAdapter(mAdapter);
            history_kosong.setVisibility(View.GONE);
        }
    }

    private void showConnectionError() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        CommonDialog errorDialog = new CommonDialog(getActivity(), "Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!");
        errorDialog.show();
        errorDialog.setCommonDialogAfterOkInterface(() -> {
            errorDialog.dismiss();
            Intent i = new Intent(getActivity(), BottomActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        });
    }

    /**
     * One fetch for one wallet. A successful list is shown, then saved with its time stamp (list
     * first, so a new stamp always follows its list); a false status or a null body changes
     * nothing.
     */
    private class HistoryPPOBTask {
        private final String walletId;
        private final PPOBTransactionAPI ppobTransactionAPI;

        HistoryPPOBTask(String walletId) {
            this.walletId = walletId;
            ppobTransactionAPI = ApiDigiClient.buildClient(getActivity()).create(PPOBTransactionAPI.class);
        }

        protected void doTask() {
            final ProgressDialog pdLoading = new ProgressDialog(getActivity());
            pdLoading.setMessage("Mengambil data...");
            pdLoading.setCancelable(false);
            pdLoading.show();

            try {
                ppobTransactionAPI.getTransactionHistory(walletId).enqueue(new Callback<ResponseAPI<List<TransactionHistory>>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<List<TransactionHistory>>> call,
                                           Response<ResponseAPI<List<TransactionHistory>>> response) {
                        pdLoading.dismiss();
                        if (!isAdded()) {
                            return;
                        }
                        ResponseAPI<List<TransactionHistory>> body = response.body();
                        if (body != null && body.isStatus()) {
                            List<TransactionHistory> resultList = body.getContent();
                            showList(resultList);
                            if (resultList != null) {
                                preferenceTimerApi.setHistoryPPOBList(new Gson().toJson(resultList));
                                preferenceTimerApi.setHistoryPPOBTimer(new SimpleDateFormat(TIMER_PATTERN).format(new Date()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<TransactionHistory>>> call, Throwable t) {
                        pdLoading.dismiss();
                        showConnectionError();
                    }
                });
            } catch (Exception e) {
                pdLoading.dismiss();
                showConnectionError();
            }
        }
    }
}
