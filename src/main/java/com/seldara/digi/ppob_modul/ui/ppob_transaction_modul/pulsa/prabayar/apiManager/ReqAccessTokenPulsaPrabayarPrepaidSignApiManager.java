/*
 * Prepares a prepaid top-up sign for TopUpPrepaidDigiActivity in two chained asynchronous
 * requests. The outer manager asks MemberAPI for an access token for the given url. When the reply
 * has a true status and a token, PrepainSignApiManager builds a Retrofit client with that token
 * and posts the order details, encrypted password, OTP and PIN read from the activity to
 * prepaidSignV4. The string content of a successful reply reaches the activity's OnOrderPrePaid
 * 3000 ms later. Every failure path hides buttonCek, starts the activity's countDownTimer, sets
 * timerHasStarted to true and shows a message with its own code and status "2".
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenPulsaPrabayarPrepaidSignApiManager extends BaseManager implements ApiManager{

    Retrofit retrofit;
    Context context;
    TopUpPrepaidDigiActivity activity;
    /**
     * The url sent in the token request; the token it yields is used only by
     * PrepainSignApiManager.
     */
    String url;
    MemberAPI memberAPI;

    public ReqAccessTokenPulsaPrabayarPrepaidSignApiManager(TopUpPrepaidDigiActivity mActivity, String surl){
        super(mActivity);
        activity = mActivity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        url = surl;
    }


    @Override
    public void call() {
        // The user name and SIM card id are read from the activity's sharedPrefMgr when call runs,
        // not when the manager is built.
        try{
            String nik = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();

            accessToken.setUrl(url);
            accessToken.setUserName(nik);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            //call api
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // A null body, from an empty reply or a non-2xx status, gives RTGN; a false
                    // status flag gives RTGA. Both start the countdown before the message is
                    // shown.
                    if(responseAPI == null){
                        activity.buttonCek.setVisibility(View.GONE);
                        // The timer start and the flag are set together on each failure path; the
                        // success path leaves both untouched.
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
                        return;
                    }
                    if(!responseAPI.isStatus()){
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.", "2");
                        return;
                    }
                    doProcessIfCallSuccess(responseAPI);
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.", "2");
                }
            });

        }catch (Exception e){
            // Catches only exceptions raised while building or enqueuing the request, and reports
            // them as RTGE.
            if(activity != null){
                activity.buttonCek.setVisibility(View.GONE);
                activity.countDownTimer.start();
                activity.timerHasStarted = true;
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.", "2");
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The content is cast from the raw ResponseAPI; a true status with no token ends in RTGN,
        // as a null body does.
        AccessToken aToken = (AccessToken) responseAPI.getContent();
        if(aToken != null){
            PrepainSignApiManager prepaidSignApiManager = new PrepainSignApiManager(activity, aToken.getPolice_access_token());
            prepaidSignApiManager.call();
        }else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    //PrePaidSign
    public class PrepainSignApiManager extends BaseManager implements ApiManager{

        /**
         * Shadows the outer activity field; doProcessIfCallSuccess passes in the same activity.
         */
        TopUpPrepaidDigiActivity activity;
        Retrofit retrofit;
        Context context;
        PPOBTransactionAPI transactionAPI;

        public PrepainSignApiManager(TopUpPrepaidDigiActivity mActivity, String tokenAccess){
            super(mActivity);
            activity = mActivity;
            context = activity.getApplicationContext();
            // The client is built with the police access token from the first request, so each
            // token needs a new manager.
            retrofit = ApiDigiClientPolice.buildClient(context, tokenAccess);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {

            try{

                // The customer number comes from the phone field on the screen and passes through
                // Formatter.reFormatNoHP; the channel number below goes through the same
                // formatter.
                String noPelanggan = Formatter.reFormatNoHP(activity.prepaidMsisdn.getText().toString());

                //Encrypt Password
                String encryptedPassword;
                try {
                    // The activity's password is AES-encrypted before sending; if encryption
                    // throws, the stack trace is printed and the value is left null.
                    encryptedPassword = AESCrypt.encrypt(activity.passwordInput);
                } catch (Exception e) {
                    e.printStackTrace();
                    encryptedPassword = null;
                }
                // a failed encryption ends in the outer catch (PSGE)
                String password = encryptedPassword.replace("\n", "");
                //End Of Password Encrypt

                PrepaidSignParams prepaidSignParams = new PrepaidSignParams();

                // The user name and the SIM card id are each set through two setters with the same
                // value, so both field spellings in the request carry them. Channel code, channel
                // ref, OTP, IP address and PIN are taken from the activity as they stand.
                prepaidSignParams.setWallet_id(activity.sharedPrefMgr.getWalletId());
                prepaidSignParams.setProduct_code(activity.selectedProduct.getKode());
                prepaidSignParams.setMember_id(activity.sharedPrefMgr.getEmployeeId());
                prepaidSignParams.setUser_name(activity.sharedPrefMgr.getUserName());
                prepaidSignParams.setUserName(activity.sharedPrefMgr.getUserName());
                prepaidSignParams.setNo_hp(activity.sharedPrefMgr.getNoHp());
                prepaidSignParams.setPassword(password);
                prepaidSignParams.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setNo_pelanggan(noPelanggan);
                prepaidSignParams.setChannel_code(activity.ChannelCode);
                prepaidSignParams.setChannel_no(Formatter.reFormatNoHP(activity.ChannelNo));
                prepaidSignParams.setChannel_ref(activity.ChannelRef);
                prepaidSignParams.setOtp(activity.otp);
                prepaidSignParams.setIpaddress(activity.ipaddress);
                prepaidSignParams.setPin(activity.pin);

                //call api
                transactionAPI.prepaidSignV4(prepaidSignParams).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI<String> responseAPI = response.body();

                        // A non-null body is taken as success only when its status flag is true.
                        // Its content is not checked here.
                        if(responseAPI != null && responseAPI.isStatus()){
                            // Copied to a final local so the delayed Runnable can still read it
                            // after this callback returns.
                            final String signedMessage = responseAPI.getContent();
                            // The order call is posted on buttonCek's handler and runs 3000 ms
                            // later; this path starts no timer and shows no message.
                            activity.buttonCek.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.OnOrderPrePaid(signedMessage);
                                }
                            }, 3000);
                            return;
                        }

                        // Reached for a null body or a false status, and reported as PSGN.
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.", "2");

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try {
                            // Same split as in the token step: a message containing "SSL" or "ssl"
                            // gives PSGS, any other message gives PSGF, and a throwable with no
                            // message throws in contains and falls to PSGE.
                            if(t.getMessage().contains("SSL") || t.getMessage().contains("ssl")){
                                if(activity != null){
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.", "2");
                                }
                            }else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.countDownTimer.start();
                                activity.timerHasStarted = true;
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.", "2");
                            }
                        }catch (Exception e){
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                        }
                    }
                });
            }catch (Exception e){
                // Also reached when reading the screen's values throws while the params are built,
                // for example when selectedProduct is null.
                if(activity != null){
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                }
            }

        }
    }

}
