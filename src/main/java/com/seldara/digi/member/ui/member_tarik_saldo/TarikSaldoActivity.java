/*
 * Form for choosing a withdrawal amount. It reads the current balance from the intent and sets up
 * a Rupiah currency field that starts at 50000. It shows the masked member name and the employee
 * id, and builds a horizontal list of suggested amounts in steps of 50000 up to the balance. On
 * confirm, it strips the formatting, parses the amount and rejects it if empty, not numeric, below
 * 10000 or above the balance. Otherwise it calls GetKonfirmasiTarikSaldoApiManager. The amount
 * field is static, so it can be reached through the class.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.PilihanSaldoAdapter;
import com.seldara.digi.member.ui.member_tarik_saldo.apimanager.GetKonfirmasiTarikSaldoApiManager;

import java.util.ArrayList;

import me.abhinay.input.CurrencyEditText;
import me.abhinay.input.CurrencySymbols;

public class TarikSaldoActivity extends AppCompatActivity {

    TextView nama_karyawan, nik_karyawan;
    ArrayList <String> saldo_pilihan = new ArrayList<>();
    RecyclerView recyclerViewSaldo;
    PilihanSaldoAdapter saldoAdapter;
    public SharedPreferenceManager sharedPrefMgr;
    GetKonfirmasiTarikSaldoApiManager konfirmasiTarikSaldoApiManager;
    Button btn_konfirmasi_trans;
    /**
     * The last amount parsed on confirm; it is public, so code holding this activity can read it.
     */
    public int amount;
    public int walletBalance;
    public String amount_string;
    public String saldo_sekarang;
    /**
     * Because this field is static, each new instance of the screen overwrites it with its own
     * view.
     */
    public static CurrencyEditText besar_tariksaldo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_activity_tariksaldo_form);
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
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tarik Saldo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        try {
            // Later code parses saldo_sekarang with Integer.valueOf, so it must hold digits only.
            // The "0" fallback applies only if reading the extra throws.
            saldo_sekarang = getIntent().getStringExtra("saldo");
        }catch (Exception e){
            saldo_sekarang = "0";
        }

        besar_tariksaldo = (CurrencyEditText) findViewById(R.id.besar_tariksaldo);
        besar_tariksaldo.setCurrency(CurrencySymbols.INDONESIA);
        besar_tariksaldo.setDelimiter(true);
        besar_tariksaldo.setSpacing(true);
        // The field shows whole rupiah with "." as the thousands separator and starts at 50000.
        besar_tariksaldo.setDecimals(false);
        besar_tariksaldo.setSeparator(".");
        besar_tariksaldo.setText("50000");

        nama_karyawan = (TextView) findViewById(R.id.nama_karyawan);
        // The member name is masked with Formatter.maskMobile before it is shown.
        nama_karyawan.setText(Formatter.maskMobile(sharedPrefMgr.getMemberName()));
        nik_karyawan = (TextView) findViewById(R.id.nik_karyawan);
        nik_karyawan.setText(sharedPrefMgr.getEmployeeId());

        recyclerViewSaldo = (RecyclerView) findViewById(R.id.recyclerViewSaldo);
        recyclerViewSaldo.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 1));
        recyclerViewSaldo.setHasFixedSize(true);
        recyclerViewSaldo.setNestedScrollingEnabled(false);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(TarikSaldoActivity.this, LinearLayoutManager.HORIZONTAL, false);
        // This horizontal manager replaces the grid manager set a few lines above, so the
        // suggestions scroll sideways.
        recyclerViewSaldo.setLayoutManager(horizontalLayoutManager);

        getPilihanSaldo();

        btn_konfirmasi_trans = (Button) findViewById(R.id.btn_konfirmasi_trans);
        btn_konfirmasi_trans.setOnClickListener(view -> {
            amount_string = "";
            // The currency formatting is stripped to bare digits, for example "Rp. 150.000"
            // becomes "150000".
            amount_string = besar_tariksaldo.getText().toString().replace("Rp.", "");
            amount_string = amount_string.replace(".", "");
            amount_string = amount_string.replace(" ", "");
            if (amount_string == null) {
                Toast.makeText(getApplicationContext(), "Anda Belum Mengisi Jumlah Yang Akan Ditarik", Toast.LENGTH_SHORT).show();
            } else if (amount_string.equals("")) {
                Toast.makeText(getApplicationContext(), "Anda Belum Mengisi Jumlah Yang Akan Ditarik", Toast.LENGTH_SHORT).show();
            }
            else {
                // Values above 2147483647 do not fit an int and are rejected.
                try {
                    // Any amount above 2147483647, or any text that is not a number, falls into
                    // the catch.
                    amount = Integer.valueOf(amount_string);
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Jumlah Yang Anda Masukkan Tidak Sesuai", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The minimum withdrawal is 10000. For example, 5000 is rejected, while 10000
                // passes on to the balance check.
                if (amount < 10000) {
                    Toast.makeText(getApplicationContext(), "Jumlah Yang Anda Masukkan Tidak Sesuai", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The balance is parsed again on each tap, and an amount equal to the balance
                    // is allowed.
                    if (Integer.valueOf(saldo_sekarang) < amount){
                        Toast.makeText(getApplicationContext(), "Saldo Anda Tidak Mencukupi..!!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        KonfirmasiTarikSaldo();
                    }

                }

            }

        });
    }

    public void KonfirmasiTarikSaldo() {
        // Each confirmation builds a new manager.
        konfirmasiTarikSaldoApiManager = new GetKonfirmasiTarikSaldoApiManager(this);
        konfirmasiTarikSaldoApiManager.call();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void getPilihanSaldo(){
        // Empties the list first, so calling this again does not duplicate entries.
        saldo_pilihan.removeAll(saldo_pilihan);
        int saldo_awal = 50000;
        int i = 0;
        // Worked example with a balance of 120000: 50000 and 100000 are added, and the loop stops
        // at 150000. For a balance of 30000, the loop adds nothing.
        while (saldo_awal < Integer.valueOf(saldo_sekarang)){
            saldo_pilihan.add(i, String.valueOf(saldo_awal));
            saldo_awal = saldo_awal+50000;
            i = i+1;
        }
        // The balance itself is always the last option, giving [50000, 100000, 120000] for 120000.
        // A balance of 100000 gives [50000, 100000] with no duplicate, because the loop stops once
        // it reaches the balance.
        saldo_pilihan.add(i, saldo_sekarang);
        saldoAdapter = new PilihanSaldoAdapter(this, saldo_pilihan);
        recyclerViewSaldo.setAdapter(saldoAdapter);
    }

}
