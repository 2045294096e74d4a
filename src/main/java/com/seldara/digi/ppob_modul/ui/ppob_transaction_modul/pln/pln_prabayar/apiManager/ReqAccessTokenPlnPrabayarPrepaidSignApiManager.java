/*
 * Runs a two-step PLN prepaid sign request. It first fetches an access token by posting the stored
 * username, SIM card id and a URL, then builds a second Retrofit client with that token and posts
 * the full prepaid order to get back a signed message. call starts the chain, and its success
 * branch goes through doProcessIfCallSuccess, which creates and calls the inner
 * PrepainSignApiManager. That inner manager reads the order data from PlnActivity fields and
 * sharedPrefMgr and encrypts the entered password. On success it hands the signed message to the
 * activity's OnOrderPrePaid after a 3-second delay, while reported failures go to
 * notifyUserForPrepaidOrderStatus with a distinct code and hide buttonCek.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The outer manager holds only the activity and the url; all order data is read later by the inner
 * manager.
 */
public class ReqAccessTokenPlnPrabayarPrepaidSignApiManager extends BaseManager implements ApiManager {

    PlnActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;

    /**
     * The token request uses the shared client from ApiDigiClientPoliceHelper.getClient(), while
     * the inner manager builds a separate client around the returned token.
     */
    public ReqAccessTokenPlnPrabayarPrepaidSignApiManager(PlnActivity plnActivity, String url) {
        super(plnActivity);
        this.activity = plnActivity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {

            // Username and SIM card id are read from sharedPrefMgr when call runs, so the stored
            // values must already be present at that point.
            String username = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // enqueue is asynchronous: call returns at once, and exceptions inside the callbacks
            // are not caught by the surrounding try.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAccessTokenAPI = response.body();
                    // A null body, which Retrofit gives for unsuccessful HTTP responses, reports
                    // RTGN; a body with a false status reports RTGA.
                    if (responseAccessTokenAPI == null) {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.",
                                    "2");
                    } else if (responseAccessTokenAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAccessTokenAPI);
                    } else {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.",
                                "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.",
                            "2");
                }
            });

        } catch (Exception e) {
            // This catch covers only exceptions raised while reading preferences, building or
            // enqueuing the token request.
            if (activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.",
                        "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseApi) {
        // The raw content is cast to AccessToken, and a null content reuses code RTGN.
        AccessToken result = (AccessToken) responseApi.getContent();
        if (result != null) {
            // The inner manager needs the token to build its client, so the prepaid sign request
            // starts only after a successful token response that has content.
            new PrepainSignApiManager(activity, result.getPolice_access_token()).call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.",
                    "2");
        }
    }


    /**
     * Second step: it takes no order data as arguments and reads everything from activity_login
     * when call runs, so those activity fields must be set before the chain starts.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {

        PlnActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        PPOBTransactionAPI transactionAPI;

        public PrepainSignApiManager(PlnActivity activity_login, String token_access) {
            super(activity_login);
            this.activity_login = activity_login;
            this.context_login = activity_login.getApplicationContext();
            // Each PrepainSignApiManager gets its own Retrofit instance built from the application
            // context and the token.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.transactionAPI = retrofit_login.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {
            try {
                // pass starts as null; if encryption throws, the trace is printed and pass stays
                // null, so the replace below throws and the outer catch reports PSGE.
                String pass = null;
                String msisdn = activity_login.msisdnx;
                try{
                    pass = AESCrypt.encrypt(activity_login.passwordInput);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Every newline is removed from the encrypted password so the field is sent as a
                // single line.
                pass = pass.replace("\n","");

                PrepaidSignParams param = new PrepaidSignParams();
                param.setWallet_id(activity_login.sharedPrefMgr.getWalletId());
                param.setProduct_code(activity_login.selectedProduct.getKode());
                param.setMember_id(activity_login.sharedPrefMgr.getEmployeeId());
                param.setUser_name(activity_login.sharedPrefMgr.getUserName());
                // The parameters set both user_name and userName, and below both simcard_id and
                // simcardId, to the same stored values.
                param.setUserName(activity_login.sharedPrefMgr.getUserName());
                param.setNo_hp(activity_login.sharedPrefMgr.getNoHp());
                param.setPassword(pass);
                param.setSimcard_id(activity_login.sharedPrefMgr.getSimcardId());
                param.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());
                // The customer number sent is the activity's msisdnx value read above.
                param.setNo_pelanggan(msisdn);
                param.setStan(activity_login.stan);
                // billId is sent in its string form, e.g. 123 becomes "123".
                param.setBill_id(String.valueOf(activity_login.billId));
                param.setChannel_code(activity_login.ChannelCode);
                param.setChannel_no(activity_login.ChannelNo);
                param.setChannel_ref(activity_login.ChannelRef);
                param.setOtp(activity_login.otp);
                param.setIpaddress(activity_login.ipaddress);
                param.setPin(activity_login.pin);
                transactionAPI.prepaidSignV4(param).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI<String> responseAccessTokenAPI = response.body();
                        // Only a non-null body with a true status and a signed message goes on.
                        if (responseAccessTokenAPI != null && responseAccessTokenAPI.isStatus()
                                && responseAccessTokenAPI.getContent() != null) {
                            // Declared final so the anonymous Runnable below can capture it.
                            final String signed_message = responseAccessTokenAPI.getContent();
                            // postDelayed queues OnOrderPrePaid on buttonCek's UI thread to run
                            // after 3000 ms; the button is not hidden on this success path.
                            activity_login.buttonCek.postDelayed(new Runnable() {
                                public void run() {
                                    activity_login.OnOrderPrePaid(signed_message);
                                }
                            }, 3000);
                        } else {
                            // A null body, a false status and a null content all share code PSGN.
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.",
                                    "2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try {
                            // Messages containing SSL in either case report PSGS and others PSGF;
                            // a null message makes contains throw, and the catch then reports
                            // PSGE.
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                                if (activity_login != null) {
                                    activity_login.buttonCek.setVisibility(View.GONE);
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.",
                                            "2");
                                }
                            } else {
                                activity_login.buttonCek.setVisibility(View.GONE);
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.",
                                        "2");
                            }
                        } catch (Exception e) {
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.",
                                    "2");
                        }

                    }
                });
            } catch (Exception e) {
                // Exceptions while encrypting, building the parameters or enqueuing the request
                // also report PSGE.
                if (activity_login != null) {
                    activity_login.buttonCek.setVisibility(View.GONE);
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.",
                            "2");
                }
            }
        }
    }

}
