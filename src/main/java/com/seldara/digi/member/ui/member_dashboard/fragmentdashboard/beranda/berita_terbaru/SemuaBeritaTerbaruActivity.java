/*
 * Shows the full latest-news list on its own screen. onCreate sets up the toolbar and views, then
 * getBeritaTerbaru builds a GetSemuaBeritaTerbaruApiManager, shows the shimmer and posts
 * callBeritaTerbaru to run three seconds later. The manager then writes results straight into this
 * activity's public view fields. The refresh button repeats the same path, and onDestroy removes
 * pending posts so no call runs after the screen is gone.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.seldara.digi.R;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.model.BeritaTerbaru;

import java.util.List;

public class SemuaBeritaTerbaruActivity extends AppCompatActivity {

    /**
     * These fields are public because GetSemuaBeritaTerbaruApiManager reads and writes these views
     * and itemBeritaTerbaru directly.
     */
    public RecyclerView rv_berita_terbaru;
    public List<BeritaTerbaru> itemBeritaTerbaru;
    public TextView btn_refresh_berita_terbaru;
    public TextView message_berita_terbaru;
    GetSemuaBeritaTerbaruApiManager beritaTerbaruApiManager;
    public CardView CardperiksaKoneksiberitaterbaru;
    public String latitude;
    public String longitude;
    public ShimmerRecyclerView shimmer_recycler_view;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * The Runnable reads beritaTerbaruApiManager only when it runs, so after a refresh it calls
     * the newest manager.
     */
    private final Runnable callBeritaTerbaru = new Runnable() {
        public void run() {
            beritaTerbaruApiManager.call();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_lihat_semua_berita_activity);

        initToolbar();
        initComponent();
        initializeOtherDependencies();
        getBeritaTerbaru();
    }

    /**
     * DoubleCheckedSecurity.doubleCheckSecurity runs on every start and every resume of this
     * screen.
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
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Berita Terbaru");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initComponent() {
        CardperiksaKoneksiberitaterbaru=(CardView) findViewById(R.id.periksa_koneksi_berita_terbaru);
        message_berita_terbaru=(TextView)findViewById(R.id.message_berita_terbaru);
        btn_refresh_berita_terbaru=(TextView)findViewById(R.id.btn_refresh_berita_terbaru);
        rv_berita_terbaru = (RecyclerView) findViewById(R.id.berita_terbaru);

        // The LinearLayoutManager set a few lines below replaces this GridLayoutManager, so the
        // vertical linear layout is the one in effect.
        rv_berita_terbaru.setLayoutManager(new GridLayoutManager(this,1));
        rv_berita_terbaru.setHasFixedSize(true);
        rv_berita_terbaru.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerAllReimbursement
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_berita_terbaru.setLayoutManager(layoutManagerAllReimbursement);
        shimmer_recycler_view=findViewById(R.id.shimmer_recycler_view);

        btn_refresh_berita_terbaru.setOnClickListener(view -> {
            getBeritaTerbaru();
        });

    }
    private void initializeOtherDependencies() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * Each refresh builds a new manager and queues another run. Several taps within three seconds
     * queue several calls, and each of them uses the latest manager.
     */
    private void getBeritaTerbaru(){
        beritaTerbaruApiManager=new GetSemuaBeritaTerbaruApiManager(this);
        rv_berita_terbaru.setVisibility(View.GONE);
        CardperiksaKoneksiberitaterbaru.setVisibility(View.GONE);
        shimmer_recycler_view.showShimmerAdapter();

        // The 3000 ms delay is posted on the RecyclerView's handler. onDestroy removes it using
        // this same Runnable instance.
        rv_berita_terbaru.postDelayed(callBeritaTerbaru,3000);
    }

    @Override
    protected void onDestroy() {
        if (rv_berita_terbaru != null) {
            rv_berita_terbaru.removeCallbacks(callBeritaTerbaru);
        }
        super.onDestroy();
    }
    /**
     * Any menu item, including the toolbar's up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
