/*
 * Chains three asynchronous Retrofit requests to prepare a web view module. The outer manager asks
 * for an access token, sending the url, userName and simcardId it was built with. On success it
 * builds the nested manager with that token. The nested manager fetches a system setting whose
 * sys_val is a base address, appends a query string chosen by nama_modul_setting, and hands the
 * result to ReqAccessTokenModuleSettingWebviewApiManager together with the carried intents, title
 * and entityName. On failure the managers close the progress bar where they can, show a toast and
 * finish the activity.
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
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.library.utils.AESCrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * First stage. It keeps every constructor value until the token arrives, because
 * doProcessIfCallSuccess needs them all to build the nested manager. Each call() enqueues a new
 * token request.
 */
public class ReqAccessTokenSystemSettingWebviewApiManager extends BaseManager implements ApiManager {
    Activity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;

    /**
     * url is only sent inside the AccessToken request body. It is not the address the web view
     * finally opens.
     */
    String url;
    String nama_modul;
    String userName;
    String simcardId;
    String title;
    String entityName;

    /**
     * Neither intent is read in this class; both are passed to the nested manager and from there
     * to the module-setting manager.
     */
    Intent intent2;
    Intent intentnya;
    String nama_modul_setting;

    /**
     * The coordinates are only used by the nested manager, when it builds tokens for hcd_talent
     * and for the donasi_v2 group of modules.
     */
    String latitudenya;
    String longitudenya;

    public ReqAccessTokenSystemSettingWebviewApiManager(Activity activity,
                                        String url,
                                        String nama_modul,
                                        String userName,
                                        String simcardId,
                                        Intent intent2,
                                        Intent intentnya,
                                        String title,
                                        String entityName,
                                        String nama_modul_setting,
                                        String latitudenya,
                                        String longitudenya) {
        super(activity);

        this.activity = activity;
        context = activity.getApplicationContext();
        // getClient() takes no token argument, unlike the nested manager's client, which is built
        // from the token this request returns.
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
    }

    @Override
    public void call() {
        try {
            // The progress bar is shown before the request is enqueued. Each callback path of this
            // stage closes it, either directly or in doProcessIfCallSuccess before the next
            // request starts.
            showProgressBar();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(simcardId);

            // enqueue runs the request off the calling thread, and Retrofit on Android delivers
            // callbacks on the main thread, so toasts and finish() can run directly inside them.
            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(accessToken);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit returns a null body for non-2xx responses as well as for an empty
                    // body, so both reach the same message-and-finish branch.
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        activity.finish();
                    } else {
                        boolean status = responseAPI.isStatus();
                        if (status) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            closeProgressBar();

                            // The default text is shown unless the server gives a non-empty
                            // message. For example, status false with message "X" shows "X", while
                            // a null or "" message shows the default.
                            String msg = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.";
                            String message = responseAPI.getMessage();

                            if (message != null && !"".equals(message)) {
                                msg = message;
                            }

                            Toast.makeText(activity, msg , Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    }
                }

                // onFailure covers transport errors, such as no connection or a body that cannot
                // be converted, and ends the screen the same way as a null body.
                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });
        }catch (Exception e ){
            // Here closeProgressBar sits inside the null check along with the toast and finish,
            // unlike the nested manager's catch block.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    /**
     * Reached from onResponse only when status is true. The raw ResponseAPI content is cast, so it
     * must hold an AccessToken.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken content = (AccessToken)responseAPI.getContent();
        if (content != null){
            closeProgressBar();

            // The local simcardId holds the police access token and shadows the field. It goes in
            // as token_access, while this.simcardId, the constructor value, goes in as
            // simcardId_login.
            String simcardId = content.getPolice_access_token();

            // The nested manager is an inner class that is created and called at once. This
            // stage's bar was closed just above, and the next stage shows its own.
            new SystemSettingWebviewnApiManager(activity,
                                                simcardId,
                                                nama_modul,
                                                userName,
                                                this.simcardId,
                                                intent2,
                                                intentnya,
                                                title,
                                                entityName,
                                                nama_modul_setting,
                                                latitudenya,
                                                longitudenya).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * Second stage. It uses a client built with the access token to fetch the system setting named
     * by nama_modul, then turns sys_val into the address for the next stage. Its fields are _login
     * copies of the outer values, and these copies, not the outer fields, are what its callback
     * reads.
     */
    public class SystemSettingWebviewnApiManager extends BaseManager implements ApiManager {
        Activity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        /**
         * Supplies the stored user name, password and employee id used to build the module query
         * strings.
         */
        SharedPreferenceManager sharedPrefMgr;

        String nama_modul_login;
        String userName_login;
        String simcardId_login;

        String title_login;
        String entityName_login;

        Intent intent2_login;
        Intent intentnya_login;
        String nama_modul_setting_login;

        String latitudenya_login;
        String longitudenya_login;

        public SystemSettingWebviewnApiManager(Activity activity_login,
                                               String token_access,
                                               String nama_modul_login,
                                               String userName_login,
                                               String simcardId_login,
                                               Intent intent2_login,
                                               Intent intentnya_login,
                                               String title_login,
                                               String entityName_login,
                                               String nama_modul_setting_login,
                                               String latitudenya_login,
                                               String longitudenya_login) {
            super(activity_login);

            this.activity_login = activity_login;
            this.context_login = activity_login.getApplicationContext();
            // buildClient receives the token from the first request. This differs from
            // ApiDigiClientPoliceHelper.getClient(), which the outer manager uses without a token.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);

            this.nama_modul_login = nama_modul_login;
            this.userName_login = userName_login;
            this.simcardId_login = simcardId_login;

            this.title_login = title_login;
            this.entityName_login = entityName_login;

            this.intent2_login = intent2_login;
            this.intentnya_login = intentnya_login;
            this.nama_modul_setting_login = nama_modul_setting_login;

            this.latitudenya_login = latitudenya_login;
            this.longitudenya_login = longitudenya_login;

            sharedPrefMgr = new SharedPreferenceManager(activity_login);
        }

        @Override
        public void call() {
            try {
                showProgressBar();

                String userName = this.userName_login;
                String simcardId = this.simcardId_login;

                // The setting requested is nama_modul_login. nama_modul_setting_login is a
                // separate value that only selects the query format below and the path of the next
                // request.
                Call<ResponseAPI<SystemSetting>> call = memberAPI_login.system_settingV2New(this.nama_modul_login,userName,simcardId);
                call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                        ResponseAPI<SystemSetting> responseAPI = response.body();

                        // The bar is closed once for every response, before any branch, so no
                        // stage-two bar is left open when the next manager starts.
                        closeProgressBar();
                        if (responseAPI != null) {
                            boolean status = responseAPI.isStatus();
                            if (status){
                                SystemSetting systemSetting = responseAPI.getContent();
                                if (systemSetting != null) {

                                    // sys_val is the base address, and the branches below append a
                                    // query string. A module name that matches none of them passes
                                    // sys_val on unchanged.
                                    String sys_val = systemSetting.getSys_val();

                                    // hcd_event appends the user name passed into this manager and
                                    // the stored password value as is, without AESCrypt.decrypt,
                                    // URL-encoded, followed by survey=hcd.
                                    if ("hcd_event".equals(nama_modul_setting_login)) {

                                        try {
                                            sys_val = sys_val + "?userName="
                                                    + userName_login
                                                    + "&password="
                                                    + URLEncoder.encode(sharedPrefMgr .getPassword().toString(), "UTF-8")
                                                    + "&survey=hcd";
                                        } catch (UnsupportedEncodingException e) {
                                            // If encoding throws, the assignment never happens, so
                                            // sys_val stays the bare address. The "UTF-8" charset
                                            // is always supported by Java.
                                            e.printStackTrace();
                                        }

                                    } else if ("satu_diangkasa".equals(nama_modul_setting_login)) {

                                        String encrypt = null;

                                        // The token payload is employeeId and an expiry date
                                        // joined by "|". For example, employeeId E1 gives "E1|"
                                        // followed by tomorrow's date as eight digits.
                                        String employeeId = sharedPrefMgr.getEmployeeId();

                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar calendar = Calendar.getInstance();
                                        // Calendar.add rolls over month and year ends, so the
                                        // expiry is the next calendar day in the default time
                                        // zone. Removing the dashes from yyyy-MM-dd leaves
                                        // yyyyMMdd.
                                        calendar.add(Calendar.DAY_OF_MONTH, 1); // Adds 1 day
                                        String expireDate = formatter.format(calendar.getTime()).replace("-", "").trim();
                                        String params = employeeId + "|" + expireDate;
                                        try {
                                            encrypt = AESCrypt.encrypt(params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Newline characters in the AESCrypt output are removed
                                        // before URL-encoding, so the token carries no encoded
                                        // line breaks.
                                        encrypt = encrypt.replace("\n", "");
                                        try {
                                            // URL-encoding keeps characters in the encrypted text
                                            // that have meaning in a query string, such as & or =,
                                            // from splitting the parameter.
                                            sys_val = sys_val + "?token=" + URLEncoder.encode(encrypt.toString(), "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                    }  else if ("hcd_talent".equals(nama_modul_setting_login)) {

                                        String encrypt = null;

                                        // hcd_talent takes the user name from shared preferences,
                                        // not userName_login, and decrypts the stored password. If
                                        // decryption throws, the password stays "" and the token
                                        // is still built.
                                        String userName = sharedPrefMgr.getUserName();
                                        String password = "";
                                        try {
                                            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.DAY_OF_MONTH, 1); // Adds 1 day
                                        String expireDate = formatter.format(calendar.getTime()).replace("-", "").trim();
                                        final String latitude = latitudenya_login;
                                        final String longitude = longitudenya_login;
                                        final String os = "android";
                                        // The six fields are joined by "|" in a fixed order. For
                                        // example, user u, password p, latitude 1.5 and longitude
                                        // 2.5 give "u|p|yyyyMMdd|1.5|2.5|android". A null
                                        // coordinate is written as the text null by string
                                        // concatenation.
                                        String params = userName + "|" + password + "|" + expireDate + "|" + latitude + "|" + longitude + "|" + os;
                                        try {
                                            encrypt = AESCrypt.encrypt(params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        encrypt = encrypt.replace("\n", "");
                                        try {
                                            // Builds the same token as the shared group below,
                                            // with menu=hcd added. That parameter is the only
                                            // difference between the two builders.
                                            sys_val = sys_val + "?token=" + URLEncoder.encode(encrypt.toString(), "UTF-8") + "&menu=hcd";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                    } else if ("donasi_v2".equals(nama_modul_setting_login)
                                            || "briguna".equals(nama_modul_setting_login)
                                            || "pnm_travel".equals(nama_modul_setting_login)
                                            || "pnm_survey".equals(nama_modul_setting_login)
                                            || "hcd_survey".equals(nama_modul_setting_login)) {

                                        // donasi_v2, briguna, pnm_travel, pnm_survey and
                                        // hcd_survey share one format: the six-field token used by
                                        // hcd_talent, with no parameter after it.
                                        String encrypt = null;

                                        String userName = sharedPrefMgr.getUserName();
                                        String password = "";
                                        try {
                                            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.DAY_OF_MONTH, 1); // Adds 1 day
                                        String expireDate = formatter.format(calendar.getTime()).replace("-", "").trim();
                                        final String latitude = latitudenya_login;
                                        final String longitude = longitudenya_login;
                                        final String os = "android";
                                        String params = userName + "|" + password + "|" + expireDate + "|" + latitude + "|" + longitude + "|" + os;
                                        try {
                                            encrypt = AESCrypt.encrypt(params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        encrypt = encrypt.replace("\n", "");
                                        try {
                                            sys_val = sys_val + "?token=" + URLEncoder.encode(encrypt.toString(), "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                    }


                                    // The path for the third request comes from the setting name.
                                    // For example, briguna gives "/get_modul_setting/briguna".
                                    String url = "/get_modul_setting/" + nama_modul_setting_login;
                                    // The finished sys_val is passed as the address, along with
                                    // the carried intents and labels. Latitude and longitude are
                                    // not passed on.
                                    ReqAccessTokenModuleSettingWebviewApiManager reqAccessTokenModuleSettingWebviewApiManager = new ReqAccessTokenModuleSettingWebviewApiManager(activity_login,
                                            url,
                                            userName_login,
                                            simcardId_login,
                                            sys_val,
                                            intent2_login,
                                            intentnya_login,
                                            title_login,
                                            entityName_login,
                                            nama_modul_setting_login);
                                    reqAccessTokenModuleSettingWebviewApiManager.call();

                                } else {
                                    // Status true with no content and status false both end the
                                    // screen with the same short toast. This stage never shows the
                                    // server message, unlike the outer manager.
                                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                    activity_login.finish();
                                }
                            } else {
                                Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                activity_login.finish();
                            }
                        } else {
                            Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            activity_login.finish();
                        }

                    }

                    // On a transport failure, onResponse's close never ran, so the progress bar is
                    // closed here.
                    @Override
                    public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {

                        closeProgressBar();
                        Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                        activity_login.finish();

                    }
                });

            } catch (Exception e) {
                // The bar is closed before the null check here. The toast and finish run only when
                // the activity is not null.
                closeProgressBar();
                if (activity_login != null) {
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                    activity_login.finish();
                }

            }
        }
    }
}
