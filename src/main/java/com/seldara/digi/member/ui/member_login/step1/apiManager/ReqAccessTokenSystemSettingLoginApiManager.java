/*
 * Decides which second login screen to open after the user name is entered, by chaining two
 * requests from LoginActivity. The outer call() posts url, typed user name and simcardId for an
 * access token. On success, doProcessIfCallSuccess hands that token to a nested manager, together
 * with the module name, phone number and name given to the constructor. The nested call() fetches
 * that module's system setting through an authorised client and maps its value to the PIN,
 * MNV-check, MNV-loading or OTP screen, passing no_hp and nama as extras. A failed token request
 * keeps the user on the login screen with a toast, while a failed or unusable setting response
 * leads to the OTP screen.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.ui.member_login.step1.CekMNVActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.LoadingMNVActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * noHp and nama play no part in the token step. They are only carried forward to the nested
 * manager, which puts them into the next screen's intent.
 */
public class ReqAccessTokenSystemSettingLoginApiManager extends BaseManager implements ApiManager {
    LoginActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;
    String nama_modul;
    String noHp;
    String nama;

    /**
     * nama_modul selects which system setting is queried in the second step. All three extra
     * strings are stored as given, with no null checks.
     */
    public ReqAccessTokenSystemSettingLoginApiManager(LoginActivity activity, String url, String nama_modul, String noHp, String nama ) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
    }

    @Override
    public void call() {
        try {
            // The user name is read from the view when call() runs, not passed in. It reflects
            // whatever the field holds at that moment.
            String mUsername = activity.mUserNameView.getText().toString();
            AccessToken tokenModel = new AccessToken();
            tokenModel.setUrl(url);
            tokenModel.setUserName(mUsername);
            tokenModel.setSimcardId(activity.simcardId);
            memberAPI.accessTokenV1(tokenModel).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // A null body (non-2xx or empty reply) and a false status both stop the flow
                    // here with progress hidden. Only a true status moves on to the settings
                    // request.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if (responseAPI != null) {
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            activity.showProgress(false);
                            String message = "";
                            // Server text wins when it is non-empty; otherwise the generic network
                            // toast is shown. Either way the user stays on the login screen.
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
            // Catches only failures before enqueue returns, such as a null user name view. The
            // progress indicator is hidden and a toast is shown only when an activity reference
            // exists.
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
            new ReqAccessTokenSystemSettingLoginApiManager.SystemSettingLoginApiManager(activity, accessToken.getPolice_access_token(), nama_modul, noHp, nama).call();
        } else {
            activity.showProgress(false);
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Inner (non-static) so it can read the outer activity's user name view, simcardId and
     * application context. When created from doProcessIfCallSuccess, activity_login is the same
     * LoginActivity as the outer activity.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager{
        LoginActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        String nama_modul_login;
        String noHp_login;
        String nama_login;

        public SystemSettingLoginApiManager(LoginActivity activity_login,String token_access, String nama_modul_login, String noHp_login, String nama_login) {
            super(activity_login);
            this.activity_login = activity_login;
            context_login = activity_login.getApplicationContext();
            // The client is built from the fresh access token. This manager is only usable once
            // the token step has succeeded.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.nama_modul_login = nama_modul_login;
            this.noHp_login = noHp_login;
            this.nama_login = nama_login;
        }

        @Override
        public void call() {

            try{
                // User name and simcardId are read again here rather than reused from the token
                // request. mUsername_login is also passed on to both MNV screens.
                String mUsername_login = ReqAccessTokenSystemSettingLoginApiManager.this.activity.mUserNameView.getText().toString();
                String simcardId_login = activity_login.simcardId;
                memberAPI_login.system_settingV2New(nama_modul_login, mUsername_login, simcardId_login)
                        .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                            @Override
                            public void onResponse(
                                    Call<ResponseAPI<SystemSetting>> call,
                                    Response<ResponseAPI<SystemSetting>> response) {
                                ResponseAPI<SystemSetting> responseAPI = response.body();
                                if (responseAPI != null) {
                                    if (responseAPI.isStatus()) {
                                        SystemSetting systemSetting = responseAPI.getContent();
                                        // sys_val must be integer text; missing content, a null
                                        // value or non-numeric input is treated as 1 (OTP). This
                                        // runs inside the callback, so the try in call() does not
                                        // catch it.
                                        int sys_val_int = 1;
                                        if (systemSetting != null) {
                                            try {
                                                // For example, sys_val "2" parses to 2 and opens
                                                // CekMNVActivity. Values such as " 2" or "2.0" throw
                                                // NumberFormatException, become 1, and so open the
                                                // OTP screen.
                                                sys_val_int = Integer.parseInt(systemSetting.getSys_val());
                                            } catch (NumberFormatException nfe) {
                                                sys_val_int = 1;
                                            }
                                        }
                                        // Routing is 0 to PIN login, 2 to the MNV check and 3 to
                                        // the MNV loading screen. Every other value, including 1,
                                        // negatives and large numbers, goes to OTP. Each branch
                                        // starts the next screen before hiding progress.
                                        if (sys_val_int == 0) {
                                            Intent loginPIN_intent = new Intent(activity_login, LoginDenganPINActivity.class);
                                            loginPIN_intent.putExtra("no_hp", noHp_login);
                                            loginPIN_intent.putExtra("nama", nama_login);
                                            activity_login.startActivity(loginPIN_intent);
                                            activity_login.showProgress(false);
                                        } else if (sys_val_int == 2) {
                                            Intent mnv_intent = new Intent(activity_login, CekMNVActivity.class);
                                            mnv_intent.putExtra("no_hp", noHp_login);
                                            mnv_intent.putExtra("nama", nama_login);
                                            mnv_intent.putExtra("mUsername", mUsername_login);
                                            activity_login.startActivity(mnv_intent);
                                            activity_login.showProgress(false);
                                        } else if (sys_val_int == 3) {
                                            // Only the loading screen also receives simcardId,
                                            // read through the outer activity. The check screen
                                            // gets the user name but not the SIM id.
                                            Intent mnv_intent = new Intent(activity_login, LoadingMNVActivity.class);
                                            mnv_intent.putExtra("no_hp", noHp_login);
                                            mnv_intent.putExtra("nama", nama_login);
                                            mnv_intent.putExtra("mUsername", mUsername_login);
                                            mnv_intent.putExtra("simcardId", ReqAccessTokenSystemSettingLoginApiManager.this.activity.simcardId);
                                            activity_login.startActivity(mnv_intent);
                                            activity_login.showProgress(false);
                                        } else {
                                            // 1 or any other value: go to OTP
                                            Intent loginOTP_intent = new Intent(ReqAccessTokenSystemSettingLoginApiManager.this.context, LoginOtpActivity.class);
                                            loginOTP_intent.putExtra("no_hp", noHp_login);
                                            loginOTP_intent.putExtra("nama",nama_login);
                                            activity_login.startActivity(loginOTP_intent);
                                            activity_login.showProgress(false);
                                        }
                                    } else {
                                        //LANGSUNG KE OTP.
                                        Intent loginOTP_intent = new Intent(ReqAccessTokenSystemSettingLoginApiManager.this.context, LoginOtpActivity.class);
                                        loginOTP_intent.putExtra("no_hp", noHp_login);
                                        loginOTP_intent.putExtra("nama",nama_login);
                                        activity_login.startActivity(loginOTP_intent);
                                        activity_login.showProgress(false);
                                    }
                                } else {
                                    //LANGSUNG KE OTP.
                                    Intent loginOTP_intent = new Intent(activity_login, LoginOtpActivity.class);
                                    loginOTP_intent.putExtra("no_hp", noHp_login);
                                    loginOTP_intent.putExtra("nama",nama_login);
                                    activity_login.startActivity(loginOTP_intent);
                                    activity_login.showProgress(false);
                                }
                            }
                            @Override
                            public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                                //LANGSUNG KE OTP.
                                Intent loginOTP_intent = new Intent(ReqAccessTokenSystemSettingLoginApiManager.this.context, LoginOtpActivity.class);
                                loginOTP_intent.putExtra("no_hp", noHp_login);
                                loginOTP_intent.putExtra("nama",nama_login);
                                activity_login.startActivity(loginOTP_intent);
                                activity_login.showProgress(false);
                            }
                        });
            } catch (Exception e){
                // Only a synchronous failure while reading the view or enqueuing shows a toast
                // here. Its text carries the code STAE, which sets it apart from the token step's
                // otherwise identical message.
                if (activity_login != null) {
                    activity_login.showProgress(false);
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: STAE.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
