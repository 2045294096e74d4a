/*
 * Logs the survey page view and hands everything else to ReqAccessTokenUrlWebviewApiManager: the
 * "/webview/request_token" path, the "url_survey_v2" setting key, the user name, the SIM card id,
 * an intent for PKMEventUrlActivity, the caller's intent, the title, the entity name and module
 * key "pnm_survey_v2". Calling call() then starts the request.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;

public class PNMSurvey extends BaseActivity {
    private ImageView not_found;
    String backfromurl;
    Intent intentnya;
    private static String MS3 = "";
    private static String urlSurvey = "";
    private static SharedPreferenceManager sharedPrefMgr;
    private static int MODULE_STATUS3, MODULE_STATUS4;
    private static Dialog dialogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        // Must be set before initComponent, which reads the user name, SIM card id and entity name
        // from it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        initComponent();
    }

    private void initComponent() {
        Formatter.firebaseLog(PNMSurvey.this, "PNM_SURVEY", "HALAMAN");
        Intent i = new Intent(this, PKMEventUrlActivity.class);

        intentnya = this.getIntent();
        // The last two arguments are passed as empty strings. The manager receives both the intent
        // to launch and the caller's intent.
        ReqAccessTokenUrlWebviewApiManager reqAccessTokenUrlWebviewApiManager = new ReqAccessTokenUrlWebviewApiManager(this, "/webview/request_token",  "url_survey_v2", sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), i, intentnya, "PNM Survey", sharedPrefMgr.getEntityName(), "pnm_survey_v2", "", "");
        reqAccessTokenUrlWebviewApiManager.call();
    }
}
