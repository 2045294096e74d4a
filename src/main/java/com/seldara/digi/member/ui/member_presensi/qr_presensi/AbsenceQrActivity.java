package com.seldara.digi.member.ui.member_presensi.qr_presensi;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.location.LocationAssistant;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.QRLocationAPI;
import com.seldara.digi.member.model.QRLocation;
import com.seldara.digi.member.model.WhitelistAttendance;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_notif.NotifPresensiGagalQrCode;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Start of the QR attendance: a camera scanner for the office's attendance QR code. Opened from
 * the "presensi" menu and push code (RoutingHelpers), the history screens' attendance button,
 * CekScreeningCovid19, and "try again" on the attendance failure screens (extra "from").
 *
 * While the camera runs, the device's location is taken through LocationAssistant (no mock
 * locations). A scanned code is checked by the server (POST api-qr/location/check with the
 * scanned text), which answers the office it belongs to with its coordinates and permitted
 * radius. Unless the employee is whitelisted (get_whitelist_presences, asked on opening), the
 * device must be within that radius. The screen then hands a presenceBundle to
 * AbsenceQrPasswordActivity: employeeId, absensiId, entityName, locationName (the entity name,
 * as on the other check-in routes), locationNameNotif (the office's location name, shown on the
 * success screen), latitude/longitude (the device's position) and radius (its distance from the
 * office in metres). An office outside the member's registered entity is confirmed first and
 * then marked deviasiPresensi = "DEVIATE", which makes the password step ask for a deviation
 * reason.
 *
 * An unknown code or a check-in out of radius ends on NotifPresensiGagalQrCode with the reason,
 * whose "try again" reopens this screen.
 */
public class AbsenceQrActivity extends BaseActivity implements LocationAssistant.Listener {

    private static final String TAG = "AbsenceQrActivity";
    /** LocationAssistant asks for the location permission with request code 1. */
    private static final int REQUEST_CAMERA = 2;

    private ZXingScannerView mScannerView;
    private TextView locationStatusView;
    private View mProgressView;
    private SharedPreferences settingsPreference;
    private SharedPreferenceManager sharedPrefMgr;
    private LocationAssistant locationAssistant;

    /** The latest non-mock fix, or null while none has come. */
    private Location currentLocation;
    /** A code scanned before the first fix; it is checked as soon as the fix arrives. */
    private String pendingQrCode;
    /** True from a scan until its check has failed or left this screen. */
    private boolean checking;
    /** Set when reopened by a failure screen, which leaves nothing behind this one. */
    private String from;

    private Bundle presenceBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence_qr);

        sharedPrefMgr = new SharedPreferenceManager(this);
        settingsPreference = PreferenceManager.getDefaultSharedPreferences(this);
        from = getIntent().getStringExtra("from");

        locationStatusView = findViewById(R.id.text_location_status);
        mProgressView = findViewById(R.id.qr_verification_progress);

        mScannerView = new ZXingScannerView(this);
        FrameLayout scannerFrame = findViewById(R.id.scanner_frame);
        scannerFrame.addView(mScannerView);

        // The answer only updates the stored flag, read when a scanned office is checked.
        checkWhiteList();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }

        locationAssistant = new LocationAssistant(this, this, LocationAssistant.Accuracy.HIGH, 5000, false);
        locationAssistant.setVerbose(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationAssistant.start();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The handler is set before the camera starts so that the first decode reaches
        // handleResult. onPause stops the camera, so it is started again on every resume.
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
        locationAssistant.stop();
    }

    @Override
    public void onBackPressed() {
        mScannerView.stopCamera();
        if (from != null) {
            // The failure screen that reopened this one has finished, so back goes home.
            Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores whether this employee may check in from anywhere. Only an answer changes the flag;
     * a failure keeps the one stored before.
     */
    private void checkWhiteList() {
        Retrofit retrofit = ApiDigiClient.buildClient(this);
        if (retrofit == null) {
            return;
        }
        retrofit.create(AttendanceAPI.class).checkWhitelistAttendance(sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<WhitelistAttendance>>() {
            @Override
            public void onResponse(Call<ResponseAPI<WhitelistAttendance>> call, Response<ResponseAPI<WhitelistAttendance>> response) {
                if (response.body() != null) {
                    sharedPrefMgr.setWhitelist(response.body().isStatus());
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<WhitelistAttendance>> call, Throwable t) {
            }
        });
    }

    // Scanner

    @Override
    public void handleResult(Result rawResult) {
        String qrCode = rawResult == null || rawResult.getText() == null ? "" : rawResult.getText().trim();
        Log.v(TAG, "Scanned: " + qrCode);

        if (checking) {
            return;
        }
        if (qrCode.isEmpty()) {
            Toast.makeText(getApplicationContext(), "QR Code tidak dikenali!", Toast.LENGTH_LONG).show();
            mScannerView.resumeCameraPreview(this);
            return;
        }
        if (currentLocation == null) {
            // Checked as soon as the first location arrives (onNewLocationAvailable).
            pendingQrCode = qrCode;
            mProgressView.setVisibility(View.VISIBLE);
            locationStatusView.setText(R.string.presensi_qr_tunggu_lokasi);
            return;
        }
        checkQrLocation(qrCode);
    }

    /**
     * Asks the server which office the scanned code belongs to, then checks the device's
     * position against it.
     */
    private void checkQrLocation(String qrCode) {
        checking = true;
        mProgressView.setVisibility(View.VISIBLE);
        locationStatusView.setText(R.string.presensi_qr_memeriksa);

        Retrofit retrofit = ApiDigiClient.buildClient(this);
        if (retrofit == null) {
            // The client has already opened its error screen.
            checking = false;
            mProgressView.setVisibility(View.GONE);
            return;
        }
        retrofit.create(QRLocationAPI.class).checkLocation(qrCode).enqueue(new Callback<ResponseAPI<QRLocation>>() {
            @Override
            public void onResponse(Call<ResponseAPI<QRLocation>> call, Response<ResponseAPI<QRLocation>> response) {
                if (isFinishing()) {
                    return;
                }
                ResponseAPI<QRLocation> body = response.body();
                if (body == null) {
                    setNotifPresensiGagal("Gangguan Sistem, Silahkan Coba kembali!");
                } else if (!body.isStatus() || body.getContent() == null) {
                    String message = body.getMessage();
                    setNotifPresensiGagal(message != null && !message.isEmpty()
                            ? message : "QR Code presensi tidak dikenali. Silahkan scan QR Code presensi kantor anda.");
                } else {
                    checkRadius(body.getContent());
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI<QRLocation>> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                // The member can scan again once the connection is back.
                Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..! Kode : CQLF", Toast.LENGTH_SHORT).show();
                resumeScanning();
            }
        });
    }

    /**
     * Within the permitted radius (cut to whole metres; a whitelisted employee is not measured)
     * the attendance goes on to the password step; outside it ends on the failure screen.
     */
    private void checkRadius(QRLocation office) {
        Location device = currentLocation;
        if (device == null) {
            // The fix was dropped meanwhile; a new scan waits for a real one.
            resumeScanning();
            return;
        }
        float[] distance = new float[1];
        Location.distanceBetween(device.getLatitude(), device.getLongitude(),
                office.getLatitude(), office.getLongitude(), distance);
        int radius = (int) office.getPermittedRadius();
        Log.d(TAG, "Distance to " + office.getLocationName() + ": " + distance[0] + " m, permitted " + radius + " m");

        if (!sharedPrefMgr.getWhitelist() && distance[0] > radius) {
            setNotifPresensiGagal("Anda presensi di luar radius yang diizinkan..!!");
            return;
        }

        String entityName = office.getEntityName() != null ? office.getEntityName() : "";
        presenceBundle = new Bundle();
        presenceBundle.putString("entityName", entityName);
        presenceBundle.putString("locationNameNotif", office.getLocationName());
        presenceBundle.putString("locationName", entityName);
        presenceBundle.putString("employeeId", sharedPrefMgr.getEmployeeId());
        presenceBundle.putString("absensiId", sharedPrefMgr.getAbsensiId());
        presenceBundle.putFloat("radius", distance[0]);
        presenceBundle.putDouble("latitude", device.getLatitude());
        presenceBundle.putDouble("longitude", device.getLongitude());

        Intent intent = new Intent(AbsenceQrActivity.this, AbsenceQrPasswordActivity.class);
        intent.putExtra("presenceBundle", presenceBundle);

        // A substring match, as on the other check-in routes: the office's entity only has to
        // contain the registered entity name.
        String registeredEntity = sharedPrefMgr.getEntityName();
        if (registeredEntity != null && !entityName.contains(registeredEntity)) {
            notifyUserNotInRegisteredEntityArea(intent);
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * AGREE marks the attendance as deviating, so the password step asks for the deviation
     * reason; DISAGREE returns home.
     */
    private void notifyUserNotInRegisteredEntityArea(final Intent intent) {
        mProgressView.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Konfirmasi");
        builder.setMessage("Anda presensi di lokasi di luar entitas terdaftar. \n\n Lanjut ?");
        builder.setCancelable(false);
        builder.setPositiveButton("AGREE", (dialog, which) -> {
            // The intent holds this same bundle, so the mark travels with it.
            presenceBundle.putString("deviasiPresensi", "DEVIATE");
            startActivity(intent);
            finish();
        });
        builder.setNegativeButton("DISAGREE", (dialog, which) -> {
            Intent home = new Intent(AbsenceQrActivity.this, BottomActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
            finish();
        });
        builder.show();
    }

    private void setNotifPresensiGagal(String message) {
        Intent intent = new Intent(this, NotifPresensiGagalQrCode.class);
        intent.putExtra("message", message);
        startActivity(intent);
        finish();
    }

    private void resumeScanning() {
        checking = false;
        mProgressView.setVisibility(View.GONE);
        locationStatusView.setText(currentLocation != null
                ? R.string.presensi_qr_lokasi_ditemukan : R.string.presensi_qr_lokasi_dicari);
        mScannerView.resumeCameraPreview(this);
    }

    // Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView.stopCamera();
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            } else {
                Toast.makeText(getApplicationContext(), "Perlu permission kamera untuk scan QR Code presensi", Toast.LENGTH_LONG).show();
            }
            return;
        }
        locationAssistant.onPermissionsUpdated(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        locationAssistant.onActivityResult(requestCode, resultCode);
    }

    // Location

    @Override
    public void onNewLocationAvailable(Location location) {
        boolean first = currentLocation == null;
        currentLocation = location;
        if (pendingQrCode != null) {
            String qrCode = pendingQrCode;
            pendingQrCode = null;
            checkQrLocation(qrCode);
        } else if (first && !checking) {
            locationStatusView.setText(R.string.presensi_qr_lokasi_ditemukan);
        }
    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        // A mock position is never used: scans wait until a real one comes.
        currentLocation = null;
        new AlertDialog.Builder(this)
                .setTitle("Informasi")
                .setMessage("Anda menggunakan mock/fake location, silahkan di-disable terlebih dahulu !. \n Akun ACMEApp anda akan di suspend jika terdetect 3 kali.")
                .setPositiveButton("OK", fromDialog)
                .show();
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {
        Log.d(TAG, "Location error " + type + ": " + message);
    }

    @Override
    public void onNeedLocationPermission() {
        locationAssistant.requestAndPossiblyExplainLocationPermission();
    }

    @Override
    public void onExplainLocationPermission() {
        new AlertDialog.Builder(this)
                .setMessage("Perlu permission lokasi untuk lanjut proses presensi")
                .setPositiveButton("OK", (di, i) -> {
                    di.dismiss();
                    locationAssistant.requestLocationPermission();
                })
                .setNegativeButton("CANCEL", (di, i) -> di.dismiss())
                .show();
    }

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        new AlertDialog.Builder(this)
                .setMessage("Anda menolak memberikan permission untuk lokasi, \n proses presensi tidak dapat dilanjutkan")
                .setPositiveButton("OK", fromDialog)
                .show();
    }

    @Override
    public void onNeedLocationSettingsChange() {
        new AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", (di, i) -> {
                    di.dismiss();
                    locationAssistant.changeLocationSettings();
                })
                .show();
    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        new AlertDialog.Builder(this)
                .setMessage("Ooops, location services anda disabled")
                .setPositiveButton("OK", fromDialog)
                .show();
    }
}
