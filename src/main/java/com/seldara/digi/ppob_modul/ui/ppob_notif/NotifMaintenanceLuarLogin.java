/*
 * Shows the same maintenance notice as the in-app version, with the "message" extra as the body
 * and "Pembelian " plus the "produk" extra as the toolbar title. Here the home button and the Back
 * key both lead to LoginActivity instead of the dashboard, clearing the screens above it and
 * closing this one. The help button opens PKMEventUrlActivity and still passes "BottomActivity" as
 * class_back. onStart calls checkmodulNya every time the screen becomes visible.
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
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;

public class NotifMaintenanceLuarLogin extends BaseActivity implements View.OnClickListener {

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
        // Uses the same layout as NotifMaintenance, so the view ids looked up below must exist in
        // activity_maintenance.
        setContentView(R.layout.activity_maintenance);
        textView2Success = (TextView) findViewById(R.id.textView2Success);
        // A missing "message" extra leaves the notice body blank.
        textView2Success.setText(getIntent().getStringExtra("message"));
        initComponent();
        // Runs after initComponent. Both depend on the layout set above.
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
                // The home button goes to LoginActivity rather than BottomActivity. CLEAR_TOP
                // reuses an existing login screen and removes everything stacked above it.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(intent);
                // Finishing keeps this notice from reappearing when the user presses Back on the
                // login screen.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also re-runs when the user returns from the help page, not only on first display.
        checkmodulNya();
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String produk = getIntent().getStringExtra("produk");

        // If "produk" is absent, Java concatenation yields the title "Pembelian null".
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
        // Back opens LoginActivity, so Back and the home button lead to the same screen here.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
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
            Intent intent = new Intent(NotifMaintenanceLuarLogin.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");intent.putExtra("url", "http://help.example");
            // The help page still receives "BottomActivity" as class_back, although Back and home
            // on this screen both lead to LoginActivity. Request code 999 matches the other notice
            // screens.
            intent.putExtra("class_back", "BottomActivity");startActivityForResult(intent, 999);
        }
    }
//    END FORM BANTUAN

}
