/*
 * Fetches a wallet balance in two chained network calls and reports the outcome through one
 * CustomCallbackAPI. call first sends an AccessToken request carrying the url, username and SIM
 * card id. On a successful reply, doProcessIfCallSuccess passes the token from
 * getPolice_access_token to the inner ShowWalletBallanceApiManager. That class builds a client
 * with the token and requests the wallet info. Each failure ends in onFailure with a message that
 * carries a short code naming the failed case. Only a Wallet with a non-empty balance reaches
 * onSucess.
 */
package com.seldara.digi.common.utils.apiManager;

import android.app.Activity;
import android.content.Context;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.CustomCallbackAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.repositories.Wallet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSaldoWalletCustomApiManager extends BaseManager implements ApiManager {


    Activity activity;
    Context context;
    Retrofit retrofit;
    String url;
    MemberAPI memberAPI;
    String username;
    String simcardId;
    String walletId;
    CustomCallbackAPI customCallback;


    /**
     * The Activity must be non-null, because its application context is read here. The token
     * request uses the shared client from ApiDigiClientPoliceHelper, while the balance request
     * later builds its own client.
     */
    public ReqAccessTokenSaldoWalletCustomApiManager(Activity activity_login, String url, String username, String simcardId, String walletId, CustomCallbackAPI customCallback) {
        super(activity_login);
        this.activity = activity_login;
        this.context = activity_login.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.username = username;
        this.simcardId = simcardId;
        this.walletId = walletId;
        this.customCallback = customCallback;

    }

    @Override
    public void call() {
        try{

            // walletId is not sent with this request; it is only carried forward to the balance
            // request in the second step.
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(this.url);
            accessToken.setUserName(this.username);
            accessToken.setSimcardId(this.simcardId);

            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(accessToken);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {

                    // Retrofit leaves body null for a non-2xx response or an empty reply, and that
                    // case is reported with code RTSN.
                    ResponseAPI apiResult = response.body();

                    if (apiResult == null) {
                        customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSN.");
                    } else {
                        if (apiResult.isStatus()) {
                            doProcessIfCallSuccess(apiResult);

                        } else {
                            // A false status with a null or empty message falls back to the
                            // generic text. Otherwise the server's own message is shown, followed
                            // by code RTSG.
                            if (apiResult.getMessage() == null || "".equals(apiResult.getMessage())) {
                                customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSG.");
                            } else {

                                customCallback.onFailure(apiResult.getMessage() + " Kode: RTSG.");
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Transport-level failures, such as no connection or a timeout, end here with
                    // code RTSF.
                    customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSF.");

                }
            });
        } catch (Exception e) {

            // An exception while building or enqueuing the request reports RTSE, but only when an
            // Activity is set.
            if (activity != null) {

                customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSE.");


            }

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {


        // The content is cast to AccessToken. Missing content is reported as RTSE, the same code
        // as the exception path in call.
        AccessToken accessTokenGet = (AccessToken) response.getContent();
        if(accessTokenGet != null){
            // Created as an inner instance of this manager and given the same callback, so the
            // caller's single callback receives the final result of both steps.
            ShowWalletBallanceApiManager showWalletBallance = new ShowWalletBallanceApiManager(activity, accessTokenGet.getPolice_access_token(), username, simcardId, walletId, customCallback);
            showWalletBallance.call();

        } else {

            customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSE.");
        }

    }


    /**
     * Second step: requests wallet info for walletId, username and SIM card id, then checks the
     * reply in layers. A null body gives RTSN, a false status gives RTSG, null or empty content
     * gives RTSS, and a null or empty balance gives RTSK. Only a Wallet with a balance is passed
     * to onSucess.
     */
    public class ShowWalletBallanceApiManager extends BaseManager implements ApiManager {


        Activity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        String username_login;
        String simcardId_login;
        String walletId_login;
        CustomCallbackAPI customCallback_login;


        MemberAPI memberAPI_login;

        /**
         * context_login holds the Activity itself, not its application context. The client from
         * ApiDigiClientPolice.buildClient is built with token_access for the wallet request.
         */
        public ShowWalletBallanceApiManager(Activity activity_login, String token_access, String username, String simcardId, String walletId, CustomCallbackAPI customCallback) {
            super(activity_login);
            this.activity_login = activity_login;
            this.context_login = activity_login;
            this.retrofit_login = ApiDigiClientPolice.buildClient(activity_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.username_login = username;
            this.simcardId_login = simcardId;
            this.walletId_login = walletId;
            this.customCallback_login = customCallback;

        }

        @Override
        public void call() {
            try {

                Call<ResponseAPI<Wallet>> memberAPICall = memberAPI_login.getWalletInfoV2(this.walletId_login, this.username_login, this.simcardId_login);
                memberAPICall.enqueue(new Callback<ResponseAPI<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {

                        ResponseAPI apiResult = response.body();
                        if (apiResult != null) {
                            if (apiResult.isStatus()) {

                                if (apiResult.getContent() == null || "".equals(apiResult.getContent())) {
                                    customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSS.");
                                } else {
                                    if (((Wallet) apiResult.getContent()).getBalance() == null || "".equals(((Wallet) apiResult.getContent()).getBalance())) {
                                        customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSK.");
                                    } else {
                                        // customCallback here resolves to the enclosing manager's
                                        // field, which is the same object this instance received
                                        // as customCallback_login.
                                        customCallback.onSucess((Wallet) apiResult.getContent());

                                    }
                                }

                            } else {
                                if (apiResult.getMessage() == null || "".equals(apiResult.getMessage())) {
                                    customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSG.");
                                } else {

                                    customCallback.onFailure(apiResult.getMessage() + " Kode: RTSG.");
                                }
                            }

                        } else {
                            customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSN.");

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {

                        // Any exception thrown while reporting this failure is caught and
                        // discarded here.
                        try{
                            // Only the exact substrings SSL or ssl match. A message like "Ssl
                            // error" or a null message falls through to RTSF, while a match is
                            // reported as RTSL.
                            if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {

                                // RTSL is sent only when an Activity is present; otherwise an SSL
                                // failure produces no callback.
                                if (activity_login != null) {
                                    customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSL.");
                                }

                            } else {
                                customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSF.");
                            }
                        }catch (Exception exception){

                        }



                    }
                });

            } catch (Exception e) {
                // As in the first step, an exception while building or enqueuing the request
                // reports RTSE only when an Activity is present.
                if (activity_login != null) {
                    customCallback.onFailure("Gagal cek saldo wallet. Kode: RTSE.");
                }

            }

        }
    }

}
