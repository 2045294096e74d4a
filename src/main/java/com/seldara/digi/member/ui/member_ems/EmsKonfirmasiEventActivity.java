/*
 * Shows a presence record for review before it is sent. Employee name and id come from
 * SharedPreferenceManager, while time, place, event name and start and end times come from the
 * presenceBundle extra. onCreate also copies the values the server call needs into string fields.
 * Confirming forwards those eight values to EmsQrPasswordActivity and closes this screen.
 * Cancelling just closes it, while back restarts BottomActivity on top of the task.
 */
package com.seldara.digi.member.ui.member_ems;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

public class EmsKonfirmasiEventActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NotifPresensiBerhasil";

    Context context = this;

    protected Location mLastLocation;


    Button btn_batal_event, btn_konfirmasi_event;
    private TextView nama_karyawan;
    private TextView nik_karyawan;
    private TextView waktu_presensi, jam_mulai, jam_selesai;
    private TextView lokasi_presensi;
    private TextView nama_event;


    /**
     * Filled once in onCreate and only read by the confirm button. nik, absensiid, username, nama
     * and no_hp come from shared preferences, and the rest from presenceBundle.
     */
    String longitude, latitude, nik, event_id, absensiid, username, nama, no_hp;

    private Bundle presenceBundle;

    private Toolbar toolbar;
    SharedPreferenceManager sharedPrefMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.konfirmasi_event_ems_activity);

        sharedPrefMgr = new SharedPreferenceManager(this);
        ButterKnife.bind(this);

        // The extra is required. Without it presenceBundle is null and the getString calls below
        // throw, so the screen fails in onCreate.
        this.presenceBundle = getIntent().getBundleExtra("presenceBundle");

        // Binds the two buttons and does not depend on the text views set up after it.
        initComponent();
        nama_karyawan = findViewById(R.id.nama_karyawan);
        nama_karyawan.setText(sharedPrefMgr.getMemberName());

        nik_karyawan = findViewById(R.id.nik_karyawan);
        nik_karyawan.setText(sharedPrefMgr.getEmployeeId());

        waktu_presensi = findViewById(R.id.waktu_presensi);
        waktu_presensi.setText(this.presenceBundle.getString("waktu"));


        lokasi_presensi = findViewById(R.id.lokasi_presensi);
        lokasi_presensi.setText(this.presenceBundle.getString("lokasi"));

        nama_event = findViewById(R.id.nama_event);
        nama_event.setText(this.presenceBundle.getString("nama_event"));

        jam_mulai = findViewById(R.id.jam_mulai);
        // Joins the start time, temp_waktu and the first ten characters of tgl_mulai, so "08:00",
        // "UTC" and a 19-character tgl_mulai give "08:00 UTC, " followed by those ten characters.
        // A tgl_mulai shorter than ten characters throws StringIndexOutOfBoundsException, and a
        // missing one throws NullPointerException.
        jam_mulai.setText(this.presenceBundle.getString("jam_mulai") + " " + this.presenceBundle.getString("temp_waktu") + ", " + this.presenceBundle.getString("tgl_mulai").substring(0, 10));

        jam_selesai = findViewById(R.id.jam_selesai);
        // Same format and limits as the start line, using jam_selesai and tgl_selesai.
        jam_selesai.setText(this.presenceBundle.getString("jam_selesai") + " " + this.presenceBundle.getString("temp_waktu")+ ", " + this.presenceBundle.getString("tgl_selesai").substring(0, 10));

        longitude = presenceBundle.getString("longitude");
        latitude = presenceBundle.getString("latitude");

        nik = sharedPrefMgr.getEmployeeId();

        // The event id is read from the idEntityQR key and forwarded under event_id.
        event_id = presenceBundle.getString("idEntityQR");

        absensiid = sharedPrefMgr.getAbsensiId();

        username = sharedPrefMgr.getUserName();

        nama = sharedPrefMgr.getMemberName();

        no_hp = sharedPrefMgr.getNoHp();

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

    private void initComponent() {

        btn_batal_event = findViewById(R.id.btn_batal_event);

        btn_batal_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Cancel only finishes, returning to whatever screen lies beneath, unlike back.
                finish();

            }
        });

        btn_konfirmasi_event = findViewById(R.id.btn_konfirmasi_event);

        btn_konfirmasi_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), EmsQrPasswordActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                intent.putExtra("nik", nik);
                intent.putExtra("event_id", event_id);
                intent.putExtra("absensiid", absensiid);
                intent.putExtra("username", username);
                intent.putExtra("nama", nama);
                intent.putExtra("no_hp", no_hp);
                startActivity(intent);

                // Finishing here keeps this screen from reappearing when the password screen
                // closes.
                finish();

            }
        });

    }


    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    private void backPressedHandling() {
        Intent intent = new Intent(getApplicationContext(), BottomActivity.class);
        // With CLEAR_TOP, an existing BottomActivity in the task has every activity above it, this
        // one included, closed before it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Required by View.OnClickListener. The buttons use their own listeners, so this does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Opens PKMEventUrlActivity with a title, a help address and BottomActivity as class_back,
     * expecting a result under request code 999.
     */
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EmsKonfirmasiEventActivity.this, PKMEventUrlActivity.class);
            intent.putExtra("title", "Pusat Bantuan");
            intent.putExtra("url", "http://help.example");
            intent.putExtra("class_back", "BottomActivity");
            startActivityForResult(intent, 999);
        }
    }

}
