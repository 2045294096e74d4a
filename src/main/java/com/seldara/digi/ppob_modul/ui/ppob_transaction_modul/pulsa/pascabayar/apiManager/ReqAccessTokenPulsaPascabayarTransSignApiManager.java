/*
 * Sends a signed postpaid transaction in two chained asynchronous requests. The outer manager asks
 * MemberAPI for an access token for the given url. When that succeeds, a TransSignApiManager
 * builds its own Retrofit client carrying the token and posts the signed message. The second
 * request starts only if the first returned a body with a true status and non-null content. A
 * created transaction id goes to the activity's checkPayStatus; each failure instead calls
 * notifyUserForPrepaidOrderStatus with status "2" and a message ending in its own code, so the
 * code shows which step and case failed.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.PulsaPascabayarActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Requests an access token, then sends the signed postpaid transaction with it.
 * */
public class ReqAccessTokenPulsaPascabayarTransSignApiManager extends BaseManager implements ApiManager {

    /**
     * Host screen: the requests read the user name and SIM card id from its sharedPrefMgr, and the
     * callbacks report through its buttonCek and notifyUserForPrepaidOrderStatus.
     */
    PulsaPascabayarActivity activity;
    Retrofit retrofit;
    Context context;
    String url;
    /**
     * Held until the token arrives, then passed unchanged to TransSignApiManager as the
     * transaction sign.
     */
    String signed_message;
    MemberAPI memberAPI;

    public ReqAccessTokenPulsaPascabayarTransSignApiManager(PulsaPascabayarActivity mActivity, String surl, String smess){
        super(mActivity);
        activity = mActivity;
        context = activity.getApplicationContext();
        // The token request goes through the shared helper client; only the second request uses a
        // client built with the token.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        url = surl;
        signed_message = smess;
    }


    @Override
    public void call() {
        try{
            // The token request names the url the token is for and identifies the user by the
            // stored user name and SIM card id.
            String nik = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();

            accessToken.setUrl(url);
            accessToken.setUserName(nik);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            //call api
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit gives a null body for a non-2xx HTTP status, so RTGN covers both
                    // server errors and an empty reply, while RTGA marks a body whose status flag
                    // is false.
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    if(responseAPI == null){
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
                        return;
                    }
                    if(!responseAPI.isStatus()){
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.", "2");
                        return;
                    }
                    doProcessIfCallSuccess(responseAPI);
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.", "2");
                }
            });

        }catch (Exception e){
            // Only exceptions thrown while building or enqueuing the request land here as RTGE;
            // errors inside the callbacks happen later, outside this block.
            if(activity != null){
                activity.buttonCek.setVisibility(View.GONE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.", "2");
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI needs a cast; a true status with null content still ends in RTGN,
        // the same code as a null body.
        AccessToken aToken = (AccessToken) responseAPI.getContent();
        if(aToken != null){
            TransSignApiManager signApiManager = new TransSignApiManager(activity, aToken.getPolice_access_token(), signed_message);
            signApiManager.call();
        }else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }


    /**
     * Non-static inner class: its own activity, retrofit, context and signed_message fields shadow
     * the outer ones, so it works only from what its constructor receives.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager{

        PulsaPascabayarActivity activity;
        Retrofit retrofit;
        Context context;
        String signed_message;
        PPOBTransactionAPI transactionAPI;

        public TransSignApiManager(PulsaPascabayarActivity mActivity, String tokenAccess, String smessage){
            super(mActivity);
            activity = mActivity;
            context = activity.getApplicationContext();
            // The client carries the token from the first request and this object keeps no other
            // copy, so each token needs a new manager.
            retrofit = ApiDigiClientPolice.buildClient(context, tokenAccess);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
            signed_message = smessage;
        }

        @Override
        public void call() {

            try{

                // The transaction params carry only the sign, the user name and the SIM card id.
                PrepaidTransParams transParams = new PrepaidTransParams();
                transParams.setSign(signed_message);
                transParams.setUserName(activity.sharedPrefMgr.getUserName());
                transParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());

                //call api
                transactionAPI.prepaidTransSignV4(transParams).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {

                        ResponseAPI<PrepaidTransactionResponse> responseAPI = response.body();

                        // With a body, the outcome depends on its content: null content gives
                        // PTGN, an id of 0 gives PTGI, and any other id goes to checkPayStatus.
                        // These two failure paths put the server's message in front of the code
                        // and leave buttonCek as it was, unlike the null-body path below.
                        if(responseAPI != null){
                            if(responseAPI.getContent() == null){
                                String statusM = responseAPI.getMessage() + ". Kode: PTGN.";
                                activity.notifyUserForPrepaidOrderStatus(statusM, "2");
                                return;
                            }

                            if(responseAPI.getContent().getId()==0){
                                String statusM = responseAPI.getMessage() + " Kode: PTGI.";
                                activity.notifyUserForPrepaidOrderStatus(statusM, "2");
                                return;
                            }
                            activity.checkPayStatus(responseAPI.getContent().getId());
                            return;
                        }

                        // Reached only for a null body, such as from a non-2xx response.
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.", "2");

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // The failure is sorted by the throwable's message text: a message
                            // containing "SSL" or "ssl" gives PTGS, and any other gives PTGF. A
                            // throwable with no message makes contains throw, and the catch below
                            // then reports PTGE.
                            if(t.getMessage().contains("SSL") || t.getMessage().contains("ssl")){
                                if(activity != null){
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.", "2");
                                }
                            }else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.", "2");
                            }
                        }catch (Exception e){
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                        }
                    }
                });
            }catch (Exception e){
                if(activity != null){
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                }
            }

        }
    }

}
