/*
 * Shows a loading layout, fetches the server setting stored under "url_bpjs_bpu" through
 * CommonAPI, and on success appends the stored user name and password, URL-encoded, as a query
 * string. The resulting URL goes to ModuleSettingWebview together with an intent aimed at
 * PKMEventUrlActivity. Control runs onCreate → initComponent → getUrlBPJSBPU → (asynchronous
 * callback) getStatusModuleBPJSBPU. The fetched base URL passes between the last two through the
 * static field urlBPJSBPU. A null body, a false status, null content, a transport failure or an
 * exception while building the call all show the same toast and finish the activity.
 */
package com.seldara.digi.webview_modul.webmodul;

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
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.ModuleSettingWebview;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BPJSBPU extends BaseActivity {
    private static String MS5 = "";
    private static int MODULE_STATUS5;
    /**
     * Static, so it is shared by every instance of this class; each onCreate replaces it. It
     * supplies the user name, password and entity name.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    private static Dialog dialogue;
    /**
     * Base URL taken from the setting's value. It is empty until the first successful fetch, and
     * being static it keeps the last fetched value across instances.
     */
    private static String urlBPJSBPU = "";
    private ImageView not_found;
    Intent intentnya;
    String backfromurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);

        // Must exist before initComponent, because getStatusModuleBPJSBPU reads credentials from
        // it once the fetch succeeds.
        sharedPrefMgr = new SharedPreferenceManager(this);
        initComponent();
    }

    private void initComponent() {
        getUrlBPJSBPU();
    }

    public void getUrlBPJSBPU() {
        try {
            // Setting key sent to getSystemSettingNew; it selects which stored URL the server
            // returns.
            final String codeUrlBPJSBPU = "url_bpjs_bpu";

            CommonAPI apiService = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            Call<ResponseAPI<SystemSetting>> call = apiService.getSystemSettingNew(codeUrlBPJSBPU);

            // Retrofit's enqueue returns at once and runs the request in the background, so the
            // rest of the flow continues only inside these callbacks.
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // Retrofit gives a null body for non-2xx responses, so those end in the outer
                    // else branch.
                    final ResponseAPI<SystemSetting> result = response.body();
                    if (result != null) {
                        if (result.isStatus()) {
                            SystemSetting resultSetting = result.getContent();
                            if (resultSetting != null) {
                                // Only the setting's value is kept here; its status field is not
                                // read in this class.
                                urlBPJSBPU = resultSetting.getSys_val();

                                getStatusModuleBPJSBPU();
                            } else {
                                Toast.makeText(BPJSBPU.this,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(BPJSBPU.this,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(BPJSBPU.this,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Toast.makeText(BPJSBPU.this,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void getStatusModuleBPJSBPU() {
        Intent uriWebIntent = new Intent(BPJSBPU.this, PKMEventUrlActivity.class);
        String url = "";
        intentnya = getIntent();
        try {
            String result5;

            // URLEncoder turns '&' into %26 and a space into '+'. For example, user "ana" with
            // password "p&q" gives "userName=ana&password=p%26q". String.valueOf turns a null user
            // name into the text "null".
            result5 = "userName=" + URLEncoder.encode(String.valueOf(sharedPrefMgr.getUserName()), "UTF-8")+
                    "&password="+URLEncoder.encode(sharedPrefMgr.getPassword().toString(), "UTF-8");

            // Example: base "B" becomes "B?userName=ana&password=p%26q".
            url = urlBPJSBPU + "?" + result5;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Passes both the PKMEventUrlActivity intent and the launch intent, the module key
        // "bpjs_bpu", its title, the built URL and the entity name; ModuleSettingWebview decides
        // what happens next.
        ModuleSettingWebview.getStatusModuleSetting(BPJSBPU.this, uriWebIntent, intentnya, "bpjs_bpu", "BPJS BPU", url, sharedPrefMgr.getEntityName());

    }

    /**
     * Opens NotifMaintenance with the given text under the extra key "message".
     */
    private void setNotifTransaksiMaintenance(String message){
        Intent dialogIntent = new Intent(this, NotifMaintenance.class);
        dialogIntent.putExtra("message", message);
        startActivity(dialogIntent);
    }
}
