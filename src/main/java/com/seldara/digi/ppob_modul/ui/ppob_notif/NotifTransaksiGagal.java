/*
 * Shows a failed-transaction screen filled from the launching Intent: each string extra is copied
 * into its own text view, and "message" goes to two of them. Two blocks are toggled from the same
 * "kode_modul" extra. onCreate shows lyt_PLN only when the value is "PLNPASCABAYAR", and otherwise
 * lyt_exceptPLN. checkmodulNya, run from onStart, swaps produknya for info_pelanggan only when the
 * value is "pln". onCreate fills the views, then initComponent sets the buttons and the timestamp,
 * then initToolbar sets the title. Home and back both lead to BottomActivity, except that home
 * only finishes below API 23.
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

public class NotifTransaksiGagal extends BaseActivity implements View.OnClickListener {
    private FloatingActionButton btn_help, btn_home;
    private Toolbar toolbar;
    private LinearLayout info_pelanggan, produknya, llProgress, line_confirm;
    private TextView  adminBankPLN,namaPLN,rpTagPLN, ttlBayarPLN,ttlLbrTag, txtNama, txtTarifDaya, txtNomor, noTujuan, tgl_transaksiPLN, tgl_transaksi, idpel,blth, nama_nohp, produk_dipilih, nilai_nominal, nilai_denom, nilai_admin, nilai_total, nama_atasnama, atas_nama, header_produk;
    private ImageView gagal;
    private Button mkonfirmasi_pay;
    private static final String TAG = "NotifTransaksiNya";
    SharedPreferenceManager sharedPrefMgr;
    private LinearLayout lyt_PLN,lyt_exceptPLN;
    private TextView textView2Success, saldoEWalletView, prepaidMsisdn, msgGagal;
    int retryCheckStatus, walletBalance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_gagal);
        noTujuan = (TextView) findViewById(R.id.no_hpnya);
        // An absent extra gives null, which the TextView shows as empty text; values are shown as
        // given, with no formatting here.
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
        // The nominal field reads the "hargaPulsa" extra, not an extra named after the view.
        nilai_nominal.setText(getIntent().getStringExtra("hargaPulsa"));

        nilai_admin = (TextView) findViewById(R.id.nilai_admin);
        nilai_admin.setText(getIntent().getStringExtra("nilai_admin"));

        nilai_total = (TextView) findViewById(R.id.nilai_total);
        nilai_total.setText(getIntent().getStringExtra("total_bayar"));

        textView2Success = (TextView) findViewById(R.id.textView2Success);
        textView2Success.setText(getIntent().getStringExtra("message"));

        msgGagal = (TextView) findViewById(R.id.msgGagal);
        // The same "message" extra is shown here and in textView2Success.
        msgGagal.setText(getIntent().getStringExtra("message"));

        //PLN
        txtNama = (TextView) findViewById(R.id.txtNama);
        txtNama.setText(getIntent().getStringExtra("nama_pelanggan"));

        txtNomor = (TextView) findViewById(R.id.txtNomor);
        txtNomor.setText(getIntent().getStringExtra("no_meter"));


        txtTarifDaya = (TextView) findViewById(R.id.txtTarifDaya);
        txtTarifDaya.setText(getIntent().getStringExtra("tarif_daya"));

        // These layouts are looked up in onCreate because checkmodulNya, called from onStart after
        // onCreate, changes the visibility of info_pelanggan and produknya.
        line_confirm = (LinearLayout) findViewById(R.id.line_confirm);

        produknya = (LinearLayout) findViewById(R.id.produknya);
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        info_pelanggan = (LinearLayout) findViewById(R.id.info_pelanggan);

        //line PLN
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

        // The launching Intent must supply "kode_modul" because equals is called on the extra
        // itself. The match is exact and case-sensitive: only "PLNPASCABAYAR" shows the PLN bill
        // block, and every other value shows the general block.
        if (getIntent().getStringExtra("kode_modul").equals("PLNPASCABAYAR")) {
            lyt_exceptPLN.setVisibility(View.GONE);
            lyt_PLN.setVisibility(View.VISIBLE);
        } else {
            lyt_exceptPLN.setVisibility(View.VISIBLE);
            lyt_PLN.setVisibility(View.GONE);
        }
        gagal = (ImageView) findViewById(R.id.gagal);
        // If the GIF fails to load, the white color is drawn in its place.
        Glide.with(NotifTransaksiGagal.this).load(R.drawable.zq_digigagal)
                .asGif().error(R.color.white)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gagal);
        // Must run after setContentView, since both methods look up views in this layout.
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
                // On API 23 and up, home opens the dashboard and clears the activities above it.
                // On older versions it only finishes, which reveals whatever activity lies below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {finish();}
            }
        });



        // The time is formatted once and written to both date fields. It is the device clock at
        // setup, not a time carried in the Intent.
        CharSequence cs = DateFormat.format("dd-MMM-yyyy HH:mm:ss", Calendar.getInstance());
        tgl_transaksi = (TextView) findViewById(R.id.tgl_transaksi);
        tgl_transaksi.setText(cs.toString());
        tgl_transaksiPLN = (TextView) findViewById(R.id.tgl_transaksiPLN);
        tgl_transaksiPLN.setText(cs.toString());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including after returning from the help page. It repeats the same
        // toggling each time, so the result does not change.
        checkmodulNya();
    }

    private void checkmodulNya() {
        // Only lowercase "pln" matches. For "PLNPASCABAYAR" this fails, so info_pelanggan and
        // produknya keep their layout visibility while onCreate has already shown lyt_PLN. For
        // "pln", onCreate shows lyt_exceptPLN and this step shows info_pelanggan and hides
        // produknya.
        if(getIntent().getStringExtra("kode_modul").equals("pln")){
            info_pelanggan.setVisibility(View.VISIBLE);
            produknya.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // A missing "produk" extra yields the title "Pembelian null" through string concatenation.
        getSupportActionBar().setTitle("Pembelian "+getIntent().getStringExtra("produk"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the dashboard, unlike the home button, which only finishes below API
        // 23.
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

    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The help page is opened in the web-view activity with a title, an address and the
            // screen to return to. It is started with request code 999.
            Intent intent = new Intent(NotifTransaksiGagal.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://helpcenter.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }
}
