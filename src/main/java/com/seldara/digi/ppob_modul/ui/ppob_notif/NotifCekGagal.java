/*
 * Shows a failed-check screen whose title and body come from the launching Intent's "title_msg"
 * and "body_msg" extras, and offers three ways out. The home button and the Back key both clear
 * the task back to BottomActivity and close this screen. The try-again button reads the "modul"
 * extra and reopens the matching transaction screen, passing the "nomor_hp" extra on unchanged.
 * The help button opens PKMEventUrlActivity for a result with request code 999 and leaves this
 * screen open underneath it.
 */
package com.seldara.digi.ppob_modul.ui.ppob_notif;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.PulsaPascabayarActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;

public class NotifCekGagal extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton btn_help;
    private static final String TAG = "NotifCekGagal";
    private TextView body_msg, title_msg;
    private Button btn_home;
    private AppCompatButton btnTryAgain;
    /**
     * Transaction key taken from the "modul" extra in initComponent; the try-again handler
     * compares it with fixed keys, so it must be non-null before any click.
     */
    private String modul;
    private ImageView gifnya;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(R.layout.activity_cek_gagal);
        modul = "";
        title_msg = (TextView) findViewById(R.id.title_msg);
        // A missing extra gives null here, which leaves the title view blank.
        title_msg.setText(getIntent().getStringExtra("title_msg"));
        body_msg = (TextView) findViewById(R.id.body_msg);
        body_msg.setText(getIntent().getStringExtra("body_msg"));

        // Runs after setContentView because it looks up btn_help, btn_home and btnTryAgain in this
        // layout.
        initComponent();
    }


    private void initComponent() {

        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        // The help listener does not finish this activity, so coming back from the help page lands
        // here again.
        btn_help.setOnClickListener(new OnClickBantuanListener());

        btn_home = (Button) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing BottomActivity forward and removes
                // the screens stacked above it. finish() also drops this screen, so Back from the
                // dashboard cannot return to the failure message.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(intent);
                finish();
            }
        });

        modul = getIntent().getStringExtra("modul");
        // getStringExtra returns null for a missing extra. Mapping it to "" keeps the modul.equals
        // calls below from throwing NullPointerException, and the try-again button then does
        // nothing.
        if (modul == null) modul = "";
        btnTryAgain = (AppCompatButton) findViewById(R.id.btnTryAgain);
        // Dispatches on modul, where each of the eleven recognised keys opens one transaction
        // activity: for example "PLNPRA" opens PlnActivity and "EMONEY" opens
        // MandiriEmoneyPNMActivity. Any other value, including "", matches no branch, so the click
        // is ignored and this screen stays.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nomor_hp_nya;
                if (modul.equals("PULSAPASCA")){
                    // "nomor_hp" is re-read from the original Intent on every click and passed on
                    // as it is; if it was never set, the target receives a null extra.
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), PulsaPascabayarActivity.class);
                    // Uses the same flags as the home button: the transaction screen is reused if
                    // it is already in the task, everything above it is cleared, and finish()
                    // removes this notification.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("PULSAPRA")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), TopUpPrepaidDigiActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("PLNPASCABAYAR")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), PlnActivityPascaBayar.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("PLNPRA")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), PlnActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("TELKOMINDI")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), TelkomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("BPJSKES")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), BpjsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("GOOGLEPLAY")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), GpGiftCardPNMActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("MTIX")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), MtixPNMActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("WIFIID")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), WifiidPNMActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("LINKAJATOP")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), LinkAjaPNMActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }else
                if (modul.equals("EMONEY")){
                    nomor_hp_nya = getIntent().getStringExtra("nomor_hp");
                    Intent intent = new Intent(getApplicationContext(), MandiriEmoneyPNMActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("nomor_hp", nomor_hp_nya);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the home button instead of returning to whichever screen
        // opened this notice.
        backPressedHandling();
    }

    private void backPressedHandling() {
        Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(intent);
        finish();
    }


    //    FORM BANTUAN
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The "class_back" extra names BottomActivity as a plain String for
            // PKMEventUrlActivity to read. This screen is not finished, so it stays below the help
            // page.
            Intent intent = new Intent(NotifCekGagal.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");intent.putExtra("url", "http://help.example");
            intent.putExtra("class_back", "BottomActivity");startActivityForResult(intent, 999);
        }
    }
//    END FORM BANTUAN




}
