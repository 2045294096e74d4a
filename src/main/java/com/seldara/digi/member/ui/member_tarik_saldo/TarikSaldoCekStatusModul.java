/*
 * Acts as a loading gate: it shows the loading layout, asks the server for the module setting
 * keyed "pnm_tarik_saldo", and routes on the answer. A status of 0 opens NotifMaintenance with the
 * server's message, and any other status opens HomeTarikSaldoActivity and finishes this screen. A
 * null body, a false status flag, a network failure or an exception while building the call each
 * show a connection toast and finish. DoubleCheckedSecurity runs in both onStart and onResume.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TarikSaldoCekStatusModul extends BaseActivity {

    private static SharedPreferenceManager sharedPrefMgr;
    private static String urlEmas = "";
    private static int MODULE_STATUS;
    /**
     * These fields are static, so the last fetched status and message belong to the class rather
     * than to one screen, and they outlive this activity.
     */
    private static int MODULE_STATUS8;
    private static String MS8;
    private static  Dialog dialogue;
    String backfromurl;
    Intent intentnya;
    private ImageView not_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        not_found = (ImageView) findViewById(R.id.not_found);

        initComponent();

    }
    private void initComponent() {
        // The request is only started here. Its result arrives later on the Retrofit callback, so
        // onCreate returns with just the loading layout visible.
        getStatusModule();
    }

    @Override
    public void onStart(){
        super.onStart();
        // This also runs in onResume, so coming back from another screen repeats the check as well
        // as a fresh start.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }


    public void getStatusModule() {

        try {

            // This uses ApiDigiClientNew, while the api manager classes in this package build
            // their clients with ApiDigiClient.
            Retrofit retrofit9 = ApiDigiClientNew.buildClient(this);
            CommonAPI apiService = retrofit9.create(CommonAPI.class);
            final Call<ResponseAPI<ModuleSetting>> stsModule = apiService
                    .getModuleSettingnew("pnm_tarik_saldo");
            stsModule.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call,
                                       Response<ResponseAPI<ModuleSetting>> response) {
                    final ResponseAPI<ModuleSetting> flagRes = response.body();

                    // Retrofit's body() is null for a non-2xx reply as well as an empty one, so a
                    // server error also ends in this toast-and-finish branch.
                    if (flagRes == null) {
                        Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        if (flagRes.isStatus()) {

                            ModuleSetting dataSts9 = flagRes.getContent();
                            MODULE_STATUS8 = dataSts9.getStatus();
                            MS8 = dataSts9.getMessage();

                            // Only the exact value 0 takes the maintenance path. Any other number,
                            // such as 1 or 2, opens the home screen.
                            if (MODULE_STATUS8 == 0) {
                                String Smsg = MS8;
                                // This branch does not call finish(), so this activity stays under
                                // the maintenance notice on the back stack.
                                setNotifTransaksiMaintenance(Smsg);
                            } else {
                                Intent intent2 = new Intent(TarikSaldoCekStatusModul.this, HomeTarikSaldoActivity.class);
                                startActivity(intent2);
                                finish();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call,
                                      Throwable t) {
                    Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                    finish();

                }
            });

        } catch (Exception e) {
            // This catches only errors thrown while building or enqueuing the call. Errors inside
            // the callbacks happen later and do not reach it.
            Toast.makeText(getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void setNotifTransaksiMaintenance(String message){
        Intent i = new Intent(TarikSaldoCekStatusModul.this, NotifMaintenance.class);
        // The server's message is passed under the extra key "message".
        i.putExtra("message",message);
        startActivity(i);
    }


}
