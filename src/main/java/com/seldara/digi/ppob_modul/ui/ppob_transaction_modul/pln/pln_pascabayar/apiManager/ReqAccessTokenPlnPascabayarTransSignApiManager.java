/*
 * Runs a two-step post-paid PLN transaction sign. It first posts the stored username, SIM card id
 * and a URL to the access-token endpoint. With the token it gets back, it builds a second Retrofit
 * client and posts the signed message to the transaction-sign endpoint. call starts the chain, and
 * its success branch goes through doProcessIfCallSuccess, which creates and calls the inner
 * TransSignApiManager, so the second request never runs without a token. Reported failures go to
 * the activity's notifyUserForPrepaidOrderStatus with a distinct code, most of them also hiding
 * buttonCek, and a nonzero transaction id ends the chain in checkPayStatus.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The outer manager only fetches the token: url goes into the token request, and signed_message is
 * just stored here and passed on unchanged to TransSignApiManager.
 */
public class ReqAccessTokenPlnPascabayarTransSignApiManager extends BaseManager implements ApiManager {

    PlnActivityPascaBayar activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;
    String signed_message;

    /**
     * The first request uses the shared client from ApiDigiClientPoliceHelper.getClient(), unlike
     * the inner class, which builds its own client around the fetched token.
     */
    public ReqAccessTokenPlnPascabayarTransSignApiManager(PlnActivityPascaBayar plnActivityPascaBayar, String url, String signed_message) {
        super(plnActivityPascaBayar);
        this.activity = plnActivityPascaBayar;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signed_message = signed_message;
    }

    @Override
    public void call() {
        try {

            // Username and SIM card id are read from the activity's sharedPrefMgr when call runs,
            // not in the constructor.
            String username = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // enqueue runs the request asynchronously, so call returns at once and the callbacks
            // below run later; exceptions thrown inside them are not caught by the surrounding
            // try.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAccessTokenAPI = response.body();
                    // Retrofit leaves body null for unsuccessful HTTP responses, and that case
                    // reports RTGN, the same code used when the token content is missing.
                    if (responseAccessTokenAPI == null) {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.",
                                "2");
                    } else if (responseAccessTokenAPI.isStatus()) {
                        // Only a body with a true status moves on to the second step; a false
                        // status reports RTGA.
                        doProcessIfCallSuccess(responseAccessTokenAPI);
                    } else {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.",
                                "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Transport-level failures of the token request, where no response arrives,
                    // report RTGF.
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.",
                            "2");
                }
            });

        } catch (Exception e) {
            // This catch covers only exceptions raised while reading preferences, building or
            // enqueuing the request.
            if (activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.",
                        "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseApi) {
        // getContent is untyped on the raw ResponseAPI, so it is cast back to AccessToken; a null
        // content reuses code RTGN.
        AccessToken result = (AccessToken) responseApi.getContent();
        if (result != null) {
            // The police access token is handed to a new inner manager that builds its client from
            // it, so the transaction-sign request can only start from here.
            new TransSignApiManager(activity, result.getPolice_access_token(), signed_message).call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.",
                    "2");
        }
    }


    /**
     * Second step: posts the signed message together with the user's name and SIM card id, using a
     * client built from the fetched token.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {

        PlnActivityPascaBayar activity_login;
        Context context_login;
        Retrofit retrofit_login;
        String signed_message_login;
        PPOBTransactionAPI transactionAPI;

        public TransSignApiManager(PlnActivityPascaBayar activity_login, String token_access, String signed_message_login) {
            super(activity_login);
            this.activity_login = activity_login;
            this.context_login = activity_login.getApplicationContext();
            // Each TransSignApiManager builds its own Retrofit instance from the application
            // context and the token.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.transactionAPI = retrofit_login.create(PPOBTransactionAPI.class);
            this.signed_message_login = signed_message_login;
        }

        @Override
        public void call() {
            try {
                PrepaidTransParams param = new PrepaidTransParams();
                param.setSign(signed_message_login);
                param.setUserName(activity_login.sharedPrefMgr.getUserName());
                param.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());

                transactionAPI.prepaidTransSignV4(param).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        ResponseAPI responseAPI = response.body();
                        if (responseAPI != null) {
                            // A body without content shows the server's own message with the code
                            // appended, e.g. message "X" becomes "X. Kode: PTGN."; unlike the
                            // other failure branches, this branch and the id check leave buttonCek
                            // visible.
                            if (responseAPI.getContent() == null) {
                                String message = responseAPI.getMessage() + ". Kode: PTGN.";
                                activity_login.notifyUserForPrepaidOrderStatus(message, "2");
                            } else if (((PrepaidTransactionResponse) responseAPI.getContent()).getId() == 0) {
                                String message = responseAPI.getMessage() + " Kode: PTGI.";
                                activity_login.notifyUserForPrepaidOrderStatus(message, "2");
                            } else {
                                activity_login.checkPayStatus(((PrepaidTransactionResponse) responseAPI.getContent()).getId());
                            }
                        } else {
                            // A null body, such as from an unsuccessful HTTP response, reports the
                            // fixed PTGA message.
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.",
                                    "2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // Failures whose message contains SSL in upper or lower case report
                            // PTGS and all others report PTGF; if getMessage returns null,
                            // contains throws and the catch reports PTGE.
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                                if (activity_login != null) {
                                    activity_login.buttonCek.setVisibility(View.GONE);
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.",
                                            "2");
                                }
                            } else {
                                activity_login.buttonCek.setVisibility(View.GONE);
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.",
                                        "2");
                            }
                        } catch (Exception e) {
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.",
                                    "2");
                        }

                    }
                });
            } catch (Exception e) {
                // Exceptions while building or enqueuing the sign request also report PTGE.
                if (activity_login != null) {
                    activity_login.buttonCek.setVisibility(View.GONE);
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.",
                            "2");
                }
            }
        }
    }

}
