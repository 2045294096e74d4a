package com.seldara.digi.member.ui.member_ems;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.Result;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.model.Ems;
import com.seldara.digi.member.model.EmsList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen camera scanner of an event's QR code, opened from EmsEventActivity. The QR text is
 * the event id: it is looked up with POST api-ems/master_event/scan/, and the event found goes on
 * in "presenceBundle" to EmsKonfirmasiEventActivity, with the scan time and the device's last known
 * coordinates. An event the server refuses (for example one that has ended) opens
 * EmsNotifEventSelesai with the server's message.
 */
public class EmsQrActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private static final String TAG = "EmsQrActivity";
    private static final int REQUEST_CAMERA = 1;

    private SharedPreferences settingsPreference;
    private ZXingScannerView mScannerView;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    // Empty until a location fix is known; they are passed on as they are at scan time.
    String latitude = "";
    String longitude = "";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        settingsPreference = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(mScannerView);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLastLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The handler is set before the camera starts so that the first decode reaches
        // handleResult.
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

    /**
     * Either fine or coarse location is enough to read the cached fix. Without both, or without a
     * cached fix, the coordinates stay empty.
     */
    private void getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mFusedLocationClient.getLastLocation().addOnCompleteListener(this, task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                mLastLocation = task.getResult();
                latitude = String.valueOf(mLastLocation.getLatitude());
                longitude = String.valueOf(mLastLocation.getLongitude());
            }
        });
    }

    @Override
    public void handleResult(Result rawResult) {
        String qrCode = rawResult == null || rawResult.getText() == null ? "" : rawResult.getText().trim();
        Log.v(TAG, qrCode);

        if (qrCode.isEmpty()) {
            Toast.makeText(getApplicationContext(), "QR Code tidak dikenali!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The camera preview stays stopped after a decode, so no second result arrives while the
        // event is looked up.
        cekEvent(qrCode);
    }

    private void cekEvent(final String qrCode) {
        try {
            CommonAPI api = ApiDigiClient.buildClient(this).create(CommonAPI.class);
            Ems ems = new Ems();
            ems.setId(qrCode);

            api.checkEventName(ems).enqueue(new Callback<ResponseAPI<Ems>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Ems>> call, Response<ResponseAPI<Ems>> response) {
                    ResponseAPI<Ems> data = response.body();

                    if (data == null) {
                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (!data.isStatus()) {
                        setNotifEventSelesai(data.getMessage());
                    } else {
                        List<EmsList> masterevent = data.getContent() == null ? null : data.getContent().getMasterevent();
                        if (masterevent == null || masterevent.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "QR Code tidak dikenali!", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // Only the first event found is used.
                            setKonfirmasiEvent(qrCode, masterevent.get(0));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Ems>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Fills "presenceBundle" with the keys EmsKonfirmasiEventActivity reads; finishing means Back
     * from the confirmation does not return to the scanner.
     */
    private void setKonfirmasiEvent(String qrCode, EmsList event) {
        Bundle presenceBundle = new Bundle();
        presenceBundle.putString("idEntityQR", event.getId() != null ? event.getId() : qrCode);
        presenceBundle.putString("nama_event", event.getNama());
        presenceBundle.putString("lokasi", event.getLokasi());
        presenceBundle.putString("waktu", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
        presenceBundle.putString("tgl_mulai", event.getTanggal());
        presenceBundle.putString("jam_mulai", event.getJam_mulai());
        presenceBundle.putString("tgl_selesai", event.getTgl_selesai());
        presenceBundle.putString("jam_selesai", event.getJam_selesai());
        presenceBundle.putString("temp_waktu", event.getTimezone());
        presenceBundle.putString("longitude", longitude);
        presenceBundle.putString("latitude", latitude);

        Intent intent = new Intent(EmsQrActivity.this, EmsKonfirmasiEventActivity.class);
        intent.putExtra("presenceBundle", presenceBundle);
        startActivity(intent);
        finish();
    }

    /**
     * The server's message travels under "message", which EmsNotifEventSelesai reads.
     */
    private void setNotifEventSelesai(String pesan) {
        Intent intent = new Intent(this, EmsNotifEventSelesai.class);
        intent.putExtra("message", pesan);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mScannerView.stopCamera();
    }
}
