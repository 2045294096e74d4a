/*
 * Chains two login requests from LoginActivity. First it posts the typed user name, the activity's
 * simcardId and the given url to get an access token. Then it uses that token to build an
 * authorised client and fetch a module setting for the same user and SIM. The outer call() starts
 * the chain, and its success handler creates the nested manager, whose own call() sends the second
 * request. Both steps read user name and simcardId straight from the LoginActivity at send time,
 * and their failure branches hide the activity's progress indicator and show a long toast.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManager;

import android.content.Context;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps the activity so the callbacks can read its views, hide its progress indicator and show
 * toasts on it. The client from the helper carries no token and is only used for the token
 * request.
 */
public class ReqAccessTokenModuleSettingLoginApiManager extends BaseManager implements ApiManager {
    LoginActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;

    /**
     * Resolves the application context and creates the MemberAPI proxy up front, so call() only
     * has to assemble the request. The url is stored as given and later sent as the token
     * request's url field.
     */
    public ReqAccessTokenModuleSettingLoginApiManager(LoginActivity activity, String url) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        // The try only covers the synchronous part, which reads the text view and enqueues the
        // request. Exceptions thrown later inside the callbacks are not caught here.
        try {
            String mUsername = activity.mUserNameView.getText().toString();
            AccessToken tokenModel = new AccessToken();
            tokenModel.setUrl(url);
            tokenModel.setUserName(mUsername);
            tokenModel.setSimcardId(activity.simcardId);
            // enqueue returns at once, and the result arrives in exactly one of the two callbacks
            // below. Until one of them runs, the login screen keeps its progress state.
            memberAPI.accessTokenV1(tokenModel).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit leaves the body null for non-2xx replies, so an HTTP error ends in
                    // the generic network toast below rather than in a server message.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if (responseAPI != null) {
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            activity.showProgress(false);
                            String message = "";
                            // A server message is preferred when it is present. A null or empty
                            // message, for example "", falls back to the generic network text.
                            if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                                message = responseAPI.getMessage();
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        activity.showProgress(false);
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.showProgress(false);
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            if (activity != null) {
                activity.showProgress(false);
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();

        if (accessToken != null) {
            // The police access token from the reply is the only value handed to the nested
            // manager. The nested manager builds its own authorised client from it.
            new ModuleSettingLoginApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            activity.showProgress(false);
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Non-static, so its callbacks can reach the outer manager's activity through
     * ReqAccessTokenModuleSettingLoginApiManager.this. When it is created from
     * doProcessIfCallSuccess, both activity references are the same LoginActivity.
     */
    public class ModuleSettingLoginApiManager extends BaseManager implements ApiManager {
        LoginActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;

        public ModuleSettingLoginApiManager(LoginActivity activity_login, String token_access) {
            super(activity_login);
            this.activity_login = activity_login;
            context_login = activity_login.getApplicationContext();
            // Unlike the outer manager, this client is built per instance around the token. The
            // second request therefore depends on the token obtained just before it.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberAPI_login = retrofit_login.create(MemberAPI.class);
        }

        @Override
        public void call() {
            try {
                String mUsername_login = ReqAccessTokenModuleSettingLoginApiManager.this.activity.mUserNameView.getText().toString();
                String simcardId_login = activity_login.simcardId;
                // The module key is a fixed string, while user name and simcardId are read again
                // at call time. If the user name field changes between the two requests, the new
                // text is what gets sent here.
                memberAPI_login.module_settingV2("url_menu_aduan_non_login", mUsername_login, simcardId_login)
                        .enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                                ResponseAPI<ModuleSetting> responseAPI = response.body();
                                if (responseAPI != null) {
                                    // On a true status the outcome is the same whether content is
                                    // null or not: the progress indicator is hidden and the user
                                    // stays on the login screen with no toast.
                                    if (responseAPI.isStatus()) {
                                        ModuleSetting moduleSetting = responseAPI.getContent();
                                        if (moduleSetting != null) {
                                            int status = moduleSetting.getStatus();
                                            String message = moduleSetting.getMessage();
                                        }
                                        activity_login.showProgress(false);
                                    } else {
                                        Toast.makeText(ReqAccessTokenModuleSettingLoginApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                                        activity_login.showProgress(false);
                                    }
                                } else {
                                    Toast.makeText(ReqAccessTokenModuleSettingLoginApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                                    activity_login.showProgress(false);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                                Toast.makeText(ReqAccessTokenModuleSettingLoginApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                                activity_login.showProgress(false);
                            }
                        });
            } catch (Exception e) {
                // Only a failure before enqueue returns, such as a null view, lands here. The
                // toast uses the outer activity as its context.
                if (activity_login != null) {
                    Toast.makeText(ReqAccessTokenModuleSettingLoginApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                    activity_login.showProgress(false);
                }
            }
        }
    }
}
