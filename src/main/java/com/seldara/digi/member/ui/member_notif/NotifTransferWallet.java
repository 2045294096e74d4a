/*
 * Displays a transaction receipt filled almost entirely from intent extras. The 'status' extra
 * picks the result image, string extras fill the label and value pairs, and a transaction id row
 * offers copy to clipboard. onCreate binds the receipt views and sets their text, then calls
 * initComponent, which wires help and home and stamps the current device time. After that,
 * initToolbar titles the action bar from 'kode_modul' or 'produk'. Apart from the timestamp,
 * nothing is fetched or computed; the screen only shows what the caller passed. Home and the back
 * key both return to the BottomActivity dashboard.
 */
package com.seldara.digi.member.ui.member_notif;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

import java.util.Calendar;

public class NotifTransferWallet extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NotifTransaksiNya";

    private TextView textView2Success, tgl_transaksi, nama_tgl_transaksi, atas_nama_tujuan, nama_atas_nama_tujuan, nama_id_wallet_pengirim, id_wallet_pengirim;
    private TextView id_transId;

    private ImageButton btn_copy_transId;

    private TextView nama_harga, nilai_nominal, nama_denom, nilai_denom, atas_nama, nama_atasnama, nama_biaya_admin, nilai_admin, nama_nohp, prepaidMsisdn,
            txtNomor, txtTarifDaya, txtNama, nilai_total, header_produk, produk_dipilih, noTujuan, saldoEWalletView;
    private Button btn_home;
    ImageView imageViewSuccess;
    private FloatingActionButton btn_help;
    private LinearLayout lin_denom, line_confirm, lin_id_wallet_pengirim, lin_atas_nama_tujuan, lin_biaya_admin, lin_total, info_pelanggan, produknya, lin_atasnama, lin_transId;
    private LinearLayout llProgress;
    private Button mkonfirmasi_pay;
    private Toolbar toolbar;
    SharedPreferenceManager sharedPrefMgr;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    int walletBalance, retryCheckStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_notif_2);
        nilai_nominal = (TextView) findViewById(R.id.nilai_nominal);
        nilai_admin = (TextView) findViewById(R.id.nilai_admin);
        textView2Success = (TextView) findViewById(R.id.textView2Success);
        nama_tgl_transaksi = (TextView) findViewById(R.id.nama_tgl_transaksi);
        lin_denom = (LinearLayout) findViewById(R.id.lin_denom);
        nama_denom = (TextView) findViewById(R.id.nama_denom);
        nilai_denom = (TextView) findViewById(R.id.nilai_denom);
        lin_atas_nama_tujuan = (LinearLayout) findViewById(R.id.lin_atas_nama_tujuan);
        nama_atas_nama_tujuan = (TextView) findViewById(R.id.nama_atas_nama_tujuan);
        atas_nama_tujuan = (TextView) findViewById(R.id.atas_nama_tujuan);
        nama_harga = (TextView) findViewById(R.id.nama_harga);
        lin_biaya_admin = (LinearLayout) findViewById(R.id.lin_biaya_admin);
        nama_biaya_admin = (TextView) findViewById(R.id.nama_biaya_admin);
        lin_id_wallet_pengirim = (LinearLayout) findViewById(R.id.lin_id_wallet_pengirim);
        nama_id_wallet_pengirim = (TextView) findViewById(R.id.nama_id_wallet_pengirim);
        id_wallet_pengirim = (TextView) findViewById(R.id.id_wallet_pengirim);

        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        imageViewSuccess = (ImageView) findViewById(R.id.imageViewSuccess);
        lin_transId = (LinearLayout) findViewById(R.id.lin_transId);
        id_transId = (TextView) findViewById(R.id.id_transId);
        btn_copy_transId = (ImageButton) findViewById(R.id.btn_copy_transId);
        // Only 'sukses', 'gagal' and 'pending' change the image. Any other value, or a missing
        // extra, leaves whatever image the layout declares.
        String status = getIntent().getStringExtra("status");
        if ("sukses".equals(status)) {
            imageViewSuccess.setImageResource(R.drawable.y_transaksi_sukses);
        } else if ("gagal".equals(status)) {
            imageViewSuccess.setImageResource(R.drawable.y_transaksi_failed);
        } else if ("pending".equals(status)) {
            imageViewSuccess.setImageResource(R.drawable.y_transaksi_proses);
        }
        // A missing extra comes back as null, which a TextView shows as empty text, so absent
        // fields render blank rather than failing.
        textView2Success.setText(getIntent().getStringExtra("message"));
        // The denom row is reused for the destination wallet: its label view gets
        // 'nama_id_wallet_tujuan' and its value view gets 'id_wallet_tujuan'.
        nama_denom.setText(getIntent().getStringExtra("nama_id_wallet_tujuan"));
        nilai_denom.setText(getIntent().getStringExtra("id_wallet_tujuan"));
        nama_atas_nama_tujuan.setText(getIntent().getStringExtra("nama_atasnama"));
        atas_nama_tujuan.setText(getIntent().getStringExtra("atas_nama"));

        nama_harga.setText(getIntent().getStringExtra("nama_nominal"));
        nilai_nominal.setText(getIntent().getStringExtra("nominal"));
        // The admin-fee row is reused for the sender, with its label from 'nama_pengirim' and its
        // value from 'pengirim'.
        nama_biaya_admin.setText(getIntent().getStringExtra("nama_pengirim"));
        nilai_admin.setText(getIntent().getStringExtra("pengirim"));
        nama_id_wallet_pengirim.setText(getIntent().getStringExtra("nama_id_wallet_pengirim"));
        id_wallet_pengirim.setText(getIntent().getStringExtra("id_wallet_pengirim"));


        String transId;
        // A missing 'transId' does not throw, so transId is left null rather than '-'. Only an
        // exception while reading the extras takes the catch path, which sets both the view and
        // transId to '-'.
        try {
            id_transId.setText(getIntent().getStringExtra("transId"));
            transId = getIntent().getStringExtra("transId");
        } catch (Exception e) {
            id_transId.setText("-");
            transId = "-";
        }
        // The copy button is hidden only for the exact '-' marker. With a null id it stays visible
        // and copies the empty text the view holds.
        if ("-".equals(transId)) {
            btn_copy_transId.setVisibility(View.GONE);
        }
        // The clipboard is looked up once here. The listener reads id_transId at click time, so it
        // copies whatever text the view shows at that moment.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        btn_copy_transId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = id_transId.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(), "Berhasil di Copy !", Toast.LENGTH_SHORT).show();
            }
        });
        // These run after the receipt fields are set. initToolbar relies on setContentView having
        // run, because it looks up the toolbar in the inflated layout.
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
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }
        });
        // The date shown is the device clock when the screen opens, not a time passed with the
        // transaction. Its format is a two-digit day, an abbreviated month, a four-digit year and
        // 24-hour time.
        String s = DateFormat.format("dd-MMM-yyyy HH:mm:ss", Calendar.getInstance()).toString();
        tgl_transaksi = (TextView) findViewById(R.id.tgl_transaksi);
        tgl_transaksi.setText(s);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initToolbar() {
        // getSupportActionBar below returns the toolbar installed here, so this call must come
        // first.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // A 'kode_modul' of 'transfer_wallet' gives the fixed transfer title. Anything else builds
        // the title from 'produk', and a missing 'produk' is concatenated as the text 'null'.
        if ("transfer_wallet".equals(getIntent().getStringExtra("kode_modul"))) {
            getSupportActionBar().setTitle("Transfer Acme Wallet");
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

    /**
     * Back always goes to the dashboard with CLEAR_TOP and NEW_TASK, the same as the home button,
     * and finishes the receipt.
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
     * Opens the help page with title, url and class_back extras, started for a result under
     * request code 999.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NotifTransferWallet.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://blog.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }
}
