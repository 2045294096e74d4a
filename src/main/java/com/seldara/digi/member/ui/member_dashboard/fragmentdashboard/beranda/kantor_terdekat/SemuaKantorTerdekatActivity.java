/*
 * Shows nearby offices in a vertical RecyclerView, with a shimmer placeholder and a
 * connection-check card. onCreate sets up the toolbar and views, asks the fused location client
 * for the last known position, and creates the GetSemuaKantorPNMTerdekatApiManager. The fetch
 * itself runs only from the location callback or from the refresh button, each after a one-second
 * delay. The latitude and longitude fields stay null until a location arrives. If neither location
 * permission was granted, nothing is fetched at start, because this screen does not request one.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.kantor_terdekat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldara.digi.R;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.model.KantorTerdekat;

import java.util.List;

public class SemuaKantorTerdekatActivity extends AppCompatActivity {
    public ShimmerRecyclerView shimmer_recycler_view;
    public TextView btn_refresh;
    public RecyclerView rv_kantorTerdekat;
    public List<KantorTerdekat> itemKantorTerdekat;
    public CardView CardperiksaKoneksi;
    public TextView message;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * These are set as strings from the last known location and stay null until the location task
     * succeeds with a non-null result.
     */
    public String latitude, longitude;
    GetSemuaKantorPNMTerdekatApiManager kantorTerdekatApiManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.za_lihat_semua_kantor_activity);

        initToolbar();
        initComponent();
        initializeOtherDependencies();
        // getLastLocation runs before getKantorPNMTerdekat, but its listener runs on the main
        // thread after onCreate returns, and it waits one more second before using
        // kantorTerdekatApiManager, so the manager is assigned by then.
        getLastLocation();
        getKantorPNMTerdekat();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The security check runs in both onStart and onResume, so it repeats whenever the screen
        // comes back to the foreground, not only on first launch.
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
        // getSupportActionBar returns the bar here only because setSupportActionBar was just given
        // the layout's toolbar.
        getSupportActionBar().setTitle("Kantor PNM Terdekat");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void initComponent() {
        CardperiksaKoneksi = findViewById(R.id.periksa_koneksi);
        message = findViewById(R.id.message);
        btn_refresh = (TextView) findViewById(R.id.btn_refresh_kantor_terdekat);
        rv_kantorTerdekat = (RecyclerView) findViewById(R.id.kantorPNMterdekat);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        rv_kantorTerdekat.setLayoutManager(gridLayoutManager);
        rv_kantorTerdekat.setHasFixedSize(true);
        rv_kantorTerdekat.setNestedScrollingEnabled(false);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(SemuaKantorTerdekatActivity.this, LinearLayoutManager.VERTICAL, false);
        rv_kantorTerdekat.setLayoutManager(horizontalLayoutManagaer);
        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view);
        // Refresh hides the list and the connection card, shows the shimmer placeholder, then
        // calls the API manager after one second; that manager must already be assigned, which
        // onCreate does.
        btn_refresh.setOnClickListener(view -> {
            rv_kantorTerdekat.setVisibility(View.GONE);
            CardperiksaKoneksi.setVisibility(View.GONE);
            shimmer_recycler_view.showShimmerAdapter();
            rv_kantorTerdekat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kantorTerdekatApiManager.call();
                }
            }, 1000);
        });
    }
    private void initializeOtherDependencies() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }
    private void getLastLocation() {
        // Either fine or coarse permission is enough; with neither, no location is read and no
        // fetch starts from here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // A successful task can still carry a null Location when the device
                            // has no cached fix; that case is skipped, which leaves latitude and
                            // longitude null and triggers no fetch.
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLastLocation = task.getResult();
                                latitude = String.valueOf(mLastLocation.getLatitude());
                                longitude = String.valueOf(mLastLocation.getLongitude());
                                rv_kantorTerdekat.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        kantorTerdekatApiManager.call();
                                    }
                                }, 1000);
                            }
                        }
                    });
        }
    }
    private void getKantorPNMTerdekat(){
        kantorTerdekatApiManager = new GetSemuaKantorPNMTerdekatApiManager(SemuaKantorTerdekatActivity.this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes this screen and returns true to
        // mark the event handled.
        finish();
        return true;
    }
    @Override
    public void onBackPressed() {
        // Back only finishes the activity, without calling super.
        finish();
    }
}
