/*
 * Starts a single webview token request when the screen is created and shows a loading layout
 * until then. The request uses the setting key "url_donasi_v2" and module key "donasi_v2", is
 * aimed at PKMEventUrlActivity, and carries no location.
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

public class PNMDonasi extends BaseActivity {

    private static String MS="";
    private static int MODULE_STATUS, MODULE_STATUS1;
    Intent intentnya;
    private static String urlDonasi = "";
    private ImageView not_found;
    private static SharedPreferenceManager sharedPrefMgr;
    private static Dialog dialogue;
    String backfromurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);
        // Must be set before initComponent, which reads the username, SIM id and entity name from
        // it.
        sharedPrefMgr = new SharedPreferenceManager(PNMDonasi.this);
        initComponent();
    }

    private void initComponent() {
        Intent intent = new Intent(this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        Formatter.firebaseLog(PNMDonasi.this,"DONASI","HALAMAN");
        // The two trailing empty strings fill the coordinate slots, so no location is sent with
        // this request.
        ReqAccessTokenUrlWebviewApiManager reqDataTokenUrlWebviewApi = new ReqAccessTokenUrlWebviewApiManager(PNMDonasi.this, "/webview/request_token", "url_donasi_v2",
                sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intent, intentnya,"Donasi",
                sharedPrefMgr.getEntityName(),"donasi_v2", "", "");
        reqDataTokenUrlWebviewApi.call();
    }
}
