/*
 * Shows the receipt after a successful bill or top-up purchase. Every field is filled from string
 * extras of the launching Intent, and the kode_modul extra then picks which of three sections (PLN
 * postpaid, BPJS Kesehatan or general) is shown. onCreate binds and fills the views and picks the
 * section, then initComponent wires the buttons and stamps the time, and initToolbar sets the
 * title. onStart afterwards swaps the product block for customer info when the code is lowercase
 * pln. Home and back lead to BottomActivity, and help opens a web page.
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

public class NotifTransaksiNya extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NotifTransaksiNya";
    int walletBalance, retryCheckStatus;
    SharedPreferenceManager sharedPrefMgr;
    private Toolbar toolbar;
    private TextView noTujuan, nama_produk, nama_nohp, produk_dipilih, nilai_nominal, nilai_admin, nilai_total, nilai_denom, textView2Success, tgl_transaksi, no_va_keluarga, no_va, nama_pembayar, jmlh_anggota_keluarga, jmlh_periode, biaya_iuran, biaya_admin, ttlBayarBPJS;
    private TextView txtNama, txtNomor, txtTarifDaya, blth, idpel, namaPLN, ttlLbrTag, rpTagPLN, adminBankPLN, ttlBayarPLN, tgl_transaksiPLN, header_produk, nilai_sn_ref;
    private TextView prepaidMsisdn, saldoEWalletView;
    private Button mkonfirmasi_pay, btn_home;
    private LinearLayout linear_sn_ref, produknya, llProgress, info_pelanggan, lyt_PLN, lyt_exceptPLN, lyt_BPJS_K;
    /**
     * These two are held as strings, not views: atas_nama is read again from the Intent for
     * nama_pembayar in the BPJS section, and the nama_atasnama extra becomes nama_produk's text
     * only for PDAM.
     */
    private String nama_atasnama, atas_nama, messagesystem;
    private FloatingActionButton btn_help;
    private ImageView sukses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_sukses);


        noTujuan = (TextView) findViewById(R.id.no_hpnya);
        noTujuan.setText(getIntent().getStringExtra("noHP"));
        nama_produk = (TextView) findViewById(R.id.nama_produk);

        nama_nohp = (TextView) findViewById(R.id.nama_nohp);
        nama_nohp.setText(getIntent().getStringExtra("nama_nohp"));
        nama_atasnama = getIntent().getStringExtra("nama_atasnama");
        atas_nama = getIntent().getStringExtra("atas_nama");
        produk_dipilih = (TextView) findViewById(R.id.produk_dipilih);
        produk_dipilih.setText(getIntent().getStringExtra("produk"));
        nilai_nominal = (TextView) findViewById(R.id.nilai_nominal);
        // The currency prefix is added here, so the caller passes bare amounts in hargaPulsa and
        // total_bayar, while nilai_admin is shown exactly as sent.
        nilai_nominal.setText("Rp. " + getIntent().getStringExtra("hargaPulsa"));
        nilai_admin = (TextView) findViewById(R.id.nilai_admin);
        nilai_admin.setText(getIntent().getStringExtra("nilai_admin"));
        nilai_total = (TextView) findViewById(R.id.nilai_total);
        nilai_total.setText("Rp. " + getIntent().getStringExtra("total_bayar"));
        textView2Success = (TextView) findViewById(R.id.textView2Success);
        textView2Success.setText(getIntent().getStringExtra("message"));
        messagesystem = getIntent().getStringExtra("messagesystem");

        txtNama = (TextView) findViewById(R.id.txtNama);
        txtNama.setText(getIntent().getStringExtra("nama_pelanggan"));
        txtNomor = (TextView) findViewById(R.id.txtNomor);
        txtNomor.setText(getIntent().getStringExtra("no_meter"));
        txtTarifDaya = (TextView) findViewById(R.id.txtTarifDaya);
        txtTarifDaya.setText(getIntent().getStringExtra("tarif_daya"));


        linear_sn_ref = (LinearLayout) findViewById(R.id.linear_sn_ref);

        nilai_sn_ref = (TextView) findViewById(R.id.nilai_sn_ref);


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

        //* BPJS Kesehatan
        lyt_BPJS_K = (LinearLayout) findViewById(R.id.lyt_BPJS_K);

        no_va_keluarga = (TextView)findViewById(R.id.no_va_keluarga);
        no_va  = (TextView)findViewById(R.id.no_va);
        nama_pembayar =(TextView)findViewById(R.id.nama_pembayar);
        jmlh_anggota_keluarga = (TextView) findViewById(R.id.jmlh_anggota_keluarga);
        jmlh_periode = (TextView)findViewById(R.id.jmlh_periode);
        biaya_iuran = (TextView)findViewById(R.id.biaya_iuran);
        biaya_admin =(TextView)findViewById(R.id.biaya_admin);
        ttlBayarBPJS = (TextView) findViewById(R.id.ttlBayarBPJS);


        // The BPJS section reuses extras shared with other products: noHP is shown as the family
        // VA number, hargaPulsa as the premium, and nilai_admin and total_bayar as fee and total,
        // without the Rp. prefix used above. Any exception while filling these is ignored, so the
        // rest of the screen still loads.
        try {
            no_va_keluarga.setText(getIntent().getStringExtra("noHP"));
            no_va.setText(getIntent().getStringExtra("no_va"));
            nama_pembayar.setText(getIntent().getStringExtra("atas_nama"));
            jmlh_anggota_keluarga.setText(getIntent().getStringExtra("jmlh_anggota_keluarga"));
            jmlh_periode.setText(getIntent().getStringExtra("jmlh_periode"));
            biaya_iuran.setText(getIntent().getStringExtra("hargaPulsa"));
            biaya_admin.setText(getIntent().getStringExtra("nilai_admin"));
            ttlBayarBPJS.setText(getIntent().getStringExtra("total_bayar"));
        }catch (Exception e){}




        // Exactly one of the three sections ends up visible. equals is called on the extra itself,
        // so the caller must always supply kode_modul. The match is case-sensitive, so lowercase
        // pln does not match PLNPASCABAYAR and falls through to the general section.
        if (getIntent().getStringExtra("kode_modul").equals("PLNPASCABAYAR")) {
            lyt_exceptPLN.setVisibility(View.GONE);
            lyt_BPJS_K.setVisibility(View.GONE);
            lyt_PLN.setVisibility(View.VISIBLE);
        }else if(getIntent().getStringExtra("kode_modul").equals("BpjsKesehatan")){
            lyt_exceptPLN.setVisibility(View.GONE);
            lyt_PLN.setVisibility(View.GONE);
            lyt_BPJS_K.setVisibility(View.VISIBLE);
        }else {
            // PDAM uses the general section but also shows the account holder name in nama_produk;
            // every other code leaves nama_produk as the layout defines it.
            if(getIntent().getStringExtra("kode_modul").equals("PDAM")){
                nama_produk.setText(getIntent().getStringExtra("nama_atasnama"));
                lyt_exceptPLN.setVisibility(View.VISIBLE);
                lyt_PLN.setVisibility(View.GONE);
                lyt_BPJS_K.setVisibility(View.GONE);
            }else {
                lyt_exceptPLN.setVisibility(View.VISIBLE);
                lyt_PLN.setVisibility(View.GONE);
                lyt_BPJS_K.setVisibility(View.GONE);
            }
        }

        // Lowercase pln took the general branch above; here its sn_ref extra is shown in a row
        // that keeps its layout visibility for every other code.
        if (getIntent().getStringExtra("kode_modul").equals("pln")) {
            nilai_sn_ref.setText(getIntent().getStringExtra("sn_ref"));
            linear_sn_ref.setVisibility(View.VISIBLE);
        }
        // Runs only after all fields are filled; initToolbar reads the produk extra for the title.
        initComponent();
        initToolbar();
    }


    /**
     * Wires the help and home buttons and stamps both date views with the device clock at the
     * moment the screen is built, not a time taken from the Intent. Recreating the activity, for
     * example on rotation, stamps a new time.
     */
    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = (Button) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above, home clears back to BottomActivity; below that it only
                // finishes, returning to whatever screen lies beneath.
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

        // The pattern gives day, short month name, four-digit year and 24-hour time with seconds.
        String today = DateFormat.format("dd-MMM-yyyy HH:mm:ss", Calendar.getInstance()).toString();
        tgl_transaksi = (TextView) findViewById(R.id.tgl_transaksi);
        tgl_transaksi.setText(today);
        tgl_transaksiPLN = (TextView) findViewById(R.id.tgl_transaksiPLN);
        // The general and PLN sections each have their own date view, so both are set whichever
        // one is visible.
        tgl_transaksiPLN.setText(today);

    }

    @Override
    protected void onStart() {
        super.onStart();
        checkmodulNya();
    }
    /**
     * Runs on every onStart, after onCreate has bound the views. For lowercase pln it hides the
     * product block and shows the customer block (txtNama, txtNomor, txtTarifDaya); other codes
     * leave both as the layout set them. The constant-first equals tolerates a missing extra.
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
     * Required by the implemented interface; the buttons get their own listeners in initComponent,
     * so this method has no work.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    /**
     * Unlike the home button, back goes to BottomActivity on every API level; CLEAR_TOP removes
     * screens above an existing BottomActivity and finish drops this receipt so it cannot be
     * returned to.
     */
    private void backPressedHandling() {
        Intent i = new Intent(getApplicationContext(), BottomActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Opens the help center page in PKMEventUrlActivity, passing a title, the URL and class_back
     * naming the screen to return to; request code 999 tags this launch if a result comes back.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent bantuan = new Intent(NotifTransaksiNya.this, PKMEventUrlActivity.class);
            bantuan.putExtra("title", "Pusat Bantuan");
            bantuan.putExtra("url", "http://help.example");
            bantuan.putExtra("class_back", "BottomActivity");
            startActivityForResult(bantuan, 999);
        }
    }
}
