/*
 * Shows a loading layout and passes the whole webview flow to ReqAccessTokenUrlWebviewApiManager.
 * It supplies the "/webview/request_token" path, the "url_briguna" setting key, the stored user
 * name, SIM card id and entity name, and intents for PKMEventUrlActivity and the launch. The
 * request and whatever follows run inside that manager's call().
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

public class BRIGuna extends BaseActivity {
    private static SharedPreferenceManager sharedPrefMgr;
    private ImageView not_found;
    Intent intentnya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);
        // Created before initComponent, which reads the user name, SIM card id and entity name
        // from it.
        sharedPrefMgr = new SharedPreferenceManager(this);

        initComponent();
    }

    private void initComponent() {
        Formatter.firebaseLog(this, "BRIGUNA", "HALAMAN");

        Intent uriWebIntent = new Intent(BRIGuna.this, PKMEventUrlActivity.class);
        intentnya = getIntent();
        // Arguments are positional and their meaning is fixed by the manager's constructor, so
        // keep their order when editing.
        new ReqAccessTokenUrlWebviewApiManager(this,
                "/webview/request_token",
                "url_briguna",
                sharedPrefMgr.getUserName(),
                sharedPrefMgr.getSimcardId(),
                uriWebIntent,
                intentnya,
                "BRIguna",
                sharedPrefMgr.getEntityName(),
                "briguna","","").call();
    }
}
