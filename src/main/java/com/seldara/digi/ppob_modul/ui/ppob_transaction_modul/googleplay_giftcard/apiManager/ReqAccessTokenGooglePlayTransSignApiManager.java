/*
 * Runs the second half of the gift card purchase. call() asks the member API for an access token
 * for the given url, and doProcessIfCallSuccess then starts the inner TransSignApiManager with
 * that token and the signed message passed to the constructor. The inner manager sends the signed
 * message with the user name and SIM card id, and passes a non-zero transaction id to the
 * activity's checkPrepaidTransactionStatus. Failures are reported through the activity with a Kode
 * suffix for each path; most also hide buttonCek, start countDownTimer and set timerHasStarted,
 * but the null-content and zero-id paths only show the server's message.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The token request here is built the same way as in the prepaid sign manager; the difference is
 * the follow-up step, which carries signed_message through to the inner manager.
 */
public class ReqAccessTokenGooglePlayTransSignApiManager extends BaseManager implements ApiManager {

    GpGiftCardPNMActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * signed_message is held only so it can be handed to TransSignApiManager once a token arrives.
     */
    String url, signed_message;

    public ReqAccessTokenGooglePlayTransSignApiManager(GpGiftCardPNMActivity activity, String url, String signed_message) {
        super(activity);

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signed_message = signed_message;
    }

    @Override
    public void call() {
        try {
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken param = new AccessToken ();
            param.setUrl(url);
            param.setUserName(userName);
            param.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // The token response comes back asynchronously. Its codes RTGN, RTGA, RTGF and RTGE
            // are the same ones the prepaid sign manager uses, so a code alone does not tell which
            // of the two chains failed.
            memberAPI.accessTokenV1(param).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> apiResponse = response.body();
                    if (apiResponse == null) {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
                        return;
                    }
                    if (apiResponse.isStatus()) {
                        doProcessIfCallSuccess(apiResponse);
                    } else {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.", "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.", "2");
                }
            });
        } catch (Exception e) {
            if (activity!=null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.countDownTimer.start();
                activity.timerHasStarted = true;
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.", "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            new TransSignApiManager(activity, accessToken.getPolice_access_token(), signed_message).call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * Non-static inner step created only through an outer instance. Like the prepaid sign
     * manager's inner step, its client is built from the token obtained in step one.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {

        GpGiftCardPNMActivity activity;
        Context context;
        PPOBTransactionAPI transactionAPI;
        Retrofit retrofit;
        String signedMessage;

        public TransSignApiManager(GpGiftCardPNMActivity activity, String tokenAccess, String signedMessage) {
            super(activity);

            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.retrofit = ApiDigiClientPolice.buildClient(context, tokenAccess);
            this.transactionAPI = retrofit.create(PPOBTransactionAPI.class);
            this.signedMessage = signedMessage;
        }

        @Override
        public void call() {
            try {

                PrepaidTransParams prepaidTransParams = new PrepaidTransParams();
                // Unlike the sign step, the request body holds only the signed message plus the
                // user name and SIM card id.
                prepaidTransParams.setSign(signedMessage);
                prepaidTransParams.setUserName(activity.sharedPrefMgr.getUserName());
                prepaidTransParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                transactionAPI.prepaidTransSignV4(prepaidTransParams).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        // The raw ResponseAPI type is used, so the content must be cast to
                        // PrepaidTransactionResponse below. isStatus() is not checked here; the
                        // outcome depends only on the content and its id.
                        ResponseAPI trasactionResponse = response.body();
                        if (trasactionResponse != null) {
                            // With a body but no content, the server's own message gets the
                            // suffix: a message "X" is shown as "X Kode: PTGN.", and a null
                            // message becomes "null Kode: PTGN." through string concatenation.
                            // This path leaves buttonCek and the timer untouched.
                            if (trasactionResponse.getContent() == null) {
                                String msg = trasactionResponse.getMessage() + " Kode: PTGN.";
                                activity.notifyUserForPrepaidOrderStatus(msg, "2");
                                return;
                            }
                            // An id of 0 is reported as PTGI with the server's message. Any other
                            // id, negative ones included, is passed to
                            // checkPrepaidTransactionStatus.
                            if (((PrepaidTransactionResponse) trasactionResponse.getContent()).getId() == 0 ) {
                                String msg = trasactionResponse.getMessage() + " Kode: PTGI.";
                                activity.notifyUserForPrepaidOrderStatus(msg, "2");
                                return;
                            } else {
                                activity.checkPrepaidTransactionStatus(((PrepaidTransactionResponse) trasactionResponse.getContent()).getId());
                            }
                        } else {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.", "2");
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // If the throwable has no message, getMessage() returns null, contains
                            // throws, and the catch below reports PTGE instead of PTGF.
                            if ((t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) ) {
                                if (activity!=null) {
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.", "2");
                                }
                            }else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.countDownTimer.start();
                                activity.timerHasStarted = true;
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.", "2");
                            }
                        } catch (Exception e) {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                        }
                    }
                });
            } catch (Exception e) {
                // Reached only for exceptions thrown before enqueue returns; it reuses PTGE from
                // the failure handler, so the two cases share one code.
                if (activity!=null) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                }
            }
        }
    }
}
