/*
 * Shows a timeout screen after a purchase request: it plays an animated image, writes the device's
 * current time into both date fields, titles the toolbar from the "produk" extra, and offers help
 * and home buttons. onCreate sets the layout and then calls initComponent and initToolbar, in that
 * order, because both look views up in that layout. Home, back press and the help screen are the
 * only ways off this screen.
 */
package com.seldara.digi.ppob_modul.ui.ppob_notif;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.util.Calendar;

public class NotifTransaksRequestiTimeOut extends BaseActivity implements View.OnClickListener {
    private FloatingActionButton btn_help, btn_home;
    private Toolbar toolbar;
    private LinearLayout info_pelanggan, produknya, llProgress, line_confirm;
    private TextView  adminBankPLN,namaPLN,rpTagPLN, ttlBayarPLN,ttlLbrTag, txtNama, txtTarifDaya, txtNomor, noTujuan, tgl_transaksiPLN, tgl_transaksi, idpel,blth, nama_nohp, produk_dipilih, nilai_nominal, nilai_denom, nilai_admin, nilai_total, nama_atasnama, atas_nama, header_produk;
    private ImageView timeout;
    private Button mkonfirmasi_pay;
    private static final String TAG = "NotifTransaksiNya";
    SharedPreferenceManager sharedPrefMgr;
    private LinearLayout lyt_PLN,lyt_exceptPLN;
    private TextView textView2Success, saldoEWalletView, prepaidMsisdn;
    int retryCheckStatus, walletBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_request_timeout);


        timeout = (ImageView) findViewById(R.id.timeout);
        // If the drawable fails to load as a GIF, the white color is drawn instead; SOURCE caching
        // keeps the original source data on disk.
        Glide.with(this).load(R.drawable.zq_digigagal)
                .asGif().error(R.color.white)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(timeout);

        // Must follow setContentView: both calls use findViewById, which needs the inflated
        // layout.
        initComponent();
        initToolbar();
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        btn_help = findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                // CLEAR_TOP removes any activities above an existing BottomActivity in the task,
                // and finish() drops this screen, so the dashboard cannot return here by going
                // back.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });



        // The time is formatted once, with two-digit day, short month name, four-digit year and
        // 24-hour time, so both date fields show the same device-clock moment.
        CharSequence cs = DateFormat.format("dd-MMM-yyyy HH:mm:ss", Calendar.getInstance());
        tgl_transaksi = (TextView) findViewById(R.id.tgl_transaksi);
        tgl_transaksi.setText(cs.toString());
        tgl_transaksiPLN = (TextView) findViewById(R.id.tgl_transaksiPLN);
        tgl_transaksiPLN.setText(cs.toString());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs each time the screen becomes visible again, for example after
        // returning from the help page, so checkmodulNya runs more than once; its body is empty
        // here.
        checkmodulNya();
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // String concatenation turns a missing "produk" extra into the text "Pembelian null".
        getSupportActionBar().setTitle("Pembelian "+getIntent().getStringExtra("produk"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not go to the previous activity; it does the same as the home button.
        backPressedHandling();
    }

    private void backPressedHandling(){
        Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {

    }

    private void checkmodulNya() {
    }

    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The web view receives its page title, the address to open and the name of the screen
            // to go back to; it is started with request code 999.
            Intent intent = new Intent(NotifTransaksRequestiTimeOut.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://helpcenter.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }
}
