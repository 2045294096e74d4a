package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.member.adapter.HistoryPresensiListAktivitasAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.Attendance;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * History tab of the signed-in employee's attendance, one row per day with that day's check-ins
 * (HistoryPresensiListAktivitasAdapter): GET api-presences/history/{employeeId}, or the BPR
 * back office's history (backoffice-bpr-api/attendances/history_presensi_fe) when the entity name
 * contains "BPR", as the attendance history tab chooses. The list is kept under the
 * historyPresensi keys of SharedPreferenceTimerApi and reused while the last saved fetch is
 * recent.
 */
public class FragmentTabsHistoryPresensi extends FragmentTabsHistoryBase<Attendance> {

    public FragmentTabsHistoryPresensi() {
        // Required empty public constructor
    }

    /** One fetch for one employee. */
    @Override
    protected HistoryRequest<Attendance> newHistoryRequest() {
        final String employeeId = sharedPrefMgr.getEmployeeId();
        final String entityName = sharedPrefMgr.getEntityName();
        final AttendanceAPI attendanceAPI = ApiDigiClient.buildClient(getActivity()).create(AttendanceAPI.class);
        return () -> entityName != null && entityName.contains("BPR")
                ? attendanceAPI.getAttendanceHistoryBPR(employeeId)
                : attendanceAPI.getAttendanceHistory(employeeId);
    }

    @Override
    protected String getHistoryTimer() {
        return preferenceTimerApi.getHistoryPresensiTimer();
    }

    @Override
    protected void setHistoryTimer(String historyTimer) {
        preferenceTimerApi.setHistoryPresensiTimer(historyTimer);
    }

    @Override
    protected String getHistoryList() {
        return preferenceTimerApi.getHistoryPresensiList();
    }

    @Override
    protected void setHistoryList(String historyList) {
        preferenceTimerApi.setHistoryPresensiList(historyList);
    }

    @Override
    protected Type getHistoryListType() {
        return new AttendanceListType(this).getType();
    }

    /**
     * Days without any entry are left out (each row summarises the day's first entry).
     */
    @Override
    protected List<Attendance> itemsToShow(List<Attendance> resultList) {
        List<Attendance> days = new ArrayList<>();
        if (resultList != null) {
            for (Attendance day : resultList) {
                if (day != null && day.getAttendanceList() != null && !day.getAttendanceList().isEmpty()) {
                    days.add(day);
                }
            }
        }
        return days;
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(List<Attendance> items) {
        return new HistoryPresensiListAktivitasAdapter(getActivity(), items);
    }
}
