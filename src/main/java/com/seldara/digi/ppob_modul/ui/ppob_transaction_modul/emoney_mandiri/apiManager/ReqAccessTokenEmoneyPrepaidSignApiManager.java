/*
 * Gets an access token and then uses it to request a signature for a prepaid e-money order,
 * handing the signed message back to MandiriEmoneyPNMActivity. call() posts the stored URL, user
 * name and simcard id to MemberAPI.accessTokenV1. A true status leads to doProcessIfCallSuccess,
 * which builds the inner PrepainSignApiManager with the returned police access token and calls it.
 * That manager fills PrepaidSignParams from the activity's shared preferences and inputs and sends
 * them to prepaidSignV4. Each failure path runs the same steps on the activity (hide buttonCek,
 * start countDownTimer, set timerHasStarted, notify with kind "2") and differs only in the Kode
 * suffix of the message.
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
import com.seldara.digi.ppob_modul.model.PrepaidSignParams;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenEmoneyPrepaidSignApiManager extends BaseManager implements ApiManager {

    /**
     * The activity is both the source of every request value and the target of every result and
     * error; this manager and its inner manager read and write its public fields directly.
     */
    MandiriEmoneyPNMActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Sent as a field of the AccessToken request body; it is not given to the Retrofit client, so
     * it does not choose the endpoint that accessTokenV1 calls.
     */
    String url;

    /**
     * The application context is read from the activity right away, so a null activity throws
     * here, before call() can run.
     */
    public ReqAccessTokenEmoneyPrepaidSignApiManager(MandiriEmoneyPNMActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        // The token request goes through the client from ApiDigiClientPoliceHelper, while the
        // signing request below gets its own client built from the fetched token.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = this.retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        // The try only covers building and enqueuing the request; the callbacks run later and are
        // outside it, so RTGE reports a synchronous failure such as one while reading shared
        // preferences.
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
                            // Three outcomes meet here: no body gives RTGN, a body with a false
                            // status gives RTGA, and only a true status moves on; the content
                            // itself is checked for null later in doProcessIfCallSuccess.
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
            // Each successful token fetch creates a fresh signing manager whose client is built
            // for this token; nothing is kept between attempts.
            PrepainSignApiManager prepainSignApiManager = new PrepainSignApiManager(activity, content.getPolice_access_token());
            prepainSignApiManager.call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * As a non-static inner class, each instance also holds a reference to the outer manager; its
     * own activity field shadows the outer one but receives the same activity.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {

        MandiriEmoneyPNMActivity activity;
        Context context;
        Retrofit retrofit;
        PPOBTransactionAPI transactionAPI;

        public PrepainSignApiManager(MandiriEmoneyPNMActivity activity, String tokenAccess) {
            super(activity);
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            this.retrofit = ApiDigiClientPolice.buildClient(context, tokenAccess);
            this.transactionAPI = this.retrofit.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {
            try {
                // The customer number is taken from the prepaidMsisdn field exactly as typed, with
                // no trimming or validation here.
                String msisdn = activity.prepaidMsisdn.getText().toString();
                String password = null;
                // The password is encrypted with AESCrypt, and every newline is then removed from
                // the encrypted text before it goes into the request.
                try {
                    password = AESCrypt.encrypt(activity.passwordInput);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                password = password.replace("\n", "");

                // Values come from two sources: shared preferences for wallet, member, user name,
                // phone and simcard, and the activity's fields for product, channel data, otp, ip
                // address and pin. User name and simcard id are each set under two field names
                // with the same value, so both setters must change together.
                PrepaidSignParams signParams = new PrepaidSignParams();
                signParams.setWallet_id(activity.sharedPrefMgr.getWalletId());
                signParams.setProduct_code(activity.selectedProduct.getKode());
                signParams.setMember_id(activity.sharedPrefMgr.getEmployeeId());
                signParams.setUser_name(activity.sharedPrefMgr.getUserName());
                signParams.setUserName(activity.sharedPrefMgr.getUserName());
                signParams.setNo_hp(activity.sharedPrefMgr.getNoHp());
                signParams.setPassword(password);
                signParams.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
                signParams.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                signParams.setNo_pelanggan(msisdn);
                signParams.setChannel_code(activity.ChannelCode);
                signParams.setChannel_no(activity.ChannelNo);
                signParams.setChannel_ref(activity.ChannelRef);
                signParams.setOtp(activity.otp);
                signParams.setIpaddress(activity.ipaddress);
                signParams.setPin(activity.pin);
                // The signature comes back as a plain String in the response content and is passed
                // to the activity unchanged.
                transactionAPI.prepaidSignV4(signParams)
                        .enqueue(new Callback<ResponseAPI<String>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                                ResponseAPI<String> body = response.body();
                                if (body != null && body.isStatus() && body.getContent() != null) {
                                    final  String signed_message = body.getContent();
                                    // Only a body with a true status and non-null content counts as
                                    // signed here. Posting on buttonCek runs OnOrderPrePaid on
                                    // the UI thread after 3 * 1000 = 3000 ms.
                                    activity.buttonCek.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.OnOrderPrePaid(signed_message );
                                        }
                                    }, 3 * 1000);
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
                                    // A message mentioning SSL in either case gives PSGS, and any
                                    // other failure, including one with no message, gives PSGF.
                                    if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {
                                        if (activity != null) {
                                            activity.buttonCek.setVisibility(View.GONE);
                                            activity.countDownTimer.start();
                                            activity.timerHasStarted = true;
                                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.", "2");
                                        }
                                    } else {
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
                // PSGE here covers synchronous errors while gathering values or enqueuing, for
                // example a null selectedProduct, and shares its code with the catch in onFailure.
                if (activity != null) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.countDownTimer.start();
                    activity.timerHasStarted = true;
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                }
            }
        }
    }
}
