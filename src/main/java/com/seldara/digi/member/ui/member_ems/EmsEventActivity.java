/*
 * Shows one event's name and end time, fetched from the server by the id_event extra, and offers a
 * button that opens EmsQrActivity to scan a code. onCreate sets up the toolbar first.
 * initComponent then reads the extra, binds the views and calls EventName, whose asynchronous
 * callback fills the text views once the reply arrives. DoubleCheckedSecurity.doubleCheckSecurity
 * runs on each start and resume. Leaving through the toolbar or back simply finishes this screen.
 */
package com.seldara.digi.member.ui.member_ems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.model.Ems;
import com.seldara.digi.member.model.EmsList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmsEventActivity extends AppCompatActivity {
    Context context = this;

    private SharedPreferences prefs;
    private static final String PREF_IS_FIRST_RUN = "firstRun";
    private static final int RESULT_PERMS_INITIAL = 1339;
    private static final String[] INITIAL_PERMS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.CAMERA"
    };
    SharedPreferenceManager sharedPrefMgr;

    private String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ems_event_activity);
        initToolbar();
        initComponent();
    }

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

    /**
     * Set from the intent in initComponent. It stays null when the intent has no extras or no such
     * key, and EventName is then still called with null.
     */
    String id_event;
    ImageButton ems_scan_qr;
    TextView jam_akhir_event;
    TextView nama_event;
    TextView ems_jam;
    TextView ems_keterangan;

    private void initComponent() {
        // getExtras returns null when the intent carries no extras, and the resulting exception is
        // swallowed here so the screen still opens.
        try {
            id_event = getIntent().getExtras().getString("id_event");
        } catch (Exception e) {

        }

        sharedPrefMgr = new SharedPreferenceManager(this);
        nama_event = findViewById(R.id.nama_event);
        jam_akhir_event = findViewById(R.id.jam_akhir_event);
        ems_jam = findViewById(R.id.ems_jam);
        ems_keterangan = findViewById(R.id.ems_keterangan);

        ems_scan_qr = findViewById(R.id.ems_scan_qr);
        ems_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Started with no extras, so the scan screen gets no id_event from here.
                Intent intent = new Intent(getApplicationContext(), EmsQrActivity.class);
                startActivity(intent);
            }
        });

        // Must run after the views are bound, because the callback writes into nama_event and
        // jam_akhir_event.
        EventName(id_event);

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Setting the toolbar first makes getSupportActionBar on the next lines refer to it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Acme Events");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Sends an Ems carrying only the id to checkEventName and returns at once. Retrofit delivers
     * the reply through the callback on the main thread, so the views can be set there directly.
     */
    private void EventName(String id_event) {

        try {
            CommonAPI api = ApiDigiClient.buildClient(context).create(CommonAPI.class);
            Ems ems = new Ems();

            ems.setId(id_event);


            api.checkEventName(ems).enqueue(new Callback<ResponseAPI<Ems>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Ems>> call, Response<ResponseAPI<Ems>> response) {
                    ResponseAPI<Ems> data = response.body();

                    // Nothing on screen changes when the body is null (Retrofit gives null for
                    // non-success HTTP codes), when content is null, when status is false, or when
                    // masterevent is null or empty. In each of these cases the layout's own text
                    // stays.
                    if (data != null && data.getContent() != null) {
                        if (data.isStatus()) {


                            List<EmsList> masterevent = data.getContent().getMasterevent();
                            if (masterevent != null && !masterevent.isEmpty()) {
                                // Only the first entry is used. The end line joins date, time and
                                // timezone with single spaces, so parts "A", "17:00" and "Z" show
                                // as "A 17:00 Z", and a null part shows as the text null.
                                nama_event.setText(masterevent.get(0).getNama());
                                jam_akhir_event.setText(masterevent.get(0).getTgl_selesai() + " " + masterevent.get(0).getJam_selesai() + " " + masterevent.get(0).getTimezone());

                            }


                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<Ems>> call, Throwable t) {
                    //Failure
                    Log.d(TAG, String.valueOf(t.getMessage()));
                    // The failure message is shown as a toast as well as logged.
                    String pesan = t.getMessage();
                    Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();

                }
            });

        } catch (Exception e) {
            // Covers errors thrown while building the client or queuing the call, not network
            // failures, which arrive in onFailure instead.
            Log.d(TAG, e.getMessage());
            String pesan = e.getMessage();
            Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, just closes this screen.
        finish();
        return true;
    }


    @Override
    public void onBackPressed() {
        // Unlike the confirmation and result screens, back here only finishes instead of
        // restarting BottomActivity.
        finish();
    }

}
