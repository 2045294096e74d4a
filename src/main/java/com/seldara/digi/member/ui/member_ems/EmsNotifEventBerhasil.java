/*
 * Success screen shown after an event presence is saved. It plays an animated image and offers
 * help and home buttons. onCreate loads the image, then initComponent wires the buttons. Home
 * finishes only this screen, while back restarts BottomActivity and closes what lies above it in
 * the task.
 */
package com.seldara.digi.member.ui.member_ems;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

public class EmsNotifEventBerhasil extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NotifPresensiBerhasil";

    Context context = this;

    protected Location mLastLocation;


    private TextView nama_karyawan;
    private TextView nik_karyawan;
    private TextView waktu_presensi;
    private TextView lokasi_presensi;
    private TextView nama_event;

   private ImageView scan_berhasil;



    private Toolbar toolbar;
    SharedPreferenceManager sharedPrefMgr;
    private FloatingActionButton btn_help;
    private FloatingActionButton btn_home;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notif_berhasil_ems_activity);

        scan_berhasil =  findViewById(R.id.scan_berhasil);

        // Glide decodes the drawable as a GIF and shows the given color if loading fails. With
        // SOURCE it caches the source data on disk rather than resized results.
        Glide.with(this)
                .load(R.drawable.zq_digiberhasil)
                .asGif()
                .error(R.color.blue_header_pnmdigi)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(scan_berhasil);

        initComponent();


    }

    private void initComponent() {

        btn_help = findViewById(R.id.btn_help);
        // The inner listener opens the help web page for a result under request code 999.
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes, so the user lands on whatever activity is beneath rather than on
                // a restarted BottomActivity.
                finish();
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    /**
     * CLEAR_TOP brings an existing BottomActivity forward with every activity above it closed, and
     * this one finishes too.
     */
    private void backPressedHandling() {
        Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces this screen with NotifMaintenance, passing pesan under the message key.
     */
    private void setNotifTransaksiMaintenance(String pesan) {
        Intent intent = new Intent(this, NotifMaintenance.class);
        intent.putExtra("message", pesan);
        startActivity(intent);
        finish();
    }

    /**
     * Required by View.OnClickListener. The buttons have their own listeners, so it does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EmsNotifEventBerhasil.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://help.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }

}
