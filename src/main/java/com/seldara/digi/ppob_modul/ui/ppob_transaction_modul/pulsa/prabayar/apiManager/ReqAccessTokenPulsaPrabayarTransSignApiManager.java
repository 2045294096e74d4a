/*
 * Runs a two-step prepaid top-up request for the prepaid activity. The outer manager first asks
 * the member API for an access token using the given url and the user name and SIM card id from
 * the activity's shared preferences. On success it creates the inner TransSignApiManager with that
 * token, and the inner manager sends the signed message as prepaid transaction parameters. A
 * nonzero transaction id goes to the activity's status check. Most failure paths react the same
 * way: they hide buttonCek, start the activity's countDownTimer, set timerHasStarted and show a
 * message tagged with its own code.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenPulsaPrabayarTransSignApiManager extends BaseManager implements ApiManager {

    TopUpPrepaidDigiActivity activity;
    Context context;
    MemberAPI memberAPI;
    Retrofit retrofit;
    String url;
    /**
     * Not sent with the token request; it is only carried forward to the inner manager once a
     * token arrives.
     */
    String signed_message;

    public ReqAccessTokenPulsaPrabayarTransSignApiManager(TopUpPrepaidDigiActivity activity, String url, String signed_message) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // This client is built without any token, because the token is what this call fetches; the
        // second step builds its own client from the token.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);

        this.url = url;
        this.signed_message = signed_message;
    }

    @Override
    public void call() {
        try {
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());

            // The request is asynchronous, so call() returns at once. Retrofit on Android delivers
            // these callbacks on the main thread by default, and the view changes below need that.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit gives a null body for non-2xx responses, so an HTTP error status
                    // lands in this branch along with an empty body.
                    ResponseAPI responseAPI = response.body();
                    if (responseAPI == null) {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");

                    } else {
                        // A body can arrive but still report failure through its status flag; only
                        // a true status moves on to the second step.
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.", "2");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable ex) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.", "2");
                }
            });
        } catch (Exception e) {
            if (activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.countDownTimer.start();
                activity.timerHasStarted = true;
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.", "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI is cast, so content of another type would throw ClassCastException
        // inside onResponse.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // proses ydgan selanjutnya
            TransSignApiManager transSignApiManager = new TransSignApiManager(activity, accessToken.getPolice_access_token(), signed_message);
            transSignApiManager.call();
        } else {
            this.activity.buttonCek.setVisibility(View.GONE);
            this.activity.countDownTimer.start();
            this.activity.timerHasStarted = true;
            this.activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * A non-static inner class, so each instance also holds a reference to the outer manager that
     * created it.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {

        TopUpPrepaidDigiActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        PPOBTransactionAPI transactionAPI;
        String signed_message_login;

        public TransSignApiManager(TopUpPrepaidDigiActivity activity, String tokenAccessPPOB, String signed_message) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // A new client is built per instance from the application context and the token just
            // received, so a stale token is never reused across calls.
            this.retrofit_login = ApiDigiClientPolice.buildClient(this.context_login, tokenAccessPPOB);
            this.transactionAPI = this.retrofit_login.create(PPOBTransactionAPI.class);
            this.signed_message_login = signed_message;
        }

        @Override
        public void call() {
            try {
                PrepaidTransParams prepaidTransParams = new PrepaidTransParams();
                prepaidTransParams.setSign(signed_message_login);
                prepaidTransParams.setUserName(activity_login.sharedPrefMgr.getUserName());
                prepaidTransParams.setSimcardId(this.activity_login.sharedPrefMgr.getSimcardId());

                transactionAPI.prepaidTransSignV4(prepaidTransParams).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        ResponseAPI responseAPI = response.body();
                        if (responseAPI != null) {
                            PrepaidTransactionResponse prepaidTransactionResponse = (PrepaidTransactionResponse) responseAPI.getContent();
                            // A body with no content shows the server's own message with a code,
                            // but unlike the other failures it leaves buttonCek and the timer
                            // untouched.
                            if (prepaidTransactionResponse == null) {
                                String messages = responseAPI.getMessage() + ". Kode: PTGN.";
                                activity_login.notifyUserForPrepaidOrderStatus(messages, "2");
                            } else {
                                // An id of 0 means no usable transaction was returned; like the
                                // null case, only the message is shown. Any other id, positive or
                                // negative, is passed to the activity's status check.
                                if (prepaidTransactionResponse.getId() == 0) {
                                    String messages = responseAPI.getMessage() + " Kode: PTGI.";
                                    activity_login.notifyUserForPrepaidOrderStatus(messages, "2");
                                } else {
                                    activity_login.checkPrepaidTransactionStatus(prepaidTransactionResponse.getId());
                                }
                            }
                        } else {
                            // A null body here covers both an HTTP error status and an empty
                            // successful response.
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.countDownTimer.start();
                            activity_login.timerHasStarted = true;
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.", "2");

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable ex) {
                        try {
                            // The message text is checked for SSL in either case to give TLS
                            // failures their own code. A throwable whose getMessage() is null
                            // throws here, and the catch below reports it as PTGE.
                            if (ex.getMessage().contains("SSL") || ex.getMessage().contains("ssl")) {
                                if (activity_login != null) {
                                    activity_login.buttonCek.setVisibility(View.GONE);
                                    activity_login.countDownTimer.start();
                                    activity_login.timerHasStarted = true;
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.", "2");
                                }
                            } else {
                                activity_login.buttonCek.setVisibility(View.GONE);
                                activity_login.countDownTimer.start();
                                activity_login.timerHasStarted = true;
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.", "2");
                            }
                        } catch (Exception e) {
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.countDownTimer.start();
                            activity_login.timerHasStarted = true;
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                        }

                    }
                });
            } catch (Exception e) {
                if (activity_login != null) {
                    activity_login.buttonCek.setVisibility(View.GONE);
                    activity_login.countDownTimer.start();
                    activity_login.timerHasStarted = true;
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                }
            }
        }
    }
}
