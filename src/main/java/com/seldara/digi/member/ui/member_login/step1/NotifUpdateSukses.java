/*
 * Shows the success result screen from the activity_sid_sukses layout, with a toolbar titled from
 * the "produk" intent extra. It has a help button that opens a web page screen and a home button
 * that returns to LoginActivity. As in the failure screen, the home button leaves for
 * LoginActivity only on Android 6.0 and later and otherwise just finishes, while system back
 * always goes to LoginActivity. Many declared view fields are never bound here.
 */
package com.seldara.digi.member.ui.member_login.step1;

import android.content.Intent;
import android.os.Build;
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

public class NotifUpdateSukses extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NotifTransaksiNya";


    private Toolbar toolbar;
    int retryCheckStatus;
    int walletBalance;

    private Button btn_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComponent and initToolbar both depend on this layout being in place, because they
        // find views by id.
        setContentView(R.layout.activity_sid_sukses);

        initComponent();
        initToolbar();
    }

    private LinearLayout llProgress, produknya;
    private Button mkonfirmasi_pay;
    private TextView idpel, ttlLbrTag, saldoEWalletView, ttlBayarPLN, produk_dipilih, txtNama, txtNomor, tgl_transaksi, tgl_transaksiPLN, blth,
            txtTarifDaya, rpTagPLN, adminBankPLN, namaPLN, prepaidMsisdn, noTujuan, nama_atasnama, atas_nama, nama_nohp, nilai_nominal, nilai_admin,
            nilai_denom, nilai_total, header_produk, textView2Success,msgGagal;
    private FloatingActionButton btn_help, btn_home1;
    private ImageView gagal;
    private LinearLayout lyt_exceptPLN, lyt_PLN, info_pelanggan,line_confirm;
    SharedPreferenceManager sharedPrefMgr;
    private void initComponent() {

        sharedPrefMgr = new SharedPreferenceManager(this);
        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        // The help button is wired to OnClickBantuanListener, which opens the help web page
        // screen.
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = (Button) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 (API 23) the screen opens LoginActivity and closes itself;
                // below that it only finishes, returning to the activity underneath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // CLEAR_TOP reuses an existing LoginActivity in the task by removing
                    // everything above it, rather than pushing a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }



        });

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // A missing "produk" extra makes the title read "Pembelian null", since string
        // concatenation turns null into that text.
        getSupportActionBar().setTitle("Pembelian "+getIntent().getStringExtra("produk"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public void onBackPressed() {
        // Back is redirected: it always opens LoginActivity and finishes, unlike the home button's
        // version check.
        backPressedHandling();
    }

    private void backPressedHandling() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The target screen reads its page title, address and a "class_back" marker from these
            // extras; it is started for a result with request code 999.
            Intent intent = new Intent(NotifUpdateSukses.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://help.walletapp.example");
            intent.putExtra("class_back", "BottomActivity");

            startActivityForResult(intent, 999);
        }
    }
}
