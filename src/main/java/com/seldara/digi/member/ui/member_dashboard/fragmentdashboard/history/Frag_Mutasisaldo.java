/*
 * Shows the wallet's mutation history in a swipe-refreshable list, reusing a cached copy while the
 * last successful fetch is under two whole minutes old. onCreateView creates the two preference
 * helpers, then initComponent wires the RecyclerView and SwipeRefreshLayout and calls
 * checkTimerApi. That method either rebuilds the list from the JSON cached in
 * SharedPreferenceTimerApi or starts a HistoryTrxTask. A successful fetch writes both the list
 * JSON and a timestamp back to that cache, and the next checkTimerApi call reads them, so the
 * fetch and the check share that stored state. The helpers must exist before initComponent runs,
 * because checkTimerApi reads both.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.seldara.digi.member.adapter.WalletTransactionHistoryListAdapter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.TransactionHistory;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Frag_Mutasisaldo extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Root of the inflated layout; it must be assigned before initComponent, which looks up the
     * list and swipe views inside it.
     */
    View view_frag_mutasi;
    SharedPreferenceManager sharedPrefMgr;

    //api timer
    SharedPreferenceTimerApi preferenceTimerApi;

    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter each time a list is shown, whether the list came from the cache or
     * from the network.
     */
    private WalletTransactionHistoryListAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private View parent_view;

    Context context = getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_frag_mutasi = inflater.inflate(R.layout.fragment_mutasi_saldo, container, false);
        parent_view = view_frag_mutasi.findViewById(android.R.id.content);

        // Both helpers are created here, ahead of initComponent, because checkTimerApi reads the
        // cached timer, the cached list and the wallet id through them.
        sharedPrefMgr = new SharedPreferenceManager(getActivity());
        preferenceTimerApi = new SharedPreferenceTimerApi(getActivity());

        //toolbar
        initToolbar();
        initComponent();

        return view_frag_mutasi;
    }

    private void initComponent() {
        recyclerView = (RecyclerView) view_frag_mutasi.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view_frag_mutasi.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // The first load happens during view creation, so the list shows cached or fetched data as
        // soon as the fragment appears.
        checkTimerApi();

    }

    @Override
    public void onRefresh() {
        // The spinner is cleared as soon as checkTimerApi returns; a network fetch keeps running
        // in the background and shows its own progress dialog instead.
        mSwipeRefreshLayout.setRefreshing(true);
        checkTimerApi();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void initToolbar() {

    }

    /**
     * Chooses among three paths. A missing or unparseable timestamp starts a fetch, and so does a
     * timestamp two or more whole minutes old. Anything newer rebuilds the list from the cached
     * JSON without touching the network.
     */
    private void checkTimerApi(){
        // definisi API timer

        if(preferenceTimerApi.getMutasiHistoryTimer() != null && !"".equals(preferenceTimerApi.getMutasiHistoryTimer())){

            // Same pattern the fetch uses when it saves the timestamp, so the stored string parses
            // back. Formatting and re-parsing the current time drops its milliseconds, so both
            // instants are compared at whole-second precision.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateNowStr = formatter.format(new Date());
            String lastTimerApi = preferenceTimerApi.getMutasiHistoryTimer();
            try {
                Date d = formatter.parse(lastTimerApi);
                // Whole minutes since the last saved fetch. Last fetch 10:00:30,
                // now 10:02:10: 100 s gives 1, so the cache is used. At 10:03:00 it gives 2 and a
                // new request is made.
                long interval = (formatter.parse(dateNowStr).getTime() - d.getTime())/(60*1000);

                // Integer division truncates, so up to 119 seconds still counts as 1. A negative
                // difference, as after the device clock is moved back, also stays on the cache
                // path.
                if(interval > 1){
                    new HistoryTrxTask(sharedPrefMgr.getWalletId()).doTask();
                }else{
                    Gson gson = new Gson();
                    String listNewsString = preferenceTimerApi.getMutasiHistoryList();

                    // An empty cached list leaves the view as it is and starts no fetch.
                    if(!listNewsString.isEmpty()) {
                        // The anonymous TypeToken subclass carries the element type to Gson; a raw
                        // List type would give maps instead of TransactionHistory objects.
                        List<TransactionHistory> resultList = gson.fromJson(listNewsString,
                                new TypeToken<List<TransactionHistory>>() {
                                }.getType());

                        mAdapter = new WalletTransactionHistoryListAdapter(getActivity(), resultList);
                        recyclerView.setAdapter(mAdapter);
                    }

                }
            } catch (ParseException e) {
                e.printStackTrace();
                // A stored timestamp that no longer matches the pattern is treated like a missing
                // one and triggers a fresh fetch.
                new HistoryTrxTask(sharedPrefMgr.getWalletId()).doTask();
            } catch (Exception e) {

            }

        }else{
            // With no saved timestamp, as on first use, there is no cache to rely on, so the
            // history is fetched.
            new HistoryTrxTask(sharedPrefMgr.getWalletId()).doTask();

        }

    }

    /**
     * Single-use request wrapper created anew for each fetch; it builds its own API client and
     * carries the wallet id it was given.
     */
    private class HistoryTrxTask {
        MemberAPI iWorker;
        Retrofit retrofit;
        private final String walletId;


        HistoryTrxTask(String walletId){

            this.walletId = walletId;
            iWorker = ApiDigiClient.buildClient(getActivity()).create(MemberAPI.class);

        }

        protected void doTask() {

            // Non-cancelable, so the user waits for the result; success, a false status, a null
            // body, a failure and a thrown exception below all dismiss it.
            ProgressDialog pdLoading = new ProgressDialog(getActivity());
            pdLoading.setMessage("Mengambil data...");
            pdLoading.setCancelable(false);
            pdLoading.show();

            try{

            // enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
            // thread, which lets them touch the RecyclerView directly.
            iWorker.walletMutation(walletId).enqueue(new Callback<ResponseAPI<List<TransactionHistory>>>() {

                @Override
                public void onResponse(Call<ResponseAPI<List<TransactionHistory>>> call,
                                       Response<ResponseAPI<List<TransactionHistory>>> response) {

                    ResponseAPI<List<TransactionHistory>> body = response.body();
                    if (body != null) {
                        // A false status or a null content list leaves both the screen and the
                        // cache unchanged; only the dialog is dismissed.
                        if (body.isStatus()) {

                            List<TransactionHistory> resultList = body.getContent();
                            if(resultList != null) {

                                mAdapter = new WalletTransactionHistoryListAdapter(getActivity(), resultList);
                                recyclerView.setAdapter(mAdapter);

                                // Store the history list in the SharedPreference Timer Api
                                Gson gson = new Gson();
                                String json = gson.toJson(resultList);
                                // The list is saved before the timestamp, and checkTimerApi reads
                                // the list only when the timestamp is fresh, so a fresh timestamp
                                // points at the list saved with it.
                                preferenceTimerApi.setMutasiHistoryList(json);

                                // Store the timestamp  in the SharedPreference Time Api
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                String timeValue = formatter.format(new Date());

                                preferenceTimerApi.setMutasiHistoryTimer(timeValue);
                            }
                        }
                        pdLoading.dismiss();

                    } else {
                        //cek koneksi internet
                        pdLoading.dismiss();
                        // Retrofit leaves the body null for a non-2xx response or an empty body,
                        // and that case lands here with the connection-error dialog.
                        CommonDialog errorDialog = new CommonDialog(getActivity(),"Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!");
                        errorDialog.show();
                        errorDialog.setCommonDialogAfterOkInterface(() -> {
                            errorDialog.dismiss();
                            Intent i = new Intent(getActivity(), BottomActivity.class);
                            // These flags start BottomActivity in a new task and clear the
                            // existing one, so after OK the user lands on a fresh dashboard
                            // instead of this screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        });
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<List<TransactionHistory>>> call, Throwable t) {
                    // Called for network errors and for responses that could not be converted; the
                    // same error dialog and restart follow.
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
            });
            }catch(Exception e){
                // Catches exceptions thrown while creating or enqueuing the call itself, before
                // any callback runs.
                pdLoading.dismiss();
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
