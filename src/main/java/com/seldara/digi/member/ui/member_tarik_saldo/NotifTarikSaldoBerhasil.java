/*
 * Success screen shown after a withdrawal. It plays an animated image, and falls back to a colour
 * if loading fails. The help button opens a web view with a title, a URL and a back-target class
 * as extras. The home button simply closes the screen, while system back instead opens
 * HomeTarikSaldoActivity.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;

public class NotifTarikSaldoBerhasil extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton btn_help;
    private FloatingActionButton btn_home;
    private ImageView scan_berhasil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_tariksaldo_berhasil_activity);
        scan_berhasil = (ImageView) findViewById(R.id.scan_berhasil);
        // Loads the drawable as a GIF and caches the source data on disk. If loading fails, the
        // blue header colour is shown instead.
        Glide.with(this).load(R.drawable.zq_digiberhasil).asGif().error(R.color.blue_header_pnmdigi).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(scan_berhasil);
        initComponent();
    }

    private void initComponent() {
        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = (FloatingActionButton) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home only finishes this screen, returning to whatever lies beneath it, unlike
                // system back.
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

    private void backPressedHandling() {
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomeTarikSaldoActivity
        // before showing it. Then this screen finishes.
        Intent in = new Intent(this.getApplicationContext(), HomeTarikSaldoActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();
    }

    @Override
    public void onClick(View view) {

    }

    private class OnClickBantuanListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(NotifTarikSaldoBerhasil.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://blog.walletapp.example");
            intent.putExtra("class_back", "BottomActivity");
            // The web view starts for a result with request code 999 and reads the "title", "url"
            // and "class_back" extras set above.
            startActivityForResult(intent, 999);
        }
    }
}
