/*
 * Confirms a balance withdrawal before it is sent. It shows the amount, admin fee, bank, account
 * number, holder name and net amount passed as extras in the launching Intent. It also starts a
 * balance request and asks for a password. Tapping the confirm button with a non-empty password
 * opens a confirmation dialog, and continuing starts SendCheckPasswordApiManager with this
 * activity. The withdrawal itself is requested through createTarikSaldo, which fetches an access
 * token. It runs when a result with request code 111 and RESULT_OK comes back, or when code
 * holding this public method calls it.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialogPermissionTiga;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetCreateTarikSaldoApiManager;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetKonfirmasiSaldoApiManager;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.ReqAccessTokenCreateTarikSaldoApiManager;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.SendCheckPasswordApiManager;

public class KonfirmasiTarikSaldoActivity extends AppCompatActivity {

    Context context = this;


    /** Saldo Preference**/
    public SharedPreferenceManager sharedPrefMgr;


    /** Saldo Req  Variable**/
    public int walletBalance;
    /**
     * These are the raw "saldo" and "status_sms" extras from the launching Intent. They are stored
     * as strings and not parsed in this class.
     */
    public String saldo;
    public String status_sms;



    /** Saldo Res  Variable**/
    public String jmlh_penarikkan;
    public String biaya_admin;
    public String nama_bank;
    public String no_rek;
    public String atas_nama;
    public String jmlh_diterima;
    public String passwordInput;



    /** Variable **/
    TextView txtJmlhPenarikan;
    TextView txtBiayaAdmin;
    TextView txtNamaBank;
    TextView txtNoRek;
    TextView txtNama;
    TextView txtJmlhDiterima;
    public TextView prepaid_ewallet_saldo;
    Button btn_konfirmasi_trans;


    /** Api Manager **/
    GetKonfirmasiSaldoApiManager konfirmasiSaldoApiManager;
    SendCheckPasswordApiManager checkPasswordApiManager;
    GetCreateTarikSaldoApiManager createTarikSaldoApiManager;

    /** Request Token **/
    ReqAccessTokenCreateTarikSaldoApiManager tokenCreateTarikSaldoApiManager;



    /** Untuk Form Password / OTP **/
    public EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_activity_konfirmasi_tariksaldo);

        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Konfirmasi Tarik Saldo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this)
        ;
    }

    private void initComponent(){

        sharedPrefMgr = new SharedPreferenceManager(this);

        /** Init Saldo Pnm Digi **/
        prepaid_ewallet_saldo = findViewById(R.id.prepaid_ewallet_saldo);
        // The balance request starts as soon as the balance view is found. prepaid_ewallet_saldo
        // is public, so code holding this activity can set its text.
        cekSaldo();


        /** Init Variable Saldo Req **/
        jmlh_penarikkan = getIntent().getStringExtra("jmlh_penarikkan");
        biaya_admin = getIntent().getStringExtra("biaya_admin");
        nama_bank = getIntent().getStringExtra("bank");
        no_rek = getIntent().getStringExtra("no_rek");
        atas_nama = getIntent().getStringExtra("atas_nama");
        jmlh_diterima = getIntent().getStringExtra("jmlh_diterima");
        saldo = getIntent().getStringExtra("saldo");
        status_sms = getIntent().getStringExtra("status_sms");

        /** Init Variable Saldo Res **/
        txtJmlhPenarikan = findViewById(R.id.txtJmlhPenarikan);
        // The amount is formatted from the Intent extra again, not from the field above, and
        // prefixed with "Rp. ".
        txtJmlhPenarikan.setText("Rp. " + Formatter.currencyFormat(getIntent().getStringExtra("jmlh_penarikkan")));

        txtBiayaAdmin = findViewById(R.id.txtBiayaAdmin);
        txtBiayaAdmin.setText("Rp. " + Formatter.currencyFormat(getIntent().getStringExtra("biaya_admin")));

        txtNamaBank = findViewById(R.id.txtNamaBank);
        txtNamaBank.setText(getIntent().getStringExtra("bank"));

        txtNoRek = findViewById(R.id.txtNoRek);
        txtNoRek.setText(getIntent().getStringExtra("no_rek"));

        txtNama = findViewById(R.id.txtNama);
        // The holder name is displayed after passing through Formatter.maskMobile, not as it
        // arrived.
        txtNama.setText(Formatter.maskMobile(getIntent().getStringExtra("atas_nama")));

        txtJmlhDiterima =findViewById(R.id.txtJmlhDiterima);
        txtJmlhDiterima.setText("Rp. " + Formatter.currencyFormat(getIntent().getStringExtra("jmlh_diterima")));


        /** Form Konfirmasi PIN atau Password **/
        passwordEdit = findViewById(R.id.password);
        btn_konfirmasi_trans = findViewById(R.id.btn_konfirmasi_trans);

        btn_konfirmasi_trans.setOnClickListener(view -> {
            // TextUtils.isEmpty rejects only an empty field, so a password of spaces alone goes on
            // to the dialog.
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordEdit.setError("Password harus diisi !");
                passwordEdit.requestFocus();
            } else {
                CommonDialogPermissionTiga commonDialogPermissionTiga =
                        new CommonDialogPermissionTiga(KonfirmasiTarikSaldoActivity.this,
                                "Kamu yakin akan menarik Saldo PNMDigi?",
                                "Saldo PNMDigi dapat kamu gunakan untuk melakukan berbagai macam transaksi yang dapat membantu memenuhi kebutuhan kamu seperti ",
                                "beli pulsa, paket data, hingga bayar tagihan listrik dengan harga yang terjangkau!",
                                R.drawable.zf_tarik_saldo_digiman_ilustrasi);
                commonDialogPermissionTiga.show();
                // Declining only dismisses the dialog. Continuing dismisses it and then starts the
                // password check, so nothing is sent until the user confirms.
                commonDialogPermissionTiga.setCommonDialogAfterNantiInterface(() -> {
                    commonDialogPermissionTiga.dismiss();
                });
                commonDialogPermissionTiga.setCommonDialogAfterLanjutInterface(() -> {
                    commonDialogPermissionTiga.dismiss();
                    checkPassword();
                });
            }
        });
    }

    public void cekSaldo(){
        this.konfirmasiSaldoApiManager = new GetKonfirmasiSaldoApiManager(this);
        this.konfirmasiSaldoApiManager.call();
    }

    /**
     * Each call builds a new manager and starts another request, replacing the reference held in
     * checkPasswordApiManager.
     */
    public void checkPassword(){
        this.checkPasswordApiManager = new SendCheckPasswordApiManager(this);
        this.checkPasswordApiManager.call();
    }

    public void createTarikSaldo() {
        // Requests an access token for the "/cashout/transaksis_v2" path.
        // createTarikSaldoApiManager is not assigned anywhere in this class.
        this.tokenCreateTarikSaldoApiManager = new ReqAccessTokenCreateTarikSaldoApiManager(KonfirmasiTarikSaldoActivity.this, "/cashout/transaksis_v2");
        this.tokenCreateTarikSaldoApiManager.call();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 returning RESULT_OK leads to createTarikSaldo. A cancelled or
        // other result leaves the screen as it was.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            createTarikSaldo();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly without calling super, the same as the toolbar handler above.
        finish();
    }


}
