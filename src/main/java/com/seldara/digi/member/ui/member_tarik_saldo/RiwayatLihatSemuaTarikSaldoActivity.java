/*
 * Shows the full withdrawal history. It sets up a toolbar, a single-column spaced list and a
 * shimmer placeholder. It then hides the empty-state text and the list, and calls the history API
 * manager one second later. The adapter, the data list and the views are public, so code holding
 * this activity, such as that manager, can fill them. Security and background-blur checks run on
 * start, resume and pause.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.AdapterRiwayatTarikSaldo;
import com.seldara.digi.member.model.TarikSaldo;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetLihatSemuaRiwayatTarikSaldoApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;

import java.util.List;

public class RiwayatLihatSemuaTarikSaldoActivity extends AppCompatActivity {

    /**
     * Nothing in this class assigns the adapter or riwayatSaldo.
     */
    public AdapterRiwayatTarikSaldo adapterRiwayatSaldo;
    public RecyclerView riwayatRecyclerView;
    public SharedPreferenceManager sharedManager;
    public GetLihatSemuaRiwayatTarikSaldoApiManager riwayatTarikSaldoApiManager;
    public TextView non_riwayat;
    public ShimmerRecyclerView shimmer_recycler_view;
    public List<TarikSaldo> riwayatSaldo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_activity_lihatsemuatariksaldo_form);
        initToolbar();
        initComponent();
        riwayatTarikSaldo();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The blur check runs in both onResume and onPause, so it applies whether the app comes to
        // the foreground or leaves it.
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
        DoubleCheckedSecurity.doubleCheckSecurity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Riwayat Tarik Saldo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        sharedManager = new SharedPreferenceManager(this);
        non_riwayat = (TextView) findViewById(R.id.non_riwayat);

        riwayatRecyclerView = (RecyclerView) findViewById(R.id.riwayatRecyclerView);
        // A GridLayoutManager with one span lays the items out as a plain vertical list.
        riwayatRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Adds spacing for one column, 8 dp converted to pixels for the current screen density.
        riwayatRecyclerView.addItemDecoration(new SpacingItemDecoration(1, Tools.dpToPx(this, 8), true));
        riwayatRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list scrolls together with its parent container.
        riwayatRecyclerView.setNestedScrollingEnabled(false);

        //This is for showing shimmer recyclerView
        shimmer_recycler_view = (ShimmerRecyclerView) findViewById(R.id.shimmer_recycler_view);
        AppCompatResources.getDrawable(this, R.drawable.y_ic_account_balance_wallet);

    }

    public void riwayatTarikSaldo(){
        // The manager is created before the delayed post, so the Runnable finds it in the field
        // when it runs.
        riwayatTarikSaldoApiManager = new GetLihatSemuaRiwayatTarikSaldoApiManager(this);
        shimmer_recycler_view.showShimmerAdapter();
        //Hide the empty-state text and the list while loading
        non_riwayat.setVisibility(View.GONE);
        riwayatRecyclerView.setVisibility(View.GONE);

        // The call is posted on the list view's handler and runs 1000 ms later on the main thread.
        riwayatRecyclerView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                riwayatTarikSaldoApiManager.call();
                                            }
                                        }, 1000
        );



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, closes the screen.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
