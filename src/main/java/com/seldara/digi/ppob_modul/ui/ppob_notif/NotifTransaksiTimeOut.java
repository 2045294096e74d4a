/*
 * Shows the receipt for a purchase whose status timed out, built like the success receipt: views
 * are filled from string extras of the launching Intent, and kode_modul picks the section.
 * onCreate fills the fields and chooses between the PLN postpaid section and the general one, then
 * initComponent wires the buttons and stamps the time, and initToolbar sets the title. onStart
 * then switches to customer info for lowercase pln. Home and back return to BottomActivity, and
 * help opens a web page.
 */
package com.seldara.digi.ppob_modul.ui.ppob_notif;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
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

import java.util.Calendar;

public class NotifTransaksiTimeOut extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NotifTransaksiNya";
    int walletBalance, retryCheckStatus;
    SharedPreferenceManager sharedPrefMgr;
    private Toolbar toolbar;
    /**
     * Here nama_atasnama and atas_nama are views filled straight from their extras, unlike the
     * success receipt, which keeps them as strings.
     */
    private TextView noTujuan, nama_nohp, atas_nama, produk_dipilih, nilai_nominal, nilai_admin, nilai_total, nilai_denom, textView2Success, tgl_transaksi;
    private TextView txtNama,txtNomor,txtTarifDaya,blth,idpel,namaPLN,ttlLbrTag,rpTagPLN,adminBankPLN,ttlBayarPLN, tgl_transaksiPLN,header_produk;
    private TextView nama_atasnama, prepaidMsisdn, saldoEWalletView;
    private Button mkonfirmasi_pay, btn_home;
    private LinearLayout line_confirm, produknya, llProgress, info_pelanggan,lyt_PLN,lyt_exceptPLN;
    private FloatingActionButton btn_help;
    private ImageView timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_timeout);

        noTujuan = (TextView) findViewById(R.id.no_hpnya);
        noTujuan.setText(getIntent().getStringExtra("noHP"));
        nama_nohp = (TextView) findViewById(R.id.nama_nohp);
        nama_nohp.setText(getIntent().getStringExtra("nama_nohp"));
        nama_atasnama = (TextView) findViewById(R.id.nama_atasnama);
        nama_atasnama.setText(getIntent().getStringExtra("nama_atasnama"));
        atas_nama = (TextView) findViewById(R.id.atas_nama);
        atas_nama.setText(getIntent().getStringExtra("atas_nama"));
        produk_dipilih = (TextView) findViewById(R.id.produk_dipilih);
        produk_dipilih.setText(getIntent().getStringExtra("produk"));
        nilai_nominal = (TextView) findViewById(R.id.nilai_nominal);
        // Amounts are shown exactly as passed, with no currency prefix added.
        nilai_nominal.setText(getIntent().getStringExtra("hargaPulsa"));
        nilai_admin = (TextView) findViewById(R.id.nilai_admin);
        nilai_admin.setText(getIntent().getStringExtra("nilai_admin"));
        nilai_total = (TextView) findViewById(R.id.nilai_total);
        nilai_total.setText(getIntent().getStringExtra("total_bayar"));


        // The timeout layout uses its own message view id, distinct from the success receipt's.
        textView2Success = (TextView) findViewById(R.id.textView2SuccessTimeout);
        String tes = getIntent().getStringExtra("message");
        // A null or empty message leaves the layout's default text in place instead of blanking
        // it: message "" keeps the default, while any non-empty text replaces it.
        if (tes != null){
            if (!tes.isEmpty()){
                textView2Success.setText(getIntent().getStringExtra("message"));
            }
        }


        txtNama = (TextView) findViewById(R.id.txtNama);
        txtNama.setText(getIntent().getStringExtra("nama_pelanggan"));
        txtNomor = (TextView) findViewById(R.id.txtNomor);
        txtNomor.setText(getIntent().getStringExtra("no_meter"));
        txtTarifDaya = (TextView) findViewById(R.id.txtTarifDaya);
        txtTarifDaya.setText(getIntent().getStringExtra("tarif_daya"));

        produknya = (LinearLayout) findViewById(R.id.produknya);
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        info_pelanggan = (LinearLayout) findViewById(R.id.info_pelanggan);

        lyt_PLN = (LinearLayout) findViewById(R.id.lyt_PLN);
        lyt_exceptPLN = (LinearLayout) findViewById(R.id.lyt_exceptPLN);

        idpel = (TextView) findViewById(R.id.idpel);
        idpel.setText(getIntent().getStringExtra("idpel"));
        namaPLN = (TextView) findViewById(R.id.namaPLN);
        namaPLN.setText(getIntent().getStringExtra("namaPLN"));
        blth = (TextView) findViewById(R.id.blth);
        blth.setText(getIntent().getStringExtra("blth"));
        ttlLbrTag = (TextView) findViewById(R.id.ttlLbrTag);
        ttlLbrTag.setText(getIntent().getStringExtra("ttlLbrTag"));
        rpTagPLN = (TextView) findViewById(R.id.rpTagPLN);
        rpTagPLN.setText(getIntent().getStringExtra("rpTagPLN"));
        adminBankPLN = (TextView) findViewById(R.id.adminBankPLN);
        adminBankPLN.setText(getIntent().getStringExtra("adminBankPLN"));
        ttlBayarPLN = (TextView) findViewById(R.id.ttlBayarPLN);
        ttlBayarPLN.setText(getIntent().getStringExtra("ttlBayarPLN"));

        // Only two sections exist here: PLNPASCABAYAR shows the PLN postpaid bill, and every other
        // code, including BpjsKesehatan and PDAM, shows the general one. The extra is dereferenced
        // directly, so kode_modul must be present, and the match is case-sensitive.
        if (getIntent().getStringExtra("kode_modul").equals("PLNPASCABAYAR")) {
            lyt_exceptPLN.setVisibility(View.GONE);
            lyt_PLN.setVisibility(View.VISIBLE);
        }else {
            lyt_exceptPLN.setVisibility(View.VISIBLE);
            lyt_PLN.setVisibility(View.GONE);
        }

        // Called after the views are filled; the toolbar title reads the produk extra.
        initComponent();
        initToolbar();
    }


    /**
     * Same wiring as the success receipt: help and home buttons, and both date views set to the
     * device time when the screen is built.
     */
    private void initComponent(){
        sharedPrefMgr = new SharedPreferenceManager(this);

        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = (Button) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 home just finishes, so the user lands on the previous screen rather
                // than on BottomActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });

        String today = DateFormat.format("dd-MMM-yyyy HH:mm:ss", Calendar.getInstance()).toString();
        tgl_transaksi = (TextView) findViewById(R.id.tgl_transaksi);
        tgl_transaksi.setText(today);
        tgl_transaksiPLN = (TextView) findViewById(R.id.tgl_transaksiPLN);
        // Both dates are filled because either section may be the visible one.
        tgl_transaksiPLN.setText(today);

    }

    @Override
    protected void onStart() {
        super.onStart();
        checkmodulNya();
    }
    /**
     * On each start, lowercase pln hides the product block and shows the customer block; unlike
     * the success receipt, no sn_ref row is filled on this screen.
     */
    private void checkmodulNya(){
        if("pln".equals(getIntent().getStringExtra("kode_modul"))){
            info_pelanggan.setVisibility(View.VISIBLE);
            produknya.setVisibility(View.GONE);
        }
    }

    // Initialize your toolbar and set it as the action bar
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pembelian " + getIntent().getStringExtra("produk"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * The buttons register their own listeners, so this interface method has no work.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    /**
     * Back returns to BottomActivity on every API level, clearing screens above it and finishing
     * this one.
     */
    private void backPressedHandling() {
        Intent i = new Intent(getApplicationContext(), BottomActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Same help launch as the success receipt, with request code 999.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent bantuan = new Intent(NotifTransaksiTimeOut.this, PKMEventUrlActivity.class);
            bantuan.putExtra("title", "Pusat Bantuan");
            bantuan.putExtra("url", "http://help.example");
            bantuan.putExtra("class_back", "BottomActivity");
            startActivityForResult(bantuan, 999);
        }
    }
}
