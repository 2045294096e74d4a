/*
 * Runs a two-step request chain for the Google Play gift card screen. call() asks the member API
 * for an access token for the given url, user name and SIM card id, and a usable token is passed
 * by doProcessIfCallSuccess to the inner PrepainSignApiManager. That manager builds a Retrofit
 * client with the token, sends sign parameters taken from the activity's fields and shared
 * preferences, and on success schedules the activity's OnOrderPrePaid with the returned signed
 * message. Every failure path does the same four things to the activity: hide buttonCek, start
 * countDownTimer, set timerHasStarted, and show a message whose Kode suffix names the path. All
 * state lives in the activity, which both steps read and call into.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Outer step of the chain; the url given to the constructor is used only as a field of the token
 * request body.
 */
public class ReqAccessTokenGooglePlayPrepaidSignApiManager extends BaseManager implements ApiManager {
    GpGiftCardPNMActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;

    public ReqAccessTokenGooglePlayPrepaidSignApiManager(GpGiftCardPNMActivity activity, String url) {
        super(activity);

        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The token request goes through the helper's shared client; only the inner step builds a
        // client from a token.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // Any exception thrown while building or queueing the request lands in the catch below
            // with code RTGE; exceptions raised later inside the callbacks are not covered by that
            // catch.
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken param = new AccessToken ();
            param.setUrl(url);
            param.setUserName(userName);
            param.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // enqueue is asynchronous, so call() returns at once and the result arrives in
            // onResponse or onFailure; on Android, Retrofit delivers these callbacks on the main
            // thread, which the view calls inside need.
            memberAPI.accessTokenV1(param).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> apiResponse = response.body();
                    // Retrofit gives a null body for a non-2xx response or an empty body; this is
                    // reported as RTGN, the same code doProcessIfCallSuccess uses for a missing
                    // token.
                    if (apiResponse == null) {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.countDownTimer.start();
                        activity.timerHasStarted = true;
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
                        return;
                    }
                    // A body whose status flag is false is reported as RTGA and does not reach the
                    // sign step.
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
            new PrepainSignApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * Second step; as a non-static inner class it can only be created through an outer instance,
     * as doProcessIfCallSuccess does, and it keeps its own copies of the activity and context
     * fields.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {

        GpGiftCardPNMActivity activity;
        Context context;
        PPOBTransactionAPI transactionAPI;
        Retrofit retrofit;

        public PrepainSignApiManager(GpGiftCardPNMActivity activity, String tokenAccess) {
            super(activity);

            this.activity = activity;
            this.context = activity.getApplicationContext();
            // The token from step one goes into the client builder, so this client, unlike the
            // outer one, is tied to that token.
            this.retrofit = ApiDigiClientPolice.buildClient(context, tokenAccess);
            this.transactionAPI = retrofit.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {
            try {
                // The customer number comes from the reformatted prepaidMsisdn text, while no_hp
                // below is the member's own number from preferences; these are two different phone
                // numbers.
                String noHp = Formatter.reFormatNoHP(activity.prepaidMsisdn.getText().toString());
                String enkripsiPassword = null;


                try {
                    // If encryption throws, the stack trace is printed and enkripsiPassword stays
                    // null, so the replace on the next line throws and the outer catch reports
                    // PSGE.
                    enkripsiPassword = AESCrypt.encrypt(activity.passwordInput);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any line breaks in the encrypted text are removed, so the password is sent as a
                // single line.
                String josewa_coded_password = enkripsiPassword.replace("\n", "");

                PrepaidSignParams prepaidSignParams = new PrepaidSignParams();
                prepaidSignParams.setWallet_id(activity.sharedPrefMgr.getWalletId());
                prepaidSignParams.setProduct_code(activity.selectedProduct.getKode());
                prepaidSignParams.setMember_id(activity.sharedPrefMgr.getEmployeeId());
                prepaidSignParams.setUser_name(activity.sharedPrefMgr.getUserName());
                // User name and SIM card id are each set under two field names with the same
                // value.
                prepaidSignParams.setUserName(activity.sharedPrefMgr.getUserName());
                prepaidSignParams.setNo_hp(activity.sharedPrefMgr.getNoHp());
                prepaidSignParams.setPassword(josewa_coded_password);
                prepaidSignParams.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setNo_pelanggan(noHp);
                prepaidSignParams.setChannel_code(activity.ChannelCode);
                prepaidSignParams.setChannel_no(activity.ChannelNo);
                prepaidSignParams.setChannel_ref(activity.ChannelRef);
                prepaidSignParams.setOtp(activity.otp);
                prepaidSignParams.setIpaddress(activity.ipaddress);
                prepaidSignParams.setPin(activity.pin);


                // A body counts as success only when isStatus() is true and getContent() is
                // not null.
                transactionAPI.prepaidSignV4(prepaidSignParams).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI<String> apiResponse = response.body();
                        if (apiResponse != null && apiResponse.isStatus() && apiResponse.getContent() != null) {
                            final String signed_message = apiResponse.getContent();
                            // Success does not place the order at once: OnOrderPrePaid runs
                            // through buttonCek's handler 3000 ms later with the signed message,
                            // and none of the failure steps run.
                            activity.buttonCek.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.OnOrderPrePaid(signed_message);
                                }
                            }, 3000);
                        } else {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.", "2");
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try {
                            // The SSL branch and the other branch differ only in the code suffix.
                            // A throwable with no message takes the other branch.
                            if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {
                                if (activity!=null) {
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
                        } catch (Exception e) {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.countDownTimer.start();
                            activity.timerHasStarted = true;
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                        }
                    }
                });
            } catch (Exception e) {
                // Reached for exceptions before enqueue returns, such as a null selectedProduct
                // when reading its code or the null password described above.
                if (activity!=null) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                }
            }

        }
    }
}
