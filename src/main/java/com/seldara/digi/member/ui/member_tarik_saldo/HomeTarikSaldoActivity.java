/*
 * Shows the member's name, wallet balance and recent withdrawals, with links to the full history
 * and to the withdrawal form. onCreate sets the layout, logs a page event and sets up the toolbar.
 * Then initComponent binds the views and starts the balance request, and riwayatTarikSaldo shows a
 * loading placeholder and starts the history request a second later. Both requests go through API
 * managers built with this activity. Its view and data fields are public, so code holding the
 * activity, such as those managers, can read or set them. The withdrawal form receives the current
 * walletBalance as the "saldo" extra.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.AdapterRiwayatTarikSaldo;
import com.seldara.digi.member.model.TarikSaldo;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetRiwayatTarikSaldoApiManager;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetSaldoApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_other.SpacingItemDecoration;

import java.util.List;

public class HomeTarikSaldoActivity extends AppCompatActivity {
    public int walletBalance;
    public SharedPreferenceManager sharedPrefMgr;

    public TextView nama, prepaid_ewallet_saldo, lihat_semua, non_riwayat;
    public AdapterRiwayatTarikSaldo adapterRiwayatSaldo;
    public ShimmerRecyclerView shimmer_recycler_view;
    public RecyclerView riwayatRecyclerView;
    public RelativeLayout btn_tarik_saldo;
    public List<TarikSaldo> riwayatSaldo;

    public GetSaldoApiManager saldoApiManager;
    public GetRiwayatTarikSaldoApiManager riwayatTarikSaldoApiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zb_activity_hometariksaldo_form);

        Formatter.firebaseLog(this, "TARIK_SALDO", "HALAMAN");

        initToolbar();
        initComponent();
        // riwayatTarikSaldo must come after initComponent, because it uses shimmer_recycler_view,
        // non_riwayat and riwayatRecyclerView, which are only looked up there and are null before
        // that.
        riwayatTarikSaldo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // doubleCheckSecurity runs here and again in onResume, so coming back from the background
        // runs it twice in a row.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tarik Saldo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this)
        ;
    }


    private void initComponent(){
        sharedPrefMgr = new SharedPreferenceManager(this);

        nama = findViewById(R.id.nama);
        prepaid_ewallet_saldo = findViewById(R.id.prepaid_ewallet_saldo);
        lihat_semua = findViewById(R.id.lihat_semua);
        non_riwayat = findViewById(R.id.non_riwayat);
        btn_tarik_saldo = findViewById(R.id.btn_tarik_saldo);

        eWalletBalance();

        riwayatRecyclerView = findViewById(R.id.riwayatRecyclerView);
        // A span count of 1 makes a single-column list, and the decoration adds spacing of 8 dp
        // converted to pixels.
        riwayatRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        riwayatRecyclerView.addItemDecoration(new SpacingItemDecoration(1, Tools.dpToPx(this, 8), true));
        riwayatRecyclerView.setHasFixedSize(true);
        riwayatRecyclerView.setNestedScrollingEnabled(false);

        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view);

        nama.setText(sharedPrefMgr.getMemberName());

        Drawable start2 = AppCompatResources.getDrawable(this, R.drawable.y_ic_account_balance_wallet);
        prepaid_ewallet_saldo.setCompoundDrawablesWithIntrinsicBounds(start2, null, null, null);

        lihat_semua.setOnClickListener(view -> {
            startActivity(new Intent(this, RiwayatLihatSemuaTarikSaldoActivity.class));
        });

        btn_tarik_saldo.setOnClickListener(view -> {
            Intent mIntent = new Intent(this, TarikSaldoActivity.class);
            // walletBalance starts at 0, so the form receives "0" unless the field has been set
            // before the tap.
            mIntent.putExtra("saldo", String.valueOf(walletBalance));
            startActivity(mIntent);
        });
    }

    public void riwayatTarikSaldo(){
        this.riwayatTarikSaldoApiManager = new GetRiwayatTarikSaldoApiManager(this);
        // While loading, the shimmer placeholder is shown and both the empty message and the list
        // are hidden. The request itself waits 1000 ms and is posted on the list view, so it runs
        // on the main thread. Each call builds a new manager.
        shimmer_recycler_view.showShimmerAdapter();
        non_riwayat.setVisibility(View.GONE);
        riwayatRecyclerView.setVisibility(View.GONE);

        riwayatRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                riwayatTarikSaldoApiManager.call();
            }
        }, 1000);
    }

    public void eWalletBalance(){
        this.saldoApiManager = new GetSaldoApiManager(this);
        this.saldoApiManager.call();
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
