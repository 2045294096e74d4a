/*
 * Shows the top-up screen for a wallet: it builds two virtual account numbers, both starting with
 * "8933", one from the stored wallet id and one from the stored phone number padded or trimmed to
 * 12 digits, each with a button that copies it to the clipboard. Two collapsible info sections
 * open and close by rotating their header arrow, and toggleArrow decides from that rotation which
 * way to animate. Both copy buttons share the clipboard service and the last-made clip. A security
 * check runs again on every resume.
 */
package com.seldara.digi.member.ui.member_monit.isi_saldo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.ViewAnimation;

public class IsiSaldoActivity extends AppCompatActivity {

    /**
     * Built once in initComponent and read for both the wallet id and the phone number.
     */
    public SharedPreferenceManager sharedPrefMgr;
    TextView mva_bni1View, mva_bni2View;
    Button btn_copy_vabni1, btn_copy_vabni2;
    private ClipboardManager myClipboard;
    /**
     * Overwritten by whichever copy button was pressed last.
     */
    private ClipData myClip;
    private TextView txt_info, txt_info_pnmdigi;
    private LinearLayout btnToggleTransferSaldo, btnToggleTransferSaldoPnmDigi;
    private CardView form_transfer_saldo, form_transfer_saldo_pnmdigi;
    private View layoutChangeTransferSaldo, layoutChangeTransferSaldoPnmDigi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_activity_isi_saldo);
        Formatter.firebaseLog(this, "ISI_SALDO", "HALAMAN");
        initToolbar();
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Isi Saldo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        mva_bni1View = (TextView) findViewById(R.id.mva_bni1View);
        // The first account number is the fixed prefix joined directly to the wallet id, with no
        // padding.
        mva_bni1View.setText("8933"+sharedPrefMgr.getWalletId());

        btn_copy_vabni1 = (Button) findViewById(R.id.btn_copy_vabni1);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        btn_copy_vabni1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the text the view shows, so it always matches what the user sees.
                String text = mva_bni1View.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(), "VA BNI 1  Telah di Copy !", Toast.LENGTH_SHORT).show();
            }
        });


        // Keeps only the part before the first "/" and removes lowercase letters, commas,
        // parentheses, "/", ".", "+" and "#". For example "(0812)3456.7890/abc" becomes
        // "081234567890". Uppercase letters, spaces and hyphens stay.
        String no_hp = sharedPrefMgr.getNoHp().split("/")[0].replaceAll("[a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,(,/,),.,+,#]", "");
        StringBuffer number = new StringBuffer(no_hp);
        int length = no_hp.length();

        // Pad with zeros or drop the first digit so the number fits 12 digits
        if (length == 10) {
            // A 10-digit number such as "0812345678" becomes "081234567800". Lengths below 8 or
            // above 13 fall through all the branches and stay as they are.
            no_hp = no_hp + "00";
        } else if (length == 11) {
            no_hp = no_hp + "0";
        } else if (length == 12) {
            no_hp = no_hp + "";
        } else if (length == 13) {
            // replaceFirst takes the first character as a pattern, and its first match is at index
            // 0, so the leading character is dropped. For example "6281234567890" becomes
            // "281234567890".
            no_hp = no_hp.replaceFirst(String.valueOf(no_hp.charAt(0)), "");
        } else if (length == 9) {
            no_hp = no_hp + "000";
        } else if (length == 8) {
            no_hp = no_hp + "0000";
        }

        mva_bni2View = (TextView) findViewById(R.id.mva_bni2View);
        // For source lengths 8 to 13 the result is the 4-digit prefix plus 12 digits, 16
        // characters in all.
        mva_bni2View.setText("8933"+no_hp);

        btn_copy_vabni2 = (Button) findViewById(R.id.btn_copy_vabni2);
        // Asks for the same system clipboard service again, so both buttons use one manager.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        btn_copy_vabni2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = mva_bni2View.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(), "VA BNI 2  Telah di Copy !", Toast.LENGTH_SHORT).show();
            }
        });

        form_transfer_saldo = (CardView) findViewById(R.id.form_transfer_saldo);
        layoutChangeTransferSaldo = findViewById(R.id.lyt_expand_transfer_saldo);
        // The section must start hidden because toggleArrow treats an arrow rotation of 0 as
        // collapsed. A section shown at start would get out of step with its arrow.
        layoutChangeTransferSaldo.setVisibility(View.GONE);
        btnToggleTransferSaldo = (LinearLayout) findViewById(R.id.bt_toggle_transfer_saldo);
        btnToggleTransferSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header view passed here is the one that rotates, and its rotation records
                // whether the section is open.
                toggleSectionTransferSaldo(btnToggleTransferSaldo);
            }
        });

        form_transfer_saldo_pnmdigi = (CardView) findViewById(R.id.form_transfer_saldo_pnmdigi);
        layoutChangeTransferSaldoPnmDigi = findViewById(R.id.lyt_expand_transfer_saldo_pnmdigi);
        layoutChangeTransferSaldoPnmDigi.setVisibility(View.GONE);
        btnToggleTransferSaldoPnmDigi = (LinearLayout) findViewById(R.id.bt_toggle_transfer_saldo_pnmdigi);
        btnToggleTransferSaldoPnmDigi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionTransferSaldoPnmDigi(btnToggleTransferSaldoPnmDigi);
            }
        });

        txt_info = (TextView) findViewById(R.id.txt_info);

        // Built as HTML so that Html.fromHtml can apply the list and line-break tags when the text
        // is set below.
        String transfer_bni = "" +
                "<li> Login ke BNI Mobile</li>" +
                "<li> Pilih menu Transfer Antar BNI</li>" +
                "<li> Input baru dengan menyalin nomor VA di atas</li>" +
                "<li> Input nominal top up</li>" +
                "<li> Ikuti instruksi untuk menyelesaikan transaksi</li>" +
                "<br>Catatan: " +
                "<br><li> Biaya VA Rp 1.000</li>" +
                "<li> Min. Top up Rp 20.000</li>";
        txt_info.setText(Html.fromHtml(transfer_bni));

        txt_info_pnmdigi = (TextView) findViewById(R.id.txt_info_pnmdigi);
        // The bold tags mark the QR code and wallet number as the two ways to receive a transfer
        // from another user.
        txt_info_pnmdigi.setText(Html.fromHtml("Kamu dapat mengisi saldo PNMDigi dengan request transfer melalui wallet PNMDigi dengan Tunjukkan <b>kode QR wallet</b> PNMDigi kamu atau infokan <b>nomor wallet</b> PNMDigi kamu ke user lain."));

    }

    /**
     * Expands or collapses based on the state toggleArrow reports. The expand listener does
     * nothing, so no step waits for the animation to finish.
     */
    private void toggleSectionTransferSaldo(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(layoutChangeTransferSaldo, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeTransferSaldo);
        }
    }

    private void toggleSectionTransferSaldoPnmDigi(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(layoutChangeTransferSaldoPnmDigi, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            ViewAnimation.collapse(layoutChangeTransferSaldoPnmDigi);
        }
    }

    /**
     * Reads the rotation when the click happens. A second tap during the 200 ms turn toward 90
     * sees a rotation that is not 0, so it returns false and the section collapses while the arrow
     * turns back to 0.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0f) {
            view.animate().setDuration(200).rotation(90f);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0f);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Closes the screen for the toolbar up arrow, then still passes the item to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, so the caller underneath shows again.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as ready without inflating any items, so the toolbar has no option
        // entries.
        return true;
    }
}
