/*
 * Refreshes the member session behind the quick menu in two chained network calls. The outer
 * manager posts the url, the stored user name and the SIM card id to get an access token. On
 * success, the inner manager builds a client that carries that token and re-authenticates the
 * member with the stored user name, password and SIM card id. The returned member is checked
 * against the employee id, user name and absensi id cached in the activity's sharedPrefMgr: a null
 * member or any mismatch shows a warning and does a silent logout, while a full match updates the
 * stored member and stamps the auth timer. The first stage reports errors as toasts with distinct
 * codes, and the second stage opens the NotifError screen with path "bottomnav".
 */
package com.seldara.digi.member.ui.member_quick_menu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceNew;
import com.seldara.digi.architecture.api.TokenManager;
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
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * First stage of the refresh. It is started through call() and, on a successful token response,
 * hands off to the inner manager.
 */
public class GetSycnDataApiManagerQuickmenu extends BaseManager implements ApiManager {
    QuickMenuActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Only url is read later: it goes into the body of the token request.
     */
    String url,nama_modul,noHp,nama;

    /**
     * Uses the client from ApiDigiClientPoliceHelper, which is given no token, because this stage
     * is the one that obtains the token.
     */
    public GetSycnDataApiManagerQuickmenu(QuickMenuActivity activity,String url) {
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

    @Override
    public void call() {
        // The try only covers building and enqueueing the request. Exceptions thrown later inside
        // the callbacks are not caught here.
        try{
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(accessToken);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> responseAPICall, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit gives a null body for a non-2xx response or an empty body, so both
                    // cases end here with the SSLN toast.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if(responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLN.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only a true status goes on to the second stage. On that path the progress
                    // bar is left open here, unlike the other outcomes.
                    if(responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    }else{
                        closeProgressBar();
                        // A server message is shown only when it is non-null and non-empty.
                        // Otherwise the generic SSMN text is shown.
                        if(responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String msg = responseAPI.getMessage();
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSMN.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> responseAPICall, Throwable t) {
                    // Transport-level failures, such as timeouts or no connection, end here with
                    // code SSLF.
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLF.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e){
            // This guards the toast in case the request could not even be built. Its code, SSLE,
            // tells it apart from callback failures.
            if( activity != null) {
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null) {
            // Re-authenticate the member with the freshly obtained police access token
            ShowGetSycnDataApiManagerNew showGetSycnDataApiManager = new ShowGetSycnDataApiManagerNew(activity, accessToken.getPolice_access_token());
            showGetSycnDataApiManager.call();
        } else {
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * This is a non-static inner class, so it can read the outer activity field, which the
     * constructor uses for TokenManager.
     */
    private class ShowGetSycnDataApiManagerNew extends BaseManager implements ApiManager {
        QuickMenuActivity homeFragment;
        Context context;
        Retrofit retrofit;
        MemberAPI memberAPI;

        SharedPreferenceManager sharedPrefMgr;

        MemberRepository memberRepository;
        TokenManager tokenManager;

        /**
         * Holds the timestamp written after a successful re-authentication.
         */
        SharedPreferenceTimerApi preferenceTimerApi;

        public ShowGetSycnDataApiManagerNew(QuickMenuActivity homeFragment, String token_access) {
            super(homeFragment);
            this.homeFragment = homeFragment;
            this.context = homeFragment;
            // This client is built with the token from the first stage, so the authenticatingNew
            // request is sent with it.
            this.retrofit = ApiDigiClientPoliceNew.buildClient(homeFragment,token_access);
            this.memberAPI = retrofit.create(MemberAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(homeFragment);
            this.tokenManager = new TokenManager(activity);
            this.preferenceTimerApi = new SharedPreferenceTimerApi(homeFragment);
        }

        @Override
        public void call() {
            try {
                // The credentials come from the activity's own sharedPrefMgr, not from the
                // instance created in the constructor.
                Member member = new Member();
                member.setUserName(homeFragment.sharedPrefMgr.getUserName());
                member.setPassword(homeFragment.sharedPrefMgr.getPassword());
                member.setSimcardId(homeFragment.sharedPrefMgr.getSimcardId());
                Call<ResponseAPI<Member>> call = memberAPI.authenticatingNew(member);
                call.enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> responseAPICall, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> responseAPI = response.body();
                        if(responseAPI != null) {
                            // Validity is decided by the inherited isResponseAPIValid. Only a
                            // valid response reaches the identity checks.
                            if (isResponseAPIValid(responseAPI)) {
                                doProcessIfCallSuccessNew(responseAPI);
                            } else {
                                if(responseAPI.getMessage() != null) {
                                    // Messages are matched by substring. Two known server messages
                                    // force a silent logout, and any other message opens the error
                                    // screen.
                                    if(responseAPI.getMessage().contains("Member Tidak Ditemukan")) {
                                        ToastActivity.toastWarningNya("" + "Data Karyawan Terblokir, Silahkan hubungi CS PNMDigi."
                                                , homeFragment.getApplicationContext(), homeFragment.getLayoutInflater());
                                        homeFragment.doSilentLogout();

                                    } else if (responseAPI.getMessage().contains("Mobile phone (sid) tidak teregistrasi !")) {
                                        ToastActivity.toastWarningNya("" + "Mobile phone tidak teregistrasi, Silahkan hubungi CS PNMDigi."
                                                , homeFragment.getApplicationContext(), homeFragment.getLayoutInflater());
                                        homeFragment.doSilentLogout();

                                    }else{
                                        // The "bottomnav" path extra is passed to NotifError by
                                        // every error branch of this stage.
                                        Intent intent=new Intent(homeFragment, (Class<?>) NotifError.class);
                                        intent.putExtra("path","bottomnav");
                                        homeFragment.startActivity(intent);


                                    }
                                } else {
                                    Intent intent=new Intent(homeFragment, (Class<?>) NotifError.class);
                                    intent.putExtra("path","bottomnav");
                                    homeFragment.startActivity(intent);



                                }
                            }
                        }else{
                            // A null body, meaning a non-2xx or empty response, opens the error
                            // screen without a toast.
                            Intent intent=new Intent(homeFragment, (Class<?>) NotifError.class);
                            intent.putExtra("path","bottomnav");
                            homeFragment.startActivity(intent);

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> responseAPICall, Throwable t) {
                        try {
                            closeProgressBar();
                            // Only failures whose message mentions SSL open the error screen.
                            // Other failures just close the progress bar. A null message makes
                            // contains throw, which the catch below turns into the error screen.
                            if(t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))
                            {
                                if(homeFragment != null) {

                                    Intent intent=new Intent(homeFragment, (Class<?>) NotifError.class);
                                    intent.putExtra("path","bottomnav");
                                    homeFragment.startActivity(intent);

                                }else{
                                    Intent intent=new Intent(homeFragment, (Class<?>) NotifError.class);
                                    intent.putExtra("path","bottomnav");
                                    homeFragment.startActivity(intent);

                                }
                            }
                        }catch (Exception e){
                            // This reached on any exception inside onFailure, most likely a
                            // throwable with no message.
                            closeProgressBar();
                            Intent intent=new Intent(homeFragment, (Class<?>) NotifError.class);
                            intent.putExtra("path","bottomnav");
                            homeFragment.startActivity(intent);

                        }
                    }
                });
            }catch (Exception e){
                // Covers exceptions while building the Member or enqueueing the call.
                closeProgressBar();
                Intent intent=new Intent(homeFragment, (Class<?>) NotifError.class);
                intent.putExtra("path","bottomnav");
                homeFragment.startActivity(intent);

            }

        }

        /**
         * Runs the identity checks in a fixed order: null member, then employee id against nik,
         * then user name, then absensi id. The first failure shows a warning and logs out, and
         * only a full match persists the data.
         */
        public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
            Member returnMember = (Member) responseAPI.getContent();


            // An exception from these checks, for example a null cached employee id, is caught by
            // the empty catch below, so no logout and no update take place.
            try {
                if( returnMember == null) {
                    ToastActivity.toastWarningNya(""+"Data Karyawan Kosong, Silahkan Login Ulang."
                            , homeFragment.getApplicationContext(), homeFragment.getLayoutInflater());
                    homeFragment.doSilentLogout();

                }  else if (!homeFragment.sharedPrefMgr.getEmployeeId().equals(returnMember.getNik())) {
                    ToastActivity.toastWarningNya(""+"Ada Perubahan Data Karyawan , Silahkan Login Ulang."
                            , homeFragment.getApplicationContext(), homeFragment.getLayoutInflater());
                    homeFragment.doSilentLogout();

                } else if (!homeFragment.sharedPrefMgr.getUserName().equals(returnMember.getUserName())) {
                    ToastActivity.toastWarningNya(""+"Ada Perubahan Data Karyawan , Silahkan Login Ulang."
                            , homeFragment.getApplicationContext(), homeFragment.getLayoutInflater());
                    homeFragment.doSilentLogout();

                } else if (!homeFragment.sharedPrefMgr.getAbsensiId().equals(returnMember.getAbsensiId())) {
                    ToastActivity.toastWarningNya(""+"Ada Perubahan Data Karyawan , Silahkan Login Ulang."
                            , homeFragment.getApplicationContext(), homeFragment.getLayoutInflater());
                    homeFragment.doSilentLogout();

                } else {
                    // Store the refreshed member data, then update the cached session values
                    new AsyncTask<Void, Void, Void>() {
                        // The repository update runs off the main thread.
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // A failed update is only logged, so onPostExecute still runs and the
                            // preferences are still written.
                            memberRepository = new MemberRepository(homeFragment);
                            try {
                                memberRepository.updateMember(returnMember);
                            } catch (Exception e) {
                                Log.d("LLLLL", String.valueOf(e.getMessage()));
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Runs on the main thread after the background work. The values
                            // written back are the ones that matched in the checks above.
                            homeFragment.sharedPrefMgr.setUserName(returnMember.getUserName());
                            homeFragment.sharedPrefMgr.setEmployeeId(returnMember.getNik());
                            homeFragment.sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());

                            // The pattern is day-month-year with 24-hour time, in the device's
                            // default time zone.
                            SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            String dateTime = date.format(new Date());
                            // Records when this re-authentication last succeeded.
                            preferenceTimerApi.setAuthTimer(dateTime);

                        }

                    }.execute();


                }
            } catch (Exception e) {}

        }

    }
}
