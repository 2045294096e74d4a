/*
 * onCreate sets up the toolbar and views, then starts a single request for the active events. Its
 * answer goes to showEvents, which shows either the list or the empty state. The shared loading
 * dialog is opened by showLoading before the request and closed by closeLoading on every exit
 * path. The list loads once per creation, so returning from an event screen does not refresh it.
 */
package com.seldara.digi.member.ui.member_ems;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.seldara.digi.member.adapter.EmsListAdapter;
import com.seldara.digi.member.model.Ems;
import com.seldara.digi.member.model.EmsList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The events hub, opened from the More Menu once the "pnm_events" module is on. It lists the
 * events running now (POST api-ems/master_event/findaktif/ with the member's absensi id); a tapped
 * event opens EmsEventActivity (through EmsListAdapter) to attend it by QR. Two buttons open the
 * upcoming events (EmsUpcomingEventActivity) and the member's attendance history
 * (EmsRiwayatActivity).
 */
public class EmsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Wraps the list; not_data holds the empty state, and each answer leaves exactly one of the
     * two visible.
     */
    LinearLayout show_data;
    LinearLayout not_data;
    View btn_ems_upcoming;
    View btn_ems_riwayat;

    SharedPreferenceManager sharedPrefMgr;
    /**
     * Replaced with a new adapter on every non-empty answer.
     */
    EmsListAdapter mAdapter;
    /**
     * The loading dialog most recently shown; closeLoading only dismisses this one.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ems_activity);
        initToolbar();
        initComponent();
    }

    /**
     * The security check runs on both start and resume, so it covers a fresh launch and a return
     * to this screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setTitle(getString(R.string.hub_title_ems));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        // Created before the views because loadActiveEvents, called at the end of this method,
        // reads the absensi id from it.
        sharedPrefMgr = new SharedPreferenceManager(this);

        recyclerView = findViewById(R.id.recyclerView);
        // A RecyclerView draws no rows without a layout manager, so it is set before any adapter
        // arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        show_data = findViewById(R.id.show_data);
        not_data = findViewById(R.id.not_data);

        btn_ems_upcoming = findViewById(R.id.btn_ems_upcoming);
        btn_ems_upcoming.setOnClickListener(v ->
                startActivity(new Intent(EmsActivity.this, EmsUpcomingEventActivity.class)));
        btn_ems_riwayat = findViewById(R.id.btn_ems_riwayat);
        btn_ems_riwayat.setOnClickListener(v ->
                startActivity(new Intent(EmsActivity.this, EmsRiwayatActivity.class)));

        // Called here rather than in onResume, so the request is sent once per creation of the
        // screen.
        loadActiveEvents();
    }

    /**
     * Any answer other than a successful, non-empty list shows the empty state; a network failure
     * also shows the usual network toast.
     */
    private void loadActiveEvents() {
        showLoading();
        try {
            CommonAPI api = ApiDigiClient.buildClient(this).create(CommonAPI.class);
            // The request body is an Ems that carries only the member's absensi id as its id.
            Ems ems = new Ems();
            ems.setId(sharedPrefMgr.getAbsensiId());

            api.checkEvent(ems).enqueue(new Callback<ResponseAPI<Ems>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Ems>> call, Response<ResponseAPI<Ems>> response) {
                    closeLoading();
                    ResponseAPI<Ems> data = response.body();
                    // Stays null unless the answer is successful and has content; showEvents
                    // treats null as empty.
                    List<EmsList> events = null;
                    if (data != null && data.isStatus() && data.getContent() != null) {
                        events = data.getContent().getMasterevent();
                    }
                    showEvents(events);
                }

                @Override
                public void onFailure(Call<ResponseAPI<Ems>> call, Throwable t) {
                    closeLoading();
                    // A failed call shows the empty state as well as the toast, so the screen
                    // never stays blank.
                    showEvents(null);
                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building the client or the call before it is sent, and
            // handles them like a network failure.
            closeLoading();
            showEvents(null);
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    private void showEvents(List<EmsList> events) {
        if (events == null || events.isEmpty()) {
            not_data.setVisibility(View.VISIBLE);
            show_data.setVisibility(View.GONE);
        } else {
            // A new adapter is built from the list each time instead of updating the old one.
            mAdapter = new EmsListAdapter(this, events);
            recyclerView.setAdapter(mAdapter);
            not_data.setVisibility(View.GONE);
            show_data.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.z_dialog_loading);
        // Back can close the dialog while the request runs; the answer still arrives afterwards
        // and updates the views.
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // Full width, full height and a transparent background make the loading layout cover the
        // whole screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void closeLoading() {
        // The check skips dismissing when there is no dialog or Back has already closed it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled here; every other item goes on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
