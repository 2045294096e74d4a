/*
 * Scans a barcode with the camera and returns it to the caller only when it is purely numeric.
 * onCreate makes the scanner view the whole content. onPostResume attaches this activity as the
 * handler and starts the camera, and onPause stops it again. handleResult then ends the activity
 * either way: a digit-only scan is returned under "noPelanggan" with RESULT_OK, and anything else
 * shows a toast and leaves the default RESULT_CANCELED.
 */
package com.seldara.digi.member.ui.member_scan_qr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.zxing.Result;
import com.seldara.digi.common.model.SharedPreferenceManager;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanPlnBarcodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    public static final int SCAN_QR_REQUEST_CODE = 888;
    private static final int REQUEST_FINE_LOCATION = 1;

    private SharedPreferences settingsPreference;
    private ZXingScannerView mScannerView;
    private NotificationManagerCompat notificationManager;
    private SharedPreferenceManager sharedPrefMgr;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        this.sharedPrefMgr = new SharedPreferenceManager(this);
        settingsPreference = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(mScannerView);
        notificationManager = NotificationManagerCompat.from(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mScannerView.setResultHandler(this);

        // A true "cameraPreference" value opens camera id 1. A false or missing value lets
        // startCamera() pick the library's default camera.
        boolean usingFront = settingsPreference.getBoolean("cameraPreference", false);
        if (usingFront) {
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
        Log.v("TAG", rawResult.getText()); // Prints scan results
        Log.v("TAG", rawResult.getBarcodeFormat().toString());

        String barcodeResult = rawResult.getText();

        // The pattern must cover the entire text, so "5123" is accepted and "51A3" or an empty
        // scan is rejected. An accepted value contains no spaces, so trim has nothing to remove.
        if (barcodeResult.matches("\\d{1,}")) {

            Intent intent = new Intent();
            intent.putExtra("noPelanggan", barcodeResult.trim());
            setResult(RESULT_OK, intent);
            finish();
        }

        else {
            // finish runs without setResult, so the caller gets RESULT_CANCELED and no data
            // Intent.
            Toast.makeText(getApplicationContext(), "Barcode tidak dikenali!", Toast.LENGTH_LONG).show();
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mScannerView.stopCamera();
    }

}
