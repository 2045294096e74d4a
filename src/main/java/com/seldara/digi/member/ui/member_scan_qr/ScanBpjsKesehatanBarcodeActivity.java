/*
 * Opens a full-screen ZXing camera scanner and returns the first decoded code to the activity that
 * started it. The camera starts in onPostResume and stops in onPause, so it is released whenever
 * the screen leaves the foreground. handleResult accepts only all-digit codes, passes them back
 * under the "noPelanggan" extra with RESULT_OK, and closes. Any other code shows a toast and
 * closes without data.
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

public class ScanBpjsKesehatanBarcodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
  public static final int SCAN_QR_REQUEST_CODE = 888;
  private static final int REQUEST_FINE_LOCATION = 1;
  private ZXingScannerView mScannerView;
  private NotificationManagerCompat notificationManager;
  private SharedPreferenceManager sharedPrefMgr;
  private SharedPreferences settingsPreference;

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    mScannerView = new ZXingScannerView(this);
    sharedPrefMgr = new SharedPreferenceManager(this);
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
    // The handler is set again on every resume, because the scanner delivers a result only to a
    // registered handler after the camera restarts.
    mScannerView.setResultHandler(this);
    // When the "cameraPreference" setting is true, camera id 1 is opened. When it is false or
    // missing, the scanner's default camera is used.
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
    Log.v("TAG", rawResult.getText());
    Log.v("TAG", rawResult.getBarcodeFormat().toString());

    String result = rawResult.getText();
    // Only purely numeric codes are accepted as customer numbers
    if (result.matches("(\\d{1,})")) {
      Intent i = new Intent();
      i.putExtra("noPelanggan", result.trim());
      this.setResult(RESULT_OK, i);
      this.finish();
    } else {
      Toast.makeText(getApplicationContext(), "Barcode tidak dikenali!", Toast.LENGTH_LONG).show();
      // No result is set here, so the caller receives the default cancelled result with no data.
      this.finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(100, getIntent());
    mScannerView.stopCamera();
  }
}
