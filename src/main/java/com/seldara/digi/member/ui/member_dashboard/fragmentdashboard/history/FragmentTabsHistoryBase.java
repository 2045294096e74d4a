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
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A history tab that caches its list in SharedPreferenceTimerApi: a list and its fetch time stamp
 * in a slot of its own, reused while the last saved fetch is recent. The tab shows the list in a
 * swipe-to-refresh RecyclerView, or the "no history" note when it is empty. Subclasses say which
 * endpoint fills the list, which preference slot caches it and which adapter shows it.
 *
 * @param <T> one entry of the list the endpoint returns
 */
public abstract class FragmentTabsHistoryBase<T> extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TIMER_PATTERN = "dd-MM-yyyy HH:mm:ss";

    private RecyclerView recyclerView;
    private LinearLayout history_kosong;
    private RecyclerView.Adapter<?> mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    SharedPreferenceManager sharedPrefMgr;
    SharedPreferenceTimerApi preferenceTimerApi;

    /** One fetch of the list; see newHistoryRequest. */
    protected interface HistoryRequest<T> {
        Call<ResponseAPI<List<T>>> newCall();
    }

    /**
     * Reads what the fetch needs and builds its API client; called as each fetch starts, before
     * the progress dialog shows. The returned request makes the call once the dialog is up.
     */
    protected abstract HistoryRequest<T> newHistoryRequest();

    /** Time stamp of the last saved fetch, or null/"" when nothing has been saved. */
    protected abstract String getHistoryTimer();

    protected abstract void setHistoryTimer(String historyTimer);

    /** The last saved list as JSON. */
    protected abstract String getHistoryList();

    protected abstract void setHistoryList(String historyList);

    /** The full List<T> type, to read the saved JSON back. */
    protected abstract Type getHistoryListType();

    protected abstract RecyclerView.Adapter<?> newAdapter(List<T> items);

    /** The entries the list shows; all of them unless a subclass leaves some out. */
    protected List<T> itemsToShow(List<T> resultList) {
        return resultList;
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
     * Shows the saved list when it was fetched less than two minutes ago (whole minutes), and
     * fetches it otherwise. No stored stamp means
     * nothing has been saved yet.
     */
    private void checkTimerApi() {
        String lastTimerApi = getHistoryTimer();
        if (lastTimerApi != null && !"".equals(lastTimerApi)) {
            SimpleDateFormat formatter = new SimpleDateFormat(TIMER_PATTERN);
            String dateNowStr = formatter.format(new Date());
            try {
                Date d = formatter.parse(lastTimerApi);
                long interval = (formatter.parse(dateNowStr).getTime() - d.getTime()) / (60 * 1000);
                if (interval > 1) {
                    loadHistory();
                } else {
                    String listHistoryString = getHistoryList();
                    if (listHistoryString != null && !listHistoryString.isEmpty()) {
                        List<T> resultList = new Gson().fromJson(listHistoryString, getHistoryListType());
                        showList(resultList);
                    } else {
                        loadHistory();
                    }
                }
            } catch (ParseException e) {
                // An unreadable stamp is treated as no stamp.
                loadHistory();
            }
        } else {
            loadHistory();
        }
    }

    /** An empty list shows the "no history" note instead of the list. */
    private void showList(List<T> resultList) {
        List<T> items = itemsToShow(resultList);
        if (items == null || items.isEmpty()) {
            recyclerView.setAdapter(null);
            history_kosong.setVisibility(View.VISIBLE);
        } else {
            mAdapter = newAdapter(items);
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
     * One fetch. A successful list is shown, then saved with its time stamp (list first, so a new
     * stamp always follows its list); a false status or a null body changes nothing.
     */
    private void loadHistory() {
        HistoryRequest<T> request = newHistoryRequest();

        final ProgressDialog pdLoading = new ProgressDialog(getActivity());
        pdLoading.setMessage("Mengambil data...");
        pdLoading.setCancelable(false);
        pdLoading.show();

        try {
            request.newCall().enqueue(new Callback<ResponseAPI<List<T>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<T>>> call,
                                       Response<ResponseAPI<List<T>>> response) {
                    pdLoading.dismiss();
                    if (!isAdded()) {
                        return;
                    }
                    ResponseAPI<List<T>> body = response.body();
                    if (body != null && body.isStatus()) {
                        List<T> resultList = body.getContent();
                        showList(resultList);
                        if (resultList != null) {
                            setHistoryList(new Gson().toJson(resultList));
                            setHistoryTimer(new SimpleDateFormat(TIMER_PATTERN).format(new Date()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<T>>> call, Throwable t) {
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
