/*
 * Logs the travel page view, then starts ReqAccessTokenUrlWebviewApiManager with the
 * "/webview/request_token" path, the "url_pnm_travel" setting key, user and SIM card data, the
 * PKMEventUrlActivity intent and module key "pnm_travel".
 */
package com.seldara.digi.webview_modul.webmodul;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;

public class PNMTravel extends BaseActivity {
    private ImageView not_found;
    Intent intentnya;
    private static SharedPreferenceManager sharedPrefMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        // Created before initComponent, which reads the user name, SIM card id and entity name
        // through it.
        sharedPrefMgr = new SharedPreferenceManager(this);
        initComponent();
    }

    private void initComponent() {
        //buat firebase
        Formatter.firebaseLog(PNMTravel.this, "PNM_TRAVEL", "HALAMAN");

        Intent i = new Intent(this, PKMEventUrlActivity.class);

        intentnya = this.getIntent();
        // Same argument layout as the survey screen; only the setting key, title and module key
        // differ.
        ReqAccessTokenUrlWebviewApiManager reqAccessTokenUrlWebviewApiManager = new ReqAccessTokenUrlWebviewApiManager(this, "/webview/request_token", "url_pnm_travel", sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), i, intentnya, "PNM Travel", sharedPrefMgr.getEntityName(), "pnm_travel", "", "");
        reqAccessTokenUrlWebviewApiManager.call();
    }
}
