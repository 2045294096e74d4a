/*
 * Runs a two-step prepaid transaction flow for the Wi-Fi ID screen. It fetches an access token
 * from the member API for a given URL, then uses that token to build an authorized client and
 * submit an already signed message as the prepaid transaction. The signed message travels
 * unchanged from the outer constructor through doProcessIfCallSuccess into the inner step. A
 * non-zero transaction id is passed to the activity's status check. Other outcomes notify the
 * activity with status "2" and a code naming the step and the failure kind.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransParams;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Outer step. Its token request and its RTG error codes match the prepaid sign manager's, but it
 * also keeps the signed message to forward.
 */
public class ReqAccessTokenWifiidTransSignApiManager extends BaseManager implements com.seldara.digi.common.baseapi.ApiManager {
    WifiidPNMActivity activity;
    MemberAPI memberAPI;
    Context context;
    Retrofit retrofit;
    String url;
    /**
     * This class never reads or changes the signed payload; it only passes it to
     * TransSignApiManager.
     */
    String signedMessage;

    public ReqAccessTokenWifiidTransSignApiManager(WifiidPNMActivity activity,String url,String signedMessage) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signedMessage = signedMessage;
    }

    @Override
    public void call() {
        try {
            String username = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken_ = new AccessToken();
            accessToken_.setUrl(url);
            accessToken_.setUserName(username);
            accessToken_.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // The token request carries the stored user name, SIM card id and the given url. The
            // call is queued, so call() returns immediately.
            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(accessToken_);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> res = response.body();
                    // A missing body gives RTGN, a false status gives RTGA and a transport failure
                    // gives RTGF. Each of these hides the button, starts the countdown and sets
                    // timerHasStarted before notifying.
                    if(res == null){
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.","2");
                    }else if(res.isStatus()){
                        doProcessIfCallSuccess(res);
                    }else{
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.","2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.","2");
                }
            });
        } catch (Exception e) {
            // Errors thrown while building or queueing the token request are reported as RTGE.
            if(activity != null){
                activity.buttonCek.setVisibility(View.GONE);
                activity.countDownTimer.start();
                activity.timerHasStarted = true;
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.","2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A null token content reuses code RTGN, the same as a missing body. A present token
        // starts the transaction step with it and the stored signed message.
        AccessToken data = (AccessToken) responseAPI.getContent();
        if(data != null){
            new ReqAccessTokenWifiidTransSignApiManager.TransSignApiManager(activity,data.getPolice_access_token(),signedMessage).call();
        }else{
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.","2");
        }
    }

    /**
     * Inner transaction step, constructed only with a freshly issued token. Its client is built
     * from that token, so each successful token response gets its own authorized client.
     */
    public class TransSignApiManager extends BaseManager implements com.seldara.digi.common.baseapi.ApiManager{
        WifiidPNMActivity activity;
        PPOBTransactionAPI transactionAPI;
        Context context;
        Retrofit retrofit;
        String signedMessage;

        public TransSignApiManager(WifiidPNMActivity activity,String token_access,String signedMessage) {
            super(activity);
            this.activity = activity;
            context = activity.getApplicationContext();
            retrofit = ApiDigiClientPolice.buildClient(context,token_access);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
            this.signedMessage = signedMessage;
        }

        @Override
        public void call() {
            try {

                // The request body holds only the signed message, the stored user name and the SIM
                // card id.
                com.seldara.digi.ppob_modul.model.PrepaidTransParams params = new PrepaidTransParams();
                params.setSign(signedMessage);
                params.setUserName(activity.sharedPrefMgr.getUserName());
                params.setSimcardId(activity.sharedPrefMgr.getSimcardId());

                Call<ResponseAPI<PrepaidTransactionResponse>> call = transactionAPI.prepaidTransSignV4(params);
                call.enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        ResponseAPI<PrepaidTransactionResponse> res = response.body();
                        // When a body is present, a null content or an id of 0 only shows the
                        // server's message with PTGN or PTGI appended. Unlike the other error
                        // branches, these do not hide the button, start the countdown or set
                        // timerHasStarted.
                        if (res != null) {
                            if(res.getContent() == null){
                                String message = res.getMessage();
                                // If the server message is null, Java string concatenation yields
                                // "null. Kode: PTGN.". PTGN is preceded by a period and a space,
                                // while PTGI below gets only a space.
                                message = message + ". Kode: PTGN.";
                                activity.notifyUserForPrepaidOrderStatus(message,"2");
                            }else if(res.getContent().getId() == 0){
                                String message = res.getMessage();
                                message = message + " Kode: PTGI.";
                                activity.notifyUserForPrepaidOrderStatus(message,"2");
                            }else{
                                // A non-zero id is handed to the activity's
                                // checkPrepaidTransactionStatus. This is the only path that
                                // continues past a successful submission.
                                activity.checkPrepaidTransactionStatus(res.getContent().getId());
                            }

                        } else {
                            // Only a missing body takes the full error tail, with code PTGA.
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.","2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // The message is not checked for null here. A failure without a
                            // message throws inside the try and is reported as PTGE rather than
                            // PTGF, whereas the sign step sends that case to PSGF.
                            if(t.getMessage().contains("SSL") || t.getMessage().contains("ssl")){
                                if(activity != null){
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.","2");
                                }
                            }else{
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.countDownTimer.start();
                                activity.timerHasStarted = true;
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.","2");
                            }
                        }catch (Exception e){
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.","2");
                        }

                    }
                });
            } catch (Exception e) {
                // Errors while building or queueing the transaction request are reported as PTGE,
                // the same code as an exception inside onFailure.
                if(activity != null){
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.","2");
                }
            }
        }
    }

}
