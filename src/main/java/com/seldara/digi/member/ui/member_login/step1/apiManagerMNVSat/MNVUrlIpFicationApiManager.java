/*
 * Runs a two-step asynchronous login chain for the loading screen and ends by handing a fetched
 * setting to the activity. Step one posts an AccessToken request built from the given URL and the
 * activity's userName and simcardId, using the shared client, which carries no token. Its success
 * callback passes the returned police access token to the inner manager, so step two can only
 * start once step one has succeeded. Step two fetches a system setting with a client authorised by
 * that token, stores its value on the activity as url_mnv_isat and then calls clientId(). Each
 * failure branch hides progress and calls MNVFalse with one fixed network message.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat;

import android.content.Context;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.LoadingMNVActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MNVUrlIpFicationApiManager extends BaseManager implements ApiManager {

    /**
     * Service and client used only for the step-one token request; the client comes from the
     * shared helper and has no access token attached.
     */
    MemberAPI memberAPI;
    Retrofit retrofit;
    LoadingMNVActivity activity;
    Context context;
    /**
     * url is sent in the token request, while nama_modul, noHp and nama are not read here and are
     * only forwarded unchanged to the step-two manager.
     */
    String url, nama_modul , noHp, nama;

    /**
     * The activity must be non-null, because the constructor dereferences it for the application
     * context and call() later reads its userName and simcardId fields.
     */
    public MNVUrlIpFicationApiManager(LoadingMNVActivity activity , String url, String nama_modul, String noHp, String nama) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
    }

    /**
     * Shows the progress bar, enqueues the token request and returns at once; the result arrives
     * later on the Retrofit callback, and only a true status there continues the chain.
     */
    @Override
    public void call() {
        showProgressBar();

        try {
            // userName and simcardId are read when call() runs, not at construction, so the
            // activity must have set them by then.
            String username = activity.userName;

            AccessToken accessToken = new AccessToken();

            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.simcardId);

            final Call<ResponseAPI<AccessToken>> responseAPICall = memberAPI.accessTokenV1(accessToken);

            responseAPICall.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A null body, as Retrofit gives for an unsuccessful HTTP response, ends the
                    // chain before status is read; the return stops the code below from
                    // dereferencing it.
                    if (responseAPI == null) {
                        // error body null
                        closeProgressBar();
                        activity.showProgress(false);
                        activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                        return;
                    }

                    boolean status = responseAPI.isStatus();
                    if (status) {
                        // api sukses (status true)
                        doProcessIfCallSuccess(responseAPI);

                    } else {
                        // api tidak sukses (status false)
                        closeProgressBar();
                        activity.showProgress(false);

                        String pesan = responseAPI.getMessage();
                        // Whether or not the server sent a message, both branches pass the same
                        // fixed text to MNVFalse, so the message read here is never shown.
                        if (pesan == null || "".equals(pesan)) {
                            // pesan error tidak ada, diganti pesan statis
                            closeProgressBar();
                            activity.showProgress(false);
                            activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                        } else {
                            closeProgressBar();
                            activity.showProgress(false);
                            activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                        }
                    }

                }

                // Network errors, or a body that cannot be converted, end up here instead of in
                // onResponse.
                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    activity.showProgress(false);
                    activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                }
            });

        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request are reported to the user
            // the same way as a network failure.
            if (activity != null) {
                closeProgressBar();
                activity.showProgress(false);
                activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

            }
        }
    }

    /**
     * Reached only from a true status; the content is cast to AccessToken, a non-null token starts
     * step two with its police access token, and null content ends the chain as a failure.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // content tidak null
            new MNVUrlIpFicationApiManager.SystemSettingLoginApiManager(activity, accessToken.getPolice_access_token(), nama_modul, noHp, nama).call();

        } else {
            // content null
            closeProgressBar();
            activity.showProgress(false);
            activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

        }
    }

    /**
     * Non-static inner class, so it can read the enclosing manager's fields; the bare name
     * activity inside it refers to the outer field, which holds the same object as activity_login.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager {

        MemberAPI memberAPI_login;
        Retrofit retrofit_login;
        LoadingMNVActivity activity_login;
        Context context_login;
        String nama_modul_login , noHp_login, nama_login;


        public SystemSettingLoginApiManager(LoadingMNVActivity activity, String token_access, String nama_modul_login, String noHp_login, String nama_login) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // Builds a separate client that carries token_access, unlike the shared client of step
            // one.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.nama_modul_login = nama_modul_login;
            this.noHp_login = noHp_login;
            this.nama_login = nama_login;
        }

        @Override
        public void call() {

            try {
                String nama_module = MNVUrlIpFicationApiManager.this.activity.userName;
                String isimcard_id = activity_login.simcardId;
                // The request sends the module name, the user name read through the enclosing
                // manager's activity, and the SIM card id.
                final Call<ResponseAPI<SystemSetting>> responseAPICall = memberAPI_login.system_settingV2New(nama_modul_login, nama_module, isimcard_id);

                responseAPICall.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                        // Inside this class, closeProgressBar resolves to the method this inner
                        // manager inherits from BaseManager, not to the outer manager's.
                        closeProgressBar();
                        ResponseAPI<SystemSetting> responseAPI = response.body();
                        if (responseAPI == null) {
                            // body null
                            closeProgressBar();
                            activity.showProgress(false);
                            activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                        } else {
                            boolean status = responseAPI.isStatus();
                            // Success needs both a true status and non-null content; either one
                            // missing takes the failure branch.
                            if (status && responseAPI.getContent() != null) {
                                // status true , akses berhasil
                                SystemSetting system_setting = responseAPI.getContent();
                                // sys_val is stored on the activity before clientId() is invoked,
                                // so it is already set when that method runs; this branch does not
                                // call showProgress(false).
                                activity.url_mnv_isat = system_setting.getSys_val();
                                activity.clientId();

                            } else {
                                // status false atau content null, akses gagal
                                closeProgressBar();
                                activity.showProgress(false);
                                activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                            }
                        }
                    }

                    // Transport failures in step two end the chain with the same handling as in
                    // step one.
                    @Override
                    public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                        // jaringan putus
                        closeProgressBar();
                        activity.showProgress(false);
                        activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                    }
                });

            } catch (Exception e) {
                // Guarded on activity_login but reports through the outer activity field, which
                // refers to the same object.
                if (activity_login != null) {
                    closeProgressBar();
                    activity.showProgress(false);
                    activity.MNVFalse(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu");

                }
            }
        }
    }


}
