/*
 * Shows a failed-attendance screen with an animated image and sends the user to one of three
 * places: the BottomActivity dashboard, the AbsenceQrActivity scanner, or a help page in
 * PKMEventUrlActivity. onCreate inflates the layout, then initComponent finds each view and
 * attaches its listener, so every id it looks up must exist in activity_presensi_gagal. The home
 * button, the scan button and the back key each start the next screen and then finish this
 * activity, so this screen is not left in the back stack.
 */
package com.seldara.digi.member.ui.member_notif;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;

public class NotifPresensiGagal extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NotifPresensiGagal";
    Context context = this;
    private AppCompatButton btnTryAgain, btnPresensiQR;
    private FloatingActionButton btn_help, btn_home;
    private ImageView presensi_gagal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presensi_gagal);
        // Has to follow setContentView, because the findViewById calls inside search the layout
        // inflated there and would return null before it.
        initComponent();
    }

    private void initComponent() {
        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = (FloatingActionButton) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 up, home relaunches the dashboard with CLEAR_TOP and NEW_TASK, which
                // removes the activities above an existing dashboard instance. Below API 23 it
                // only finishes, returning to whichever activity lies beneath.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                    intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }

            }
        });
        btnTryAgain = (AppCompatButton) findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        btnPresensiQR = (AppCompatButton) findViewById(R.id.btnPresensiQR);
        btnPresensiQR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(NotifPresensiGagal.this, AbsenceQrActivity.class);
                // CLEAR_TOP drops anything above an existing scanner instance in the task.
                // finish() covers the case where no such instance existed, so pressing back in the
                // scanner does not return here.
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        presensi_gagal = (ImageView) findViewById(R.id.presensi_gagal);
        // The drawable is decoded as an animated GIF; if that fails, the view falls back to the
        // blue header colour. SOURCE caches the undecoded data on disk.
        Glide.with(this)
                .load(R.drawable.zq_digigagal)
                .asGif()
                .error(R.color.blue_header_pnmdigi)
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
     * Back does not return to the previous screen: it always opens the dashboard, the same way the
     * home button does on API 23 and up.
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
     * Opens the help page with its title, url and class_back extras, started for a result under
     * request code 999.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NotifPresensiGagal.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://blog.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }
}
