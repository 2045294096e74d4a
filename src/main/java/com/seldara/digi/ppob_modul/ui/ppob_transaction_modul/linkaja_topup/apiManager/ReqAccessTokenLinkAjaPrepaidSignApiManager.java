/*
 * Fetches an access token for a given URL, then uses that token to send a prepaid sign request
 * built from the activity's fields and stored user data. The outer call sends the token request,
 * and its success path, doProcessIfCallSuccess, creates and calls the inner PrepainSignApiManager,
 * so the sign request only goes out after a token arrives. A signed message from the server is
 * handed to the activity's OnOrderPrePaid three seconds later. Each failure hides the check
 * button, starts the countdown timer, sets timerHasStarted and shows a retry message with its own
 * code.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Outer stage of a two-step chain; it holds the activity it reports back to and the URL that the
 * token is requested for.
 */
public class ReqAccessTokenLinkAjaPrepaidSignApiManager extends BaseManager implements ApiManager {

    LinkAjaPNMActivity       activity;
    Context                  context;
    MemberAPI                memberAPI;
    Retrofit                 retrofit;
    String                   url;

    /**
     * Builds the token API from the shared client returned by ApiDigiClientPoliceHelper, which is
     * given no token; the URL is kept for the request body sent in call.
     */
    public ReqAccessTokenLinkAjaPrepaidSignApiManager(LinkAjaPNMActivity activity,String url) {

        super(activity);
        this.activity               = activity;
        this.context                = activity.getApplicationContext();
        this.retrofit               = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI              = retrofit.create(MemberAPI.class);
        this.url                    = url;
    }

    @Override
    public void call() {
          // Both the request setup and the enqueue sit in this try, so a throw while reading the
          // activity's stored preferences is reported with code RTGE instead of escaping.
          try{
              String usn = activity.sharedPrefMgr.getUserName();
              // The token request names the URL the token is for, plus the stored user name and
              // SIM card id.
              AccessToken accessToken = new AccessToken();
              accessToken.setUrl(url);
              accessToken.setUserName(usn);
              accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

              memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                  @Override
                  public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                      ResponseAPI<AccessToken> apiResponse = response.body();
                      // A missing body is reported as RTGN and a false status as RTGA; only a body
                      // with a true status reaches doProcessIfCallSuccess.
                      if(apiResponse == null){
                          // Every failure path runs the same four steps on the activity: hide the
                          // check button, start its countdown timer, mark the timer as started,
                          // then show the message with its code and the second argument "2".
                          activity.buttonCek.setVisibility(View.GONE);
                          activity.countDownTimer.start();
                          activity.timerHasStarted = true;
                          activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.","2");
                      } else {
                          if (!apiResponse.isStatus()) {
                              activity.buttonCek.setVisibility(View.GONE);
                              activity.countDownTimer.start();
                              activity.timerHasStarted = true;
                              activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGA.","2");
                          } else {
                              doProcessIfCallSuccess(apiResponse);
                          }
                      }
                  }

                  @Override
                  public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                      activity.buttonCek.setVisibility(View.GONE);
                      activity.countDownTimer.start();
                      activity.timerHasStarted = true;
                      activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGF.","2");
                  }
              });
          }catch (Exception e){
            if(activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.countDownTimer.start();
                activity.timerHasStarted = true;
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGE.", "2");
            }
          }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        // The content is cast to AccessToken without a check, matching the typed callback that
        // passes it in.
        AccessToken myaccessToken = (AccessToken) responseAPI.getContent();
        // A true status with no token content is reported with the same RTGN code as a missing
        // body.
        if(myaccessToken != null){
            // The inner manager is non-static, so it is built from this instance and called at
            // once with the token's police access token.
            new PrepainSignApiManager(activity,myaccessToken.getPolice_access_token()).call();
        }
        else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.","2");
        }
    }


    /**
     * Second stage: sends the sign request through a client built with the token from the first
     * stage.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {

        LinkAjaPNMActivity       activity_login;
        Context                  context_login;
        PPOBTransactionAPI       transactionAPI;
        Retrofit                 retrofit_login;

        public PrepainSignApiManager(LinkAjaPNMActivity activity_login,String token_access) {

            super(activity_login);
            this.activity_login         = activity_login;
            this.context_login          = activity_login.getApplicationContext();
            // Unlike the outer stage, this client is built from the context and the fetched token,
            // so the sign request goes out with that token.
            this.retrofit_login         = ApiDigiClientPolice.buildClient(context_login,token_access);
            this.transactionAPI         = retrofit_login.create(PPOBTransactionAPI.class);

        }

        @Override
        public void call() {
            try{
                // The number typed into the activity is reformatted and sent as the customer
                // number, while no_hp takes the number stored in preferences.
                String noHp = Formatter.reFormatNoHP(activity_login.prepaidMsisdn.getText().toString());
                String enc_pass =null;

                // If encryption throws, enc_pass stays null, the replace below throws, and the
                // outer catch reports PSGE, so no request is sent.
                try {
                    enc_pass = AESCrypt.encrypt(activity_login.passwordInput);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Line breaks are stripped from the encrypted password before it is sent.
                String final_pass = enc_pass.replace("\n","");

                PrepaidSignParams prepaidParamsV4 = new PrepaidSignParams();
                prepaidParamsV4.setWallet_id(activity_login.sharedPrefMgr.getWalletId());
                prepaidParamsV4.setProduct_code(activity_login.selectedProduct.getKode());
                prepaidParamsV4.setMember_id(activity_login.sharedPrefMgr.getEmployeeId());
                // User name and SIM card id are each set twice, once through each of the two
                // setter names the params class offers.
                prepaidParamsV4.setUser_name(activity_login.sharedPrefMgr.getUserName());
                prepaidParamsV4.setUserName(activity_login.sharedPrefMgr.getUserName());
                prepaidParamsV4.setNo_hp(activity_login.sharedPrefMgr.getNoHp());
                prepaidParamsV4.setPassword(final_pass);
                prepaidParamsV4.setSimcard_id(activity_login.sharedPrefMgr.getSimcardId());
                prepaidParamsV4.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());
                prepaidParamsV4.setNo_pelanggan(noHp);
                // Channel fields, OTP, IP address and PIN are read straight from the activity, so
                // they must be filled before call runs.
                prepaidParamsV4.setChannel_code(activity_login.ChannelCode);
                prepaidParamsV4.setChannel_no(activity_login.ChannelNo);
                prepaidParamsV4.setChannel_ref(activity_login.ChannelRef);
                prepaidParamsV4.setOtp(activity_login.otp);
                prepaidParamsV4.setIpaddress(activity_login.ipaddress);
                prepaidParamsV4.setPin(activity_login.pin);

                transactionAPI.prepaidSignV4(prepaidParamsV4).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI<String> apiResponse = response.body();

                        // A null body, a false status or a null content counts as a failure here; any
                        // other body goes on to the order step, with its content as the signed message.
                        if(apiResponse == null || !apiResponse.isStatus() || apiResponse.getContent() == null){
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.countDownTimer.start();
                            activity_login.timerHasStarted = true;
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGN.","2");
                        } else {
                            String signed_message = apiResponse.getContent();

                            // The order step is posted to the button's message queue with a
                            // three-second delay, so OnOrderPrePaid runs on the thread that owns
                            // the view.
                            activity_login.buttonCek.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity_login.OnOrderPrePaid(signed_message);
                                }
                            }, 3000L);

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {

                        try{
                            // getMessage can return null; such a failure is reported as PSGF.
                            String checking = String.valueOf(t.getMessage());

                            // A message containing "SSL" or "ssl" gets code PSGS; a mixed case
                            // such as "Ssl" falls through to PSGF.
                            if(checking.contains("SSL") || checking.contains("ssl")){

                                if(activity_login != null) {

                                    activity_login.buttonCek.setVisibility(View.GONE);
                                    activity_login.countDownTimer.start();
                                    activity_login.timerHasStarted = true;
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGS.","2");

                                }

                            } else {
                                activity_login.buttonCek.setVisibility(View.GONE);
                                activity_login.countDownTimer.start();
                                activity_login.timerHasStarted = true;
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGF.","2");
                            }
                        }catch (Exception e){
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.countDownTimer.start();
                            activity_login.timerHasStarted = true;
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.","2");
                        }
                    }
                });
            }catch (Exception e){
                if(activity_login != null) {
                    activity_login.buttonCek.setVisibility(View.GONE);
                    activity_login.countDownTimer.start();
                    activity_login.timerHasStarted = true;
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PSGE.", "2");
                }
            }
        }
    }


}
