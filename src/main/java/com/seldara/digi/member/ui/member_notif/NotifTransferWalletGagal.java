/*
 * Shows the outcome of a wallet transfer or purchase using only strings passed in the launching
 * Intent. The "status" extra picks the result icon, and the "message" extra plus pairs of label
 * and value extras fill the detail rows. The "kode_modul" extra picks the toolbar title. onCreate
 * binds the views and fills them, then initComponent wires the home and help buttons and stamps
 * the current device time, then initToolbar sets the title. The home button and the back key both
 * relaunch BottomActivity with CLEAR_TOP and finish this screen, so the user cannot step back into
 * the flow that opened it.
 */
package com.seldara.digi.member.ui.member_notif;

import android.content.Intent;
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

/**
 * A read-only result screen. Everything it displays comes from Intent extras or the device clock,
 * and it makes no network calls.
 */
public class NotifTransferWalletGagal extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NotifTransaksiNya";
    private Toolbar toolbar;

    private TextView txtNama;
    private TextView txtNomor;
    private TextView txtTarifDaya;

    private ImageView imageViewSuccess;
    private TextView textView2Success;
    private TextView nama_denom;
    private TextView nilai_denom;
    private LinearLayout  lin_denom;
    private TextView nama_atas_nama_tujuan;
    private TextView atas_nama_tujuan;
    private LinearLayout lin_atas_nama_tujuan;
    private TextView nama_harga;
    private TextView nilai_nominal;
    private TextView nama_biaya_admin;
    private TextView nilai_admin;
    private LinearLayout lin_biaya_admin;
    private TextView nama_id_wallet_pengirim;
    private TextView id_wallet_pengirim;
    private LinearLayout lin_id_wallet_pengirim;

    private TextView noTujuan;
    private TextView nama_nohp;
    private TextView header_produk;
    private TextView produk_dipilih;
    private LinearLayout produknya;
    private LinearLayout info_pelanggan;
    private LinearLayout lin_atasnama;
    private TextView nama_atasnama;
    private TextView atas_nama;
    private TextView nama_tgl_transaksi;
    private TextView nilai_total;
    private LinearLayout line_confirm;
    private Button 	mkonfirmasi_pay;
    private TextView saldoEWalletView;
    private TextView prepaidMsisdn;
    private LinearLayout lin_total;
    int retryCheckStatus;
    int walletBalance;

    private LinearLayout llProgress;
    private Button btn_home;
    private FloatingActionButton btn_help;
    SharedPreferenceManager sharedPrefMgr;
    private TextView tgl_transaksi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, otherwise every lookup
        // returns null and the setText calls that follow throw.
        setContentView(R.layout.activity_transfer_notif_gagal_2);

        nilai_nominal = (TextView) findViewById(R.id.nilai_nominal);
        nilai_admin = (TextView) findViewById(R.id.nilai_admin);

        textView2Success = (TextView) findViewById(R.id.textView2Success);
        nama_tgl_transaksi = (TextView) findViewById(R.id.nama_tgl_transaksi);

        lin_denom = findViewById(R.id.lin_denom);
        nama_denom = (TextView) findViewById(R.id.nama_denom);
        nilai_denom = (TextView) findViewById(R.id.nilai_denom);

        lin_atas_nama_tujuan = findViewById(R.id.lin_atas_nama_tujuan);
        nama_atas_nama_tujuan = (TextView) findViewById(R.id.nama_atas_nama_tujuan);
        atas_nama_tujuan = (TextView) findViewById(R.id.atas_nama_tujuan);

        nama_harga = (TextView) findViewById(R.id.nama_harga);

        lin_biaya_admin = findViewById(R.id.lin_biaya_admin);
        nama_biaya_admin = (TextView) findViewById(R.id.nama_biaya_admin);

        lin_id_wallet_pengirim = findViewById(R.id.lin_id_wallet_pengirim);
        nama_id_wallet_pengirim = (TextView) findViewById(R.id.nama_id_wallet_pengirim);
        id_wallet_pengirim = (TextView) findViewById(R.id.id_wallet_pengirim);

        llProgress = findViewById(R.id.llProgress);

        imageViewSuccess = (ImageView) findViewById(R.id.imageViewSuccess);

        // Only the exact lowercase values "sukses", "gagal" and "pending" change the icon. Any
        // other value, or a missing extra, keeps whatever image the layout declares. Calling
        // equals on the literal keeps a null status from throwing.
        String status = getIntent().getStringExtra("status");
        if ("sukses".equals(status)) {
            imageViewSuccess.setImageResource(R.drawable.y_transaksi_sukses);
        } else if ("gagal".equals(status)) {
            imageViewSuccess.setImageResource(R.drawable.y_transaksi_failed);
        } else if ("pending".equals(status)) {
            imageViewSuccess.setImageResource(R.drawable.y_transaksi_proses);
        }

        // A missing extra comes back as null, which TextView shows as empty text, so absent keys
        // leave blank rows rather than crashing.
        textView2Success.setText(getIntent().getStringExtra("message"));
        // Each row takes its label from one extra and its value from another. Here the destination
        // wallet label and id fill the views with the denom ids.
        nama_denom.setText(getIntent().getStringExtra("nama_id_wallet_tujuan"));
        nilai_denom.setText(getIntent().getStringExtra("id_wallet_tujuan"));

        // The recipient-name row gets its label from "nama_atasnama" and its value from
        // "atas_nama".
        nama_atas_nama_tujuan.setText(getIntent().getStringExtra("nama_atasnama"));
        atas_nama_tujuan.setText(getIntent().getStringExtra("atas_nama"));

        nama_harga.setText(getIntent().getStringExtra("nama_nominal"));
        nilai_nominal.setText(getIntent().getStringExtra("nominal"));

        // The views with the admin-fee ids receive the "nama_pengirim" label and the "pengirim"
        // value, so callers must put sender data under these keys.
        nama_biaya_admin.setText(getIntent().getStringExtra("nama_pengirim"));
        nilai_admin.setText(getIntent().getStringExtra("pengirim"));

        nama_id_wallet_pengirim.setText(getIntent().getStringExtra("nama_id_wallet_pengirim"));
        id_wallet_pengirim.setText(getIntent().getStringExtra("id_wallet_pengirim"));

        // Both helpers look up views in the layout inflated above, so they must run after
        // setContentView.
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
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
                // BottomActivity, and finish() removes this screen as well, leaving the dashboard
                // on top.
                Intent i = new Intent(getApplicationContext(), BottomActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NotifTransferWalletGagal.this.startActivity(i);
                NotifTransferWalletGagal.this.finish();
            }
        });

        // The time shown is when this screen opened, not a time sent by the caller. The pattern
        // gives a two-digit day, a short month name, a four-digit year and 24-hour time with
        // seconds.
        String sdate = DateFormat.format("dd-MMM-yyyy HH:mm:ss", Calendar.getInstance()).toString();
        tgl_transaksi = (TextView) findViewById(R.id.tgl_transaksi);
        tgl_transaksi.setText(sdate);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the exact value "transfer_wallet" gets the fixed title. Every other case, including
        // a missing extra, builds "Pembelian " plus the "produk" extra, and a missing "produk" is
        // concatenated as the text "null".
        String modul_title = getIntent().getStringExtra("kode_modul");
        if ("transfer_wallet".equals(modul_title)) {
            // getSupportActionBar() is non-null here because setSupportActionBar was just given
            // the layout's toolbar.
            getSupportActionBar().setTitle("Transfer PNM Digi");
        } else {
            getSupportActionBar().setTitle("Pembelian " + getIntent().getStringExtra("produk"));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this);
    }

    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    private void backPressedHandling() {
        // Mirrors the home button: a fresh Intent to BottomActivity with NEW_TASK and CLEAR_TOP,
        // then finish() so this screen is not left underneath.
        Intent i = new Intent(getApplicationContext(), BottomActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotifTransferWalletGagal.this.startActivity(i);
        NotifTransferWalletGagal.this.finish();
    }

    /**
     * Opens the help page in PKMEventUrlActivity. The extras give the page title, the address to
     * load and the name of the screen to return to.
     */
    private class OnClickBantuanListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Start OpenUrlActivity dengan membawa uri
            Intent gotoOpenUrlActivity = new Intent(NotifTransferWalletGagal.this , PKMEventUrlActivity.class);
            gotoOpenUrlActivity.putExtra("title", "Pusat Bantuan");
            gotoOpenUrlActivity.putExtra("url", "http://help.example");
            gotoOpenUrlActivity.putExtra("class_back", "BottomActivity");
            // Started for a result with request code 999, so this activity stays in the stack
            // beneath the help page.
            startActivityForResult(gotoOpenUrlActivity , 999);

        }
    }

    @Override
    public void onClick(View v) {

    }
}
