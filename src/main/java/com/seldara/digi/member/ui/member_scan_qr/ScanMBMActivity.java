/*
 * The camera is started on each resume and stopped on each pause, so the scanner holds it only
 * while this screen is in front. The first decode ends the activity with a result, so each launch
 * yields at most one code.
 */
package com.seldara.digi.member.ui.member_scan_qr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera scanner of the MBM asset QR codes. PNMMBMUrlActivity starts it for a result
 * and reads the scanned text from the "qrCode" extra.
 */
public class ScanMBMActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private SharedPreferences settingsPreference;
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        settingsPreference = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The handler is set before the camera starts so that the first decode reaches handleResult.
        mScannerView.setResultHandler(this);
        // The boolean "cameraPreference" in the default shared preferences picks the camera: true
        // opens camera id 1, false lets the library choose its default.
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
        // A null result or null text becomes "", and surrounding spaces are trimmed, so a code of
        // only spaces counts as unreadable.
        String qrCode = rawResult == null || rawResult.getText() == null ? "" : rawResult.getText().trim();
        Log.v("ScanMBM", qrCode);

        // An empty code gives RESULT_CANCELED with no "qrCode" extra, after a toast.
        if (!qrCode.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("qrCode", qrCode);
            setResult(RESULT_OK, intent);
        } else {
            Toast.makeText(getApplicationContext(), "QR Code tidak dikenali!", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        // Either branch finishes the screen, so a failed scan returns to the caller instead of
        // scanning again.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mScannerView.stopCamera();
    }
}
