/*
 * Reads one system setting whose value becomes the activity's redirect URI, then hands control to
 * the activity's coverage step. call() posts a token request with url, userName and simcardId
 * through a client without a token. On a status-true reply, doProcessIfCallSuccess builds the
 * inner SystemSettingLoginApiManager with the returned police access token and calls it. The inner
 * manager stores the setting value in redirect_uri_mnv_isat and calls activity.coverageUrl().
 * Token-step failures end in MNVFalse or in a toast of the server message, and setting-step
 * failures open LoginOtpActivity.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat;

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
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.LoadingMNVActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MNVRedirectUriManager  extends BaseManager implements ApiManager {

    /**
     * Shared with the inner manager, which writes redirect_uri_mnv_isat here before calling
     * coverageUrl().
     */
    LoadingMNVActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;

    /**
     * Sent only as the url of the AccessToken request body. It plays no part in choosing the
     * setting.
     */
    String url;

    /**
     * Setting key passed to system_settingV2New. noHp and nama only reach the no_hp and nama
     * extras of the OTP screen.
     */
    String nama_modul;
    String noHp;
    String nama;

    public MNVRedirectUriManager(LoadingMNVActivity activity, String url, String nama_modul, String noHp,
                         String nama) {
        super(activity);

        this.activity = activity;

        context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);

        this.url = url;

        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
    }

    @Override
    public void call() {
        // Left open on the success path. It is closed by the failure branches here or by the inner
        // manager's onResponse.
        showProgressBar();
        try {
            // Read at call time, so userName and simcardId must be set on the activity before
            // call().
            final String userName = activity.userName;

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(this.activity.simcardId);

            // Asynchronous: the catch below sees only errors raised while building and queuing the
            // request.
            memberAPI.accessTokenV1(accessToken)
                    .enqueue(new Callback<ResponseAPI<AccessToken>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<AccessToken>> call,
                                               Response<ResponseAPI<AccessToken>> response) {

                            ResponseAPI<AccessToken> item = response.body();

                            // A null body covers both non-2xx and empty replies under Retrofit.
                            if(item==null){
                                closeProgressBar();
                                activity.showProgress(false);

                                String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu";
                                activity.MNVFalse(activity,message);
                            }else{
                                if(item.isStatus()){
                                    doProcessIfCallSuccess(item);
                                }else{
                                    // With no server message this is handled as a network error.
                                    // With a message, that text is only toasted and the flow does
                                    // not continue.
                                    if(item.getMessage()==null||"".equals(item.getMessage())){
                                        closeProgressBar();
                                        activity.showProgress(false);

                                        String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu";
                                        activity.MNVFalse(activity,message);
                                    }else{
                                        closeProgressBar();
                                        activity.showProgress(false);

                                        String message = item.getMessage();

                                        Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                            closeProgressBar();
                            activity.showProgress(false);

                            String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu";
                            activity.MNVFalse(activity,message);
                        }
                    });
        }
        catch (Exception ex){
            // A synchronous error is reported to the user as a network problem, like the async
            // failures.
            if(activity!=null){
                closeProgressBar();
                activity.showProgress(false);

                String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu";
                activity.MNVFalse(activity,message);
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseContent) {

        // Unchecked cast of the raw content to AccessToken. A status-true reply without content
        // takes the else branch.
        AccessToken item = (AccessToken) responseContent.getContent();

        if(item != null){
            // The police access token from the reply becomes the credential of the setting client.
            SystemSettingLoginApiManager systemSettingLoginApiManager = new SystemSettingLoginApiManager(
                    activity, item.getPolice_access_token(),
                    nama_modul,
                    noHp,
                    nama
            );
            systemSettingLoginApiManager.call();
        }else{
            closeProgressBar();
            activity.showProgress(false);

            String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu";
            activity.MNVFalse(activity,message);
        }
    }

    /**
     * It opens no progress bar itself and relies on the one opened by the outer call(). When built
     * from doProcessIfCallSuccess, activity_login and the outer activity are the same object.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager {

        LoadingMNVActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;

        String nama_modul_login;
        String noHp_login;
        String nama_login;

        public SystemSettingLoginApiManager(LoadingMNVActivity activity_login,
                                            String token_access,
                                            String nama_modul_login,
                                            String noHp_login,
                                            String nama_login) {
            super(activity_login);

            this.activity_login = activity_login;

            context_login = activity_login.getApplicationContext();
            // Built for each instance around the token just received, so the setting request is
            // sent with it.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login,token_access);
            memberAPI_login = retrofit_login.create(MemberAPI.class);

            this.nama_modul_login = nama_modul_login;
            this.noHp_login = noHp_login;
            this.nama_login = nama_login;
        }

        @Override
        public void call() {
            try {
                // userName is taken from the outer activity and simcardId from activity_login.
                final String userName = activity.userName;
                final String simcardId = activity_login.simcardId;

                memberAPI_login.system_settingV2New(nama_modul_login,userName,simcardId)
                        .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                                // Closed before branching. The onFailure path below leaves it
                                // open.
                                closeProgressBar();

                                ResponseAPI<SystemSetting> item = response.body();

                                // Every failure in this step sends the user to the OTP screen with
                                // no_hp and nama, not to MNVFalse.
                                if(item==null){
                                    Intent intent = new Intent(activity_login,LoginOtpActivity.class);
                                    intent.putExtra("no_hp", noHp_login);
                                    intent.putExtra("nama", nama_login);
                                    activity_login.startActivity(intent);
                                }else{
                                    // Checking content too avoids a failure at getSys_val when
                                    // status is true but the reply carries no setting.
                                    if(item.isStatus() && item.getContent() != null){
                                        SystemSetting systemSetting = item.getContent();

                                        // Set before coverageUrl() is called. initCyteTo,
                                        // reached in the coverage step, passes this field from the
                                        // activity.
                                        activity.redirect_uri_mnv_isat = systemSetting.getSys_val();

                                        activity.coverageUrl();
                                    }else{
                                        // Uses the outer application context for the Intent but
                                        // starts it from activity_login. The resulting screen is
                                        // the same as in the null-body branch.
                                        Intent intent = new Intent(context,LoginOtpActivity.class);
                                        intent.putExtra("no_hp", noHp_login);
                                        intent.putExtra("nama", nama_login);
                                        activity_login.startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                                Intent intent = new Intent(context,LoginOtpActivity.class);
                                intent.putExtra("no_hp", noHp_login);
                                intent.putExtra("nama", nama_login);
                                activity_login.startActivity(intent);
                            }
                        });
            }
            catch (Exception ex){
                // Only a synchronous error ends in MNVFalse here. Async errors go to the OTP
                // screen.
                if(activity_login!=null){
                    closeProgressBar();
                    activity.showProgress(false);
                    String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu";
                    activity.MNVFalse(activity,message);
                }
            }
        }
    }
}
