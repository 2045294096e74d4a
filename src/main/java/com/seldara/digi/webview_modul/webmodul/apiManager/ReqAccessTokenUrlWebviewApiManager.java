/*
 * Fetches a module's web page address in two chained network requests and then hands it on. The
 * outer manager posts the URL, user name and SIM card id to obtain an access token. Its inner
 * class builds a client from that token and posts the user name, password, tomorrow's date,
 * location, module key and app version to obtain the page URL. That URL is extended according to
 * the module setting and passed, with a settings path, to
 * ReqAccessTokenModuleSettingWebviewApiManager. Each step shows a progress bar while its request
 * runs, and its failure paths show a toast and finish the activity.
 */
package com.seldara.digi.webview_modul.webmodul.apiManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.seldara.digi.member.model.TokenUrlWebview;
import com.seldara.library.utils.AESCrypt;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps every request input in fields so the asynchronous callback and the chained inner manager
 * can still read them after call() has returned. userName and simcardId are not fixed, because
 * call() may replace them before they are forwarded.
 */
public class ReqAccessTokenUrlWebviewApiManager extends BaseManager implements ApiManager {
    Activity activity;
    Context context;
    MemberAPI memberAPI;
    Retrofit retrofit;
    /**
     * Supplies the stored encrypted password that call() checks for the demo account.
     */
    SharedPreferenceManager sharedPrefMgr1;

    /**
     * Apart from url, which only the first request uses, these values are passed unchanged to the
     * inner manager.
     */
    String nama_modul, userName, simcardId,url ,title,entityName,nama_modul_setting,latitudenya,longitudenya;

    /**
     * Neither intent is read here; both are only carried along the chain.
     */
    Intent intent2, intentnya;


    public ReqAccessTokenUrlWebviewApiManager(Activity activity,String url,String nama_modul,String userName,String simcardId,Intent intent2, Intent intentnya,String title,String entityName,String nama_modul_setting,String latitudenya,String longitudenya) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // This client carries no token. The token it fetches is used to build the second client in
        // the inner class.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);

        this.url = url;
        this.nama_modul = nama_modul;

        this.userName = userName;
        this.simcardId = simcardId;
        this.title = title;
        this.entityName = entityName;
        this.intent2 = intent2;
        this.intentnya = intentnya;
        this.nama_modul_setting = nama_modul_setting;
        this.latitudenya = latitudenya;
        this.longitudenya = longitudenya;

        sharedPrefMgr1 = new SharedPreferenceManager(activity);
    }

    /**
     * Starts the token request and returns at once; the outcome is handled later in the callback.
     */
    @Override
    public void call() {
        try {


            // Shown before any work is done, so each exit path below closes it again.
            showProgressBar();

            //cek akun khusus dari password tersimpan
            String passwordP;
            passwordP = "";
            // If decryption throws, passwordP stays empty, the demo check fails and the real user
            // name and SIM card id are sent.
            try{
                passwordP = AESCrypt.decrypt(sharedPrefMgr1.getPassword());
            }catch (Exception e){
                e.printStackTrace();
            }
            // The fields themselves are overwritten, so the inner manager receives userdemomtm and
            // its own userdemomtm check then matches.
            if("userdemo".equals(this.userName) && "PASSWORD_PLACEHOLDER".equals(passwordP)){
                this.userName = "userdemomtm";
                this.simcardId = "SIMCARD_ID_PLACEHOLDER";
            }

            AccessToken model = new AccessToken();
            model.setUrl(this.url);
            model.setUserName(this.userName);
            model.setSimcardId(this.simcardId);


            // enqueue runs the request off the calling thread, and Retrofit on Android delivers
            // these callbacks on the main thread, which the toasts rely on.
            memberAPI.accessTokenV1(model).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // Retrofit leaves body() null for non-2xx responses, so an HTTP error is
                    // treated like a network problem.
                    if(responseAPI==null ){
                            closeProgressBar();
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            activity.finish();

                    }else{
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        }else{
                            closeProgressBar();
                            // A non-empty server message is shown as it is; otherwise the generic
                            // unstable-network text is used.
                            if(responseAPI.getMessage()!=null && !"".equals(responseAPI.getMessage())){
                                String msg = responseAPI.getMessage();
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            }
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });
        }catch(Exception e){

            // The progress bar is closed and the activity finished only when an activity is
            // present.
            if(activity!=null){
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                activity.finish();
            }


        }
    }

    /**
     * Casts the content to AccessToken without checking its type. A null content gets the same
     * toast-and-finish handling as a failed call.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken m = (AccessToken) responseAPI.getContent();
        if (m != null) {
            // Closed here because the inner manager shows its own progress bar as soon as its
            // call() starts.
            closeProgressBar();

            // Forwards userName and simcardId as they stand after call(), including any
            // demo-account replacement.
            new UrlTokenWebviewnApiManager(activity,m.getPolice_access_token(),nama_modul,userName,simcardId,intent2,intentnya,title,entityName,nama_modul_setting,latitudenya,longitudenya).call();



        } else {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                activity.finish();
        }
    }

    /**
     * Second step of the chain. It keeps its own copies of the inputs with a _login suffix instead
     * of reading the outer fields.
     */
    public class UrlTokenWebviewnApiManager extends BaseManager implements ApiManager {
        Activity activity_login;
        Context context_login;
        MemberAPI memberAPI_login;
        Retrofit retrofit_login;
        SharedPreferenceManager sharedPrefMgr;

        String nama_modul_login, userName_login, simcardId_login,title_login,entityName_login,nama_modul_setting_login, latitudenya_login,longitudenya_login;

        Intent intent2_login, intentnya_login;

        public UrlTokenWebviewnApiManager(Activity activity,String token_access,String nama_modul,String userName,String simcardId,Intent intent2, Intent intentnya,String title,String entityName,String nama_modul_setting,String latitudenya,String longitudenya) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // Builds the client from the application context and the token returned by the first
            // request.
            retrofit_login = ApiDigiClientPolice.buildClient(this.context_login,token_access);
            memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.nama_modul_login = nama_modul;
            this.userName_login = userName;
            this.simcardId_login = simcardId;
            this.title_login = title;
            this.entityName_login = entityName;
            this.intent2_login = intent2;
            this.intentnya_login = intentnya;
            this.nama_modul_setting_login = nama_modul_setting;
            this.latitudenya_login = latitudenya;
            this.longitudenya_login = longitudenya;

            sharedPrefMgr = new SharedPreferenceManager(activity);

        }

        @Override
        public void call() {
            try {

                showProgressBar();


                // The date sent is tomorrow's date, not today's.
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                // Removing the dashes from the yyyy-MM-dd form leaves eight digits: year, month
                // and day.
                String tanggal = s.format(cal.getTime()).replace("-", "").trim();

                String passwd = "",userNameP;
                userNameP = this.userName_login;
                String simcardIdP = this.simcardId_login;

                // If decryption fails, passwd stays empty and is sent empty.
                try{
                    passwd = AESCrypt.decrypt(sharedPrefMgr.getPassword());
                }catch (Exception e){
                    e.printStackTrace();
                }

                // For the demo account the stored password is replaced by the decryption of the
                // fixed encrypted text below; if that decryption throws, an empty password is
                // sent.
                if("userdemomtm".equals(userNameP) && "PASSWORD_PLACEHOLDER".equals(passwd)){
                    userNameP = "userdemomtm";
                    passwd = "";
                    try{
                        passwd = AESCrypt.decrypt("YKVI73SYcGiUeJeF/i1fjuWoTviRnlxEnn4Bk5UKsjU=");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    simcardIdP = "SIMCARD_ID_PLACEHOLDER";
                }else{
                    userNameP = this.userName_login;
                }

                TokenUrlWebview model = new TokenUrlWebview();
                model.setUserName(userNameP);
                model.setPassword(passwd);
                model.setFixDate(tanggal);
                model.setLatitude(this.latitudenya_login);
                model.setLongitude(this.longitudenya_login);
                model.setType("android");
                // The module name is sent as sys_key.
                model.setSys_key(this.nama_modul_login);
                model.setSimcardId(simcardIdP);
                // The app version comes from ConstantString, so the server receives the installed
                // client's version.
                model.setVersion(ConstantString.version_apps);
                
                memberAPI_login.getUrlWebviewV1(model).enqueue(new Callback<ResponseAPI<TokenUrlWebview>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<TokenUrlWebview>> call, Response<ResponseAPI<TokenUrlWebview>> response) {
                        ResponseAPI<TokenUrlWebview> responseAPI = response.body();
                        // Closed before any branch runs, so none of the branches below needs to
                        // close it.
                        closeProgressBar();


                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {

                                TokenUrlWebview tokens = responseAPI.getContent();


                                if (tokens != null) {

                                    String url_fix_m = "";
                                    // A null or empty URL counts as a failure and ends the
                                    // activity.
                                    if (tokens.getUrl() != null && !"".equals(tokens.getUrl())) {
                                        url_fix_m = tokens.getUrl();

                                        // Only these three settings add a suffix. For example,
                                        // with hcd_survey_v2 a returned URL gets &survey=hcd
                                        // appended; other settings keep the URL unchanged.
                                        if("hcd_survey_v2".equals(nama_modul_setting_login)){
                                            url_fix_m += "&survey=hcd";
                                        }else if("pnm_survey_v2".equals(nama_modul_setting_login)){
                                            url_fix_m += "&survey=pnm";
                                        }else if("digicash_v2".equals(nama_modul_setting_login)){
                                            url_fix_m += "&tipe=frontend";
                                        }

                                        // The settings path is built from the same module setting
                                        // name, for example /get_modul_setting/digicash_v2.
                                        String path = "/get_modul_setting/"+nama_modul_setting_login;

                                        // Hands on the stored user name and SIM card id, not the
                                        // local userNameP and simcardIdP, together with the
                                        // extended URL.
                                        new ReqAccessTokenModuleSettingWebviewApiManager(activity_login,path,userName_login,simcardId_login,url_fix_m,intent2_login,intentnya_login,title_login,entityName_login,nama_modul_setting_login).call();

                                    } else {
                                        Toast.makeText(activity_login, "Gagal Mendapatkand data." ,Toast.LENGTH_SHORT).show();
                                        activity_login.finish();
                                    }



                                } else {
                                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!" ,Toast.LENGTH_SHORT).show();
                                    activity_login.finish();

                                }
                            } else {
                                Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!" ,Toast.LENGTH_SHORT).show();
                                activity_login.finish();

                            }
                        } else {
                            Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!" ,Toast.LENGTH_SHORT).show();
                            activity_login.finish();

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<TokenUrlWebview>> call, Throwable t) {
                        closeProgressBar();
                        Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!" ,Toast.LENGTH_SHORT).show();
                        activity_login.finish();

                    }
                });


            } catch (Exception e) {

                // Closed even when activity_login is null; only the toast and finish depend on the
                // null check.
                closeProgressBar();

                if (activity_login != null) {

                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!" ,Toast.LENGTH_SHORT).show();
                    activity_login.finish();

                }


            }
        }
    }


}
