package com.seldara.digi.member.ui.member_presensi.fr_presensi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.facerecog.java.LivePreviewActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown once the face server has matched the employee's face. Extra "presenceBundleFR" (from
 * FaceDetectorProcessor): status, _distance, absenId, NamaKaryawan, Username, NIK, UNIQ. It shows
 * who was recognised and reads the attendance time limit (system setting "timer_presensi", in
 * seconds; 60 until it answers or when it fails). Lanjut goes on to the location check,
 * AbsenceFRResultActivity, with "presenceBundleFR" and "timer"; Ulangi opens the face camera
 * again. Either way this screen closes.
 */
public class AbsenceFaceRecogActivity extends BaseActivity implements View.OnClickListener {
    static final String DEFAULT_TIMER_SECONDS = "60";

    private Bundle presenceBundleFR;
    private String timerSeconds = DEFAULT_TIMER_SECONDS;

    private TextView txtStatus, txtNama, txtNik;
    private Button btnLanjut, btnUlangi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence_face_recog);

        presenceBundleFR = getIntent().getBundleExtra("presenceBundleFR");
        if (presenceBundleFR == null) {
            presenceBundleFR = new Bundle();
        }

        txtStatus = (TextView) findViewById(R.id.txt_status_fr);
        txtNama = (TextView) findViewById(R.id.txt_nama_fr);
        txtNik = (TextView) findViewById(R.id.txt_nik_fr);
        btnLanjut = (Button) findViewById(R.id.btn_lanjut_fr);
        btnUlangi = (Button) findViewById(R.id.btn_ulangi_fr);

        txtStatus.setText(R.string.fr_wajah_dikenali);
        txtNama.setText(valueOrEmpty(presenceBundleFR.getString("NamaKaryawan")));
        txtNik.setText(valueOrEmpty(presenceBundleFR.getString("NIK")));
        btnLanjut.setOnClickListener(this);
        btnUlangi.setOnClickListener(this);

        readTimerPresensi();
    }

    private static String valueOrEmpty(String value) {
        return value != null ? value : "";
    }

    /** Keeps the default when the setting is missing or not a positive whole number. */
    private void readTimerPresensi() {
        try {
            ApiDigiClientNew.buildClient(this).create(CommonAPI.class).getSystemSettingNew("timer_presensi")
                    .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                            ResponseAPI<SystemSetting> body = response.body();
                            if (body == null || !body.isStatus() || body.getContent() == null) {
                                return;
                            }
                            String value = body.getContent().getSys_val();
                            try {
                                if (value != null && Integer.parseInt(value.trim()) > 0) {
                                    timerSeconds = value.trim();
                                }
                            } catch (NumberFormatException ignored) {
                                // keep the default
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                        }
                    });
        } catch (Exception ignored) {
            // keep the default
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLanjut) {
            Intent intent = new Intent(this, AbsenceFRResultActivity.class);
            intent.putExtra("presenceBundleFR", presenceBundleFR);
            intent.putExtra("timer", timerSeconds);
            startActivity(intent);
            finish();
        } else if (v == btnUlangi) {
            startActivity(new Intent(this, LivePreviewActivity.class));
            finish();
        }
    }
}
