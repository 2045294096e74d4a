/*
 * Loads the member's attendance history from the server and shows it as a list, or shows an
 * empty-state panel instead. onCreate sets up the toolbar, then initComponent binds the views and
 * passes the id from SharedPreferenceManager to ListRiwayat. ListRiwayat opens a full-screen
 * loading dialog with initilizeProgressBar "1" and enqueues the asynchronous RiwayatEventOkk call.
 * Every callback branch and the catch block close that same dialog with "0", and each outcome
 * makes exactly one of show_data and not_data visible.
 */
package com.seldara.digi.member.ui.member_ems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.seldara.digi.member.adapter.EmsRiwayatListAdapter;
import com.seldara.digi.member.model.EmsRiwayat;
import com.seldara.digi.member.model.EmsRiwayatList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmsRiwayatActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private String TAG = "TEST";
    private EmsRiwayatListAdapter mAdapter;
    LinearLayout not_data,show_data;
    Context context = this;

    private SharedPreferences prefs;
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Created anew in ListRiwayat and kept in a field so the asynchronous callbacks can dismiss
     * the same instance that was shown.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ems_riwayat_activity);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called from both onStart and onResume; on a first launch both fire, so it runs twice.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }


    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        // Read once per activity creation; the list is not reloaded in onResume, so a changed id
        // only takes effect when the activity is created again.
        String absensiid = sharedPrefMgr.getAbsensiId();

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        show_data = findViewById(R.id.show_data);
        not_data = findViewById(R.id.not_data);

        // Must run after both panels are bound, since the callbacks and the catch block toggle
        // their visibility.
        ListRiwayat(absensiid);

    }

    private void ListRiwayat(String absensiid){
        try{
                CommonAPI ss_api = ApiDigiClient.buildClient(context).create(CommonAPI.class);
                // A new dialog per request, assigned before the progress call so the later dismiss
                // in onResponse or onFailure targets this instance.
                dialog = new Dialog(this);

                EmsRiwayat inputs = new EmsRiwayat();
                inputs.setAbsensiid(absensiid);

                // Shown before enqueue so the dialog covers the whole request; enqueue returns at
                // once and the result arrives on a callback.
                initilizeProgressBar(this,dialog,"1");
                ss_api.RiwayatEventOkk(absensiid).enqueue(new Callback<ResponseAPI<EmsRiwayat>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<EmsRiwayat>> call, Response<ResponseAPI<EmsRiwayat>> response) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, which lands
                        // in the first branch.
                        ResponseAPI<EmsRiwayat> data = response.body();

                        if (data == null) {
                            not_data.setVisibility(View.VISIBLE);
                            show_data.setVisibility(View.GONE);
                            initilizeProgressBar(EmsRiwayatActivity.this,dialog,"0");
                        } else if(data.getContent() == null){
                            not_data.setVisibility(View.VISIBLE);
                            show_data.setVisibility(View.GONE);
                            initilizeProgressBar(EmsRiwayatActivity.this,dialog,"0");
                        } else if (data.isStatus()){
                            EmsRiwayat p_x = data.getContent();
                            List<EmsRiwayatList> list_si_del = p_x.getAttendancehistory();
                            // A null list and an empty list both end in the empty state; only a
                            // list with at least one entry gets an adapter.
                            if(list_si_del != null){
                                if(list_si_del.size() == 0){
                                    not_data.setVisibility(View.VISIBLE);
                                    show_data.setVisibility(View.GONE);
                                } else {
                                    mAdapter = new EmsRiwayatListAdapter(getApplicationContext(), list_si_del);
                                    recyclerView.setAdapter(mAdapter);

                                    not_data.setVisibility(View.GONE);
                                    show_data.setVisibility(View.VISIBLE);
                                }
                            } else {
                                not_data.setVisibility(View.VISIBLE);
                                show_data.setVisibility(View.GONE);
                            }

                            // Dismissed once after the inner branches, so it closes the dialog
                            // whichever of the three list cases ran.
                            initilizeProgressBar(EmsRiwayatActivity.this,dialog,"0");


                        } else {
                            not_data.setVisibility(View.VISIBLE);
                            show_data.setVisibility(View.GONE);
                            initilizeProgressBar(EmsRiwayatActivity.this,dialog,"0");
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<EmsRiwayat>> call, Throwable t) {
                        Log.d(TAG,String.valueOf(t.getMessage()));
                        String ErrMesage = t.getMessage();
                        Toast.makeText(getApplicationContext(), ErrMesage, Toast.LENGTH_SHORT).show();

                        not_data.setVisibility(View.VISIBLE);
                        show_data.setVisibility(View.GONE);

                        initilizeProgressBar(EmsRiwayatActivity.this,dialog,"0");
                    }
                });

        }catch (Exception e){
            // Catches only exceptions thrown while building the client, creating the dialog or
            // enqueuing; errors from the request itself reach onFailure instead.
            Log.d(TAG,e.getMessage());
            String ErrMesage = e.getMessage();
            Toast.makeText(getApplicationContext(), ErrMesage, Toast.LENGTH_SHORT).show();

            not_data.setVisibility(View.VISIBLE);
            show_data.setVisibility(View.GONE);

            initilizeProgressBar(EmsRiwayatActivity.this,dialog,"0");
        }
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Riwayat");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this);
    }

    /**
     * A status of "1" builds and shows the loading dialog; any other value, including null because
     * "1".equals is used, dismisses it. For example, ListRiwayat passes "1" before the request and
     * "0" from each callback.
     */
    public static void initilizeProgressBar(Activity C, Dialog dialog_load,String status_dialog) {
        if("1".equals(status_dialog)) {
            // Android throws if a window feature is requested after content is set, so this must
            // stay before setContentView.
            dialog_load.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_load.setContentView(R.layout.z_dialog_loading);
            // Cancelable, so the user can close the dialog with back while the request keeps
            // running; the callbacks still call dismiss later.
            dialog_load.setCancelable(true);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copies the current window attributes first so that only width and height change
            // below.
            layoutParams.copyFrom(dialog_load.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog_load.getWindow().setAttributes(layoutParams);
            dialog_load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_load.show();
        } else {
            dialog_load.dismiss();
        }
    }


    /**
     * Every menu item, not just the home arrow, finishes the activity and reports the event as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Back
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
