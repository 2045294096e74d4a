/*
 * Shows a maintenance notice, with the "message" extra as the body text and a toolbar title built
 * from "Pembelian " and the "produk" extra. The home button and the Back key both return to
 * BottomActivity, clearing the screens above it in the task, and close this one. The help button
 * opens PKMEventUrlActivity and keeps this screen beneath it. onStart calls checkmodulNya every
 * time the screen becomes visible.
 */
package com.seldara.digi.ppob_modul.ui.ppob_notif;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

public class NotifMaintenance extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton btn_help;

    private static final String TAG = "NotifTransaksiNya";
    private Toolbar toolbar;
    private TextView messagesystem;
    private Button btn_home;
    private TextView atas_nama, nama_nohp, tgl_transaksi ;
    private TextView textView2Success;
    private LinearLayout info_pelanggan, produknya, line_confirm;
    private Button mkonfirmasi_pay;
    private TextView txtTarifDaya, txtNama, txtNomor;
    private TextView nilai_nominal,nilai_admin,nilai_total,nilai_denom;
    private TextView header_produk;
    private LinearLayout llProgress;

    SharedPreferenceManager sharedPrefMgr;
    private TextView noTujuan, produk_dipilih;
    private ImageView not_found;
    private TextView nama_atasnama;

    private TextView prepaidMsisdn, saldoEWalletView;

    int walletBalance;
    int retryCheckStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        textView2Success = (TextView) findViewById(R.id.textView2Success);
        // The notice text comes only from the "message" extra; a missing extra leaves the view
        // blank.
        textView2Success.setText(getIntent().getStringExtra("message"));
        // Both calls look up views, so they must follow setContentView. initToolbar also reads the
        // "produk" extra.
        initComponent();
        initToolbar();
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = (Button) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                // CLEAR_TOP reuses an existing BottomActivity and drops the screens above it.
                // finish() keeps this notice out of the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when the user comes back from the help page, so checkmodulNya runs on
        // every return as well as on first display.
        checkmodulNya();
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String produk = getIntent().getStringExtra("produk");

        // Java string concatenation turns a missing "produk" extra into the text "null", giving
        // the title "Pembelian null".
        getSupportActionBar().setTitle("Pembelian "+ produk);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    private void backPressedHandling() {
        // Back mirrors the home button, so the user never returns to the purchase screen that
        // opened this notice.
        Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(intent);
        finish();
    }

    private void checkmodulNya() {

    }


    //    FORM BANTUAN
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Request code 999. The "class_back" extra names BottomActivity as a String for the
            // help page to read.
            Intent intent = new Intent(NotifMaintenance.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");intent.putExtra("url", "http://help.example");
            intent.putExtra("class_back", "BottomActivity");startActivityForResult(intent, 999);
        }
    }
//    END FORM BANTUAN

}
