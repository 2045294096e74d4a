/*
 * Shows one employee's attendance history as a list inside a tab, loading it from the attendance
 * API each time the fragment's view is inflated. The factory stores the employee id, time zone and
 * entity name both in fields and in the arguments Bundle, and onCreateView falls back to the
 * Bundle when the fields are empty before it starts HistoryPresensiTask. The task picks the
 * regular or the BPR endpoint from the entity name and shows a blocking progress dialog while it
 * waits. A reply either fills the RecyclerView through HistoryPresensiListAdapter or shows the
 * history_kosong placeholder. A null body, a failed call or an exception while setting up the call
 * opens the non-cancelable error popup, whose bt_lain_kali button restarts BottomActivity as a
 * fresh task.
 */
package com.seldara.digi.member.ui.member_presensi.history_presensi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.adapter.HistoryPresensiListAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FragmentTabsHistoryPresensiList extends Fragment {

    /**
     * Set only inside the network callback, and replaced by a new adapter on every successful
     * load.
     */
    private HistoryPresensiListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Placeholder shown instead of the list when the reply has no usable history, and hidden again
     * once a list loads.
     */
    private LinearLayout history_kosong;
    /**
     * Filled either by newInstanceFor's setters or, after the system recreates the fragment
     * through its empty constructor, from the arguments Bundle in onCreateView.
     */
    private String employeeId;
    private String timeZone;
    private String entityName;

    /**
     * The values live in plain fields set through setters and are also kept in the arguments
     * Bundle, so a recreated fragment reads them back. A fragment built only by its empty
     * constructor has all three null.
     */
    public static FragmentTabsHistoryPresensiList newInstanceFor(String employeeId, String timeZone, String entities) {
        FragmentTabsHistoryPresensiList fragment = new FragmentTabsHistoryPresensiList();
        Bundle args = new Bundle();
        args.putString("employeeId", employeeId);
        args.putString("timeZone", timeZone);
        args.putString("entityName", entities);
        fragment.setArguments(args);
        // Setting the fields as well lets the first onCreateView use them without reading the
        // Bundle.
        fragment.setEmployeeId(employeeId);
        fragment.setTimeZone(timeZone);
        fragment.setEntityName(entities);
        return fragment;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Builds the list view, restores the three values when needed and starts the history request.
     * A new request, with its own progress dialog, is made every time the view is created, not
     * once per fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_with_card, container, false);
        history_kosong = (LinearLayout) view.findViewById(R.id.history_kosong);
        recyclerView = view.findViewById(R.id.tabRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        Bundle args = getArguments();
        // Only employeeId is tested as the restore signal, because the factory sets all three
        // together. A null employeeId therefore means the fields were lost, and all three are read
        // back from the Bundle at once.
        if (employeeId == null && args != null) {
            employeeId = args.getString("employeeId");
            timeZone = args.getString("timeZone");
            entityName = args.getString("entityName");
        }
        // The task is built here, while the fragment is attached, because its constructor calls
        // getActivity() to build the Retrofit client.
        new HistoryPresensiTask(employeeId, entityName).doTask();


        return view;
    }

    /**
     * Shows the error dialog for a failed load. A null activity, as when the fragment is detached
     * before the callback arrives, skips the dialog entirely. The dialog cannot be closed by back
     * or by an outside touch, so the only exit set up here is the bt_lain_kali button.
     */
    public void getPopupEror(Activity activity){
        if (activity != null) {
            final Dialog dialog1 = new Dialog(activity);
            dialog1.setCancelable(false);
            dialog1.setContentView(R.layout.popup_eror);

            final NestedScrollView scrollView = (NestedScrollView) dialog1.findViewById(R.id.nested_scroll_view);
            scrollView.setVisibility(View.VISIBLE);

            Window window = dialog1.getWindow();
            // Clears the dialog window's default background so that only the popup_eror layout
            // itself is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //lain kali
            AppCompatButton mButtonNull = (AppCompatButton) dialog1.findViewById(R.id.bt_lain_kali);
            mButtonNull.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v1)
                {
                    dialog1.dismiss();
                    Intent i = new Intent(getActivity(), BottomActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops every activity in the task, so
                    // BottomActivity starts as the sole screen and back does not return to this
                    // history.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                }
            });

            AppCompatButton PresensiAga = (AppCompatButton) dialog1.findViewById(R.id.bt_presensi_now);
            dialog1.create();
            dialog1.show();
        }

    }

    /**
     * An inner class, not a static one, so its callback writes straight into the fragment's
     * recyclerView, history_kosong, mAdapter and timeZone. It keeps its own copies of employeeId
     * and entityName, taken at construction.
     */
    private class HistoryPresensiTask {

        private final String employeeId;
        private final String entityName;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit;

        HistoryPresensiTask(String employeeId, String entityName) {
            this.employeeId = employeeId;
            this.entityName = entityName;

            retrofit = ApiDigiClient.buildClient(getActivity());
            attendanceAPI = retrofit.create(AttendanceAPI.class);

        }

        /**
         * Every path out of here dismisses the progress dialog: the top of onResponse, onFailure,
         * and the catch for anything thrown while choosing or enqueueing the call.
         */
        protected void doTask() {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Mengambil data...");
            dialog.setCancelable(false);
            dialog.show();

            try {

                // Both Calls are only built here; a Retrofit Call sends nothing until it is
                // enqueued, so swapping the default Call for the BPR one costs no request.
                // Example: "KANTOR BPR 01" contains "BPR" and uses getAttendanceHistoryBPR, while
                // "bpr" does not match because contains is case-sensitive. A null entityName
                // throws on contains and lands in the catch, which shows the error popup.
                Call<ResponseAPI<List<Attendance>>> logCall = attendanceAPI.getAttendanceHistory(employeeId);
                if(entityName.contains("BPR")){
                    logCall = attendanceAPI.getAttendanceHistoryBPR(employeeId);
                }

                logCall.enqueue(new Callback<ResponseAPI<List<Attendance>>>() {

                    @Override
                    public void onResponse(Call<ResponseAPI<List<Attendance>>> call, Response<ResponseAPI<List<Attendance>>> response) {
                       // Retrofit's body() is null when the HTTP status is not successful, so the
                       // null branch below also covers server error codes.
                       final ResponseAPI<List<Attendance>> responseBody = response.body();
                        dialog.dismiss();

                        if (responseBody != null) {
                            // A body with a false status (the server's "no history yet")
                            // shows the empty placeholder.
                            if (responseBody.isStatus()) {
                                // A true status with null content is treated like an empty
                                // history, not as an error.
                                final List<Attendance> transactions = responseBody.getContent();
                                if (transactions != null) {
                                    // A fresh adapter is built on each load, and the fragment's
                                    // timeZone and entityName are handed to it along with the
                                    // rows.
                                    mAdapter = new HistoryPresensiListAdapter(getActivity(), transactions, timeZone, entityName);
                                    recyclerView.setAdapter(mAdapter);
                                    history_kosong.setVisibility(View.GONE);
                                }else{
                                    history_kosong.setVisibility(View.VISIBLE);
                                }
                            } else {
                                history_kosong.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A missing body is handled like a failed request and opens the error
                            // popup.
                            dialog.dismiss();
                            getPopupEror(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<Attendance>>> call, Throwable t) {
                        // Network errors and response conversion errors arrive here and end the
                        // same way as a null body.
                        dialog.dismiss();
                        getPopupEror(getActivity());
                    }
                });

            } catch (Exception E) {
                dialog.dismiss();
                getPopupEror(getActivity());
            }

        }

    }

}
