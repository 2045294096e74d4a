package com.seldara.digi.member.ui.member_scan_qr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_notif.NotifPresensiGagalQrCodeMDM;
import com.seldara.digi.webview_modul.webmodul.PNMMDM;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera scanner of the QR codes of MDM (Mitra Dagang Madani) goods. A code names a
 * purchase order and an item, either as a link with "kode_po" and "kode_brg" query parameters or
 * as the two codes joined by "|" ("PO-0012|BRG-0345"). The MDM web module (PNMMDM) is then
 * opened on that order and item through its "kode_po" and "kode_brg" extras. Any other code ends
 * on NotifPresensiGagalQrCodeMDM, whose "try again" reopens this scanner with extra "from".
 */
public class ScanMDMActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = "ScanMDM";

    private SharedPreferences settingsPreference;
    private ZXingScannerView mScannerView;
    /** Set when reopened by the failure screen, which leaves nothing behind this one. */
    private String from;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        settingsPreference = PreferenceManager.getDefaultSharedPreferences(this);
        from = getIntent().getStringExtra("from");
        setContentView(mScannerView);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The handler is set before the camera starts so that the first decode reaches handleResult.
        mScannerView.setResultHandler(this);
        if (settingsPreference.getBoolean("cameraPreference", false)) {
            mScannerView.startCamera(1);
        } else {
            mScannerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String qrCode = rawResult == null || rawResult.getText() == null ? "" : rawResult.getText().trim();
        Log.v(TAG, qrCode);

        String[] codes = parseMdmCode(qrCode);
        Intent intent;
        if (codes != null) {
            intent = new Intent(this, PNMMDM.class);
            intent.putExtra("kode_po", codes[0]);
            intent.putExtra("kode_brg", codes[1]);
        } else {
            intent = new Intent(this, NotifPresensiGagalQrCodeMDM.class);
        }
        startActivity(intent);
        finish();
    }

    /** The purchase order and item codes of a scanned text, or null when it names neither. */
    static String[] parseMdmCode(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String kodePo = null;
        String kodeBrg = null;
        if (text.contains("kode_po=")) {
            String query = text.contains("?") ? text.substring(text.indexOf('?') + 1) : text;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = pair.substring(0, eq).trim();
                String value = Uri.decode(pair.substring(eq + 1)).trim();
                if ("kode_po".equals(name)) {
                    kodePo = value;
                } else if ("kode_brg".equals(name)) {
                    kodeBrg = value;
                }
            }
        } else {
            String[] parts = text.split("\\|");
            if (parts.length == 2) {
                kodePo = parts[0].trim();
                kodeBrg = parts[1].trim();
            }
        }
        if (kodePo == null || kodePo.isEmpty() || kodeBrg == null || kodeBrg.isEmpty()) {
            return null;
        }
        return new String[]{kodePo, kodeBrg};
    }

    @Override
    public void onBackPressed() {
        mScannerView.stopCamera();
        if (from != null) {
            Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
