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
import com.seldara.digi.member.adapter.HistoryPresensiListAktivitasAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * History tab of the signed-in employee's attendance, one row per day with that day's check-ins
 * (HistoryPresensiListAktivitasAdapter): GET api-presences/history/{employeeId}, or the BPR
 * back office's history (backoffice-bpr-api/attendances/history_presensi_fe) when the entity name
 * contains "BPR", as the attendance history tab chooses. The list is kept under the
 * historyPresensi keys of SharedPreferenceTimerApi and reused while the last saved fetch is
 * recent.
 */
public class FragmentTabsHistoryPresensi extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TIMER_PATTERN = "dd-MM-yyyy HH:mm:ss";

    private RecyclerView recyclerView;
    private LinearLayout history_kosong;
    private HistoryPresensiListAktivitasAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    SharedPreferenceManager sharedPrefMgr;
    SharedPreferenceTimerApi preferenceTimerApi;

    public FragmentTabsHistoryPresensi() {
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
        String lastTimerApi = preferenceTimerApi.getHistoryPresensiTimer();
        if (lastTimerApi != null && !"".equals(lastTimerApi)) {
            SimpleDateFormat formatter = new SimpleDateFormat(TIMER_PATTERN);
            String dateNowStr = formatter.format(new Date());
            try {
                Date d = formatter.parse(lastTimerApi);
                long interval = (formatter.parse(dateNowStr).getTime() - d.getTime()) / (60 * 1000) % 60;
                if (interval > 1) {
                    new HistoryPresensiTask(sharedPrefMgr.getEmployeeId(), sharedPrefMgr.getEntityName()).doTask();
                } else {
                    String listHistoryString = preferenceTimerApi.getHistoryPresensiList();
                    if (listHistoryString != null && !listHistoryString.isEmpty()) {
                        List<Attendance> resultList = new Gson().fromJson(listHistoryString,
                                new AttendanceListType(this).getType());
                        showList(resultList);
                    } else {
                        new HistoryPresensiTask(sharedPrefMgr.getEmployeeId(), sharedPrefMgr.getEntityName()).doTask();
                    }
                }
            } catch (ParseException e) {
                // An unreadable stamp is treated as no stamp.
                new HistoryPresensiTask(sharedPrefMgr.getEmployeeId(), sharedPrefMgr.getEntityName()).doTask();
            }
        } else {
            new HistoryPresensiTask(sharedPrefMgr.getEmployeeId(), sharedPrefMgr.getEntityName()).doTask();
        }
    }

    /**
     * Days without any entry are left out (each row summarises the day's first entry); an empty
     * list shows the "no history" note instead of the list.
     */
    private void showList(List<Attendance> resultList) {
        List<Attendance> days = new ArrayList<>();
        if (resultList != null) {
            for (Attendance day : resultList) {
                if (day != null && day.getAttendanceList() != null && !day.getAttendanceList().isEmpty()) {
                    days.add(day);
                }
            }
        }
        if (days.isEmpty()) {
            recyclerView.setAdapter(null);
            history_kosong.setVisibility(View.VISIBLE);
        } else {
            mAdapter = new HistoryPresensiListAktivitasAdapter(getActivity(), days);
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
     * One fetch for one employee. A successful list is shown, then saved with its time stamp (list
     * first, so a new stamp always follows its list); a false status or a null body changes
     * nothing.
     */
    private class HistoryPresensiTask {
        private final String employeeId;
        private final String entityName;
        private final AttendanceAPI attendanceAPI;

        HistoryPresensiTask(String employeeId, String entityName) {
            this.employeeId = employeeId;
            this.entityName = entityName;
            attendanceAPI = ApiDigiClient.buildClient(getActivity()).create(AttendanceAPI.class);
        }

        protected void doTask() {
            final ProgressDialog pdLoading = new ProgressDialog(getActivity());
            pdLoading.setMessage("Mengambil data...");
            pdLoading.setCancelable(false);
            pdLoading.show();

            try {
                Call<ResponseAPI<List<Attendance>>> logCall = entityName != null && entityName.contains("BPR")
                        ? attendanceAPI.getAttendanceHistoryBPR(employeeId)
                        : attendanceAPI.getAttendanceHistory(employeeId);
                logCall.enqueue(new Callback<ResponseAPI<List<Attendance>>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<List<Attendance>>> call,
                                           Response<ResponseAPI<List<Attendance>>> response) {
                        pdLoading.dismiss();
                        if (!isAdded()) {
                            return;
                        }
                        ResponseAPI<List<Attendance>> body = response.body();
                        if (body != null && body.isStatus()) {
                            List<Attendance> resultList = body.getContent();
                            showList(resultList);
                            if (resultList != null) {
                                preferenceTimerApi.setHistoryPresensiList(new Gson().toJson(resultList));
                                preferenceTimerApi.setHistoryPresensiTimer(new SimpleDateFormat(TIMER_PATTERN).format(new Date()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<Attendance>>> call, Throwable t) {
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
