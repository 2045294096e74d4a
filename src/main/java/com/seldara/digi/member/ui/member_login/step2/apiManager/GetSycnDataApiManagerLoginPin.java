/*
 * Signs a member in with a PIN and refreshes their stored profile before the PIN check screen.
 * call() sends the activity's user name and SIM card id with the constructor's url to
 * accessTokenV1, and a successful reply's police access token is given to the inner
 * ShowGetSycnDataApiManagerNew. That manager sends the stored user name, password and SIM card id
 * to authenticatingNew. A valid reply's Member is saved to MemberRepository on a background
 * thread, and its fields are then copied into shared preferences and TokenManager before
 * CekPINMNVLoginActivity opens as a new task. Failed token requests show toasts, while failed
 * sign-ins mostly open NotifError with path "bottomnav".
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceNew;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINMNVLoginActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetSycnDataApiManagerLoginPin extends BaseManager implements ApiManager {
    Retrofit retrofit;
    MemberAPI memberAPI;
    LoginDenganPINActivity activity;
    Context context;
    String url;
    String nama_modul,noHp,nama;
    /**
     * Builds the token-less client used only for the token request; the inner manager uses its own
     * token-bearing client.
     */
    public GetSycnDataApiManagerLoginPin(LoginDenganPINActivity activity, String url) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul=nama_modul;
        this.noHp=noHp;
        this.nama=nama;
    }


    @Override
    public void call() {
        // Shown here and closed in both callbacks once the token request settles.
        showProgressBar();

        try {

            // User name and SIM card id come from fields on the activity rather than from shared
            // preferences.
            String noHpKt = activity.userName;

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(noHpKt);
            accessToken.setSimcardId(activity.simcardId);

            // This endpoint is accessTokenV1; the OTP login manager uses accessTokenV1bind for the
            // same kind of request.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    closeProgressBar();
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A null body and a false status without a message each get their own code, so
                    // the toast tells them apart.
                    if (responseAPI == null) {
                        String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLN.";
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        closeProgressBar();
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String message = responseAPI.getMessage();
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        } else {
                            String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSMN.";
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLF.";
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            if (activity != null) {
                String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLE.";
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The police access token in the content authorises the sign-in request, so the second
        // call waits until this reply has arrived.
        AccessToken accessTokenPolice = (AccessToken) responseAPI.getContent();
        if (accessTokenPolice != null) {
            new ShowGetSycnDataApiManagerNew(activity, accessTokenPolice.getPolice_access_token()).call();
        }else {
            String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN";
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Performs the authenticated sign-in and stores the returned member, using the police access
     * token for its client.
     */
    private class ShowGetSycnDataApiManagerNew extends BaseManager implements ApiManager {
        LoginDenganPINActivity homeFragment;
        MemberRepository memberRepository;

        Retrofit retrofit_login;
        Context context_login;
        MemberAPI memberAPI_login;
        SharedPreferenceTimerApi preferenceTimerApi;
        SharedPreferenceManager sharedPrefMgr;
        TokenManager tokenManager;
        public ShowGetSycnDataApiManagerNew(LoginDenganPINActivity homeFragment, String policeAccessToken) {
            super(homeFragment);
            this.homeFragment = homeFragment;
            // Uses ApiDigiClientPoliceNew, a different builder from the one the OTP login manager
            // uses.
            retrofit_login = ApiDigiClientPoliceNew.buildClient( homeFragment, policeAccessToken);
            context_login = homeFragment;
            memberAPI_login = retrofit_login.create(MemberAPI.class);
            sharedPrefMgr = new SharedPreferenceManager(homeFragment);
            // Built from the outer activity, which is the same object as homeFragment because
            // doProcessIfCallSuccess passes it in.
            tokenManager=new TokenManager(activity);
            preferenceTimerApi= new  SharedPreferenceTimerApi(homeFragment);
        }

        @Override
        public void call() {
            try {
                Member member = new Member();
                // Credentials are read from the activity's own sharedPrefMgr, not from the
                // sharedPrefMgr field created above.
                member.setUserName(homeFragment.sharedPrefMgr.getUserName());
                member.setPassword(homeFragment.sharedPrefMgr.getPassword());
                member.setSimcardId(homeFragment.sharedPrefMgr.getSimcardId());
                memberAPI_login.authenticatingNew(member).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> responseAPI = response.body();

                        if (responseAPI != null) {
                            // Both a null body and a reply that fails isResponseAPIValid open
                            // NotifError, but neither finishes the login screen.
                            if (isResponseAPIValid(responseAPI)) {
                                // This resolves to the inner class's doProcessIfCallSuccess, not
                                // the outer one that requests the token.
                                doProcessIfCallSuccess(responseAPI);
                            } else {
                                Intent i=new Intent(homeFragment,NotifError.class);
                                i.putExtra("path","bottomnav");
                                homeFragment.startActivity(i);
                            }
                        } else {
                            Intent i=new Intent(homeFragment,NotifError.class);
                            i.putExtra("path","bottomnav");
                            homeFragment.startActivity(i);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        try {
                            // Only SSL failures lead to the error screen
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                                LoginDenganPINActivity activity = homeFragment != null ? homeFragment : homeFragment;
                                Intent i=new Intent(activity,NotifError.class);
                                i.putExtra("path","bottomnav");
                                homeFragment.startActivity(i);
                            } else {
                                String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLF.";
                                Toast.makeText(homeFragment, message, Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Intent i=new Intent(homeFragment,NotifError.class);
                            i.putExtra("path","bottomnav");
                            homeFragment.startActivity(i);
                        }
                    }
                });
            }catch (Exception e){

                Intent i=new Intent(homeFragment,NotifError.class);
                i.putExtra("path","bottomnav");
                homeFragment.startActivity(i);
            }

        }

        @Override
        public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

            try {
                Member returnMember = (Member) responseAPI.getContent();
                // The repository write runs in doInBackground, and onPostExecute runs on the main
                // thread only after it ends, so the member is stored before preferences change and
                // the screen switches.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        memberRepository = new MemberRepository(activity);
                        try {
                            // A failure to store the member is caught inside doInBackground, so
                            // the preference update and navigation still happen.
                            memberRepository.createMember(returnMember);
                        } catch (Exception e) {

                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        try {
                            // Overwrites the stored credentials and profile with the server's
                            // copy, so the next request reads the refreshed values.
                            sharedPrefMgr.setUserName(returnMember.getUserName());
                            sharedPrefMgr.setMemberName(returnMember.getName());
                            sharedPrefMgr.setPassword(returnMember.getPassword());

                            sharedPrefMgr.setEmployeeId(returnMember.getNik());
                            sharedPrefMgr.setWalletId(returnMember.getWalletId());
                            sharedPrefMgr.setEntityName(returnMember.getEntityName());
                            sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());
                            sharedPrefMgr.setNoHp(returnMember.getNoHp());

                            sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());
                            sharedPrefMgr.setEmail(returnMember.getEmail());
                            sharedPrefMgr.setTimeZone(returnMember.getTimeZone());

                            sharedPrefMgr.setAvc("lautaro");
                            sharedPrefMgr.seturlgokil("");

                            sharedPrefMgr.setSimcardId(returnMember.getSimcardId());
                            // Passes the returned user name and password to TokenManager as well,
                            // alongside the preference copies.
                            tokenManager.saveClientInfo(returnMember.getUserName(), returnMember.getPassword());

                        } catch (Exception e) {
                            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
                        }
                        Intent intent_kirim = new Intent(activity, CekPINMNVLoginActivity.class);
                        // Clearing the task makes the PIN check screen the root, so Back cannot
                        // return to the PIN login screen.
                        intent_kirim.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent_kirim);
                        activity.finish();
                    }
                }.execute();

            }catch (Exception e){

            }
        }
    }
}
