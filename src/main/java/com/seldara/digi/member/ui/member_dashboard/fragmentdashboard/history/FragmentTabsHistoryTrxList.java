/*
 * Shows PPOB transaction history in a swipe-refreshable list, reusing a cached copy while the last
 * successful fetch is under two whole minutes old. checkTimerApi reads a timestamp and list JSON
 * kept in SharedPreferenceTimerApi under the transaction-history entries, separate from the
 * mutation-history entries. From these it either rebuilds the list or starts a HistoryTrxTask. A
 * successful fetch stores the new list and timestamp for the next check. Instances come from
 * newInstanceFor, and onCreateView creates the preference helpers before the first checkTimerApi
 * call that needs them.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.ppob_modul.adapter.HistroryTrxListAdapter;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.TransactionHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FragmentTabsHistoryTrxList extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private HistroryTrxListAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    SharedPreferenceManager sharedPrefMgr;
    SharedPreferenceTimerApi preferenceTimerApi;

    /**
     * Set by newInstanceFor through setWalletId; the requests made by checkTimerApi take their
     * wallet id from sharedPrefMgr instead.
     */
    private String walletId;
    public static FragmentTabsHistoryTrxList newInstanceFor(String walletId) {
        FragmentTabsHistoryTrxList fragmentTabsHistoryTrxList = new FragmentTabsHistoryTrxList();
        fragmentTabsHistoryTrxList.setWalletId(walletId);
        return fragmentTabsHistoryTrxList;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    /**
     * The framework uses this no-argument constructor when it recreates the fragment.
     */
    public FragmentTabsHistoryTrxList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tabs_gallery, container, false);

        // Created before checkTimerApi runs at the end of this method, because it reads the cache
        // and the wallet id through these helpers.
        sharedPrefMgr = new SharedPreferenceManager(getActivity());
        preferenceTimerApi = new SharedPreferenceTimerApi(getActivity());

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

    @Override
    public void onRefresh() {
        // Clearing the spinner right after checkTimerApi returns leaves any network wait to the
        // task's own progress dialog.
        mSwipeRefreshLayout.setRefreshing(true);

        checkTimerApi();
        mSwipeRefreshLayout.setRefreshing(false);

    }

    private void checkTimerApi() {
        // definisi API timer
        if(preferenceTimerApi.getTransaksiHistoryTimer() != null && !"".equals(preferenceTimerApi.getTransaksiHistoryTimer())){
            // Matches the pattern used when the timestamp is saved; reformatting and re-parsing
            // now drops its milliseconds, so both times compare at whole seconds.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateNowStr = formatter.format(new Date());
            String lastTimerApi = preferenceTimerApi.getTransaksiHistoryTimer();
            try {
                Date d = formatter.parse(lastTimerApi);
                // Whole minutes since the saved fetch. A result of 0 or 1 keeps the
                // cache; for example, 90 s elapsed gives 1.
                long interval = (formatter.parse(dateNowStr).getTime() - d.getTime())/(60*1000);
                // Fetches only after two or more whole minutes; a negative gap, as after the clock
                // is set back, keeps the cache.
                if(interval > 1){
                    new HistoryTrxTask(sharedPrefMgr.getWalletId()).doTask();
                }else{
                    Gson gson = new Gson();
                    String listHistoryString = preferenceTimerApi.getTransaksiHistoryList();
                    // An empty cached string shows nothing and starts no fetch.
                    if(!listHistoryString.isEmpty()) {
                        // The anonymous TypeToken subclass gives Gson the element type, so each
                        // entry becomes a PPOB TransactionHistory rather than a map.
                        List<TransactionHistory> resultList = gson.fromJson(listHistoryString,
                                new TypeToken<List<TransactionHistory>>() {
                                }.getType());
                        mAdapter = new HistroryTrxListAdapter(getActivity(), resultList);
                        recyclerView.setAdapter(mAdapter);
                    }
                }
            } catch (ParseException e) {
                // An unparseable stored stamp skips the cache and fetches the history again.
                e.printStackTrace();
                new HistoryTrxTask(sharedPrefMgr.getWalletId()).doTask();
            }
        }else{
            new HistoryTrxTask(sharedPrefMgr.getWalletId()).doTask();
        }
    }

    /**
     * Single-use request wrapper, created for each fetch with the wallet id it will query.
     */
    private class HistoryTrxTask {
        PPOBTransactionAPI ppobTransactionAPI;
        Retrofit retrofit;
        private final String walletId;

        HistoryTrxTask(String walletId){
            this.walletId = walletId;
            // A client is built for each task from the fragment's current activity.
            retrofit = ApiDigiClient.buildClient(getActivity());
            ppobTransactionAPI = retrofit.create(PPOBTransactionAPI.class);
        }

        protected void doTask() {

            // Non-cancelable; every branch below dismisses it, including the silent one for a null
            // body.
            ProgressDialog pdLoading = new ProgressDialog(getActivity());
            pdLoading.setMessage("Mengambil data...");
            pdLoading.setCancelable(false);
            pdLoading.show();

            try{

                // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main
                // thread, so they can update the RecyclerView.
                ppobTransactionAPI.getTransactionHistory(walletId).enqueue(new Callback<ResponseAPI<List<TransactionHistory>>>() {

                    @Override
                    public void onResponse(Call<ResponseAPI<List<TransactionHistory>>> call,
                                           Response<ResponseAPI<List<TransactionHistory>>> response) {

                        ResponseAPI<List<TransactionHistory>> body = response.body();
                        if (body != null) {
                            // A false status or null content dismisses the dialog and leaves the
                            // screen and the cache as they were.
                            if (body.isStatus()) {

                                List<TransactionHistory> resultList = body.getContent();
                                if(resultList != null) {

                                    mAdapter = new HistroryTrxListAdapter(getActivity(), resultList);
                                    recyclerView.setAdapter(mAdapter);

                                    // Store the history list in the SharedPreference Timer Api
                                    Gson gson = new Gson();
                                    String json = gson.toJson(resultList);
                                    // The list is saved first, then the timestamp; checkTimerApi
                                    // uses the list only when the timestamp is fresh.
                                    preferenceTimerApi.setTransaksiHistoryList(json);

                                    // Store the timestamp  in the SharedPreference Time Api
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                    String timeValue = formatter.format(new Date());

                                    preferenceTimerApi.setTransaksiHistoryTimer(timeValue);
                                }
                            }
                            pdLoading.dismiss();

                        } else {
                            // A null body, which Retrofit gives for a non-2xx or empty response,
                            // closes the dialog without showing any message.
                            pdLoading.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<TransactionHistory>>> call, Throwable t) {
                        // Network or conversion failures show the connection-error dialog, and
                        // pressing OK restarts BottomActivity.
                        pdLoading.dismiss();
                        //cek koneksi internet
                        CommonDialog errorDialog = new CommonDialog(getActivity(),"Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!");
                        errorDialog.show();
                        errorDialog.setCommonDialogAfterOkInterface(() -> {
                            errorDialog.dismiss();
                            Intent i = new Intent(getActivity(), BottomActivity.class);
                            // Starts BottomActivity in a new task and clears the old one, so the
                            // user returns to a fresh dashboard.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        });
                    }
                });
            }catch(Exception e){
                // Covers exceptions thrown while building or enqueuing the call, before any
                // callback runs.
                pdLoading.dismiss();
                //cek koneksi internet
                CommonDialog errorDialog = new CommonDialog(getActivity(),"Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!");
                errorDialog.show();
                errorDialog.setCommonDialogAfterOkInterface(() -> {
                    errorDialog.dismiss();
                    Intent i = new Intent(getActivity(), BottomActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                });

            }

        }

    }


}
