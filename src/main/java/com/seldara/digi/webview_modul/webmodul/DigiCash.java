/*
 * Opens the DigiCash web page through a token request made as soon as the screen is created.
 * initComponent logs the page event, then passes ReqAccessTokenUrlWebviewApiManager the endpoint
 * path, the "url_digicash_v2" setting key, the stored user name, SIM card id and entity name, an
 * intent for PKMEventUrlActivity, the launching intent, the title and the module key. A second
 * path, getUrlDigiCash followed by getStatusModuleDigiCash, fetches "url_digicash" and builds a
 * URL with the credentials in its query. onCreate starts only the token path.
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
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ModuleSettingWebview;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DigiCash extends BaseActivity{
    private static Dialog dialogue;
    private ImageView not_found;
    /**
     * Empty until getUrlDigiCash stores the fetched setting value; getStatusModuleDigiCash appends
     * the query to it.
     */
    private static String urlDigiCash = "";
    private static int MODULE_STATUS6;
    /**
     * Written from the status of the "url_digicash" setting in the response callback.
     */
    private static int MODULE_STATUS7;
    /**
     * Static, so one instance is shared by all DigiCash screens; it is replaced on every onCreate.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    private static String MS6 = "";
    Intent intentnya;
    String backfromurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);


        sharedPrefMgr = new SharedPreferenceManager(this);

        // Runs right after the preference manager is created, because initComponent reads the user
        // name, SIM card id and entity name from it.
        initComponent();
    }

    private void initComponent() {
        Formatter.firebaseLog(DigiCash.this, "DIGICASH", "HALAMAN");

        Intent digicashesv2 = new Intent(this, PKMEventUrlActivity.class);
        intentnya = getIntent();

           // The manager receives the target intent and the launching intent, so opening the page
           // after the token call is up to the manager.
           new ReqAccessTokenUrlWebviewApiManager(this, "/webview/request_token", "url_digicash_v2", sharedPrefMgr.getUserName(),
                   sharedPrefMgr.getSimcardId(), digicashesv2, intentnya, "DigiCash", sharedPrefMgr.getEntityName(), "digicash_v2", "", "").call();
    }

    /**
     * Same shape as the other setting fetches: a usable response stores the status and URL and
     * continues to getStatusModuleDigiCash, and every other outcome shows the network toast and
     * finishes.
     */
    public void getUrlDigiCash() {
        try {

            final Call<ResponseAPI<SystemSetting>> get_sys = ApiDigiClientNew
                    .buildClient(this)
                    .create(CommonAPI.class)
                    .getSystemSettingNew("url_digicash");

            get_sys.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {

                    // A null body covers non-2xx responses as well as an empty success body.
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (responseAPI != null) {
                        if (responseAPI.isStatus() != false) {
                            SystemSetting dataResponse = responseAPI.getContent();

                            if (dataResponse != null) {
                                MODULE_STATUS7 = dataResponse.getStatus();
                                urlDigiCash = dataResponse.getSys_val();
                                getStatusModuleDigiCash();
                            } else {
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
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

    /**
     * Must run after urlDigiCash is filled, or the query is appended to an empty base.
     */
    public void getStatusModuleDigiCash() {
        Intent digicashesv2 = new Intent(this, PKMEventUrlActivity.class);
        intentnya = getIntent();

        String intentnyaUrl = "";
        try {
             // Both values are form-encoded, so user "a b" with password "p&q" gives base +
             // "?tipe=frontend&userName=a+b&password=p%26q". The "?" assumes the base URL has no
             // query of its own. String.valueOf turns a null user name into "null", but
             // getPassword must not return null because toString is called on it directly.
             intentnyaUrl = DigiCash.urlDigiCash + "?tipe=frontend&" + "userName=" + URLEncoder.encode(String.valueOf(sharedPrefMgr.getUserName()), "UTF-8") + "&password=" + URLEncoder.encode(sharedPrefMgr.getPassword().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform; if the exception did occur, intentnyaUrl
            // would stay empty and be passed on as is.
            e.printStackTrace();
        }

        // Passes the built URL under the "digicash" module key, and ModuleSettingWebview decides
        // whether PKMEventUrlActivity opens.
        ModuleSettingWebview.getStatusModuleSetting(this,
                digicashesv2,
                intentnya,
                "digicash",
                "DigiCash",
                intentnyaUrl,
                sharedPrefMgr.getEntityName());
    }

    /**
     * Launches NotifMaintenance with the text as the "message" extra.
     */
    private void setNotifTransaksiMaintenance(String message) {
        Intent notifTransaksiMaintenace = new Intent(this, NotifMaintenance.class);
        notifTransaksiMaintenace.putExtra("message", message);
        startActivity(notifTransaksiMaintenace);
    }
}
