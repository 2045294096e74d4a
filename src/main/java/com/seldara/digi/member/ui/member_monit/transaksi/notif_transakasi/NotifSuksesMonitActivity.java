/*
 * Shows the success receipt after a top-up or a withdrawal, filled entirely from string extras on
 * the starting intent. onCreate inflates the layout and hands off to initComponent. initComponent
 * stamps the current time, uses the "kode_layout" extra to show one of two panels, fills that
 * panel's text views, starts the animated image, and wires the help and home buttons. onResume
 * repeats the security check each time the screen comes to the front, including on return from the
 * help page.
 */
package com.seldara.digi.member.ui.member_monit.transaksi.notif_transakasi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.ui.member_monit.home.HomeMonitActivity;

import java.util.Calendar;

public class NotifSuksesMonitActivity extends BaseActivity {
    private static final String TAG = "NotifTransaksiNya";

    private ImageView sukses;
    private LinearLayout lyt_notifTopup, lyt_notifWithdraw;
    private TextView id_wallet, tgl_transaksi, user_name_withdraw, jmlh_withdraw, nilai_admin_withdraw, nilai_total_withdraw, user_name_topup, jmlh_topup, nilai_admin_topup, nilai_total_topup;
    /**
     * txt_status_trx belongs to the withdrawal panel and txt_status_trx_top_up to the top-up
     * panel; each branch below writes the same "status_trx" extra into its own view.
     */
    private TextView txt_status_trx, txt_status_trx_top_up;
    private FloatingActionButton btn_help;
    private FloatingActionButton btn_home;

    SharedPreferenceManager sharedPrefMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_monit_activity_transaksi_sukses);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once in onCreate, so the check repeats when the user
        // comes back from the help page opened by btn_help.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(NotifSuksesMonitActivity.this);

        sukses = findViewById(R.id.sukses);
        lyt_notifTopup = findViewById(R.id.lyt_notifTopup);
        lyt_notifWithdraw = findViewById(R.id.lyt_notifWithdraw);
        tgl_transaksi = findViewById(R.id.tgl_transaksi);
        id_wallet = findViewById(R.id.id_wallet);

        user_name_withdraw = findViewById(R.id.user_name_withdraw);
        jmlh_withdraw = findViewById(R.id.jmlh_withdraw);
        nilai_admin_withdraw = findViewById(R.id.nilai_admin_withdraw);
        nilai_total_withdraw = findViewById(R.id.nilai_total_withdraw);

        user_name_topup = findViewById(R.id.user_name_topup);
        jmlh_topup = findViewById(R.id.jmlh_topup);
        nilai_admin_topup = findViewById(R.id.nilai_admin_topup);
        nilai_total_topup = findViewById(R.id.nilai_total_topup);

        txt_status_trx = findViewById(R.id.txt_status_trx);
        txt_status_trx_top_up = findViewById(R.id.txt_status_trx_top_up);

        // The time shown is the device clock when the screen is built, not a time carried in the
        // intent, so recreating the activity stamps it again.
        final String date = DateFormat.format("dd-MMM-yyyy HH:mm:ss", Calendar.getInstance()).toString();
        tgl_transaksi.setText(date);

        // If "kode_layout" is absent, getStringExtra gives null and equals throws, which the catch
        // swallows, leaving both panels at their layout visibility. A non-numeric amount makes
        // Integer.valueOf throw mid-branch, so the fields after it stay unfilled.
        try {
            if (getIntent().getStringExtra("kode_layout").equals("SUKSESTOPUP")) {
                lyt_notifTopup.setVisibility(View.VISIBLE);
                lyt_notifWithdraw.setVisibility(View.GONE);

                id_wallet.setText(getIntent().getStringExtra("id_wallet"));
                user_name_topup.setText(getIntent().getStringExtra("user_name_topup"));
                // "%,d" groups digits using the default locale, so "150000" shows as "Rp. 150,000"
                // in an English locale and "Rp. 150.000" in an Indonesian one.
                jmlh_topup.setText("Rp. " + String.format("%,d", Integer.valueOf(getIntent().getStringExtra("jmlh_topup"))));
                nilai_total_topup.setText("Rp. " + String.format("%,d", Integer.valueOf(getIntent().getStringExtra("nilai_total_topup"))));
                txt_status_trx_top_up.setText(getIntent().getStringExtra("status_trx"));

            } else if (getIntent().getStringExtra("kode_layout").equals("SUKSESWITHDRAW")) {
                lyt_notifTopup.setVisibility(View.GONE);
                lyt_notifWithdraw.setVisibility(View.VISIBLE);

                id_wallet.setText(getIntent().getStringExtra("id_wallet"));
                user_name_withdraw.setText(getIntent().getStringExtra("user_name_withdraw"));
                jmlh_withdraw.setText("Rp. " + String.format("%,d", Integer.valueOf(getIntent().getStringExtra("jmlh_withdraw"))));
                nilai_total_withdraw.setText("Rp. " + String.format("%,d", Integer.valueOf(getIntent().getStringExtra("nilai_total_withdraw"))));
                txt_status_trx.setText(getIntent().getStringExtra("status_trx"));
            }
        } catch (Exception e) {

        }

        // Glide's asGif decodes the drawable as an animated image, a plain white colour is shown
        // if decoding fails, and SOURCE caches the original data on disk.
        Glide.with(this)
                .load(R.drawable.zq_digiberhasil)
                .asGif()
                .error(R.color.white)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(sukses);

        btn_help = findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 onward, Home opens HomeMonitActivity with CLEAR_TOP, which closes
                // the activities stacked above an existing instance in the task. Below that level
                // it only closes this screen and returns to whatever lies beneath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(NotifSuksesMonitActivity.this, HomeMonitActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        });

    }

    /**
     * Opens the help page in the in-app web view, passing a title, a URL and a "class_back"
     * marker. It is started for a result with request code 999.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NotifSuksesMonitActivity.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://help.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }

}
