/*
 * Runs the transaction half of the prepaid flow. call() fetches an access token for url in the
 * same way as the sign flow, and doProcessIfCallSuccess passes its police access token and the
 * signed_message given to the constructor to an inner TransSignApiManager. That step sends the
 * signed message with the username and SIM card id to prepaidTransSignV4 and, when the reply holds
 * a nonzero transaction id, hands that id to the activity's checkPrepaidTransactionStatus.
 * Failures report a code naming the step and branch with status "2"; most also hide buttonCek and
 * start the countdown timer.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenMtixTransSignApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    Context context;
    MemberAPI memberAPI;
    MtixPNMActivity activity;
    String url;
    /**
     * Signed message given to the constructor; it is kept unchanged and forwarded into
     * TransSignApiManager, and it is the only order data this chain sends besides username and SIM
     * card id.
     */
    String signed_message;
    public ReqAccessTokenMtixTransSignApiManager(MtixPNMActivity activity, String url, String signed_message){
        super(activity);
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        // memberAPI is built on the helper client without a token and serves only the
        // accessTokenV1 request.
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signed_message = signed_message;
    }

    /**
     * Second step of the chain, created only from doProcessIfCallSuccess through an outer
     * instance; its activity and signed_message fields shadow the outer ones but receive the same
     * values.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {

        Retrofit retrofit;
        Context context;
        PPOBTransactionAPI transactionAPI;
        MtixPNMActivity activity;
        String signed_message;
        public TransSignApiManager(MtixPNMActivity activity, String token_access, String signed_message){
            super(activity);
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            // Built with the token from the first step, so the transaction request can only be
            // made after a successful token call.
            retrofit = ApiDigiClientPolice.buildClient(this.context, token_access);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
            this.signed_message = signed_message;
        }

        @Override
        public void call() {
            try{
                PrepaidTransParams prepaidTransParams = new PrepaidTransParams();
                prepaidTransParams.setSign(signed_message);
                prepaidTransParams.setUserName(this.activity.sharedPrefMgr.getUserName());
                prepaidTransParams.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());

                transactionAPI.prepaidTransSignV4(prepaidTransParams).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        ResponseAPI<PrepaidTransactionResponse> responseAPI = response.body();

                        // This step does not check isStatus: any non-null body is judged by its
                        // content and id alone.
                        if (responseAPI != null) {
                            // PTGN and PTGI put the server's own message in front of the code and
                            // only notify; buttonCek stays visible and the countdown timer is not
                            // started, unlike the other failure branches.
                            if (responseAPI.getContent() == null) {
                                String errorPesan = responseAPI.getMessage()+". Kode: PTGN.";
                                TransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorPesan, "2");
                            } else {
                                // An id of 0 counts as failure: content with id 0 gives PTGI,
                                // while content with id 1234 leads to
                                // checkPrepaidTransactionStatus(1234).
                                if (responseAPI.getContent().getId() == 0) {
                                    String errorPesan = responseAPI.getMessage()+" Kode: PTGI.";
                                    TransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorPesan, "2");
                                } else {
                                    int transactionId = responseAPI.getContent().getId();
                                    TransSignApiManager.this.activity.checkPrepaidTransactionStatus(transactionId);
                                }
                            }
                        } else {
                            // Retrofit gives a null body for a non-2xx HTTP reply, so a server
                            // error status here shows PTGA, where the sign step would show PSGN
                            // for the same case.
                            TransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                            TransSignApiManager.this.activity.countDownTimer.start();
                            TransSignApiManager.this.activity.timerHasStarted = true;
                            String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.";
                            TransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // Case-sensitive match on "SSL" and "ssl" only: "SSLException: ..."
                            // gets PTGS, while a message containing only "Ssl" goes to the PTGF
                            // branch.
                            if(t.getMessage().contains("SSL") || t.getMessage().contains("ssl")){
                                if(TransSignApiManager.this.activity != null) {
                                    TransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                                    TransSignApiManager.this.activity.countDownTimer.start();
                                    TransSignApiManager.this.activity.timerHasStarted = true;
                                    String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.";
                                    TransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
                                }
                            }else {
                                TransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                                TransSignApiManager.this.activity.countDownTimer.start();
                                TransSignApiManager.this.activity.timerHasStarted = true;
                                String errorPesan = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.";
                                TransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorPesan, "2");
                            }
                        }catch (Exception e){
                            // Any exception while handling the failure is reported as PTGE, the
                            // same code the outer catch uses.
                            TransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                            TransSignApiManager.this.activity.countDownTimer.start();
                            TransSignApiManager.this.activity.timerHasStarted = true;
                            String errorPesan = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.";
                            TransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorPesan, "2");
                        }
                    }
                });

            }catch (Exception e){
                // Only exceptions thrown synchronously while reading preferences, building params
                // or enqueueing reach this catch; callback code runs after call() has returned.
                if(this.activity != null) {
                    TransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                    TransSignApiManager.this.activity.countDownTimer.start();
                    TransSignApiManager.this.activity.timerHasStarted = true;
                    String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.";
                    TransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
                }
            }
        }

    }

    /**
     * First step: sends url, username and SIM card id to accessTokenV1 and, in onResponse, splits
     * on a null body, a positive status and a negative status; only the positive one continues the
     * chain.
     */
    @Override
    public void call() {
        try {
            final String username = this.activity.sharedPrefMgr.getUserName();
            AccessToken token = new AccessToken();
            token.setUrl(this.url);
            token.setUserName(username);
            token.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());

            memberAPI.accessTokenV1(token).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A non-2xx HTTP reply also gives a null body, so it is reported here as RTGN.
                    if (responseAPI == null) {
                        ReqAccessTokenMtixTransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                        ReqAccessTokenMtixTransSignApiManager.this.activity.countDownTimer.start();
                        ReqAccessTokenMtixTransSignApiManager.this.activity.timerHasStarted = true;
                        String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.";
                        ReqAccessTokenMtixTransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
                    } else if (responseAPI.isStatus()) {
                        // Only this branch moves on to the transaction step.
                        ReqAccessTokenMtixTransSignApiManager.this.doProcessIfCallSuccess(responseAPI);
                    } else {
                        ReqAccessTokenMtixTransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                        ReqAccessTokenMtixTransSignApiManager.this.activity.countDownTimer.start();
                        ReqAccessTokenMtixTransSignApiManager.this.activity.timerHasStarted = true;
                        String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.";
                        ReqAccessTokenMtixTransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Every network-level failure of the token request shows RTGF; the throwable's
                    // message is not inspected here.
                    String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.";
                    ReqAccessTokenMtixTransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                    ReqAccessTokenMtixTransSignApiManager.this.activity.countDownTimer.start();
                    ReqAccessTokenMtixTransSignApiManager.this.activity.timerHasStarted = true;
                    ReqAccessTokenMtixTransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");

                }
            });

        } catch (Exception e) {
            if (this.activity != null) {
                // RTGE marks a synchronous exception in call(), set apart from the server and
                // network codes above.
                String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.";
                ReqAccessTokenMtixTransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                ReqAccessTokenMtixTransSignApiManager.this.activity.countDownTimer.start();
                ReqAccessTokenMtixTransSignApiManager.this.activity.timerHasStarted = true;
                ReqAccessTokenMtixTransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
            }
        }
    }

    /**
     * Reads the AccessToken content and starts the transaction step with its police access token
     * and the stored signed_message. A null content reuses RTGN, so it looks the same to the user
     * as a null body in call().
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null ) {
            TransSignApiManager transSignApiManager = new TransSignApiManager(ReqAccessTokenMtixTransSignApiManager.this.activity,
                    accessToken.getPolice_access_token(), signed_message);
            transSignApiManager.call();
        }else{
            String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.";
            ReqAccessTokenMtixTransSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
            ReqAccessTokenMtixTransSignApiManager.this.activity.countDownTimer.start();
            ReqAccessTokenMtixTransSignApiManager.this.activity.timerHasStarted = true;
            ReqAccessTokenMtixTransSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");
        }
    }
}
