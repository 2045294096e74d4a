/*
 * Places a prepaid order in two chained asynchronous requests. The first asks the member API for
 * an access token, sending the given url plus the username and SIM card id from the activity's
 * sharedPrefMgr. If that succeeds, doProcessIfCallSuccess builds the nested TransSignApiManager
 * with the returned police token. That manager sends the signed_message to prepaidTransSignV4 and
 * passes a nonzero transaction id to activity.checkPayStatus. All outcomes report through the same
 * PDAMActivity: most failures hide buttonCek and call notifyUserForPrepaidOrderStatus with "2" and
 * a distinct code suffix.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransParams;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Outer step: gets the access token, then hands control to the inner manager; nothing happens
 * until call() is invoked.
 */
public class ReqAccessTokenPDAMTransSignApiManager extends BaseManager implements ApiManager {

    PDAMActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Endpoint identifier sent inside the token request; it is not used to address the request
     * itself.
     */
    String url;
    /**
     * Not used by the token request; it is only carried through to the inner manager unchanged.
     */
    String signed_message;


    public ReqAccessTokenPDAMTransSignApiManager(PDAMActivity activity,String url,String signed_message) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        // The token request uses the shared helper client without a token, while the inner step
        // builds its own client that carries the token it receives here.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signed_message = signed_message;

    }

    @Override
    public void call() {
        // Covers only building and enqueuing the request. The callbacks run later, so exceptions
        // thrown inside them are not caught here.
        try{
        // A failure reading sharedPrefMgr lands in the catch below and reports code RTGE.
        String userName = activity.sharedPrefMgr.getUserName();
        AccessToken accessToken = new AccessToken();
        accessToken.setUrl(url);
        accessToken.setUserName(userName);
        accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
        memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
            @Override
            public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                ResponseAPI responseAPI = response.body();

                // Three outcomes: a null body (e.g. a non-2xx HTTP status in Retrofit) gives RTGN,
                // status true continues to the signing step, and status false gives RTGA.
                if(responseAPI == null){
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGN.","2");
                }else if(responseAPI.isStatus()){
                    doProcessIfCallSuccess(responseAPI);
                }else{
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGA.","2");
                }

            }

            @Override
            public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                // Reached on transport failures such as no connection or timeout, before any HTTP
                // response exists.
                activity.buttonCek.setVisibility(View.GONE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGF.","2");

            }
        });
        }catch (Exception e)
        {

            if(activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGE.","2");
            }

        }
    }

    /**
     * Receives the raw ResponseAPI, so the content is cast to AccessToken; a null content reuses
     * code RTGN, the same code as a null body.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        AccessToken data = (AccessToken) responseAPI.getContent();
        if(data !=null) {
            // A fresh inner manager is created per token; the police access token becomes its
            // client credential and signed_message is forwarded as the sign parameter.
            ReqAccessTokenPDAMTransSignApiManager.TransSignApiManager signApiManager = new ReqAccessTokenPDAMTransSignApiManager.TransSignApiManager(activity, data.getPolice_access_token(), signed_message);
            signApiManager.call();

        }else{
            activity.buttonCek.setVisibility(View.GONE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGN.","2");

        }
    }

    /**
     * Second step; it can only run after a token has been obtained, because its Retrofit client is
     * built from that token in the constructor.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {

        PDAMActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        PPOBTransactionAPI transactionAPI;
        String signed_message_login;

        public TransSignApiManager(PDAMActivity activity_login,String token_access,String signed_message_login) {
            super(activity_login);
            this.activity_login = activity_login;
            context_login = activity_login.getApplicationContext();
            // Every request made through transactionAPI carries token_access via this client.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login,token_access);
            transactionAPI = retrofit_login.create(PPOBTransactionAPI.class);
            this.signed_message_login = signed_message_login;
        }

        @Override
        public void call() {
            try {

                // Only the sign, username and SIM card id are sent; the order details are expected
                // to be carried inside the signed message.
                PrepaidTransParams params = new PrepaidTransParams();
                params.setSign(signed_message_login);
                params.setUserName(activity_login.sharedPrefMgr.getUserName());
                params.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());
                transactionAPI.prepaidTransSignV4(params).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        ResponseAPI<PrepaidTransactionResponse> responseAPI = response.body();

                        // A non-null body is judged by its content, not its status flag. These two
                        // error paths keep buttonCek as it is and show the server's own message.
                        if(responseAPI != null) {

                            if (responseAPI.getContent() == null) {
                                // Appends ". Kode: PTGN." after the server message, e.g. "Failed"
                                // becomes "Failed. Kode: PTGN."; a null message becomes "null.
                                // Kode: PTGN.".
                                String message = responseAPI.getMessage()+". Kode: PTGN.";
                                activity_login.notifyUserForPrepaidOrderStatus(message, "2");

                            } else {
                                PrepaidTransactionResponse prepaidTransactionResponse = responseAPI.getContent();
                                // Id 0 counts as no transaction created. Example: message "Failed"
                                // gives "Failed Kode: PTGI.", with no period before Kode, unlike
                                // PTGN.
                                if (prepaidTransactionResponse.getId() == 0) {
                                    String message = responseAPI.getMessage()+" Kode: PTGI.";
                                    activity_login.notifyUserForPrepaidOrderStatus(message, "2");
                                } else {
                                    // Only a nonzero id reaches checkPayStatus.
                                    activity_login.checkPayStatus(prepaidTransactionResponse.getId());
                                }

                            }
                        }else{
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PTGA.","2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // The match is case-sensitive on "SSL" or "ssl", so "Ssl" falls to
                            // PTGF. A null exception message throws here and is reported as PTGE
                            // by the catch below.
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {

                                // Apart from this null check, the SSL branch differs from the
                                // other branch only in its code, PTGS versus PTGF.
                                if (activity_login != null) {

                                    activity_login.buttonCek.setVisibility(View.GONE);
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PTGS.","2");

                                }

                            } else {
                                activity_login.buttonCek.setVisibility(View.GONE);
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PTGF.","2");
                            }
                        }catch (Exception e){
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PTGE.","2");
                        }

                    }
                });

            }catch (Exception e)
            {

                if(activity_login != null) {
                    activity_login.buttonCek.setVisibility(View.GONE);
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PTGE.","2");
                }

            }
        }


    }



}
