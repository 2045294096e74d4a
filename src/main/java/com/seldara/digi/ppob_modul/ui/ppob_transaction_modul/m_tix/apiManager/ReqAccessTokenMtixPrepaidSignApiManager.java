/*
 * Runs a two-request chain for a prepaid order started from MtixPNMActivity. call() asks MemberAPI
 * for an access token for the given url, username and SIM card id. On a positive status,
 * doProcessIfCallSuccess hands the returned police access token to a new inner
 * PrepainSignApiManager, whose call() sends the order fields to prepaidSignV4 and passes the
 * signed message to the activity's OnOrderPrePaid three seconds later. Every failure branch in
 * both steps does the same reset on shared activity fields (buttonCek hidden, countDownTimer
 * started, timerHasStarted set) and reports a message with status "2" and a code naming the step
 * and branch.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidSignParams;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenMtixPrepaidSignApiManager extends BaseManager implements ApiManager {


    Retrofit retrofit;
    Context context;
    MemberAPI memberAPI;
    MtixPNMActivity activity;
    String url;
    /**
     * Keeps the activity and url, and builds the token API on the helper's client, which is
     * created without any access token. The activity is dereferenced here for its application
     * context, so it must be non-null when the object is built.
     */
    public ReqAccessTokenMtixPrepaidSignApiManager(MtixPNMActivity activity, String url){
        super(activity);
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        // memberAPI is used only for the accessTokenV1 request in call(); the sign request uses a
        // separate client built later.
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    /**
     * Second step of the chain. As a non-static inner class it can only be created through an
     * outer instance, as doProcessIfCallSuccess does; its own activity field shadows the outer one
     * but receives the same activity.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {

        Retrofit retrofit;
        Context context;
        PPOBTransactionAPI transactionAPI;
        MtixPNMActivity activity;
        public PrepainSignApiManager(MtixPNMActivity activity, String token_access){
            super(activity);
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            // Unlike the outer token request, this client is built with the token returned by the
            // first step, so the sign request can only be made after a successful token call.
            retrofit = ApiDigiClientPolice.buildClient(this.context, token_access);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
        }


        @Override
        public void call() {
            try {
                // The number typed into prepaidMsisdn goes through Formatter.reFormatNoHP before
                // it is sent as no_pelanggan.
                String noPelanggan = Formatter.reFormatNoHP(this.activity.prepaidMsisdn.getText().toString());
                String password = null;
                try {
                    password = AESCrypt.encrypt(this.activity.passwordInput);
                }catch (Exception e){
                    e.printStackTrace();
                }

                password = password.replace("\n","");

                PrepaidSignParams prepaidSignParams = new PrepaidSignParams();
                prepaidSignParams.setWallet_id(this.activity.sharedPrefMgr.getWalletId());
                prepaidSignParams.setProduct_code(this.activity.selectedProduct.getKode());
                prepaidSignParams.setMember_id(this.activity.sharedPrefMgr.getEmployeeId());
                // User name and SIM card id are each set through both setter spellings the params
                // object offers, with the same shared preference value in each.
                prepaidSignParams.setUser_name(this.activity.sharedPrefMgr.getUserName());
                prepaidSignParams.setUserName(this.activity.sharedPrefMgr.getUserName());
                prepaidSignParams.setNo_hp(this.activity.sharedPrefMgr.getNoHp());
                prepaidSignParams.setPassword(password);
                prepaidSignParams.setSimcard_id(this.activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setNo_pelanggan(noPelanggan);
                // Channel code, number and reference, otp, ip address and pin are read straight
                // from activity fields at this moment, so the activity must have filled them
                // before call() runs.
                prepaidSignParams.setChannel_code(this.activity.ChannelCode);
                prepaidSignParams.setChannel_no(this.activity.ChannelNo);
                prepaidSignParams.setChannel_ref(this.activity.ChannelRef);
                prepaidSignParams.setOtp(this.activity.otp);
                prepaidSignParams.setIpaddress(this.activity.ipaddress);
                prepaidSignParams.setPin(this.activity.pin);


                // Here a non-null body counts as success only when isStatus is true, as in the
                // token step.
                transactionAPI.prepaidSignV4(prepaidSignParams).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        // Retrofit leaves body() null for a non-2xx HTTP reply, so a server error
                        // status also takes the PSGN branch below.
                        ResponseAPI responseAPI = response.body();
                        if(responseAPI != null && responseAPI.isStatus()){
                            final String signed_message = (String) responseAPI.getContent();
                            // postDelayed queues the runnable on buttonCek's handler to run after
                            // 3*1000 = 3000 ms; signed_message is a final local so the runnable
                            // can capture it.
                            PrepainSignApiManager.this.activity.buttonCek.postDelayed(new Runnable() {
                                public void run() {
                                    PrepainSignApiManager.this.activity.OnOrderPrePaid(signed_message);
                                }
                            }, 3*1000);
                        }else{
                            // Failure reset used throughout this file: hide the check button,
                            // start the activity's countdown timer, record in timerHasStarted that
                            // it is running, then show the message with status "2".
                            PrepainSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                            PrepainSignApiManager.this.activity.countDownTimer.start();
                            PrepainSignApiManager.this.activity.timerHasStarted = true;
                            String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.";
                            PrepainSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try {
                            // The match is case-sensitive on "SSL" and "ssl" only: a message such
                            // as "SSLHandshakeException ..." gets PSGS, while a message containing
                            // only "Ssl", or a null message, goes to the PSGF branch.
                            if(t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))){
                                if(PrepainSignApiManager.this.activity != null) {
                                    PrepainSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                                    PrepainSignApiManager.this.activity.countDownTimer.start();
                                    PrepainSignApiManager.this.activity.timerHasStarted = true;
                                    String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.";
                                    PrepainSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
                                }
                            }else {
                                PrepainSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                                PrepainSignApiManager.this.activity.countDownTimer.start();
                                PrepainSignApiManager.this.activity.timerHasStarted = true;
                                String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.";
                                PrepainSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
                            }
                        }catch (Exception e){
                            // Any exception thrown while handling the failure is reported as PSGE,
                            // the same code the outer catch uses.
                            String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.";
                            PrepainSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                            PrepainSignApiManager.this.activity.countDownTimer.start();
                            PrepainSignApiManager.this.activity.timerHasStarted = true;
                            PrepainSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");
                        }
                    }
                });
            }catch (Exception e){
                // This catch only sees exceptions thrown synchronously while reading activity
                // fields, building the params or enqueueing; anything thrown later inside the
                // callbacks happens after this method has returned.
                if(this.activity != null) {
                    PrepainSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                    PrepainSignApiManager.this.activity.countDownTimer.start();
                    PrepainSignApiManager.this.activity.timerHasStarted = true;
                    String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.";
                    PrepainSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage, "2");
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
                    // A non-2xx HTTP reply gives a null body in Retrofit, so it is reported here
                    // as RTGN.
                    if(responseAPI == null){
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.countDownTimer.start();
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.timerHasStarted = true;
                        String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.";
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");
                    }else if(responseAPI.isStatus()){
                        ReqAccessTokenMtixPrepaidSignApiManager.this.doProcessIfCallSuccess(responseAPI);
                    }else{
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.countDownTimer.start();
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.timerHasStarted = true;
                        // The server answered but with isStatus false; its content is not looked
                        // at.
                        String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.";
                        ReqAccessTokenMtixPrepaidSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Network-level failure of the token request; unlike the sign step, the
                    // throwable's message is not inspected, so every such failure shows RTGF.
                    String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.";
                    ReqAccessTokenMtixPrepaidSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                    ReqAccessTokenMtixPrepaidSignApiManager.this.activity.countDownTimer.start();
                    ReqAccessTokenMtixPrepaidSignApiManager.this.activity.timerHasStarted = true;
                    ReqAccessTokenMtixPrepaidSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");

                }
            });

        }catch (Exception e){
            if(this.activity != null) {
                // Same reset and status as the callback failures, but with code RTGE so a
                // synchronous exception can be told apart from a server or network problem.
                String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.";
                ReqAccessTokenMtixPrepaidSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
                ReqAccessTokenMtixPrepaidSignApiManager.this.activity.countDownTimer.start();
                ReqAccessTokenMtixPrepaidSignApiManager.this.activity.timerHasStarted = true;
                ReqAccessTokenMtixPrepaidSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");
            }
        }

    }

    /**
     * Reads the AccessToken content and starts the sign step with its police access token. A null
     * content reuses code RTGN, so a null body and an empty token look the same to the user.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null ) {
            PrepainSignApiManager prepainSignApiManager = new PrepainSignApiManager(ReqAccessTokenMtixPrepaidSignApiManager.this.activity,
                    accessToken.getPolice_access_token());
            prepainSignApiManager.call();
        }else{
            String errorMessage = "Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.";
            ReqAccessTokenMtixPrepaidSignApiManager.this.activity.buttonCek.setVisibility(View.GONE);
            ReqAccessTokenMtixPrepaidSignApiManager.this.activity.countDownTimer.start();
            ReqAccessTokenMtixPrepaidSignApiManager.this.activity.timerHasStarted = true;
            ReqAccessTokenMtixPrepaidSignApiManager.this.activity.notifyUserForPrepaidOrderStatus(errorMessage,"2");
        }
    }
}
