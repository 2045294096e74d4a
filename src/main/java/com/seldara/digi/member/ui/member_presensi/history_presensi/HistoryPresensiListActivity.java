/*
 * Lists the logged-in employee's attendance history in a full-screen activity, reading the
 * employee id, time zone and entity name from SharedPreferenceManager instead of receiving them.
 * onCreate sets up the toolbar and the list, then starts one HistoryPresensiTask. The task picks
 * the BPR or the regular history endpoint from the stored entity name and fills the RecyclerView
 * through HistoryPresensiListAdapter when the reply succeeds. A failed call, or an exception while
 * setting it up, shows a short toast. DoubleCheckedSecurity runs on every start and every resume.
 */
package com.seldara.digi.member.ui.member_presensi.history_presensi;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.HistoryPresensiListAdapter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.Attendance;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistoryPresensiListActivity extends AppCompatActivity{

    private View parent_view;

    private RecyclerView recyclerView;
    private HistoryPresensiListAdapter mAdapter;

    /**
     * The activity itself, kept in a field so the inner task can build its client and show toasts
     * from its callbacks.
     */
    Context context = this;
    SharedPreferenceManager sharedPrefMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_histori_trx);
        parent_view = findViewById(android.R.id.content);

        // Must exist before initComponent runs, because the task it starts reads the employee id,
        // entity name and time zone from it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        initToolbar();
        initComponent();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, and onResume runs it again, so a launch or a return from the stopped
        // state goes through the check twice.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
     */
    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Histori Presensi");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        List<String> balances = new ArrayList<>();

        // An entity name containing "BPR" asks the BPR back office instead of the regular endpoint.
        new HistoryPresensiListActivity.HistoryPresensiTask(sharedPrefMgr.getEmployeeId()).doTask();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity, and any other item only echoes its title in a toast; the
        // method returns false in both cases.
        if (item.getItemId() == android.R.id.home) {
            HistoryPresensiListActivity.this.finish();
        } else{
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Sends one request per instance, using a Retrofit client that the constructor builds from the
     * activity context.
     */
    private class HistoryPresensiTask {

        private final String employeeId;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit;

        HistoryPresensiTask(String employeeId) {
            this.employeeId = employeeId;

            retrofit = ApiDigiClient.buildClient(context);
            attendanceAPI = retrofit.create(AttendanceAPI.class);
        }

        protected void doTask() {
            try {

                // Read at request time only to pick the endpoint; the null check sends a missing
                // name to the regular endpoint. Example: "KANTOR BPR 01" uses
                // getAttendanceHistoryBPR, while null or "bpr" uses getAttendanceHistory, because
                // contains is case-sensitive.
                String entityName = sharedPrefMgr.getEntityName();
                Call<ResponseAPI<List<Attendance>>> logCall = entityName != null && entityName.contains("BPR")
                        ? attendanceAPI.getAttendanceHistoryBPR(employeeId) : attendanceAPI.getAttendanceHistory(employeeId);

                logCall.enqueue(new Callback<ResponseAPI<List<Attendance>>>() {

                    @Override
                    public void onResponse(Call<ResponseAPI<List<Attendance>>> call, Response<ResponseAPI<List<Attendance>>> response) {
                        final ResponseAPI<List<Attendance>> responseBody = response.body();
                        // A null body or a false status leaves the list empty and tells the user
                        // nothing.
                        if (responseBody != null && responseBody.isStatus()) {
                            final List<Attendance> transactions = responseBody.getContent();
                            // The time zone and entity name are read from preferences again when
                            // the reply arrives, not reused from the request.
                            mAdapter = new HistoryPresensiListAdapter(HistoryPresensiListActivity.this, transactions ,sharedPrefMgr.getTimeZone(), sharedPrefMgr.getEntityName());
                            recyclerView.setAdapter(mAdapter);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<Attendance>>> call, Throwable t) {
                        // Covers network and conversion failures; the list is left as it was.
                        Toast.makeText(context, "Gagal memuat histori presensi", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception E) {
                // Catches anything thrown while reading preferences or while building and
                // enqueueing the call, and shows the same toast as a failed request.
                Toast.makeText(context, "Gagal memuat histori presensi", Toast.LENGTH_SHORT).show();
            }

        }


    }

}
