/*
 * Chooses between two continuations for LoadingMNVActivity: calling redirectUri with a value from
 * a system setting, or opening LoginOtpActivity. It first fetches an access token from
 * accessTokenV1 using the activity's user name, SIM card id and the given url. It then passes that
 * token, along with nama_modul, noHp and nama, to SystemSettingLoginApiManager, which looks up the
 * setting named by nama_modul. A failure in the token step hides progress and reports through
 * activity.MNVFalse; a failure in the lookup opens OTP login.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat;

import android.content.Context;
import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.LoadingMNVActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps nama_modul, noHp and nama only so it can forward them to the second step.
 */
public class MNVClientApiManager extends BaseManager implements ApiManager {
    LoadingMNVActivity activity;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;
    Context context;
    String nama_modul,noHp,nama;


    public MNVClientApiManager(LoadingMNVActivity activity,
                            String url,
                              String nama_modul,String noHp,String nama) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The token-less helper client. The token it fetches is used to build the second client.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
    }

    @Override
    public void call() {
        // Each failure path closes both this bar and the activity's own indicator through
        // showProgress(false).
        showProgressBar();
        try {
            String userName = activity.userName;
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.simcardId);

            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A null body covers both error statuses and empty responses.
                    if (responseAPI == null) {
                        closeProgressBar();
                        activity.showProgress(false);
                        activity.MNVFalse(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        // The server message is checked, but both branches pass the same fixed
                        // text to MNVFalse.
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            closeProgressBar();
                            activity.showProgress(false);
                            activity.MNVFalse(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");
                        } else {
                            closeProgressBar();
                            activity.showProgress(false);
                            activity.MNVFalse(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable throwable) {
                    closeProgressBar();
                    activity.showProgress(false);
                    activity.MNVFalse(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");
                }
            });
        } catch (Exception e)
        {
            // Catches only exceptions thrown before or during enqueue. Request errors go to
            // onFailure.
            if(activity != null){
                closeProgressBar();
                activity.showProgress(false);
                activity.MNVFalse(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        final  AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null){
            // Passes the fetched token along with the three values from the constructor.
            new SystemSettingLoginApiManager(activity,accessToken.getPolice_access_token(),nama_modul,noHp,nama).call();
        }else{
            closeProgressBar();
            activity.showProgress(false);
            activity.MNVFalse(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");
        }
    }

    /**
     * Second step. It reads a system setting to decide between redirectUri and OTP login.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager {
        LoadingMNVActivity activity;
        Retrofit retrofit;
        MemberAPI memberAPI;
        Context context;
        String nama_modul,noHp,nama;


        public SystemSettingLoginApiManager(LoadingMNVActivity activity, String token_access,
                                            String nama_modul,String noHp,String nama) {
            super(activity);
            this.activity = activity;
            this.context = activity.getApplicationContext();
            // The client is built from the application context and the step-one token.
            retrofit = ApiDigiClientPolice.buildClient(context, token_access);
            memberAPI = retrofit.create(MemberAPI.class);
            this.nama_modul = nama_modul;
            this.noHp = noHp;
            this.nama = nama;
        }

        @Override
        public void call() {
            try {
                String userName = activity.userName;
                String simcardId = activity.simcardId;

                // The setting is selected by nama_modul and sent with the activity's current
                // userName and simcardId.
                memberAPI.system_settingV2New(nama_modul, userName, simcardId).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                        // Runs before any branching, so the progress bar closes on every response,
                        // including those with a null body.
                        closeProgressBar();
                        ResponseAPI<SystemSetting> responseAPI = response.body();
                        // Opens OTP login with the phone number and name extras. The loading
                        // activity is not finished, so it stays beneath.
                        if (responseAPI == null) {
                            Intent intent = new Intent(activity, LoginOtpActivity.class);
                            intent.putExtra("no_hp", noHp);
                            intent.putExtra("nama", nama);
                            activity.startActivity(intent);
                        } else if (responseAPI.isStatus()) {

                            //check status MNV
                            SystemSetting systemSetting = responseAPI.getContent();
                            // The value is stored before redirectUri() is called, so the activity
                            // already holds it during that call.
                            activity.client_mnv_isat = systemSetting.getSys_val();
                            activity.redirectUri();
                        } else {
                            // The application context is used only to name the target component;
                            // the launch still goes through activity.
                            Intent intent = new Intent(context, LoginOtpActivity.class);
                            intent.putExtra("no_hp", noHp);
                            intent.putExtra("nama", nama);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                        // A network failure also falls back to OTP login with the same extras.
                        Intent intent = new Intent(context, LoginOtpActivity.class);
                        intent.putExtra("no_hp", noHp);
                        intent.putExtra("nama", nama);
                        activity.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                // Handles a synchronous failure the same way as the token step: it hides both
                // progress indicators and calls MNVFalse.
                if (activity != null) {
                    closeProgressBar();
                    activity.showProgress(false);
                    activity.MNVFalse(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");
                }
            }

        }
    }



}
