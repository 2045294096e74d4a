/*
 * Runs the transaction stage for a prepaid payment that already has a signed message. Like the
 * prepaid sign manager, the outer manager first gets an access token from the member API with the
 * shared client and the given url. The inner manager then posts the signed message, user name and
 * simcard id with a client built from that token. The signed message travels from the outer
 * constructor through doProcessIfCallSuccess into the inner manager. A returned transaction id
 * other than 0 goes to activity.checkPayStatus; other outcomes are reported through
 * notifyUserForPrepaidOrderStatus with RTG codes for the token stage and PTG codes for the
 * transaction stage.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenIndihomeTransSignApiManager extends BaseManager implements ApiManager {
    TelkomActivity activity;
    MemberAPI memberAPI;
    Retrofit retrofit;
    String url;
    /**
     * The message is held unchanged until a token arrives and then passed into the inner manager.
     */
    String signed_message;
    Context context;

    /**
     * Nothing is sent here; the token request starts only in call().
     */
    public ReqAccessTokenIndihomeTransSignApiManager(TelkomActivity activity, String url, String signed_message) {
        super(activity);
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signed_message = signed_message;
    }

    @Override
    public void call() {
        // Only the building and enqueuing of the request are guarded here; the callbacks run
        // later, outside this try.
        try {

                //GENERATE ACCESSTOKEN

                String userName = activity.sharedPrefMgr.getUserName();
                AccessToken accessToken = new AccessToken();

                // The token request uses the same fields as the prepaid sign flow: url, stored
                // user name and stored simcard id.
                accessToken.setUrl(url);
                accessToken.setUserName(userName);
                accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

                Call<ResponseAPI<AccessToken>> call =
                        memberAPI.accessTokenV1(accessToken);

                call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<AccessToken>> call,
                                           Response<ResponseAPI<AccessToken>> response) {

                        // A body with a false status reports RTGA, and a missing body reports
                        // RTGN.
                        ResponseAPI<AccessToken> obj = response.body();

                        if (obj != null) {
                            if (obj.isStatus()) {
                                doProcessIfCallSuccess(obj);
                            } else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.", "2");
                            }
                        } else {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
                        }
                    }

                    // A failure with no HTTP response reports RTGF.
                    @Override
                    public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.", "2");
                    }
                });

        } catch (Exception e) {
            if (activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.", "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A null token in the content reports RTGN, the same code as a missing body.
        AccessToken accessToken = (AccessToken)responseAPI.getContent();
        if (accessToken != null) {
            TransSignApiManager signAPIManager;
            // The police token sets up the inner client, and the stored signed message is what the
            // transaction request carries.
            signAPIManager = new TransSignApiManager(activity, accessToken.getPolice_access_token(), signed_message);
            signAPIManager.call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * Transaction stage: it is built only from doProcessIfCallSuccess, and its client carries the
     * token.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {
        TelkomActivity activity;
        PPOBTransactionAPI transactionAPI;
        Retrofit retrofit;
        String signed_message;
        Context context;
        public TransSignApiManager(TelkomActivity activity, String POLICE_TOKEN, String signed_message) {
            super(activity);
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            // The client is built per call from the application context and the token, not from
            // the shared client.
            this.retrofit = ApiDigiClientPolice.buildClient(this.context, POLICE_TOKEN);
            this.transactionAPI = retrofit.create(PPOBTransactionAPI.class);
            this.signed_message = signed_message;
        }

        @Override
        public void call() {

            try {
                // The request carries only the signed message plus the stored user name and
                // simcard id.
                PrepaidTransParams params = new PrepaidTransParams();
                params.setSign(signed_message);
                params.setUserName(activity.sharedPrefMgr.getUserName());
                params.setSimcardId(activity.sharedPrefMgr.getSimcardId());

                Call<ResponseAPI<PrepaidTransactionResponse>> call = transactionAPI.prepaidTransSignV4(params);
                call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                            ResponseAPI<PrepaidTransactionResponse> obj = response.body();
                            // isStatus() is not checked here, so the branch depends only on the
                            // content. For example, content with id 0 reports the server message
                            // plus PTGI, and id 57 calls checkPayStatus(57).
                            if (obj != null) {
                                // In the PTGN and PTGI branches buttonCek stays visible, and the
                                // server's own message is shown ahead of the code.
                                if ((obj.getContent()) == null) {
                                    String msgalert = obj.getMessage() + " Kode: PTGN.";
                                    activity.notifyUserForPrepaidOrderStatus(msgalert, "2");
                                } else if ((obj.getContent()).getId() == 0) {
                                    String msgalert = obj.getMessage() + " Kode: PTGI.";
                                    activity.notifyUserForPrepaidOrderStatus(msgalert, "2");
                                } else {
                                    // A non-zero id hands control to the activity's pay-status
                                    // check, which ends this manager's work.
                                    activity.checkPayStatus((obj.getContent()).getId());
                                }
                            } else {
                                // A missing body, as for a non-2xx response, hides buttonCek and
                                // reports PTGA.
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.", "2");
                            }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        // A message containing "SSL" or "ssl" reports PTGS, any other failure
                        // reports PTGF, and an exception while classifying reports PTGE.
                        try {
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {

                                if (activity != null) {
                                        activity.buttonCek.setVisibility(View.GONE);
                                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.", "2");
                                }
                            } else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.", "2");
                            }
                        } catch (Exception e) {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                        }
                    }
                });
            } catch (Exception e) {
                // Errors raised before or during enqueue report PTGE, the same code used inside
                // onFailure.
                if (activity != null) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                }
            }
        }
    }

}
