/*
 * Opens the HCD Event web module. onCreate binds the loading layout and calls initComponent.
 * initComponent gives ReqAccessTokenSystemSettingWebviewApiManager the setting path, setting key,
 * user name, SIM card id, both intents, display name, entity name and column key, then triggers
 * its call. A second route exists in getUrlSurvey and getStatusModuleSurvey. It fetches the
 * "url_hcd_event" setting directly and appends the user name and the stored password as query
 * parameters. The result goes to ModuleSettingWebview under the "pnm_survey" key. On that route,
 * any failed fetch shows the network-instability toast and finishes the activity.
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
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenSystemSettingWebviewApiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HCDEvent extends BaseActivity {

    /**
     * Status copied from the setting inside getUrlSurvey's response callback.
     */
    private static int MODULE_STATUS4;

    /**
     * Static, so the address fetched by getUrlSurvey persists across launches until the next
     * successful reply replaces it.
     */
    private static String urlSurvey = "";

    Intent intentnya;
    String backfromurl;
    private ImageView not_found;

    private static String MS3 = "";

    /**
     * Created in onCreate before initComponent, which reads the user name, SIM card id and entity
     * name from it.
     */
    public SharedPreferenceManager sharedPrefMgr;

    private static Dialog dialogue;

    private static int MODULE_STATUS3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);

        initComponent();
    }

    private void initComponent() {
        Intent intentAgen = new Intent(HCDEvent.this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        // Endpoint path naming the setting; the manager receives it alongside the bare key
        // "url_hcd_event".
        String code = "/get_system_setting/url_hcd_event";
        String urlNya = "url_hcd_event";
        String namaModule = "HCD Event";
        String backurlnya = sharedPrefMgr.getEntityName();
        String colName = "hcd_event";
        // The product code and frequency arguments are left empty for this module.
        String kdProduk = "";
        String montFreqnya = "";

        ReqAccessTokenSystemSettingWebviewApiManager reqAccessTokenProductUpdateApiManager = new ReqAccessTokenSystemSettingWebviewApiManager(HCDEvent.this, code, urlNya,
                sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intentAgen, intentnya, namaModule, backurlnya, colName, kdProduk, montFreqnya);
        // Network work and any later navigation happen inside the manager; initComponent returns
        // right after starting it.
        reqAccessTokenProductUpdateApiManager.call();
    }

    public void getUrlSurvey() {
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            // Setting key whose sys_val becomes urlSurvey, the base of the survey address.
            Call<ResponseAPI<SystemSetting>> call = api.getSystemSettingNew("url_hcd_event");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // A null body from a non-2xx reply drops to the final toast-and-finish branch.
                    ResponseAPI<SystemSetting> obj = response.body();
                    if (obj != null) {
                        if (obj.isStatus()) {

                            SystemSetting systemSettingHCDEvent = obj.getContent();

                            if (systemSettingHCDEvent != null) {
                                MODULE_STATUS4 = systemSettingHCDEvent.getStatus();
                                urlSurvey = systemSettingHCDEvent.getSys_val();
                                // Reached only when body, status and content all exist, so
                                // urlSurvey is set before getStatusModuleSurvey reads it.
                                getStatusModuleSurvey();
                            } else {

                                Toast.makeText(getApplicationContext(),
                                        "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                        Toast.LENGTH_SHORT).show();
                                finish();

                            }
                        } else {

                            Toast.makeText(getApplicationContext(),
                                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                    Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    } else {

                        Toast.makeText(getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                                Toast.LENGTH_SHORT).show();
                        finish();

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(),
                            "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                            Toast.LENGTH_SHORT).show();
                    finish();

                }
            });
        } catch (Exception e) {
            // Catches exceptions while building the client or enqueueing the call.
            Toast.makeText(getApplicationContext(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void getStatusModuleSurvey() {
        Intent intentAgen = new Intent(HCDEvent.this, PKMEventUrlActivity.class);
        intentnya = getIntent();


        String urlNya = "";
        try {
            // Both values are URL-encoded. The password is taken exactly as getPassword returns
            // it, with no decrypt step, e.g. "…?userName=name&password=stored".
            urlNya = urlSurvey + "?userName=" + URLEncoder.encode(String.valueOf(sharedPrefMgr.getUserName()), "UTF-8") + "&password=" + URLEncoder.encode(sharedPrefMgr.getPassword().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This route registers under the "pnm_survey" column key and the "PNM Survey" display
        // name, not the HCD Event ones.
        String colName = "pnm_survey";
        String namaModule = "PNM Survey";
        String backurlnya = sharedPrefMgr.getEntityName();
        ModuleSettingWebview.getStatusModuleSetting(HCDEvent.this, intentAgen,
                intentnya, colName, namaModule,
                urlNya, backurlnya);
    }

}
