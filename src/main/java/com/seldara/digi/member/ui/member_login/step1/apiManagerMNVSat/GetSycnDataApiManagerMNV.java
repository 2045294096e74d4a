/*
 * Runs a two-request login sync for LoadingMNVActivity. It first posts the activity's user name,
 * SIM card id and the given url to accessTokenV1 on a client built without a token, then passes
 * the returned police access token to the private ShowGetSycnDataApiManagerNew, whose client is
 * built from that token. That second step authenticates again with the credentials held in the
 * activity's sharedPrefMgr, stores the returned Member in the repository and in preferences, and
 * opens CekPINMNVLoginActivity. Failures in the first step end in a toast; failures in the second
 * open NotifError.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat;

import android.app.Activity;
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
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.LoadingMNVActivity;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * First step of the chain. It reads userName and simcardId from the activity fields when call()
 * runs, so those fields must be set before then.
 */
public class GetSycnDataApiManagerMNV extends BaseManager implements ApiManager {
    LoadingMNVActivity activity;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;
    Context context;
    String nama_modul,noHp,nama;


    public GetSycnDataApiManagerMNV(LoadingMNVActivity activity,
                            String url
                              ) {
        super(activity);
        this.activity = activity;
        // Keeps the application context, but every toast in this class is raised with activity
        // itself.
        this.context = activity.getApplicationContext();
        // The shared helper client carries no access token, because getting that token is the
        // purpose of this first request.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
    }

    @Override
    public void call() {
        // Each failure path in this outer class closes this bar. On success this class leaves it
        // open while the second request runs.
        showProgressBar();
        try {
            String userName = activity.userName;
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.simcardId);

            // enqueue returns at once, and Retrofit delivers the callbacks later on Android's main
            // thread, which is why they can show toasts directly.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // Retrofit leaves body() null for non-2xx responses as well as for empty ones,
                    // so both cases land here.
                    if (responseAPI == null) {
                        closeProgressBar();
                        // The failure texts are identical except for the trailing code, so a toast
                        // shows which branch produced it.
                        Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLN.",Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        closeProgressBar();
                        // A non-empty server message is shown as it is; a null or empty message
                        // falls back to the fixed text.
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String msisdn_ = responseAPI.getMessage();
                            Toast.makeText(activity,msisdn_,Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSMN.",Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable throwable) {
                    closeProgressBar();
                    Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLF.",Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e)
        {
            // Only exceptions thrown while building or enqueuing the request reach this catch.
            // Errors from the request itself arrive in onFailure.
            if(activity != null){
                Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLE.",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Null content is handled like a failed call even though the status was true.
        final  AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null){
            // Only the police access token is passed on. The inner manager reads the credentials
            // again from the activity.
            new GetSycnDataApiManagerMNV.ShowGetSycnDataApiManagerNew(activity, accessToken.getPolice_access_token()).call();
        }else{
            closeProgressBar();
            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step. As an inner class it can reach the outer instance, which doProcessIfCallSuccess
     * uses to build the repository.
     */
    private class ShowGetSycnDataApiManagerNew extends BaseManager implements ApiManager {
        MemberRepository memberRepository;
        LoadingMNVActivity activity;
        Retrofit retrofit;
        MemberAPI memberAPI;
        SharedPreferenceManager sharedPrefMgr;
        Context context;
        TokenManager tokenManager;

        SharedPreferenceTimerApi preferenceTimerApi;

        public ShowGetSycnDataApiManagerNew(LoadingMNVActivity activity, String token_access) {
            super(activity);
            this.activity = activity;
            this.context = activity;
            // Unlike the outer client, this one is built from the token returned by step one.
            retrofit = ApiDigiClientPoliceNew.buildClient(activity, token_access);
            memberAPI = retrofit.create(MemberAPI.class);
            // Preferences are written through this new manager, while the request credentials come
            // from the activity's own sharedPrefMgr.
            sharedPrefMgr = new SharedPreferenceManager(activity);
            tokenManager = new TokenManager(activity);

            preferenceTimerApi =new SharedPreferenceTimerApi(this.activity);
        }

        @Override
        public void call() {

            try {
                final Member member = new Member();
                // The user name, password and SIM card id must already be stored in preferences;
                // otherwise the request sends whatever those getters return.
                member.setUserName(activity.sharedPrefMgr.getUserName());
                member.setPassword(activity.sharedPrefMgr.getPassword());
                member.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                memberAPI.authenticatingNew(member).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> responseAPI = response.body();
                        if (responseAPI != null ) {
                            // isResponseAPIValid comes from BaseManager. An invalid response and a
                            // null body both open the same NotifError screen.
                            if (isResponseAPIValid(responseAPI)) {
                                doProcessIfCallSuccess(responseAPI);
                            } else {
                                //start activity
                                Intent intent = new Intent(activity, NotifError.class);
                                // Every error route in this inner class starts NotifError with the
                                // same path extra, bottomnav.
                                intent.putExtra("path", "bottomnav");
                                activity.startActivity(intent);
                                //end activity
                            }
                        } else {
                            //start activity
                            Intent intent = new Intent(activity, NotifError.class);
                            intent.putExtra("path", "bottomnav");
                            activity.startActivity(intent);
                            //end activity
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        try {
                            // If getMessage() returns null, contains throws and the catch below
                            // opens NotifError. The SSL and non-SSL branches also build the same
                            // intent, so every failure ends on that screen.
                            if(t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))
                            {
                                //start activity
                                Activity activity2 = null;
                                // activity2 is used only as the intent's context. The launch still
                                // goes through activity.
                                if(activity != null){
                                    activity2 = activity;
                                }
                                Intent intent = new Intent(activity2, NotifError.class);
                                intent.putExtra("path", "bottomnav");
                                activity.startActivity(intent);
                                //end activity
                            } else {
                                Intent intent = new Intent(activity, NotifError.class);
                                intent.putExtra("path", "bottomnav");
                                activity.startActivity(intent);
                            }
                        } catch (Exception e)
                        {
                            //start activity
                            Intent intent = new Intent(activity, NotifError.class);
                            intent.putExtra("path", "bottomnav");
                            activity.startActivity(intent);
                            //end activity
                        }
                    }
                });
            } catch (Exception e) {
                //start activity
                Intent intent = new Intent(activity, NotifError.class);
                intent.putExtra("path", "bottomnav");
                activity.startActivity(intent);
                //end activity
            }
        }

        @Override
        public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
            // Any exception in this method, for example a failed cast of the content to Member, is
            // caught and dropped without changing screens.
            try {
            final Member returnMember = (Member) responseAPI.getContent();
            //AsyncTask for Offline data write
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Uses the outer instance's activity, which is the same LoadingMNVActivity
                    // that was passed down to this class.
                    memberRepository = new MemberRepository(GetSycnDataApiManagerMNV.this.activity);

                    try {
                        // An exception from createMember is swallowed, so onPostExecute still runs
                        // and the preferences are still saved.
                        memberRepository.createMember(returnMember);
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        //Saving prefrences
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
                        // These two settings get fixed values instead of values from the member.
                        sharedPrefMgr.setAvc("lautaro");
                        sharedPrefMgr.seturlgokil("");

                        sharedPrefMgr.setSimcardId(returnMember.getSimcardId());

                        //save login to token manager
                        tokenManager.saveClientInfo(returnMember.getUserName(), returnMember.getPassword());
                    } catch (Exception e) {
                        // Runs if any save step throws. It passes the path, the module key,
                        // activity.no_hp and activity.userName, and by then activity.finish() has
                        // already been called.
                        new ReqAccessTokenSystemSettingLoginApiManagerMNVIsat(activity, "/get_system_setting/otp_login_kyw", "otp_login_kyw", activity.no_hp, activity.userName).call();
                    }
                }
            }.execute();

                Intent intent = new Intent(activity, CekPINMNVLoginActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so the PIN screen
                // becomes its only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);

                activity.finish();

        } catch (Exception e)
        {

        }
    }
}




}
