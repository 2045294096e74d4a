/*
 * Fetches the "url_digicash" system setting and appends a query string with tipe=frontend and the
 * URL-encoded username and stored password. It then passes the resulting URL to
 * ModuleSettingWebview together with an intent for PKMEventUrlActivity, using module key
 * "digicash". Control runs onCreate → initComponent → geturlKopkar → the Retrofit callback →
 * getStatusModuleKopkar, with the base URL held in a static field between the last two steps. No
 * location is read here. Any failed, empty or unsuccessful settings response shows a network toast
 * and finishes the activity.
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

public class PNMKopkar extends BaseActivity {
    private static Dialog dialogue;
    static private int MODULE_STATUS7;
    static private String MS6 = "";
    String backfromurl;
    private ImageView not_found;
    Intent intentnya;
    static private SharedPreferenceManager sharedPrefMgr;
    static private int MODULE_STATUS6;
    /**
     * Base URL from the setting's sys_val. It is static, so it is shared across instances and
     * survives until the process ends.
     */
    private static String urlKopkar="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        this.not_found = (ImageView) findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);
        // The settings request starts straight from onCreate; nothing else has to finish first.
        initComponent();
    }

    private void initComponent() {
        geturlKopkar();
    }

    public void geturlKopkar(){

        try {
            // Enqueued asynchronously, so the loading layout stays visible until a callback runs.
            ApiDigiClientNew.buildClient(this).create(CommonAPI.class).getSystemSettingNew("url_digicash")
                    .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                            // A non-2xx response yields a null body and is handled by the
                            // outermost else branch.
                            ResponseAPI<SystemSetting> responseApi = response.body();
                            if(responseApi!=null){
                                if(responseApi.isStatus()){
                                    SystemSetting content = responseApi.getContent();

                                    if(content!=null){
                                        MODULE_STATUS7 = content.getStatus();
                                        // The URL must be stored before getStatusModuleKopkar
                                        // runs, because that method reads urlKopkar from the
                                        // static field.
                                        urlKopkar=content.getSys_val();
                                        getStatusModuleKopkar();
                                    }else{
                                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                }else{
                                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            }else{
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {

                            // Transport or parsing failure: the activity shows the toast and
                            // closes.
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void getStatusModuleKopkar(){
        Intent i = new Intent(PNMKopkar.this, PKMEventUrlActivity.class);
        intentnya = getIntent();

        String url = "";
        try {
            // The base is followed directly by "?", so the setting should hold no query string of
            // its own. String.valueOf turns a null username into the text "null", and URLEncoder
            // form-encodes values, so a username "a b" becomes "a+b". The password is sent exactly
            // as stored, without the AESCrypt.decrypt step used in PNMJuara.
            url = urlKopkar + "?tipe=frontend&userName=" + URLEncoder.encode(String.valueOf(sharedPrefMgr.getUserName()), "UTF-8") + "&password=" + URLEncoder.encode(sharedPrefMgr.getPassword().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Passes the target intent, the launching intent, the module key "digicash", the title and
        // the entity name. ModuleSettingWebview decides what is shown next.
        ModuleSettingWebview.getStatusModuleSetting(PNMKopkar.this,i,intentnya,"digicash","Pemilihan Ketua KOPKAR",url,sharedPrefMgr.getEntityName());
    }


    /**
     * Starts NotifMaintenance with the given text under the "message" extra.
     */
    private void setNotifTransaksiMaintenance(String s) {
        Intent i = new Intent(PNMKopkar.this, NotifMaintenance.class);
        i.putExtra("message",s);
        startActivity(i);
    }

}
