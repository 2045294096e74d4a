/*
 * Two chained requests that open a module's webview screen. call() first posts the endpoint path,
 * user name and SIM card id through the shared API client to get an access token. When the reply
 * carries a token, doProcessIfCallSuccess builds the inner ModuleSettingWebviewApiManager around
 * that token and asks for the module's setting by module key. A setting status of 0 opens the
 * maintenance notice. Any other status marks the module's stored logo flag, adds the title,
 * webview url, its token parameter and a back-class name to the target intent, starts it and
 * finishes the calling activity. Error paths show the fixed connection toast, or the server's
 * message, and finish the calling activity.
 */
package com.seldara.digi.webview_modul.webmodul.apiManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.ConstantString;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenModuleSettingWebviewApiManager extends BaseManager implements ApiManager{

    Activity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;

    /**
     * url is the endpoint path sent in the token request body, while url_wv is the webview address
     * handed to the opened screen.
     */
    String url,userName,simcardId,url_wv,title,entityName;
    Intent intent2,intentnya;
    String nama_modul;


    public ReqAccessTokenModuleSettingWebviewApiManager(Activity activity, String url,
                                       String userName,
                                       String simcardId, String url_wv, Intent intent2, Intent intentnya, String title, String entityName, String nama_modul) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        // The token request goes through the shared client; only the inner manager's client is
        // built with the access token.
        memberAPI = retrofit.create(MemberAPI.class);

        this.url = url;
        this.userName = userName;
        this.simcardId = simcardId;
        this.url_wv = url_wv;
        this.title = title;
        this.entityName = entityName;
        this.intent2 = intent2;
        this.intentnya = intentnya;
        this.nama_modul = nama_modul;

    }

    @Override
    public void call() {
        try{
            // The bar is closed on each error path below; on the success path this instance never
            // closes it and the chained request carries on.
            showProgressBar();
            AccessToken modelRequest = new AccessToken();
            modelRequest.setUrl(url);
            modelRequest.setUserName(userName);
            modelRequest.setSimcardId(simcardId);
            memberAPI.accessTokenV1(modelRequest).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> data = response.body();
                    // Retrofit gives a null body for a non-2xx reply, which is handled like a
                    // network failure: close the bar, toast, finish the calling activity.
                    if (data == null) {
                        closeProgressBar();
                        Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu." , Toast.LENGTH_LONG).show();
                        activity.finish();
                    } else {
                        if (data.isStatus()) {
                            doProcessIfCallSuccess(data);
                        } else {
                            closeProgressBar();
                            // Server refused: its own message is shown when non-empty, otherwise
                            // the fixed connection message; either way the calling activity
                            // finishes.
                            if (data.getMessage() == null || "".equals(data.getMessage())) {
                                Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu." , Toast.LENGTH_LONG).show();
                                activity.finish();
                            } else {
                                String tempStr = data.getMessage();
                                Toast.makeText(activity, tempStr, Toast.LENGTH_LONG).show();
                                activity.finish();


                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu." , Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });

        }catch (Exception w){
            if(activity != null){
                closeProgressBar();
                Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu." , Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The content arrives through a raw ResponseAPI, so it is cast; a status-true reply with
        // no content is handled like a network failure.
        AccessToken res = (AccessToken) responseAPI.getContent();
        if(res != null){
            // Hands on the police access token with the stored user data; the webview url, target
            // intent, title and module key are only used by this second request.
            ModuleSettingWebviewApiManager accessTokenWebview = new ModuleSettingWebviewApiManager(activity, res.getPolice_access_token(), userName, simcardId, url_wv, intent2, intentnya, title, entityName, nama_modul);
            accessTokenWebview.call();
        }else{
            closeProgressBar();
            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu." , Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }




    /**
     * Non-static inner class, so it reaches the outer instance's fields and
     * setNotifTransaksiMaintenance while keeping its own copies of the same values under a _login
     * suffix.
     */
    public class ModuleSettingWebviewApiManager extends BaseManager implements ApiManager {
        Activity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        String userName_login;
        String simcardId_login;
        String url_wv_login;
        String title_login;
        String entityName_login;
        Intent intent2_login, intentnya_login;
        String nama_modul_login;
        /**
         * Preference store whose logo flags are read and written for the module keys handled
         * below.
         */
        SharedPreferenceManager sharedPrefMgr;


        /**
         * The token is used only to build the client and is not kept as a field.
         */
        public ModuleSettingWebviewApiManager(Activity activity, String token_access, String userName, String simcardId, String url_wv, Intent intent2, Intent intentnya, String title, String entityName, String nama_modul) {
            super(activity);
            activity_login = activity;


            context_login = activity.getApplicationContext();

            this.userName_login = userName;
            this.simcardId_login = simcardId;
            this.url_wv_login = url_wv;
            this.title_login = title;
            this.entityName_login = entityName;
            this.intent2_login = intent2;
            this.intentnya_login = intentnya;
            this.nama_modul_login = nama_modul;

            // Client built around the token from the first request, so the module-setting call
            // carries it.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberAPI_login = retrofit_login.create(MemberAPI.class);
            sharedPrefMgr =  new SharedPreferenceManager(activity);

        }

        @Override
        public void call() {
            try {
                memberAPI_login.module_settingV2(nama_modul_login,userName_login,simcardId_login).enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {

                        ResponseAPI<ModuleSetting> data = response.body();
                        if (data == null) {
                            Toast.makeText(activity_login,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                            closeProgressBar();
                            activity_login.finish();
                        } else {
                            if (data.isStatus()) {
                                ModuleSetting hasil = data.getContent();
                                String token;
                                // Precondition: a status-true reply carries non-null content,
                                // since getStatus() is called on it directly.
                                int status = hasil.getStatus();
                                String message = hasil.getMessage();
                                // Status 0 shows the server message on the maintenance screen;
                                // this path closes the bar but neither starts the target nor
                                // finishes the calling activity.
                                if (status == 0) {
                                    setNotifTransaksiMaintenance(message, activity_login);
                                }else{
                                    // For each known module key, a stored logo value that matches
                                    // ConstantString.icon_comming_soon by == is replaced with "1";
                                    // an unknown key changes no flag and still opens the webview.
                                    if("sepeda_club".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoPNMBersepeda()){
                                            sharedPrefMgr.setLogoPNMBersepeda("1");
                                        }
                                    }else if("pnm_abas".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoPNMAbas()){
                                            sharedPrefMgr.setLogoPNMAbas("1");
                                        }
                                    }else if("pnm_futsal".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoPNMFutsal()){
                                            sharedPrefMgr.setLogoPNMFutsal("1");
                                        }
                                    }else if("pnm_music".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoPNMMusic()){
                                            sharedPrefMgr.setLogoPNMMusic("1");
                                        }
                                    }else if("mdm".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoMDM()){
                                            sharedPrefMgr.setLogoMDM("1");
                                        }
                                    }else if("pnm_shop".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoDigiMerch()){
                                            sharedPrefMgr.setLogoDigiMerch("1");
                                        }
                                    }else if("mtm_digi".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoMTMDigi()){
                                            sharedPrefMgr.setLogoMTMDigi("1");
                                        }
                                    }else if("reg_kopkar".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoKopKarPendaftaran()){
                                            sharedPrefMgr.setLogoKopkarPendaftaran("1");
                                        }
                                    }else if("mbm".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoMBM()){
                                            sharedPrefMgr.setLogoMBM("1");
                                        }
                                        // intent2 and title here resolve to the outer manager's
                                        // fields, which hold the same objects passed to this
                                        // instance. Example: module "mbm" with title "X" sends
                                        // both qrCode "X" and title "X".
                                        intent2.putExtra("qrCode",title);
                                    }else if("peduli_lindungi".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoPeduliLindungi()){
                                            sharedPrefMgr.setLogoPeduliLindung("1");
                                        }
                                    }else if("bpjstk".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoBPJSTK()){
                                            sharedPrefMgr.setLogoBPJSTK("1");
                                        }
                                    }else if("legal_corner".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoLegalCorner()){
                                            sharedPrefMgr.setLogoLegalCorner("1");
                                        }
                                    }else if("pkm_event".equals(nama_modul_login)){
                                        if(ConstantString.icon_comming_soon == sharedPrefMgr.getLogoPKMEvent()){
                                            sharedPrefMgr.setLogoPKMEvent("1");
                                        }
                                    }
                                    // "token" query parameter of the webview url, empty when missing
                                    try {
                                        // Example: a url ending in ?token=abc gives "abc"; a url
                                        // without that parameter, or one that fails to parse,
                                        // gives an empty string.
                                        token = Uri.parse(url_wv_login).getQueryParameter("token");
                                        if (token == null) {
                                            token = "";
                                        }

                                    } catch (Exception e) {
                                        token = "";
                                    }
                                    intent2.putExtra("title", title);
                                    Intent intent = activity_login.getIntent();
                                    String classBack;
                                    // An absent extra returns null, not the fallback;
                                    // BottomActivity is used only when the lookup throws, such as
                                    // when the activity has no intent.
                                    try {
                                        classBack = intent.getStringExtra("backfromfcm");
                                    } catch(Exception e) {
                                        classBack = "BottomActivity";
                                    }
                                    intent2.putExtra("url", url_wv_login);
                                    intent2.putExtra("class_back", classBack);
                                    intent2.putExtra("token", token);
                                    // All extras are set before the start; finishing afterwards
                                    // takes the calling activity off the back stack.
                                    activity_login.startActivity(intent2);
                                    activity_login.finish();
                                }
                                // Reached after both status branches, closing the bar whether the
                                // maintenance screen or the target was opened.
                                closeProgressBar();
                            } else {
                                // A false status from the module-setting service always gives the
                                // fixed message, unlike the first request, which can show the
                                // server's own text.
                                Toast.makeText(activity_login,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                                closeProgressBar();
                                activity_login.finish();
                            }

                        }

                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                        Toast.makeText(activity_login,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                        closeProgressBar();
                        activity_login.finish();
                    }
                });
            } catch (Exception w) {
                // This catch covers only failures while enqueuing; the null check guards the toast
                // and finish.
                if (activity_login != null) {
                    Toast.makeText(activity_login,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                    closeProgressBar();
                    activity_login.finish();
                }
            }
        }

    }


    /**
     * Opens the maintenance notice carrying the server message and leaves the activity it starts
     * from running.
     */
    private void setNotifTransaksiMaintenance(String message, Activity activity_login) {
        Intent intent = new Intent(activity_login, NotifMaintenance.class);
        intent.putExtra("message", message);
        activity_login.startActivity(intent);
    }

}
