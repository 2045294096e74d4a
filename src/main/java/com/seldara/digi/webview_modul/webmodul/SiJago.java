/*
 * Loading screen that hands everything to ReqAccessTokenSystemSettingWebviewApiManager once
 * created and starts it with call(). It passes the 'url_sijago_new' setting path and key, the user
 * name, the SIM card id, the prepared PKMEventUrlActivity intent, the incoming intent, the
 * 'SiJago' label, the entity name and the 'sijago_new' module key. Everything after that happens
 * in the manager.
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
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenSystemSettingWebviewApiManager;

public class SiJago extends BaseActivity {

    private static String urlSurvey = "";
    String backfromurl;
    private ImageView not_found;
    private static int MODULE_STATUS3;
    private static String MS3="";
    private static Dialog dialogue;
    Intent intentnya;
    /**
     * Public and non-static here, unlike in the other screens. It is set in onCreate before
     * initComponent reads it.
     */
    public SharedPreferenceManager sharedPrefMgr;

    private static int MODULE_STATUS4;

    public SiJago() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        not_found = (ImageView)findViewById(R.id.not_found);

        sharedPrefMgr = new SharedPreferenceManager(this);
        initComponent();
    }

    private void initComponent(){
        Formatter.firebaseLog(this,"SIJAGO", "HALAMAN");

        Intent openModulActivity = new Intent(this, PKMEventUrlActivity.class);
        intentnya= getIntent();

        // The two trailing empty strings are passed through unchanged.
        new ReqAccessTokenSystemSettingWebviewApiManager(this, "/get_system_setting/url_sijago_new", "url_sijago_new",
                sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), openModulActivity, intentnya, "SiJago", sharedPrefMgr.getEntityName(),
                "sijago_new", "","" ).call();

    }

}//END class
