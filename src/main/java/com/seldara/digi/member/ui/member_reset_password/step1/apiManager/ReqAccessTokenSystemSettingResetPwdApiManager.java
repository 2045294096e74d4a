/*
 * Runs two chained requests that move the reset-password flow from its first screen to the OTP
 * screen. call() enqueues an access-token request built from the given url and the activity's
 * username and SIM card id. If the reply carries a token, doProcessIfCallSuccess passes it to the
 * inner SystemSettingLoginApiManager, whose call() asks for the setting named by nama_modul. That
 * inner call opens ResetPasswordOtpActivity on every callback outcome it handles, with the phone
 * number and name as extras. Both steps share one ResetPasswordActivity, which is read for
 * credentials, shows the progress bar and is finished on hand-off.
 */
package com.seldara.digi.member.ui.member_reset_password.step1.apiManager;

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
import com.seldara.digi.member.ui.member_reset_password.step1.ResetPasswordActivity;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSystemSettingResetPwdApiManager extends BaseManager implements ApiManager {
    ResetPasswordActivity activity;
    /**
     * Sent only inside the AccessToken request body; nama_modul, noHp and nama are not used here
     * but passed unchanged to the second step.
     */
    String url;
    String nama_modul;
    String noHp;
    String nama;
    Context context;
    MemberAPI memberAPI;
    Retrofit retrofit;

    public ReqAccessTokenSystemSettingResetPwdApiManager(ResetPasswordActivity activity, String url, String nama_modul, String noHp, String nama) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The first request uses the shared client from getClient(); the second step builds its
        // own client carrying the token returned here.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
    }

    @Override
    public void call() {
        try {
            // Every branch in the callbacks closes this bar; the success branch closes it in
            // doProcessIfCallSuccess just before the next request shows its own.
            showProgressBar();
            // Username and simcardId are read when call() runs, not at construction, so values the
            // activity sets in between are the ones sent.
            String username = activity.username;
            final AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.simcardId);

            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseBody = response.body();
                    // Retrofit gives a null body for non-2xx replies as well as empty ones, so
                    // both show the generic network toast and the user stays on this screen.
                    if (responseBody == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else if (responseBody.isStatus()) {
                        doProcessIfCallSuccess(responseBody);
                    } else {
                        closeProgressBar();
                        // A server message is shown as given; a null or empty one falls back to
                        // the generic network toast.
                        if(responseBody.getMessage() == null || "".equals(responseBody.getMessage())){
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        } else if(responseBody.getMessage() != null){
                            String MessageNew = responseBody.getMessage();
                            Toast.makeText(activity, MessageNew, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable throwable) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {
        // The interface method takes a raw ResponseAPI, so the content is cast back to the
        // AccessToken that call() asked for.
        AccessToken contentAccessToken = (AccessToken)response.getContent();
        // A successful status with no content is treated like a network failure, so no second
        // request is made without a token.
        if (contentAccessToken != null) {
            closeProgressBar();
            SystemSettingLoginApiManager systemSettingLoginApiManager = new SystemSettingLoginApiManager(activity, contentAccessToken.getPolice_access_token(), nama_modul, noHp, nama);
            systemSettingLoginApiManager.call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-static inner class, so its call() can read the outer activity field as well as its own
     * copy.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager {
        ResetPasswordActivity activity_login;
        String nama_modul_login;
        String noHp_login;
        String nama_login;
        Context context_login;
        MemberAPI memberAPI_login;
        Retrofit retrofit_login;

        public SystemSettingLoginApiManager(ResetPasswordActivity activity_login,
                                            String token_access,
                                            String nama_modul, String noHP, String nama) {
            super(activity_login);
            this.activity_login = activity_login;
            this.context_login = activity_login.getApplicationContext();
            // Builds a client from the token of the first step; an expired or null token surfaces
            // only as a failed or empty reply below.
            this.retrofit_login = ApiDigiClientPolice.buildClient(this.context_login, token_access);
            this.memberAPI_login = this.retrofit_login.create(MemberAPI.class);
            this.nama_modul_login = nama_modul;
            this.noHp_login = noHP;
            this.nama_login = nama;
        }
        @Override
        public void call() {
            try {
                showProgressBar();
                // Username comes from the outer activity and simcardId from activity_login; when
                // created by doProcessIfCallSuccess both refer to the same activity.
                String username_login = activity.username;
                String simcardId_login = activity_login.simcardId;

                memberAPI_login.system_settingV2New(nama_modul_login, username_login, simcardId_login).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                        // The bar is closed before the body is inspected because each outcome
                        // below either leaves the screen or shows a toast.
                        closeProgressBar();
                        ResponseAPI<SystemSetting> responseBody = response.body();
                        // Every branch of this callback starts ResetPasswordOtpActivity with the
                        // extras no_hp and username, which that screen reads in initComponent, and
                        // then finishes this screen.
                        if (responseBody == null) {
                            Intent intents = new Intent(activity_login, ResetPasswordOtpActivity.class);
                            intents.putExtra("no_hp", noHp_login);
                            intents.putExtra("username", nama_login);
                            activity_login.startActivity(intents);
                            activity_login.finish();
                        } else if (responseBody.isStatus()) {
                            SystemSetting systemSetting = responseBody.getContent();
                            // sys_val is expected to be a decimal integer string; one that does
                            // not parse counts as any value other than 0.
                            int InfoServer;
                            try {
                                // Integer.parseInt also throws NumberFormatException for a null
                                // sys_val, so a missing value ends as -1 too; for example "0"
                                // gives 0 and "abc" gives -1.
                                InfoServer = Integer.parseInt(systemSetting.getSys_val());
                            } catch (NumberFormatException e) {
                                InfoServer = -1;
                            }
                            String Message = systemSetting.getMessage();

                            if (InfoServer == 0) {
                                Intent intents = new Intent(activity_login, ResetPasswordOtpActivity.class);
                                intents.putExtra("no_hp", noHp_login);
                                intents.putExtra("username", nama_login);
                                activity_login.startActivity(intents);
                                activity_login.finish();
                            } else {
                                Intent intents = new Intent(activity_login, ResetPasswordOtpActivity.class);
                                intents.putExtra("no_hp", noHp_login);
                                intents.putExtra("username", nama_login);
                                activity_login.startActivity(intents);
                                activity_login.finish();
                            }
                        } else {
                            Intent intents = new Intent(activity_login, ResetPasswordOtpActivity.class);
                            intents.putExtra("no_hp", noHp_login);
                            intents.putExtra("username", nama_login);
                            activity_login.startActivity(intents);
                            activity_login.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                        Intent intents = new Intent(activity_login, ResetPasswordOtpActivity.class);
                        intents.putExtra("no_hp", noHp_login);
                        intents.putExtra("username", nama_login);
                        activity_login.startActivity(intents);
                        activity_login.finish();
                        closeProgressBar();
                    }


                });
            } catch (Exception e) {
                // Reached only when the request cannot be built or enqueued; the user gets the
                // network toast and stays on the first screen.
                if (activity_login != null) {
                    closeProgressBar();
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
