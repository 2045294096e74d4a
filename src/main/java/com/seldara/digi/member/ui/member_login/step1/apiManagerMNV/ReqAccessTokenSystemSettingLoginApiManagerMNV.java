/*
 * Fetches an access token, then uses it to fetch a system setting that picks which login screen
 * opens next. call() fills an AccessToken with the url and the activity's mUsername and simcardId,
 * then posts it. A successful reply reaches doProcessIfCallSuccess, which passes the police access
 * token to the inner SystemSettingLoginApiManager. That manager builds its own client from the
 * token and queries the setting for nama_modul. The progress bar shown at the start stays up
 * across both requests, and the callbacks that end the flow close it.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNV;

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
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSystemSettingLoginApiManagerMNV extends BaseManager implements ApiManager {
    /**
     * Forwarded unchanged to the inner manager, which also reads mUsername from it through the
     * outer instance.
     */
    CekMNVActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * url goes only into the token request; nama_modul, noHp and nama pass through to the second
     * request, where noHp and nama become the "no_hp" and "nama" intent extras.
     */
    String url, nama_modul, noHp, nama ;

    public ReqAccessTokenSystemSettingLoginApiManagerMNV(CekMNVActivity activity,
                                                         String url,
                                                         String nama_modul,
                                                         String noHp, String nama) {
        super(activity);
        this.activity = activity;
        // The application context, which the inner manager uses as the Intent source in its OTP
        // fallback branches.
        context = activity.getApplicationContext();

        // The token request uses the helper's shared client; the second request builds its own
        // client from the token returned here.
        retrofit  = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;

    }

    @Override
    public void call() {
        // On success this bar is not closed here, so it stays up until the second request's
        // callbacks end the flow.
        showProgressBar();
        try {
            // mUsername and simcardId are read when call() runs, so the activity must have set
            // them before this point.
            String mUsername = activity.mUsername;
            AccessToken token		= new AccessToken();
            token.setUrl(url);
            token.setUserName(mUsername);
            token.setSimcardId(activity.simcardId);
            memberAPI.accessTokenV1(token).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit gives a null body for a non-2xx reply, and that case is reported
                    // with the SSLN code.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // Both the manager's bar and the activity's own progress view are turned off,
                    // because each error path ends the flow here.
                    if (responseAPI == null) {
                        closeProgressBar();
                        activity.showProgress(false);
                        Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLN.",Toast.LENGTH_LONG).show();
                    }
                    else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    }
                    else {
                        closeProgressBar();
                        activity.showProgress(false);
                        // A null or empty server message falls back to the generic text with the
                        // SSMN code.
                        if(responseAPI.getMessage()!=null && !"".equals(responseAPI.getMessage())) {
                            String message = responseAPI.getMessage();
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSMN.",Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable throwable) {
                    closeProgressBar();
                    activity.showProgress(false);
                    // A transport failure such as no connection or a timeout ends here with the
                    // SSLF code.
                    Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLF.",Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            // This only catches errors thrown while building or enqueuing the request; an
            // exception inside the callbacks above does not reach it.
            if(activity!=null){
                activity.showProgress(false);
                Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLE.",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI type means the AccessToken cast is checked only at run time.
        AccessToken mAccessToken			= (AccessToken)responseAPI.getContent();

        if(mAccessToken != null)
        {
            // The inner manager is a non-static inner class, so it can still read the outer
            // activity and context after this call returns.
            new SystemSettingLoginApiManager(activity, mAccessToken.getPolice_access_token(), nama_modul, noHp, nama).call();
        }
        else{
            closeProgressBar();
            activity.showProgress(false);
            // A status-true reply with no content ends the flow with the SSCN code.
            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSCN.",Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Second step: asks for the system setting with the token from the first step and opens the
     * next login screen. Every reply it gets opens a screen, and only a synchronous exception in
     * call() ends in a toast.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager {
        CekMNVActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        String nama_modul_login, noHp_login, nama_login;
        public SystemSettingLoginApiManager(CekMNVActivity activity,
                                            String token_access,
                                            String nama_modul,
                                            String noHp, String nama) {
            super(activity);
            this.activity_login = activity;
            context_login = activity.getApplicationContext();
            // The client is built from the token fetched by the first request, so this request
            // depends on that step having succeeded.
            retrofit_login  = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberAPI_login = retrofit_login.create(MemberAPI.class);
            nama_modul_login = nama_modul;
            noHp_login = noHp;
            nama_login = nama;
        }

        @Override
        public void call() {
            try {

                String mUsername = ReqAccessTokenSystemSettingLoginApiManagerMNV.this.activity.mUsername;
                String simcardId = activity_login.simcardId;

                memberAPI_login.system_settingV2New(nama_modul_login,mUsername,simcardId).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                        // The bar is closed before branching, so none of the navigation paths
                        // below has to close it.
                        closeProgressBar();
                        ResponseAPI<SystemSetting> responseAPI = response.body();
                        if (responseAPI == null) {

                            Intent intent = new Intent(activity_login, LoginOtpActivity.class);
                            intent.putExtra("no_hp",noHp_login);
                            intent.putExtra("nama",nama_login);
                            activity_login.startActivity(intent);
                            activity_login.showProgress(false);
                        } else if (responseAPI.isStatus() && responseAPI.getContent() != null) {

                            // sys_val selects the next login screen
                            SystemSetting systemSetting = responseAPI.getContent();
                            int sysVal = 1;
                            try {
                                sysVal = Integer.parseInt(systemSetting.getSys_val());
                            } catch (NumberFormatException nfe) {
                                // a blank or non-numeric value goes on to the OTP, as a failed request does
                            }
                            // Worked cases: sys_val "0" opens LoginDenganPINActivity, "2" reopens
                            // CekMNVActivity, "3" opens LoadingMNVActivity, and "1", "7" or "abc"
                            // (which leaves sysVal at 1) fall to the OTP branch.
                            if(sysVal == 0){
                                Intent intent = new Intent(activity_login, LoginDenganPINActivity.class);
                                intent.putExtra("no_hp",noHp_login);
                                intent.putExtra("nama",nama_login);
                                activity_login.startActivity(intent);
                                activity_login.showProgress(false);
                            } else  if(sysVal == 2){
                                // Restarts CekMNVActivity with the same extras, so the check can
                                // run again.
                                Intent intent = new Intent(activity_login, CekMNVActivity.class);
                                intent.putExtra("no_hp",noHp_login);
                                intent.putExtra("nama",nama_login);
                                activity_login.startActivity(intent);
                                activity_login.showProgress(false);
                            } else  if(sysVal == 3){
                                Intent intent = new Intent(activity_login, LoadingMNVActivity.class);
                                intent.putExtra("no_hp",noHp_login);
                                intent.putExtra("nama",nama_login);
                                activity_login.startActivity(intent);
                                activity_login.showProgress(false);
                            } else {
                                // The Intent is built from the outer application context, while
                                // the start still goes through activity_login.
                                Intent intent = new Intent(ReqAccessTokenSystemSettingLoginApiManagerMNV.this.context, LoginOtpActivity.class);
                                intent.putExtra("no_hp",noHp_login);
                                intent.putExtra("nama",nama_login);
                                activity_login.startActivity(intent);
                                activity_login.showProgress(false);
                            }

                        } else {

                            // Reached when the status is false or the content is null; both cases
                            // go to OTP rather than showing an error.
                            Intent intent = new Intent(ReqAccessTokenSystemSettingLoginApiManagerMNV.this.context, LoginOtpActivity.class);
                            intent.putExtra("no_hp",noHp_login);
                            intent.putExtra("nama",nama_login);
                            activity_login.startActivity(intent);
                            activity_login.showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable throwable) {
                        // This closes the outer manager's bar, while onResponse closes this inner
                        // manager's own bar.
                        ReqAccessTokenSystemSettingLoginApiManagerMNV.this.closeProgressBar();

                        Intent intent = new Intent(ReqAccessTokenSystemSettingLoginApiManagerMNV.this.context, LoginOtpActivity.class);
                        intent.putExtra("no_hp",noHp_login);
                        intent.putExtra("nama",nama_login);
                        activity_login.startActivity(intent);
                        activity_login.showProgress(false);

                    }
                });

            } catch (Exception e) {
                // Only a synchronous error while building or enqueuing lands here; unlike the
                // callbacks, it shows the STAE toast and opens no screen.
                if(activity_login!=null){
                    activity_login.showProgress(false);
                    Toast.makeText(activity_login,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: STAE.",Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}
