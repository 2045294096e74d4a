/*
 * Loading screen for the SATUDIANGKASA webview whose creation path hands all work to
 * ReqAccessTokenUrlWebviewApiManager. A second public path also exists: getUrlAngkasa fetches the
 * 'url_satudiangkasa' setting into the static urlAngkasa, then calls getStatusModuleAngkasa. That
 * method builds a locally encrypted token from the employee id and tomorrow's date. Because
 * getStatusModuleAngkasa reads urlAngkasa, getUrlAngkasa (or an earlier instance) has to set it
 * first; with the initial empty value the URL begins with the bare path.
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
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;
import com.seldara.library.utils.AESCrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SatuDiAngkasa extends BaseActivity {

    private static SharedPreferenceManager sharedPrefMgr;
    String backfromurl;
    private ImageView not_found;
    private static int MODULE_STATUS;
    private static String MS="";
    private static Dialog dialogue;
    /**
     * Static base URL shared by all instances; it starts empty and is set only by a successful
     * getUrlAngkasa response.
     */
    private static String urlAngkasa = "";

    Intent intentnya;
    public SatuDiAngkasa() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        not_found = (ImageView)findViewById(R.id.not_found);

        sharedPrefMgr = new SharedPreferenceManager(this);

        initComponent();
    }


    /**
     * Passes the following to the API manager and starts it with call(): the request-token
     * endpoint, the setting key, the user name, the SIM card id, both intents, the label, the
     * entity name and the module key. The two trailing empty strings are passed through as given.
     */
    private void initComponent(){

        Intent openModulActivity = new Intent(this, PKMEventUrlActivity.class);
        intentnya= getIntent();

        new ReqAccessTokenUrlWebviewApiManager(this, "/webview/request_token", "url_satudiangkasa",
                sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), openModulActivity, intentnya, "SATUDIANGKASA",
                sharedPrefMgr.getEntityName(), "satu_diangkasa", "","" ).call();
    }

    public void getUrlAngkasa(){
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            Call<ResponseAPI<SystemSetting>> result = api.getSystemSettingNew("url_satudiangkasa");
            result.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // A null body, a false status and a null content all end the same way: a
                    // network toast and finish().
                    ResponseAPI responseServer = response.body();
                    if (null == responseServer) {
                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (responseServer.isStatus()) {
                        SystemSetting systemSettingModel = (SystemSetting) responseServer.getContent();
                        if (null != systemSettingModel) {
                            urlAngkasa = systemSettingModel.getSys_val();
                            // Only reached with a non-null setting, so the token step sees the
                            // freshly stored base URL.
                            getStatusModuleAngkasa();
                        } else {
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void getStatusModuleAngkasa(){
            Intent openModulActivity = new Intent(this, PKMEventUrlActivity.class);
            intentnya= getIntent();
            String url ="";

            // Unlike the credential tokens in the other screens, this one uses the employee id
            // with no password or location.
            String username = sharedPrefMgr.getEmployeeId();

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);  // number of days to add
            String currentDate = dateformat.format(c.getTime());
            currentDate = currentDate.replace("-", "").trim();

            // Example: employee id 'e1' gives 'e1|yyyyMMdd' (tomorrow's date, dashes removed)
            // before encryption.
            String genToken = username+"|"+currentDate;

            String token = null;
            try {
                token = AESCrypt.encrypt(genToken);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Line breaks are stripped from the encrypted text before it goes into the query
            // string.
            token = token.replace("\n","");

            try {
                // The path is appended with no separator, so a base ending in '/' gives
                // '.../Login/TOKEN_PNMDigi?token=<encoded>'. If encoding throws, url stays empty.
                url = urlAngkasa + "Login/TOKEN_PNMDigi?token=" + URLEncoder.encode(token.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        // The prepared intent and URL go to ModuleSettingWebview under the 'satu_diangkasa' key;
        // this class does not start the webview directly.
        ModuleSettingWebview.getStatusModuleSetting(this, openModulActivity, intentnya, "satu_diangkasa", "SATUDIANGKASA", url,
                    sharedPrefMgr.getEntityName());
    }



    private void setNotifTransaksiMaintenance(String message){
        Intent openActivity = new Intent(this, NotifMaintenance.class);
        openActivity.putExtra("message", message);
        startActivity(openActivity);
    }//END seNotifTransaksiMaintenance

}//END class
