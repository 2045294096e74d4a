/*
 * Checks the PIN-login session in two chained asynchronous calls. First it asks the helper client
 * for an access token, using the stored username, the SIM card id and the given url. Then an inner
 * manager, whose client is built from the police access token that comes back, authenticates again
 * with the stored username, password and SIM card id. Both stages read credentials from the
 * activity's sharedPrefMgr. When a call fails, the code either opens the NotifError screen with
 * path "sycnlogin" or logs out, depending on the response message.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceNew;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The second stage runs only from doProcessIfCallSuccess, after the token request succeeds, so the
 * inner manager never starts on its own.
 */
public class GetSycnDataPINApiManager extends BaseManager implements ApiManager {

    /**
     * This field serves as the Context for toasts and intents and as the target of dologout and
     * startActivity in every callback.
     */
    LoginDenganPINActivity activity;
    Retrofit retrofit;
    MemberAPI memberAPI;
    Context context;
    String url;


    /**
     * The url is not used until call(), where it goes into the token request. The token-free
     * helper client is built here once per manager.
     */
    public GetSycnDataPINApiManager(LoginDenganPINActivity activity, String url) {
        super(activity);
        this.activity = activity;
     this.context =activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        // This try covers only building and enqueueing the request. The callbacks run later and
        // are outside it, so they handle their own failures.
        try {
            String username = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {

                    // Retrofit gives a null body for non-2xx responses or an empty payload, and
                    // both go to the error screen.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if (responseAPI == null) {

                        Intent pnmLoadingIntent = new Intent(activity, NotifError.class);
                        pnmLoadingIntent.putExtra("path", "sycnlogin");
                       activity.startActivity(pnmLoadingIntent);
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {

                        // The check is a case-sensitive substring match. For example, "Akun
                        // terblokir" contains "blokir", so the user is logged out after the toast.
                        // Any other non-empty message opens NotifError instead.
                        if (responseAPI.getMessage().contains("blokir")) {
                            Toast.makeText(activity, responseAPI.getMessage(), Toast.LENGTH_SHORT).show();
                            activity.dologout();
                        } else {
                            Intent pnmLoadingIntent = new Intent(activity, NotifError.class);
                            pnmLoadingIntent.putExtra("path", "sycnlogin");
                           activity.startActivity(pnmLoadingIntent);
                        }
                    } else {
                        // This branch covers a false status with a null or empty message, and it
                        // ends on the same error screen as a missing body.
                        Intent pnmLoadingIntent = new Intent(activity, NotifError.class);
                        pnmLoadingIntent.putExtra("path", "sycnlogin");
                       activity.startActivity(pnmLoadingIntent);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Transport failures such as a timeout or no connection show the same
                    // NotifError screen as a rejected response.
                    Intent pnmLoadingIntent = new Intent(activity, NotifError.class);
                    pnmLoadingIntent.putExtra("path", "sycnlogin");
                   activity.startActivity(pnmLoadingIntent);
                }
            });
        } catch (Exception e) {
            if (activity != null) {
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            ShowGetSycnDataPINApiManagerNew access = new ShowGetSycnDataPINApiManagerNew(activity, accessToken.getPolice_access_token());
            access.call();
        } else {
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This is the authenticated second stage. Its Retrofit client comes from
     * ApiDigiClientPoliceNew.buildClient with the token, which keeps it separate from the outer
     * helper client.
     */
    private class ShowGetSycnDataPINApiManagerNew  extends BaseManager implements ApiManager {
        LoginDenganPINActivity loginDenganPINActivity;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        Context context_login;
        MemberRepository memberRepository;
        SharedPreferenceManager sharedPrefMgr;
        SharedPreferenceTimerApi preferenceTimerApi;

        public ShowGetSycnDataPINApiManagerNew(LoginDenganPINActivity loginDenganPINActivity, String token_access) {
            super(loginDenganPINActivity);

            this.loginDenganPINActivity = loginDenganPINActivity;
            this.context_login =loginDenganPINActivity;
            // The token given to the constructor is the only thing that authorises this client, so
            // a null or expired token affects every request it makes.
            this. retrofit_login = ApiDigiClientPoliceNew.buildClient(loginDenganPINActivity, token_access);
            this. memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(loginDenganPINActivity);
            this.preferenceTimerApi = new SharedPreferenceTimerApi(loginDenganPINActivity);

        }

        @Override
        public void call() {
            try {
                Member member = new Member();
                // The credentials come from the activity's sharedPrefMgr, not from this class's
                // own sharedPrefMgr field.
                member.setUserName(loginDenganPINActivity.sharedPrefMgr.getUserName());
                member.setPassword(loginDenganPINActivity.sharedPrefMgr.getPassword());
                member.setSimcardId(loginDenganPINActivity.sharedPrefMgr.getSimcardId());
                memberAPI_login.authenticatingNew(member).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {

                        ResponseAPI<Member> responseAPI = response.body();
                        if (responseAPI != null) {

                            // If the inherited isResponseAPIValid check passes, this callback does
                            // nothing more. If it fails, a warning appears, and the user is logged
                            // out only when the message contains "terblokir" or "Terblokir".
                            boolean formatResponseValid = isResponseAPIValid(responseAPI);
                            if (formatResponseValid == false) {
                                ToastActivity.toastWarningNya("Ada Perubahan Data Karyawan , Silahkan Login Ulang.", loginDenganPINActivity.getApplicationContext(), loginDenganPINActivity.getLayoutInflater());

                                if (responseAPI.getMessage() != null && (responseAPI.getMessage().contains("terblokir") || responseAPI.getMessage().contains("Terblokir"))) {
                                    loginDenganPINActivity.dologout();
                                }
                            }
                        } else {
                            // A missing body always brings the warning followed by a logout,
                            // unlike the outer stage, which shows the error screen in that case.
                            ToastActivity.toastWarningNya("Ada Perubahan Data Karyawan , Silahkan Login Ulang.", loginDenganPINActivity.getApplicationContext(), loginDenganPINActivity.getLayoutInflater());
                            loginDenganPINActivity.dologout();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {

                        // A network failure here does not log out. It reuses the NotifError screen
                        // with the same "sycnlogin" path.
                        Intent pnmLoadingIntent = new Intent(loginDenganPINActivity, NotifError.class);
                        pnmLoadingIntent.putExtra("path", "sycnlogin");
                        loginDenganPINActivity.startActivity(pnmLoadingIntent);
                    }
                });
            } catch (Exception e) {

            }
        }
    }
}
