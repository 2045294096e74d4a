/*
 * Requests a prepaid sign for a Telkom/Indihome payment in two asynchronous stages. The outer
 * manager first asks the member API for an access token, using the helper's shared client and the
 * given url. A body with a true status and a non-null token creates the inner manager, whose
 * client carries that token. The inner manager reads the customer number, encrypts the password,
 * builds the sign parameters from the activity and shared preferences, and posts them; a signed
 * message that comes back is handed to the activity's order step. Each failure path hides
 * buttonCek and calls notifyUserForPrepaidOrderStatus with "2" and a code that tells the stage and
 * kind of failure apart.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Outer stage: it sends the token request and is the only place that creates the inner sign
 * manager, so the flow must start with call() here.
 */
public class ReqAccessTokenIndihomePrepaidSignApiManager extends BaseManager implements ApiManager {
    TelkomActivity activity;
    MemberAPI memberAPI;
    Retrofit retrofit;
    String url;
    Context context;

    /**
     * The client and MemberAPI are built once here; no request is sent until call() runs.
     */
    public ReqAccessTokenIndihomePrepaidSignApiManager(TelkomActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        // The try only covers building and enqueuing the request, because the callbacks run later,
        // outside this block.
        try {

            //GENERATE ACCESSTOKEN

            String userName = activity.sharedPrefMgr.getUserName();
            // The token request carries the url passed to the constructor, the stored user name
            // and the stored simcard id.
            AccessToken accessToken = new AccessToken();

            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            Call<ResponseAPI<AccessToken>> call =
                    memberAPI.accessTokenV1(accessToken);

            // enqueue is asynchronous, so call() returns before either callback runs.
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call,
                                       Response<ResponseAPI<AccessToken>> response) {

                    // A body with a false status reports RTGA, and a missing body reports RTGN.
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

                // A failure with no HTTP response at all reports RTGF.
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
        // The raw ResponseAPI needs a cast. A true status whose content is null reports RTGN, the
        // same code as a missing body.
        AccessToken accessToken = (AccessToken)responseAPI.getContent();
        if (accessToken != null) {
            PrepainSignApiManager signAPIManager;
            // The police access token from the response becomes the credential for the second
            // client, and the sign request is started at once from within this callback.
            signAPIManager = new PrepainSignApiManager(activity, accessToken.getPolice_access_token());
            signAPIManager.call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * Second stage: it is built only from doProcessIfCallSuccess, with the token the first stage
     * obtained.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {
        TelkomActivity activity;
        PPOBTransactionAPI transactionAPI;
        Retrofit retrofit;
        Context context;

        public PrepainSignApiManager(TelkomActivity activity, String POLICE_TOKEN) {
            super(activity);
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            // Unlike the outer stage's shared client, this client is built per call from the
            // application context and the given token.
            this.retrofit = ApiDigiClientPolice.buildClient(this.context, POLICE_TOKEN);
            this.transactionAPI = retrofit.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {

            try {
                //EXECUTE POST
                InputMethodManager inputManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard tied to prepaidMsisdn is hidden before that field's text is read as
                // the customer number.
                inputManager.hideSoftInputFromWindow(activity.prepaidMsisdn.getWindowToken(), 0);
                String pnNo = activity.prepaidMsisdn.getText().toString();

                String enPwd = null;
                try {
                    // passwordInput is AES-encrypted and newlines are removed from the result
                    // before it goes into the request; an exception from encryption is only
                    // printed here.
                    enPwd = AESCrypt.encrypt(activity.passwordInput);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enPwd = enPwd.replace("\n", "");
                PrepaidSignParams params = new PrepaidSignParams();
                // The user name and simcard id are each set under two field names from the same
                // stored value, the product code is fixed, and billId is sent as a string.
                params.setWallet_id(activity.sharedPrefMgr.getWalletId());
                params.setProduct_code("BYTEL");
                params.setMember_id(activity.sharedPrefMgr.getEmployeeId());
                params.setUser_name(activity.sharedPrefMgr.getUserName());
                params.setUserName(activity.sharedPrefMgr.getUserName());
                params.setNo_pelanggan(pnNo);
                params.setBill_id(String.valueOf(activity.billId));
                params.setPassword(enPwd);
                params.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                params.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
                params.setNo_hp(activity.sharedPrefMgr.getNoHp());
                params.setChannel_code(activity.ChannelCode);
                // ChannelNo goes through Formatter.reNormalizeMsisdn, while the channel code and
                // ref, otp, ipaddress and pin are copied from the activity as they stand when
                // call() runs.
                params.setChannel_no(Formatter.reNormalizeMsisdn(activity.ChannelNo));
                params.setChannel_ref(activity.ChannelRef);
                params.setOtp(activity.otp);
                params.setIpaddress(activity.ipaddress);
                params.setPin(activity.pin);

                // The content of this response is the signed message that the activity's order
                // step uses.
                Call<ResponseAPI<String>> call = transactionAPI.prepaidSignV4(params);

                call.enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI<String> obj = response.body();
                        if (obj != null && obj.isStatus() && obj.getContent() != null) {
                            String signed_message = obj.getContent();
                            // Only a body with a true status and non-null content is forwarded.
                            // The 3000 ms delay is posted on buttonCek, so OnOrderPrePaid runs on
                            // the main thread.
                            activity.buttonCek.postDelayed(new Runnable() {
                                public void run() {
                                    activity.OnOrderPrePaid(signed_message);
                                }
                            }, 3000);
                        } else {
                            // A null body (any non-2xx response), a false status or no content
                            // reports PSGN.
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.", "2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        // Any exception thrown while the failure is being classified reports PSGE.
                        try {
                            // A failure is treated as SSL only when its message contains "SSL" or
                            // "ssl", and reports PSGS. Any other failure, including one with no
                            // message, reports PSGF.
                            if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {
                                    if (activity != null) {
                                        activity.buttonCek.setVisibility(View.GONE);
                                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.", "2");
                                    }
                            } else {
                                activity.buttonCek.setVisibility(View.GONE);
                                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.", "2");
                            }
                        } catch (Exception e) {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                        }
                    }
                });
            } catch (Exception e) {
                // Errors raised before or during enqueue also report PSGE, the same code as an
                // error while handling onFailure.
                if (activity != null) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                }
            }
        }
    }

}
