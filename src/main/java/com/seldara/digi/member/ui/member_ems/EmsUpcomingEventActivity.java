/*
 * Loads upcoming events from the server with the id held by SharedPreferenceManager and lists
 * them, or shows an empty-state panel. onCreate sets up the toolbar, then initComponent binds the
 * views and calls ListRiwayat. ListRiwayat enqueues the asynchronous RiwayatEventOk call and reads
 * the getMasterEvent list from the EmsRiwayat content. Every response branch, failure and caught
 * exception makes exactly one of show_data and not_data visible; no loading dialog is shown while
 * the request runs.
 */
package com.seldara.digi.member.ui.member_ems;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.EmsEventMendatangListAdapter;
import com.seldara.digi.member.model.EmsEventList;
import com.seldara.digi.member.model.EmsRiwayat;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmsUpcomingEventActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private String TAG = "TEST";
    private EmsEventMendatangListAdapter mAdapter;
    LinearLayout not_data,show_data;
    Context context = this;

    private SharedPreferences prefs;
    SharedPreferenceManager sharedPrefMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ems_upcoming_event_activity);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called from both onStart and onResume, so a first launch runs it twice.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }


    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        // Read once when the activity is created; the event list is not reloaded on resume.
        String absensiid = sharedPrefMgr.getAbsensiId();

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells RecyclerView that adapter changes will not change its own dimensions.
        recyclerView.setHasFixedSize(true);

        show_data = findViewById(R.id.show_data);
        not_data = findViewById(R.id.not_data);

        // Must follow the two findViewById calls above because every branch of the request toggles
        // those panels.
        ListRiwayat(absensiid);

    }

    /**
     * Requests events for absensiid and routes the reply into one of four outcomes: null body,
     * null content, false status, or true status with a list.
     */
    private void ListRiwayat(String absensiid){
        try{
            CommonAPI ss_api = ApiDigiClient.buildClient(context).create(CommonAPI.class);
            EmsRiwayat inputs = new EmsRiwayat();
            inputs.setAbsensiid(absensiid);

            ss_api.RiwayatEventOk(absensiid).enqueue(new Callback<ResponseAPI<EmsRiwayat>>() {
                @Override
                public void onResponse(Call<ResponseAPI<EmsRiwayat>> call, Response<ResponseAPI<EmsRiwayat>> response) {
                    // A null body, as Retrofit returns for an unsuccessful HTTP response, shows
                    // the empty state.
                    ResponseAPI<EmsRiwayat> data = response.body();

                    if (data == null) {
                        not_data.setVisibility(View.VISIBLE);
                        show_data.setVisibility(View.GONE);
                    } else if(data.getContent() == null){
                        data.getMessage();
                        not_data.setVisibility(View.VISIBLE);
                        show_data.setVisibility(View.GONE);
                    } else if (data.isStatus()){
                        EmsRiwayat p_x = data.getContent();
                        List<EmsEventList> list_si_del = p_x.getMasterEvent();
                        // Null and empty lists both show the empty state; only a non-empty list
                        // replaces the adapter and reveals show_data.
                        if(list_si_del != null){
                            if(list_si_del.size() == 0){
                                not_data.setVisibility(View.VISIBLE);
                                show_data.setVisibility(View.GONE);
                            } else {
                                // A new adapter is built with the application context on each
                                // successful load.
                                mAdapter = new EmsEventMendatangListAdapter(getApplicationContext(), list_si_del);
                                recyclerView.setAdapter(mAdapter);

                                not_data.setVisibility(View.GONE);
                                show_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            not_data.setVisibility(View.VISIBLE);
                            show_data.setVisibility(View.GONE);
                        }
                    } else {
                        data.getMessage();
                        not_data.setVisibility(View.VISIBLE);
                        show_data.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<EmsRiwayat>> call, Throwable t) {
                    // String.valueOf turns a null failure message into the text "null" for the
                    // log.
                    Log.d(TAG,String.valueOf(t.getMessage()));
                    String ErrMesage = t.getMessage();
                    Toast.makeText(getApplicationContext(), ErrMesage, Toast.LENGTH_SHORT).show();

                    not_data.setVisibility(View.VISIBLE);
                    show_data.setVisibility(View.GONE);
                }
            });

        }catch (Exception e){
            // Reached only for exceptions thrown while building the client or enqueuing; request
            // errors arrive in onFailure.
            Log.d(TAG,e.getMessage());
            String ErrMesage = e.getMessage();
            Toast.makeText(getApplicationContext(), ErrMesage, Toast.LENGTH_SHORT).show();

            not_data.setVisibility(View.VISIBLE);
            show_data.setVisibility(View.GONE);
        }
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Event Yang Akan Datang");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this);
    }

    /**
     * Any menu item, not only the home arrow, closes the activity and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Back
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity without calling super.onBackPressed.
        finish();
    }
}
