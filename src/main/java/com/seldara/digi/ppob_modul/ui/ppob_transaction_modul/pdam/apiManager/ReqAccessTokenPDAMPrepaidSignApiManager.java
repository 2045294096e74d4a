/*
 * Runs a two-step prepaid PDAM signing request for PDAMActivity. call() first asks
 * MemberAPI.accessTokenV1 for an access token for the given url, user name and SIM card id. When
 * the reply has status true and a token, doProcessIfCallSuccess hands the token to the inner
 * PrepainSignApiManager, whose call() sends prepaidSignV4 on a client built with that token. A
 * signed message from that call reaches activity.OnOrderPrePaid after a 3000 ms delay. Every
 * failure path hides the progress bar, shows the check button and number input again, and reports
 * through notifyUserForPrepaidOrderStatus with a Kode suffix naming the path.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenPDAMPrepaidSignApiManager extends BaseManager implements ApiManager {

    Retrofit retrofit;
    MemberAPI memberAPI;
    Context context;
    PDAMActivity activity;
    String url;

    public ReqAccessTokenPDAMPrepaidSignApiManager(PDAMActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The token request goes through the helper client, which takes no token; only the inner
        // sign step builds a client carrying the obtained token.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // User name and SIM card id are read from shared preferences when call() runs, not at
            // construction.
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken request = new AccessToken();
            request.setUrl(url);
            request.setUserName(userName);
            request.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            Call <ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(request);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> resp = response.body();
                    // Failure codes in this callback are RTGA when the server returns status false
                    // and RTGN when the body is null; both reset the input views the same way.
                    if(resp != null){
                        if(resp.isStatus()){
                            doProcessIfCallSuccess(resp);
                        }else{
                            // These three view changes undo the loading state, so the check button
                            // and number input are usable again.
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.", "2");
                        }
                    }else{
                        activity.progressBar.setVisibility(View.GONE);
                        activity.buttonCek.setVisibility(View.VISIBLE);
                        activity.card_inputnomor.setVisibility(View.VISIBLE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // RTGF marks any call that reached onFailure rather than onResponse.
                    activity.progressBar.setVisibility(View.GONE);
                    activity.buttonCek.setVisibility(View.VISIBLE);
                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.", "2");
                }
            });
        } catch (Exception ex){
            // RTGE covers exceptions thrown while building or enqueuing the request; the null
            // check keeps the handler from touching views of a missing activity.
            if(activity != null) {
                activity.progressBar.setVisibility(View.GONE);
                activity.buttonCek.setVisibility(View.VISIBLE);
                activity.card_inputnomor.setVisibility(View.VISIBLE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.", "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken data = (AccessToken)responseAPI.getContent();
        // A true status with no content reuses the RTGN code, so that code covers both a null body
        // and a missing token.
        if(data != null){
            PrepainSignApiManager prepainSignApiManager = new PrepainSignApiManager(activity, data.getPolice_access_token());
            prepainSignApiManager.call();
        }else{
            activity.progressBar.setVisibility(View.GONE);
            activity.buttonCek.setVisibility(View.VISIBLE);
            activity.card_inputnomor.setVisibility(View.VISIBLE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.", "2");
        }
    }

    /**
     * Second step of the chain, built in doProcessIfCallSuccess with the token received there. Its
     * failure branches reach the views through the outer activity field and notify through
     * activity_login; both hold the same object when built that way.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {
        Retrofit retrofit_login;
        PPOBTransactionAPI transactionAPI;
        PDAMActivity activity_login;
        Context context_login;

        public PrepainSignApiManager(PDAMActivity activity_login,String token_access) {
            super(activity_login);
            this.activity_login = activity_login;
            context_login = activity_login.getApplicationContext();
            // Unlike the outer client, this one is built from the access token returned by the
            // first step.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login,token_access);
            transactionAPI = retrofit_login.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {
            try{
                String customerId = activity_login.txtNoPelanggan.getText().toString();
                String pass = null;
                try {
                    // If encryption throws, pass stays null, the replace call below throws, and
                    // the outer catch reports PSGE without sending anything.
                    pass = AESCrypt.encrypt(activity_login.passwordInput);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Newline characters are stripped from the encrypted password before it goes into
                // the request.
                String passEnc = pass.replace("\n", "");
                PrepaidSignParams request = new PrepaidSignParams();
                request.setWallet_id(activity_login.sharedPrefMgr.getWalletId());
                // The product code comes from the static PDAMActivity.kode_wilayah, so it is
                // whatever value the class holds when this runs, not a per-instance field.
                request.setProduct_code(PDAMActivity.kode_wilayah);
                request.setMember_id(activity_login.sharedPrefMgr.getEmployeeId());
                request.setUser_name(activity_login.sharedPrefMgr.getUserName());
                // The user name, and below it the SIM card id, are each written through two
                // setters with the same value.
                request.setUserName(activity_login.sharedPrefMgr.getUserName());
                request.setNo_pelanggan(customerId);
                request.setBill_id(String.valueOf(activity_login.billId));
                request.setPassword(passEnc);
                request.setSimcard_id(activity_login.sharedPrefMgr.getSimcardId());
                request.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());
                request.setNo_hp(activity_login.sharedPrefMgr.getNoHp());

                request.setChannel_code(activity_login.ChannelCode);
                // The channel number passes through Formatter.reNormalizeMsisdn; the other
                // channel, OTP, IP and PIN values go in as the activity holds them.
                request.setChannel_no(Formatter.reNormalizeMsisdn(activity_login.ChannelNo));
                request.setChannel_ref(activity_login.ChannelRef);
                request.setOtp(activity_login.otp);
                request.setIpaddress(activity_login.ipaddress);
                request.setPin(activity_login.pin);
                final Call<ResponseAPI<String>> call = transactionAPI.prepaidSignV4(request);
                call.enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI<String> respService = response.body();
                        String signed_message = null;
                        // A signed message needs both a body and status true; anything else falls
                        // to the PSGN branch.
                        if(respService != null && respService.isStatus()) {
                            signed_message = respService.getContent();
                            String finalSigned_message = signed_message;
                            // The copy is effectively final so the Runnable can capture it.
                            // Posting on buttonCek runs OnOrderPrePaid on the UI thread after 3000
                            // ms, and the progress views stay as they are until then.
                            activity_login.buttonCek.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity_login.OnOrderPrePaid(finalSigned_message);
                                }
                            }, 3000);

                        } else {
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.", "2");
                        }}
                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try{
                            // A failure message containing "SSL" or "ssl" reports PSGS and any
                            // other reports PSGF; a null message makes contains throw, which the
                            // catch reports as PSGE.
                            if (t.getMessage().contains("SSL")||t.getMessage().contains("ssl")){
                                if(activity_login != null){
                                    activity.progressBar.setVisibility(View.GONE);
                                    activity.buttonCek.setVisibility(View.VISIBLE);
                                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.", "2");
                                }
                            }else{
                                activity.progressBar.setVisibility(View.GONE);
                                activity.buttonCek.setVisibility(View.VISIBLE);
                                activity.card_inputnomor.setVisibility(View.VISIBLE);
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.", "2");
                            }
                        }catch (Exception e){
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                        }
                    }
                });
            } catch (Exception e){
                // Exceptions while reading inputs, building the request or enqueuing it end here
                // with PSGE.
                if(activity_login != null) {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.buttonCek.setVisibility(View.VISIBLE);
                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                }
            }
        }
    }
}
