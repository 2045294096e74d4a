/*
 * Runs a two-stage request chain for the cellular check screen. First it asks for an access token
 * using the given url, the username and the activity's SIM card id. With that token it builds an
 * authorized client and fetches the system setting for the module name. The setting's value, the
 * username and the phone number then go to DataCellularCek.callAPIonCellularNetwork. Each failure
 * point ends the chain by calling the activity's MNVFalse with its own code string, so a later
 * stage runs only after the earlier one succeeds.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManager;

import android.content.Context;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.ui.member_login.step1.CekMNVActivity;
import com.seldara.digi.member.ui.member_login.step1.DataCellularCek;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSystemSettingMNVUrlApiManager extends BaseManager implements ApiManager {
    MemberAPI memberAPI;
    CekMNVActivity activity;
    Context context;
    Retrofit retrofit;

    /**
     * All of these come from the constructor: url feeds the token request, nama_modul, noHp and
     * nama are handed to the second stage, and mUsername is read by both stages.
     */
    String url, nama_modul, noHp, nama, mUsername;

    public ReqAccessTokenSystemSettingMNVUrlApiManager(CekMNVActivity activity, String url, String nama_modul, String noHp, String nama, String username) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // This client is created without a token argument, unlike the second stage's client, which
        // is built from the token this stage returns.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
        this.mUsername = username;
    }

    public void call() {
        try {
            String username = mUsername;
            AccessToken requestAccessToken = new AccessToken();
            requestAccessToken.setUrl(url);
            requestAccessToken.setUserName(username);
            // The SIM card id is read from the activity when call() runs, not when the manager is
            // constructed, so it holds whatever value the activity has at that moment.
            requestAccessToken.setSimcardId(activity.simcardId);
            // enqueue is asynchronous, so call() returns at once. The catch below only covers
            // exceptions thrown while building or enqueueing the request, not those thrown inside
            // the callbacks.
            memberAPI.accessTokenV1(requestAccessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> serverResponse = response.body();
                    // Retrofit gives a null body for a non-2xx response or an empty body, so both
                    // cases end here.
                    if (serverResponse == null) {
                        activity.showProgress(false);
                        activity.MNVFalse(activity, "Kode: SUAN.");
                    } else if (serverResponse.isStatus()) {
                        doProcessIfCallSuccess(serverResponse);
                    } else {
                        activity.showProgress(false);
                        // The message text is never shown; it only decides which of two codes is
                        // reported, depending on whether it is present and non-empty.
                        if (serverResponse.getMessage() != null && !"".equals(serverResponse.getMessage())) {
                            activity.MNVFalse(activity, "Kode: SUMA.");
                        } else {
                            activity.MNVFalse(activity, "Kode: SUMN.");
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.showProgress(false);
                    activity.MNVFalse(activity, "Kode: SUAF.");
                }
            });
        } catch (Exception e) {
            if(activity!=null){
                activity.showProgress(false);
                activity.MNVFalse(activity, "Kode: SUAE.");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The parameter is a raw ResponseAPI, so the content is cast without a check; the token
        // request is typed to return AccessToken content.
        AccessToken token = (AccessToken) responseAPI.getContent();
        if(token!=null){
            // Progress is left showing here; the second stage closes it once its own response
            // arrives.
            new ReqAccessTokenSystemSettingMNVUrlApiManager.SystemSettingLoginApiManager(activity, token.getPolice_access_token(), nama_modul, noHp, nama).call();
        }
        else{
            activity.showProgress(false);
            activity.MNVFalse(activity, "Kode: SUCN.");
        }
    }

    /**
     * It is a non-static inner class, so it reads mUsername from the enclosing instance and can
     * only be created through one. Its failure branches report through the enclosing instance's
     * activity field.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager {

        MemberAPI memberAPI_login;
        CekMNVActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;

        String nama_modul_login, noHp_login, nama_login;

        public SystemSettingLoginApiManager(CekMNVActivity activity, String tokenAccess, String nama_modul, String noHp, String nama) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // The client is built with the access token from the first stage, so the setting
            // request is sent with that token.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, tokenAccess);
            memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.nama_modul_login = nama_modul;
            this.noHp_login = noHp;
            this.nama_login = nama;
        }

        public void call() {
            try {
                // Create execution parameters
                String username = mUsername;
                String simcard_id = activity_login.simcardId;
                memberAPI_login.system_settingV2New(nama_modul_login, username, simcard_id).enqueue(
                        new Callback<ResponseAPI<SystemSetting>>() {
                            @Override
                            public void onResponse(retrofit2.Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                                ResponseAPI<SystemSetting> serverResponse = response.body();
                                // The progress bar is closed as soon as any HTTP response arrives,
                                // before the body is checked. It is not closed in onFailure or in
                                // the catch block.
                                closeProgressBar();
                                if (serverResponse != null) {
                                    if (serverResponse.isStatus()) {
                                        SystemSetting systemSetting = serverResponse.getContent();
                                        if (systemSetting != null) {
                                            // The setting's sys_val is passed on as the parameter
                                            // for the cellular-network call.
                                            String otp_nama_mdm = systemSetting.getSys_val();
                                            String username = mUsername;
                                            DataCellularCek.callAPIonCellularNetwork(activity_login, otp_nama_mdm, username, noHp_login);
                                        } else {
                                            activity.MNVFalse(activity, "Kode: ASCN.");
                                        }
                                    } else {
                                        activity.MNVFalse(activity, "Kode: ASSF.");
                                    }
                                } else {
                                    activity.MNVFalse(activity, "Kode: ASRN.");
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                                activity.MNVFalse(activity, "Kode: ASRF.");
                            }
                        });
            } catch (Exception e) {
                if (activity_login != null){
                    activity.MNVFalse(activity, "Kode: ASRE.");
                }
            }
        }
    }
}
