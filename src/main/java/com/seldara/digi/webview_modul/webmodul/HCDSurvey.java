/*
 * Shows the loading layout and, with no user action, starts ReqAccessTokenUrlWebviewApiManager's
 * call. The manager is handed a prepared PKMEventUrlActivity intent, the launching intent, the
 * "url_hcd_survey_v2" key and the stored user name, SIM card id and entity name.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;

public class HCDSurvey extends BaseActivity {

    private ImageView not_found;
    private SharedPreferenceManager sharedPrefMgr;
    Intent intentnya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);


        not_found = findViewById(R.id.not_found);
        sharedPrefMgr = new SharedPreferenceManager(this);

        initComponent();
    }

    private void initComponent() {

        // This class builds this intent but never starts it; it only passes it to the API manager
        // below.
        Intent intent = new Intent(HCDSurvey.this, PKMEventUrlActivity.class);
        intentnya = getIntent();

        // User details are read from preferences at this moment, so the call sends whatever was
        // stored when the screen opened.
        ReqAccessTokenUrlWebviewApiManager api = new ReqAccessTokenUrlWebviewApiManager(HCDSurvey.this, "/webview/request_token", "url_hcd_survey_v2", sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intent, intentnya, "HCD Survey", sharedPrefMgr.getEntityName(), "hcd_survey_v2", "", "");
        api.call();

    }


}
