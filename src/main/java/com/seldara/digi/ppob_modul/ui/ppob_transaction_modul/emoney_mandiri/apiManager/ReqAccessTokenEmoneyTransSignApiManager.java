/*
 * Gets an access token and then submits an already signed prepaid e-money transaction, passing the
 * resulting transaction id to MandiriEmoneyPNMActivity for a status check. The signed message
 * given to the constructor is kept until the token arrives. It is then handed to the inner
 * TransSignApiManager, which sends it with the stored user name and simcard id to
 * prepaidTransSignV4. The token step works as in the prepaid sign flow and uses the same RTG
 * codes. Most failures run the same four activity steps (hide buttonCek, start countDownTimer, set
 * timerHasStarted, notify with kind "2"), but the two outcomes that show the server's message only
 * notify.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenEmoneyTransSignApiManager extends BaseManager implements ApiManager {

    MandiriEmoneyPNMActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;
    /**
     * Held unchanged from construction until doProcessIfCallSuccess passes it on; the token
     * request does not include it.
     */
    String signed_message;

    public ReqAccessTokenEmoneyTransSignApiManager(MandiriEmoneyPNMActivity activity, String url, String signed_message) {
        super(activity);
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        // The token request uses the client from ApiDigiClientPoliceHelper; the transaction
        // request gets a separate client built from the fetched token.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = this.retrofit.create(MemberAPI.class);
        this.url = url;
        this.signed_message = signed_message;
    }

    @Override
    public void call() {
        // Only building and enqueuing are inside this try; callback code runs later, so RTGE means
        // a synchronous failure such as one while reading shared preferences.
        try {
            final String username = this.activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(this.url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            this.memberAPI
                    .accessTokenV1(accessToken)
                    .enqueue(new Callback<ResponseAPI<AccessToken>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                            ResponseAPI<AccessToken> body = response.body();
                            // No body gives RTGN, a false status gives RTGA, and only a true
                            // status moves on to doProcessIfCallSuccess, where the content is
                            // checked.
                            if (body == null) {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.countDownTimer.start();
                                activity.timerHasStarted = true;
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
                            } else {
                                if (body.isStatus()) {
                                    doProcessIfCallSuccess(body);
                                } else {
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.", "2");
                                }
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
        AccessToken content = (AccessToken) responseAPI.getContent();
        if (content != null) {
            // A new transaction manager, with a client built for this token, is created for each
            // successful token fetch and is given the stored signed message.
            TransSignApiManager subcribeApiManager = new TransSignApiManager(activity, content.getPolice_access_token(), signed_message);
            subcribeApiManager.call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to the outer manager; its own
     * activity field shadows the outer one but receives the same activity.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {

        MandiriEmoneyPNMActivity activity;
        Context context;
        Retrofit retrofit;
        PPOBTransactionAPI transactionAPI;
        String signedMessage;

        public TransSignApiManager(MandiriEmoneyPNMActivity activity, String tokenAccess, String signedMessage) {
            super(activity);
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            this.retrofit = ApiDigiClientPolice.buildClient(context, tokenAccess);
            this.transactionAPI = this.retrofit.create(PPOBTransactionAPI.class);
            this.signedMessage = signedMessage;
        }

        @Override
        public void call() {
            try {
                // Only the signature, user name and simcard id are sent; the product, password and
                // channel values belong to the earlier sign request.
                PrepaidTransParams transParams = new PrepaidTransParams();
                transParams.setSign(signedMessage);
                transParams.setUserName(activity.sharedPrefMgr.getUserName());
                transParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                transactionAPI
                        .prepaidTransSignV4(transParams)
                        .enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                                // The raw ResponseAPI type is why the content is cast to
                                // PrepaidTransactionResponse at each use. The status flag is not
                                // read, so any body whose content has a non-zero id moves on to
                                // checkPrepaidTransactionStatus.
                                ResponseAPI body = response.body();
                                if (body != null) {
                                    // An id of 0 counts as no transaction. Example: content with
                                    // id 57 calls checkPrepaidTransactionStatus(57), while content
                                    // with id 0 and message "Failed" notifies "Failed Kode:
                                    // PTGI.".
                                    if (body.getContent() != null && ((PrepaidTransactionResponse) body.getContent()).getId() != 0) {
                                        activity.checkPrepaidTransactionStatus(((PrepaidTransactionResponse) body.getContent()).getId());
                                    } else {
                                        // These two branches show the server's own message and
                                        // leave buttonCek, the countdown and timerHasStarted
                                        // untouched; a null message is joined as the text null,
                                        // giving "null Kode: PTGN.".
                                        if (body.getContent() != null) {
                                            String transactionMessage = body.getMessage() + " Kode: PTGI.";
                                            activity.notifyUserForPrepaidOrderStatus(transactionMessage, "2");
                                        } else {
                                            String transactionMessage = body.getMessage() + " Kode: PTGN.";
                                            activity.notifyUserForPrepaidOrderStatus(transactionMessage, "2");
                                        }
                                    }
                                } else {
                                    // A null body, which Retrofit also gives for an HTTP error
                                    // status, reports PTGA here, while the token step reports the
                                    // same case as RTGN.
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.", "2");
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                                // A message containing SSL or ssl gives PTGS and any other gives
                                // PTGF; an exception raised anywhere in this block is reported as
                                // PTGE.
                                try {
                                    if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                                        if (activity != null) {
                                            activity.buttonCek.setVisibility(View.GONE);
                                            activity.countDownTimer.start();
                                            activity.timerHasStarted = true;
                                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.", "2");
                                        }
                                    } else {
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
                // PTGE here covers synchronous errors while building the parameters or enqueuing,
                // and shares its code with the catch in onFailure.
                if (activity != null) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                }
            }
        }
    }
}
