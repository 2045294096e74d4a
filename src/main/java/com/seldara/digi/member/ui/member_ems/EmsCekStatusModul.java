package com.seldara.digi.member.ui.member_ems;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Loading screen opened by the dashboard's events button and the "pnm_events" menu code. It asks
 * the server whether the "pnm_events" module is enabled before opening EmsActivity. Status 0
 * opens the maintenance notice with the server's message; every failure path shows the same
 * connectivity toast and finishes this screen.
 */
public class EmsCekStatusModul extends BaseActivity {

    private static int MODULE_STATUS;
    private static String MODULE_MESSAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        initComponent();
    }

    private void initComponent() {
        getStatusModule();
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

    public void getStatusModule() {

        try {
            Retrofit retrofit = ApiDigiClientNew.buildClient(this);
            CommonAPI apiService = retrofit.create(CommonAPI.class);
            final Call<ResponseAPI<ModuleSetting>> stsModule = apiService.getModuleSettingnew("pnm_events");
            stsModule.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call,
                                       Response<ResponseAPI<ModuleSetting>> response) {
                    final ResponseAPI<ModuleSetting> flagRes = response.body();

                    // A null body (also what Retrofit gives for non-2xx answers) is handled like a
                    // network failure.
                    if (flagRes == null) {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (flagRes.isStatus() && flagRes.getContent() != null) {
                        ModuleSetting moduleSetting = flagRes.getContent();
                        MODULE_STATUS = moduleSetting.getStatus();
                        MODULE_MESSAGE = moduleSetting.getMessage();

                        if (MODULE_STATUS == 0) {
                            // Maintenance: the server's message goes on to NotifMaintenance, which
                            // leads back to the dashboard.
                            setNotifTransaksiMaintenance(MODULE_MESSAGE);
                        } else {
                            // Any other status opens the events hub; this loader is finished so
                            // Back does not return to it.
                            Intent intent = new Intent(EmsCekStatusModul.this, EmsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setNotifTransaksiMaintenance(String message) {
        Intent i = new Intent(EmsCekStatusModul.this, NotifMaintenance.class);
        i.putExtra("message", message);
        startActivity(i);
    }
}
