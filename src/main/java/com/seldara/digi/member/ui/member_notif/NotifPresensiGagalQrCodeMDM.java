/*
 * Shows a failure screen for the ScanMDMActivity flow, reusing the QR failure layout. Its message
 * is always the fixed default, and no intent extra is read. Retry restarts ScanMDMActivity with a
 * 'from' extra, home and back return to the BottomActivity dashboard, and help opens a page in
 * PKMEventUrlActivity. Every navigation except help finishes this activity.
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
import com.seldara.digi.member.ui.member_scan_qr.ScanMDMActivity;

public class NotifPresensiGagalQrCodeMDM extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NotifPresensiGagal";
    Context context = this;
    private FloatingActionButton btn_help, btn_home;
    private AppCompatButton btnTryAgain, btnPresensiQR;
    private ImageView presensi_gagal;
    private TextView ups_seperti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares activity_presensi_gagal_qrcode with the AbsenceQrActivity failure screen, so both
        // screens depend on the same view ids.
        setContentView(R.layout.activity_presensi_gagal_qrcode);
        initComponent();
    }

    private void initComponent() {
        ups_seperti = (TextView) findViewById(R.id.ups_seperti);
        // The text is fixed here, so any 'message' extra a caller supplies is not shown.
        ups_seperti.setText("Gangguan Sistem, Silahkan Coba kembali!");

        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());


        btn_home = (FloatingActionButton) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        btnTryAgain = (AppCompatButton) findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Retry returns to ScanMDMActivity rather than to the attendance scanner.
                // CLEAR_TOP drops anything above an existing instance, and finish() removes this
                // screen either way.
                Intent intent = new Intent(getApplicationContext(), ScanMDMActivity.class);
                intent.putExtra("from", "recognize");
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        presensi_gagal = (ImageView) findViewById(R.id.presensi_gagal);
        // Same GIF load as the QR failure screen, falling back to img_number_verification if
        // decoding fails.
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
     * Back skips the previous activity and always opens the dashboard.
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
     * Opens help with title, url and class_back extras, started for a result with request code
     * 999.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NotifPresensiGagalQrCodeMDM.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://blog.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }
}
