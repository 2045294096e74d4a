/*
 * Shows the monitoring transaction history in a list that HistoryGetHistoryTrxMonitApiManager
 * fills. The view fields are public because the manager reaches into them to switch between three
 * states: list shown, no-history panel, or loading/retry panel. getHistoryTrxMonit first resets
 * the screen to a shimmer placeholder with all three containers hidden, then fires the request a
 * second later. Because onStart calls it, the history reloads every time the screen becomes
 * visible. Tapping the loading panel, which the manager shows after a failure, retries the load.
 */
package com.seldara.digi.member.ui.member_monit.history;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.AdapterListHistoryTrxMonit;
import com.seldara.digi.member.ui.member_monit.history.apiManager.HistoryGetHistoryTrxMonitApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;

public class HistoryMonitActivity extends AppCompatActivity {

    /**
     * Public so the API manager can read the stored absensi id and switch these views;
     * sharedPrefMgr must be assigned before the first request runs.
     */
    public SharedPreferenceManager sharedPrefMgr;
    public NestedScrollView nested_scroll_view1;
    public RecyclerView recyclerView_history;
    public LinearLayout lin_sedang_memuat_history, lin_tidak_ada_history;
    public ShimmerRecyclerView shimmer_recycler_view_history;
    public HistoryGetHistoryTrxMonitApiManager getHistoryTrxMonitApiManager;
    public AdapterListHistoryTrxMonit adapterListHistoryTrxMonit;
    public ImageView not_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_activity_history_monit);
        initToolbar();
        initComponent();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("History Transaksi");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        // Runs in onCreate, which comes before onStart, so these fields are set before
        // getHistoryTrxMonit first reads them.
        sharedPrefMgr = new SharedPreferenceManager(this);
        nested_scroll_view1 = (NestedScrollView) findViewById(R.id.nested_scroll_view1);
        recyclerView_history = (RecyclerView) findViewById(R.id.recyclerView_history);
        lin_sedang_memuat_history = (LinearLayout) findViewById(R.id.lin_sedang_memuat_history);
        lin_tidak_ada_history = (LinearLayout) findViewById(R.id.lin_tidak_ada_history);
        shimmer_recycler_view_history = (ShimmerRecyclerView) findViewById(R.id.shimmer_recycler_view_history);
        not_found = findViewById(R.id.not_found);

        // A GridLayoutManager with one span lays items out as a plain vertical list.
        recyclerView_history.setLayoutManager   (new GridLayoutManager(getApplicationContext(),1));
        // One column with zero spacing and no edge spacing, so the decoration adds no visible gap.
        recyclerView_history.addItemDecoration(new SpacingItemDecoration(1, Tools.dpToPx(this, 0), false));
        recyclerView_history.setHasFixedSize(true);
        // The list sits inside nested_scroll_view1, and turning off its own nested scrolling lets
        // the outer view scroll the whole content.
        recyclerView_history.setNestedScrollingEnabled(false);

        // The manager shows this panel after an invalid response or a failed request, so a tap
        // here retries the load.
        lin_sedang_memuat_history.setOnClickListener(v -> {
            getHistoryTrxMonit();
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloading here rather than in onCreate refreshes the history whenever the user comes
        // back to this screen.
        getHistoryTrxMonit();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void getHistoryTrxMonit() {
        // A fresh manager is built for each load, along with its own Retrofit client.
        getHistoryTrxMonitApiManager = new HistoryGetHistoryTrxMonitApiManager(HistoryMonitActivity.this);
        // Resets to the loading state: only the shimmer is visible until the manager picks a final
        // state.
        shimmer_recycler_view_history.showShimmerAdapter();
        lin_sedang_memuat_history.setVisibility(View.GONE);
        lin_tidak_ada_history.setVisibility(View.GONE);
        nested_scroll_view1.setVisibility(View.GONE);

        // The request starts one second after the shimmer appears, posted through a view so it
        // runs on the main thread.
        nested_scroll_view1.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHistoryTrxMonitApiManager.call();
            }
        }, 1000);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the Up button, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar has no items besides Up.
        return true;
    }
}
