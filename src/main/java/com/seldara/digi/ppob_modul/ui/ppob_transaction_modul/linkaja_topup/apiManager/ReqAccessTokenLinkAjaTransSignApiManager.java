/*
 * Fetches an access token for a given URL and uses it to send a signed message to the prepaid
 * transaction endpoint, then hands the returned transaction id to the activity for a status check.
 * The outer call sends the token request; on success, doProcessIfCallSuccess creates the inner
 * TransSignApiManager with the token and the signed message given to the constructor. The token
 * stage has the same steps and failure codes as the prepaid sign flow, and the transaction stage
 * adds cases for missing content or an id of 0. Most failures hide the check button, start the
 * countdown timer, set timerHasStarted and show a coded retry message.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.apiManager;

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
import com.seldara.digi.ppob_modul.model.PrepaidTransParams;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the signed message from the caller until the token arrives, since the transaction request
 * needs both.
 */
public class ReqAccessTokenLinkAjaTransSignApiManager extends BaseManager implements ApiManager {

    LinkAjaPNMActivity       activity;
    Context                  context;
    MemberAPI                memberAPI;
    Retrofit                 retrofit;
    String                   url;
    String                   signed_message;

    /**
     * The signed message is stored as given, with no check, and is passed on unchanged to the
     * inner manager.
     */
    public ReqAccessTokenLinkAjaTransSignApiManager(LinkAjaPNMActivity activity,String url,String signed_message) {

        super(activity);
        this.activity               = activity;
        this.context                = activity.getApplicationContext();
        this.retrofit               = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI              = retrofit.create(MemberAPI.class);
        this.url                    = url;
        this.signed_message         = signed_message;
    }

    @Override
    public void call() {
          // Any throw while building or enqueuing the token request is reported as RTGE.
          try{
              String usn = activity.sharedPrefMgr.getUserName();
              AccessToken accessToken = new AccessToken();
              accessToken.setUrl(url);
              accessToken.setUserName(usn);
              accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
              memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                  @Override
                  public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                      ResponseAPI<AccessToken> apiResponse = response.body();
                      // A missing body gives RTGN and a false status gives RTGA; only a true
                      // status continues to doProcessIfCallSuccess.
                      if(apiResponse == null){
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
                      // Transport failures of the token call are reported as RTGF, with no retry.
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

        // A true status without token content is reported as RTGN, the same code as a missing
        // body, so the two cannot be told apart from the message.
        AccessToken myaccessToken = (AccessToken) responseAPI.getContent();
        if(myaccessToken != null){
            // The inner manager is non-static, so it is built from this instance and gets both the
            // token and the stored signed message.
            new TransSignApiManager(activity,myaccessToken.getPolice_access_token(),signed_message).call();
        }
        else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.countDownTimer.start();
            activity.timerHasStarted = true;
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: RTGN.","2");
        }
    }


    /**
     * Second stage: sends the signed message through a client built from the fetched token and
     * routes the result by the returned transaction id.
     */
    public class TransSignApiManager extends BaseManager implements ApiManager {

        LinkAjaPNMActivity       activity_login;
        Context                  context_login;
        PPOBTransactionAPI       transactionAPI;
        Retrofit                 retrofit_login;
        String                   signed_message_login;

        public TransSignApiManager(LinkAjaPNMActivity activity_login,String token_access,String signed_message_login) {

            super(activity_login);
            this.activity_login         = activity_login;
            this.context_login          = activity_login.getApplicationContext();
            // The client is built from the context and the token, unlike the tokenless client used
            // for the first stage.
            this.retrofit_login         = ApiDigiClientPolice.buildClient(context_login,token_access);
            this.transactionAPI         = retrofit_login.create(PPOBTransactionAPI.class);
            this.signed_message_login   = signed_message_login;

        }

        @Override
        public void call() {
            try{

                // The request carries only the signed message plus the stored user name and SIM
                // card id; product and customer details are not sent again.
                PrepaidTransParams prepaidTransParamsV4 = new PrepaidTransParams();
                prepaidTransParamsV4.setSign(signed_message_login);
                prepaidTransParamsV4.setUserName(activity_login.sharedPrefMgr.getUserName());
                prepaidTransParamsV4.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());

                transactionAPI.prepaidTransSignV4(prepaidTransParamsV4).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        ResponseAPI<PrepaidTransactionResponse> apiResponse = response.body();
                        // With a body present, the outcome depends on the content: none gives
                        // PTGN, an id of 0 gives PTGI, and any other id starts the status check.
                        // The PTGN and PTGI paths show the server's message but leave the button
                        // and timer unchanged.
                        if(apiResponse !=null){
                            if(apiResponse.getContent() == null) {
                                // The server's message comes before the code; a null message shows
                                // as the text null followed by the code.
                                String msg_display = apiResponse.getMessage() + ". Kode: PTGN.";
                                activity_login.notifyUserForPrepaidOrderStatus(msg_display,"2");
                            } else {
                                if (apiResponse.getContent().getId() == 0) {
                                    String msg_display = apiResponse.getMessage() + " Kode: PTGI.";
                                    activity_login.notifyUserForPrepaidOrderStatus(msg_display,"2");
                                } else {
                                    // For example, a content id of 1542 is passed straight to
                                    // checkPrepaidTransactionStatus, which takes over from here.
                                    activity_login.checkPrepaidTransactionStatus(apiResponse.getContent().getId());
                                }
                            }
                        } else {

                            // Only a missing body takes the full failure path, with the button,
                            // the timer and the PTGA code.
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.countDownTimer.start();
                            activity_login.timerHasStarted = true;
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGA.","2");

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {

                        try{
                            // Unlike the sign stage, the message is not wrapped in String.valueOf,
                            // so a null message makes contains throw, and the catch below reports
                            // PTGE instead of PTGF.
                            String checking = t.getMessage();

                            // A message containing "SSL" or "ssl" gets PTGS; other messages get
                            // PTGF.
                            if(checking.contains("SSL") || checking.contains("ssl")){
                                if(activity_login != null) {
                                    activity_login.buttonCek.setVisibility(View.GONE);
                                    activity_login.countDownTimer.start();
                                    activity_login.timerHasStarted = true;
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGS.","2");
                                }
                            } else {
                                activity_login.buttonCek.setVisibility(View.GONE);
                                activity_login.countDownTimer.start();
                                activity_login.timerHasStarted = true;
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGF.","2");
                            }
                        }catch (Exception e){
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.countDownTimer.start();
                            activity_login.timerHasStarted = true;
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.","2");
                        }
                    }
                });

            }catch (Exception e){
                // A throw while reading the activity's preferences or building the request is
                // reported as PTGE, the same code as a throw while handling a failure.
                if(activity_login != null) {
                    activity_login.buttonCek.setVisibility(View.GONE);
                    activity_login.countDownTimer.start();
                    activity_login.timerHasStarted = true;
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .! Kode: PTGE.", "2");
                }
            }
        }
    }


}
