/*
 * Starts a postpaid electricity payment with the same two-step chain. First it requests an access
 * token from the member API. The nested PrepainSignApiManager then uses that token to send a
 * prepaid sign request built from the activity's current fields and stored preferences. On success
 * it waits 3000 ms and passes the returned string to activity.OnOrderPrePaid. On failure it
 * restores the input screen: the progress bar is hidden, buttonCek and card_inputnomor are shown
 * again, and notifyUserForPrepaidOrderStatus receives "2" with a code suffix.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenPlnPascabayarPrepaidSignApiManager extends BaseManager implements ApiManager {

    PlnActivityPascaBayar activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Endpoint identifier placed in the token request body.
     */
    String url;


    public ReqAccessTokenPlnPascabayarPrepaidSignApiManager(PlnActivityPascaBayar activity, String url) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        // The token request goes through the shared client without credentials; only the inner
        // step's client carries the token.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        // Guards request construction and enqueue only; the callbacks run later, outside this try.
        try {
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI responseAPI = response.body();

                    // Like the PDAM flow, a null body gives RTGN, status true continues and status
                    // false gives RTGA. Here, though, each failure makes the input card and button
                    // visible again so the user can retry.
                    if (responseAPI == null) {
                        activity.progressBar.setVisibility(View.GONE);
                        activity.buttonCek.setVisibility(View.VISIBLE);
                        activity.card_inputnomor.setVisibility(View.VISIBLE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGN.","2");
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        activity.progressBar.setVisibility(View.GONE);
                        activity.buttonCek.setVisibility(View.VISIBLE);
                        activity.card_inputnomor.setVisibility(View.VISIBLE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGA.","2");
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.buttonCek.setVisibility(View.VISIBLE);
                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGF.","2");
                }
            });
        }catch (Exception e)
        {

            if(activity != null) {
                activity.progressBar.setVisibility(View.GONE);
                activity.buttonCek.setVisibility(View.VISIBLE);
                activity.card_inputnomor.setVisibility(View.VISIBLE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGE.","2");
            }

        }
    }

    /**
     * Null content is reported with RTGN, the same code as a null body.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        AccessToken data = (AccessToken) responseAPI.getContent();
        if(data !=null) {
            // Only the token is passed; the inner manager reads every order field from the
            // activity when its call() runs, not at construction.
            ReqAccessTokenPlnPascabayarPrepaidSignApiManager.PrepainSignApiManager signApiManager = new ReqAccessTokenPlnPascabayarPrepaidSignApiManager.PrepainSignApiManager(activity, data.getPolice_access_token());
            signApiManager.call();

        }else{
            activity.progressBar.setVisibility(View.GONE);
            activity.buttonCek.setVisibility(View.VISIBLE);
            activity.card_inputnomor.setVisibility(View.VISIBLE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: RTGN.","2");

        }
    }

    /**
     * Builds a token-authorized client in its constructor, so it needs a valid police access token
     * before call() is used.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {

        PlnActivityPascaBayar activity_login;
        Context context_login;
        Retrofit retrofit_login;
        PPOBTransactionAPI transactionAPI;

        public PrepainSignApiManager(PlnActivityPascaBayar activity_login,String token_access) {
            super(activity_login);
            this.activity_login = activity_login;
            context_login = activity_login.getApplicationContext();
            retrofit_login = ApiDigiClientPolice.buildClient(context_login,token_access);
            transactionAPI = retrofit_login.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {

            try {
                // The customer number is taken from the txtNoTelp field's text at the moment of
                // the call.
                String noPelanggan = activity_login.txtNoTelp.getText().toString();
            String encryptedPassword = null;
            try {
                // If encryption throws, the trace is printed and encryptedPassword stays null. The
                // replace below then throws, and the outer catch reports PSGE.
                encryptedPassword = AESCrypt.encrypt(activity_login.passwordInput);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes line breaks from the encrypted text so the value is sent as one line, e.g.
            // "ab\ncd\n" becomes "abcd".
            String password = encryptedPassword.replace("\n","");
            PrepaidSignParams params = new PrepaidSignParams();
            // Username and SIM card id are each set twice, under two field names, with the same
            // stored values.
            params.setWallet_id(activity_login.sharedPrefMgr.getWalletId());
            // The product code is fixed for this postpaid flow whatever the activity holds.
            params.setProduct_code("PLNPB");
            params.setMember_id(activity_login.sharedPrefMgr.getEmployeeId());
            params.setUser_name(activity_login.sharedPrefMgr.getUserName());
            params.setUserName(activity_login.sharedPrefMgr.getUserName());
            params.setNo_pelanggan(noPelanggan);
            // billId is sent as text through String.valueOf.
            params.setBill_id(String.valueOf(activity_login.billId));
            params.setPassword(password);
            params.setSimcard_id(activity_login.sharedPrefMgr.getSimcardId());
            params.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());
            params.setNo_hp(activity_login.sharedPrefMgr.getNoHp());
            params.setChannel_code(activity_login.ChannelCode);
            // ChannelNo passes through Formatter.reNormalizeMsisdn before sending; the other
            // channel fields are sent as stored.
            params.setChannel_no(Formatter.reNormalizeMsisdn(activity_login.ChannelNo));
            params.setChannel_ref(activity_login.ChannelRef);
            params.setOtp(activity_login.otp);
            params.setIpaddress(activity_login.ipaddress);
            params.setPin(activity_login.pin);
            // The response content is a plain String that is later handed to OnOrderPrePaid as the
            // signed message.
            transactionAPI.prepaidSignV4(params).enqueue(new Callback<ResponseAPI<String>>() {
                @Override
                public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                    ResponseAPI<String> responseAPI = response.body();

                    // A null body or a false status counts as an error here. Content is not
                    // checked, so null content is forwarded as signed_message.
                    if (responseAPI != null && responseAPI.isStatus()) {

                        final String signed_message = responseAPI.getContent();
                        // postDelayed runs the Runnable on buttonCek's UI thread after 3000 ms.
                        // The progress bar and the input views are left unchanged on this path.
                        activity_login.buttonCek.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                       activity_login.OnOrderPrePaid(signed_message);
                            }
                        }, 3000);

                    } else {
                        // activity is the outer manager's field, the same object that
                        // doProcessIfCallSuccess passed in as activity_login.
                        activity.progressBar.setVisibility(View.GONE);
                        activity.buttonCek.setVisibility(View.VISIBLE);
                        activity.card_inputnomor.setVisibility(View.VISIBLE);
                        activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PSGN.","2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {

                    try{
                    // The substring match is case-sensitive ("SSL" or "ssl" only). A null
                    // exception message throws and is reported as PSGE by the catch below.
                    if(t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))
                    {

                        if(activity_login != null) {
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PSGS.","2");
                        }

                    }else{
                        activity.progressBar.setVisibility(View.GONE);
                        activity.buttonCek.setVisibility(View.VISIBLE);
                        activity.card_inputnomor.setVisibility(View.VISIBLE);
                        activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PSGF.","2");
                    }
                    }catch (Exception e){
                        activity.progressBar.setVisibility(View.GONE);
                        activity.buttonCek.setVisibility(View.VISIBLE);
                        activity.card_inputnomor.setVisibility(View.VISIBLE);
                        activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PSGE.","2");
                    }

                }
            });
            }catch (Exception e){
                // Catches failures while building the request, including a null encrypted password
                // and missing activity fields; all are reported as PSGE.
                if(activity_login != null) {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.buttonCek.setVisibility(View.VISIBLE);
                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!"+" Kode: PSGE.","2");
                }
            }
        }
    }



}
