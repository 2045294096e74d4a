/*
 * Runs the second BPJS prepaid chain, which submits a message that was signed earlier. call()
 * requests a token for the url given at construction, and when the body has status true and
 * non-null content, doProcessIfCallSuccess starts an inner TransSignApiManager with the police
 * access token and the stored signedMessage. That inner manager posts the signed message with the
 * username and simcard id, and a response holding a non-zero transaction id hands that id to the
 * activity's checkPayStatus. Token and transport failures hide buttonCek, start the countdown
 * timer, set timerHasStarted and notify the user with a code, while a body lacking content or id
 * only notifies with the server's message.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenBPJSTransSignApiManager extends BaseManager implements ApiManager {

    MemberAPI memberAPI;
    BpjsActivity activity;
    Context context;
    Retrofit retrofit;
    String url;
    /**
     * Received at construction and forwarded unchanged to the inner manager; the token step never
     * reads it.
     */
    String signedMessage;

    public ReqAccessTokenBPJSTransSignApiManager(BpjsActivity activity,String url,String signedMessage) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        // Plain helper client for the token request; the transaction call builds a separate client
        // with the token.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signedMessage = signedMessage;
    }

    @Override
    public void call() {
        // Exceptions before enqueue, such as a null sharedPrefMgr, are reported as RTGE; later
        // outcomes arrive in the callback.
        try {
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken tokenparam = new AccessToken();
            tokenparam.setUrl(url);
            tokenparam.setUserName(userName);
            tokenparam.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberAPI.accessTokenV1(tokenparam).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI accessTokenResponse = response.body();
                    // A non-2xx reply gives a null body in Retrofit, so HTTP errors end here as
                    // RTGN.
                    if (accessTokenResponse == null) {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.","2");
                        return;
                    }
                    // Status false gets the same UI reset as the other token failures under code
                    // RTGA.
                    if (accessTokenResponse.isStatus() == true) {
                        doProcessIfCallSuccess(accessTokenResponse);
                    } else {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;

                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGA.","2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Transport or conversion failures of the token call are reported as RTGF
                    // without looking at the throwable.
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;

                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGF.","2");
                }
            });
        }catch (Exception ex){
            if( activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.countDownTimer.start();
                activity.timerHasStarted = true;

                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" +" Kode: RTGE.","2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI){
        // Null content reuses RTGN from the null-body case, so both look the same to the user.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null){
            // A new inner manager is built per token since its client is built from it;
            // signedMessage is passed on as given.
            new TransSignApiManager(activity,accessToken.getPolice_access_token(),signedMessage).call();
        }else{
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.","2");
        }
    }

    /**
     * Non-static inner class, created through the outer instance; its activity and signedMessage
     * fields receive the same values the outer ones hold.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {
        BpjsActivity activity;
        Retrofit retrofit;
        Context context;
        PPOBTransactionAPI transactionAPI;
        String signedMessage;

        public TransSignApiManager(BpjsActivity activity, String token,String signedMessage) {
            super(activity);
            this.activity = activity;
            context = activity.getApplicationContext();
            // The client is built from the token, so each instance of transactionAPI works with
            // that one token.
            retrofit = ApiDigiClientPolice.buildClient(context, token);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
            this.signedMessage = signedMessage;
        }

        @Override
        public void call() {
            try {
                // Only three values are sent: the sign plus username and simcard id from shared
                // preferences.
                PrepaidTransParams prepaidTransParams  = new PrepaidTransParams();
                prepaidTransParams.setSign(signedMessage);
                prepaidTransParams.setUserName(activity.sharedPrefMgr.getUserName());
                prepaidTransParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());

                // Replies carry a PrepaidTransactionResponse whose id decides the next step.
                transactionAPI.prepaidTransSignV4(prepaidTransParams).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        final ResponseAPI prepaidTransactionResponse = response.body();

                        // With a body present the content decides: null content gives PTGN, id 0
                        // gives PTGI, any other id goes to checkPayStatus. PTGN and PTGI show the
                        // server's message and leave buttonCek and the timer as they were, unlike
                        // the other failures.
                        if (prepaidTransactionResponse != null) {

                            if ((PrepaidTransactionResponse) prepaidTransactionResponse.getContent() == null) {
                                activity.notifyUserForPrepaidOrderStatus(prepaidTransactionResponse.getMessage() + " Kode: PTGN.","2");
                            } else if ((((PrepaidTransactionResponse) prepaidTransactionResponse.getContent())).getId() == 0) {
                                activity.notifyUserForPrepaidOrderStatus(prepaidTransactionResponse.getMessage() + " Kode: PTGI.","2");
                            } else {
                                // This branch does no UI reset; buttonCek and the timer are left
                                // as they were when the id is handed over.
                                activity.checkPayStatus(((PrepaidTransactionResponse) prepaidTransactionResponse.getContent()).getId());
                            }
                        } else {
                            // A null body, such as from a non-2xx reply, gets the full UI reset
                            // under PTGA.
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGA.","2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // Messages containing SSL in upper or lower case get PTGS and others
                            // PTGF; a throwable with a null message makes contains throw, and the
                            // catch below then reports PTGE.
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                                if(activity != null ){
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGS.","2");
                                }
                            } else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.countDownTimer.start();
                                activity.timerHasStarted = true;
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGF.","2");

                            }
                        }
                        catch (Exception e){
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGE.","2");
                        }
                    }
                });

            }catch (Exception ex){
                // Only failures while building or queueing the request reach here, sharing PTGE
                // with the callback's catch.
                if( activity != null ) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGE.","2");
                }

            }
        }



    }

}
