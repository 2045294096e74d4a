/*
 * Runs a two-step BPJS prepaid signing chain. call() asks the member API for a token for the url
 * given at construction, and on a body with status true doProcessIfCallSuccess passes the returned
 * police access token to a new inner PrepainSignApiManager. That inner manager builds a client
 * with the token, gathers the customer number, encrypted password and the session, channel and
 * verification values from the activity and its shared preferences, and posts them for signing. A
 * signed string reaches the activity's OnOrderPrePaid after a delay. Every failure path hides
 * buttonCek, starts the activity's countdown timer, sets timerHasStarted and notifies the user
 * with its own code, all through the activity's fields.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.apiManager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenBPJSPrepaidSignApiManager extends BaseManager implements ApiManager {
    MemberAPI memberAPI;
    BpjsActivity activity;
    Context context;
    Retrofit retrofit;
    /**
     * Sent as the url field of the token request; it is the only per-call input to the token step.
     */
    String url;

    public ReqAccessTokenBPJSPrepaidSignApiManager(BpjsActivity activity,String url) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        // The token request uses the shared helper client with no token; the signing step later
        // builds its own client from the token it receives.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }


    @Override
    public void call() {
        // An exception thrown while building or queueing the request, such as a null
        // sharedPrefMgr, is reported as RTGE; anything after queueing arrives in the callback
        // instead.
        try {
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken tokenparam = new AccessToken();
            tokenparam.setUrl(url);
            tokenparam.setUserName(userName);
            tokenparam.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // enqueue is asynchronous, so call() returns before the token arrives and the activity
            // is updated only from the callback.
            memberAPI.accessTokenV1(tokenparam).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI accessTokenResponse = response.body();
                    // Retrofit gives a null body for non-2xx replies, so an HTTP error ends here
                    // with code RTGN and the chain stops.
                    if(accessTokenResponse == null){
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.","2");
                        return;
                    }
                    // Only status true moves on; status false gets the same UI reset under code
                    // RTGA.
                    if (accessTokenResponse.isStatus() == true)
                    {
                        doProcessIfCallSuccess(accessTokenResponse);
                    }
                    else {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;

                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGA.","2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Network or conversion failures land here as RTGF; the throwable is not
                    // inspected, unlike in the signing step.
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;

                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGF.","2");
                }
            });
        }catch (Exception ex){
            if( activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.countDownTimer.start();
                activity.timerHasStarted = true;

                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" +" Kode: RTGE.","2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI){
        // The content is cast to AccessToken without a type check; null content reuses RTGN from
        // the null-body case, so the user sees the same code for both.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null){
            // A new inner manager is made for each token because its Retrofit client is built with
            // that token; its call() runs at once and the outcome continues in its own callbacks.
            new PrepainSignApiManager(activity,accessToken.getPolice_access_token()).call();
        }else{
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.","2");
        }
    }


    /**
     * Non-static inner class, so it is created through an outer instance as doProcessIfCallSuccess
     * does; its activity field shadows the outer one but holds the same object.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {
        BpjsActivity activity;
        Retrofit retrofit;
        Context context;
        PPOBTransactionAPI transactionAPI;

        public PrepainSignApiManager(BpjsActivity activity, String token) {
            super(activity);
            this.activity = activity;
            context = activity.getApplicationContext();
            // The client is built from the token on every construction, so transactionAPI is tied
            // to this token only.
            retrofit = ApiDigiClientPolice.buildClient(context, token);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
        }


        @Override
        public void call() {
            try {
                // Hides the soft keyboard for the customer number field before its text is read;
                // if the system service is missing this throws and the outer catch reports PSGE.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.prepaidMsisdn.getWindowToken(), 0);

                String customerNumber = activity.prepaidMsisdn.getText().toString();
                String pass = null;

                // An encryption error is only printed, leaving pass null.
                try {
                    pass = AESCrypt.encrypt(activity.passwordInput);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Removes every newline from the encrypted text before sending; when pass is null
                // this call throws and the outer catch reports PSGE.
                String password = pass.replace("\n","");

                PrepaidSignParams prepaidSignParams = new PrepaidSignParams();
                prepaidSignParams.setWallet_id(activity.sharedPrefMgr.getWalletId());
                prepaidSignParams.setProduct_code("BBPJS");
                prepaidSignParams.setMember_id(activity.sharedPrefMgr.getEmployeeId());
                // Username and simcard id are each given to two setters, snake_case and camelCase,
                // with the same value.
                prepaidSignParams.setUser_name(activity.sharedPrefMgr.getUserName());
                prepaidSignParams.setUserName(activity.sharedPrefMgr.getUserName());
                prepaidSignParams.setNo_pelanggan(customerNumber);
                prepaidSignParams.setBill_id(String.valueOf(activity.billId));
                prepaidSignParams.setPassword(password);
                prepaidSignParams.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setNo_hp(activity.sharedPrefMgr.getNoHp());
                prepaidSignParams.setChannel_code(activity.ChannelCode);
                // Only the channel number is normalized with Formatter.reNormalizeMsisdn; the
                // channel code and ref go as stored on the activity.
                prepaidSignParams.setChannel_no(Formatter.reNormalizeMsisdn(activity.ChannelNo));
                prepaidSignParams.setChannel_ref(activity.ChannelRef);
                prepaidSignParams.setOtp(activity.otp);
                prepaidSignParams.setIpaddress(activity.ipaddress);
                prepaidSignParams.setPin(activity.pin);


                // The reply type is ResponseAPI<String>, whose content is the signed message
                // itself.
                transactionAPI.prepaidSignV4(prepaidSignParams).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        final ResponseAPI prepaidSignedResponse = response.body();
                        // Only a body with status true and non-null content goes on to the order.
                        if (prepaidSignedResponse != null && prepaidSignedResponse.isStatus() && prepaidSignedResponse.getContent() != null) {
                            final String signedMessage = (String) prepaidSignedResponse.getContent();
                            // place the order after a short delay
                            activity.buttonCek.postDelayed(new Runnable() {
                                public void run() {
                                    activity.OnOrderPrePaid(signedMessage);
                                }
                            }, 3000);

                        } else {
                            // Null body, status false and null content all share code PSGN.
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGN.","2");
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try {
                            // SSL errors get PSGS and all others, including a throwable with no
                            // message, get PSGF.
                            if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {
                                if (activity != null) {

                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGS.","2");

                                }
                            } else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.countDownTimer.start();
                                activity.timerHasStarted = true;
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGF.","2");
                            }
                        }
                        catch (Exception e){
                            // Any exception raised while reporting the failure lands here with
                            // PSGE, the same code as the outer catch.
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGE.","2");
                        }

                    }
                });
            }catch (Exception ex){
                // Only failures before or during enqueue reach this catch, such as a null
                // encryption result.
                if( activity != null) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;

                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" +" Kode: PSGE.","2");
                }
            }
        }


    }
}
