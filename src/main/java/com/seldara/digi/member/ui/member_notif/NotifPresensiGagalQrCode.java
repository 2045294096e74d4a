/*
 * Shows a QR attendance failure screen whose message comes from the caller's 'message' extra,
 * replaced by a fixed default when it is missing or empty. initComponent runs from onCreate after
 * the layout is inflated; it sets that text and wires the buttons. Retry restarts
 * AbsenceQrActivity with a 'from' extra, home and the back key go to the BottomActivity dashboard,
 * and the help button opens a page in PKMEventUrlActivity. Every navigation except help finishes
 * this activity.
 */
package com.seldara.digi.member.ui.member_notif;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;

public class NotifPresensiGagalQrCode extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NotifPresensiGagal";
    Context context = this;
    private AppCompatButton btnTryAgain, btnPresensiQR;
    private FloatingActionButton btn_help, btn_home;
    private ImageView presensi_gagal;

    private String pesan;
    private TextView ups_seperti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presensi_gagal_qrcode);
        initComponent();
    }

    private void initComponent() {
        // getStringExtra returns null rather than throwing when the key is absent, so the catch
        // only sees errors raised while reading the extras. It stores an empty string, which the
        // next check replaces.
        try {
            pesan = getIntent().getStringExtra("message");
        } catch (Exception e) {
            pesan = "";
        }
        // Putting the literal first in equals keeps the null test safe in either order. A null or
        // empty message becomes the default, so the text view is never left empty.
        if ("".equals(pesan) || pesan == null) {
            pesan = "Gangguan Sistem, Silahkan Coba kembali!";
        }
        ups_seperti = (TextView) findViewById(R.id.ups_seperti);
        ups_seperti.setText(pesan);

        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());


        btn_home = (FloatingActionButton) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the plain failure screen, home relaunches the dashboard with CLEAR_TOP
                // and NEW_TASK on every API level.
                Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }
        });
        btnTryAgain = (AppCompatButton) findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each retry starts the scanner with 'from' set to 'recognize'. CLEAR_TOP removes
                // anything above an existing scanner instance, and finish() removes this screen
                // when no such instance existed.
                Intent intent = new Intent(getApplicationContext(), AbsenceQrActivity.class);
                intent.putExtra("from", "recognize");
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        presensi_gagal = (ImageView) findViewById(R.id.presensi_gagal);
        // If GIF decoding fails, img_number_verification is shown instead of a colour.
        Glide.with(this)
                .load(R.drawable.zq_digigagal)
                .asGif()
                .error(R.drawable.img_number_verification)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(presensi_gagal);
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
     * Back always routes to the dashboard rather than to the previous activity.
     */
    private void backPressedHandling() {
        Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
        intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Same help launch as the other failure screens: title, url and class_back extras, with
     * request code 999.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NotifPresensiGagalQrCode.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://blog.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }
}
