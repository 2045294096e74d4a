/*
 * Runs a two-step prepaid sign flow for the Wi-Fi ID purchase screen. It first asks the member API
 * for an access token, sending the given URL, user name and SIM card id. Only when a token comes
 * back does it build a client authorized with that token and post the prepaid sign request for the
 * selected product. Both steps read their inputs from the hosting activity and report back to it,
 * sharing its preference manager, input fields, check button and countdown timer. Every failure
 * point ends the same way: it hides the check button, starts the countdown and notifies with
 * status "2" and a four-letter code naming the step and the kind of failure.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidSignParams;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Outer step. It holds the URL for the token request and a member client created from the helper's
 * shared client, not from a token-specific one.
 */
public class ReqAccessTokenWifiidPrepaidSignApiManager extends BaseManager implements com.seldara.digi.common.baseapi.ApiManager {
    WifiidPNMActivity activity;
    MemberAPI memberAPI;
    Context context;
    Retrofit retrofit;
    /**
     * Sent as the url field of the token request.
     */
    String url;


    public ReqAccessTokenWifiidPrepaidSignApiManager(WifiidPNMActivity activity,String url) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // The token request identifies the member by the stored user name and SIM card id,
            // along with the url. The call is queued, so call() returns before any callback runs.
            String username = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken_ = new AccessToken();
            accessToken_.setUrl(url);
            accessToken_.setUserName(username);
            accessToken_.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(accessToken_);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> res = response.body();
                    // Retrofit leaves body() null for an unsuccessful HTTP response or an empty
                    // body, and that case is reported as RTGN.
                    if(res == null){
                        // Shared error tail: it hides the check button, starts the countdown, sets
                        // timerHasStarted after starting it, and then shows the message with
                        // status "2".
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
                    // Transport-level failures of the token call, where Retrofit gets no response,
                    // are reported as RTGF.
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.","2");
                }
            });
        } catch (Exception e) {
            // Anything thrown while building or queueing the token request lands here as RTGE.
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
        AccessToken data = (AccessToken) responseAPI.getContent();
        if(data != null){
            // The sign step gets a new client carrying the police access token from this response.
            // It is built for this one call and not stored.
            new ReqAccessTokenWifiidPrepaidSignApiManager.PrepainSignApiManager(activity,data.getPolice_access_token()).call();
        }else{
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.","2");
        }
    }

    /**
     * Inner sign step. It is created only by doProcessIfCallSuccess with the token just issued,
     * and builds its own Retrofit client from that token, so it never runs before the token step
     * succeeds.
     */
    public class PrepainSignApiManager extends BaseManager implements com.seldara.digi.common.baseapi.ApiManager{
        WifiidPNMActivity activity;
        PPOBTransactionAPI transactionAPI;
        Context context;
        Retrofit retrofit;
        public PrepainSignApiManager(WifiidPNMActivity activity,String token_access) {
            super(activity);
            this.activity = activity;
            context = activity.getApplicationContext();
            retrofit = ApiDigiClientPolice.buildClient(context,token_access);
            transactionAPI = retrofit.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {
            try {
                // The subscriber number is the phone number typed into the prepaid field,
                // normalised by Formatter.reFormatNoHP. It goes into no_pelanggan, while no_hp
                // carries the member's stored number.
                String no_hp = Formatter.reFormatNoHP((activity.prepaidMsisdn.getText().toString()));
                String password = null;
                // If encryption throws, the stack trace is printed and password stays null. The
                // replace on the next line then throws, the outer catch reports PSGE, and the sign
                // request is never sent.
                try {
                    password =  AESCrypt.encrypt(activity.passwordInput);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Newlines are removed from the encrypted string before it is placed in the
                // request.
                password =  password.replace("\n","");
                PrepaidSignParams params = new PrepaidSignParams();
                params.setWallet_id(activity.sharedPrefMgr.getWalletId());
                params.setProduct_code(activity.selectedProduct.getKode());
                params.setMember_id(activity.sharedPrefMgr.getEmployeeId());
                params.setUser_name(activity.sharedPrefMgr.getUserName());
                // User name and SIM card id are each sent under two field names, snake_case and
                // camelCase, with identical values.
                params.setUserName(activity.sharedPrefMgr.getUserName());
                params.setNo_hp(activity.sharedPrefMgr.getNoHp());
                params.setPassword(password);
                params.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
                params.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                params.setNo_pelanggan(no_hp);
                // Channel, OTP, IP address and PIN are taken from activity fields as they stand
                // when call() runs.
                params.setChannel_code(activity.ChannelCode);
                params.setChannel_no(activity.ChannelNo);
                params.setChannel_ref(activity.ChannelRef);
                params.setOtp(activity.otp);
                params.setIpaddress(activity.ipaddress);
                params.setPin(activity.pin);

                Call<ResponseAPI<String>> call = transactionAPI.prepaidSignV4(params);
                call.enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        // Only a body with a true status and non-null content goes on to the order.
                        ResponseAPI<String> res = response.body();
                        if (res != null && res.isStatus() && res.getContent() != null) {
                            String data = res.getContent();
                            // The returned string is handed to OnOrderPrePaid through the check
                            // button's postDelayed. The order therefore starts on the UI thread
                            // about 3000 ms after the sign response arrives.
                            activity.buttonCek.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.OnOrderPrePaid(data);
                                }
                            }, 3000);


                        } else {
                            // A null body, a false status or a null content all end here as PSGN.
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.","2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try {
                            // A message containing "SSL" or "ssl" is reported as PSGS, and any
                            // other failure, including one with no message, as PSGF.
                            if(t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))){
                                if(activity != null){
                                    activity.buttonCek.setVisibility(View.GONE);
                                    activity.countDownTimer.start();
                                    activity.timerHasStarted = true;
                                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.","2");
                                }
                            }else{
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.countDownTimer.start();
                                activity.timerHasStarted = true;
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.","2");
                            }
                        }catch (Exception e){
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.","2");
                        }

                    }
                });
            } catch (Exception e) {
                // Errors while building the request, including the null-password case above, are
                // reported as PSGE, the same code as an exception inside onFailure.
                if(activity != null){
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.","2");
                }
            }
        }
    }

}
