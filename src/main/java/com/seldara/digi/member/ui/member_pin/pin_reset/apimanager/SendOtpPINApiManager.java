/*
 * Sends the OTP for a forgotten-PIN reset through two chained requests. call() first requests an
 * access token tied to the url given at construction, then the inner SendOtpPin uses the returned
 * police token to ask the server to send the OTP. On success the server's change-PIN token and IP
 * address are written onto ResetPINOtpActivity, where the later reset request reads them, and the
 * resend countdown on that screen is restarted. The progress bar shown at the start of call()
 * stays open across both requests and is closed by whichever branch ends the chain.
 */
package com.seldara.digi.member.ui.member_pin.pin_reset.apimanager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.ui.member_pin.pin_reset.ResetPINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpPINApiManager extends BaseManager implements ApiManager {

    Retrofit retrofit;

    ResetPINOtpActivity activity;
    MemberAPI memberApi;

    String url;

    CommonAPI commonAPI;


    /**
     * RequestTokenForOtpPINApiManager builds this once with the forgotten-PIN OTP path, so a
     * resend reuses the same instance and url.
     */
    public SendOtpPINApiManager(ResetPINOtpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // Only a true status goes on to the second request, with the progress bar
                    // still open; a null body, a failed status, a transport failure and an
                    // exception each close it and toast with their own code suffix.
                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);

                    } else {
                        closeProgressBar();
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String message = responseAPI.getMessage();
                            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();

                }
            });

        } catch (Exception e) {
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();

            }
        }
    }
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        // A true status with no content stops the chain with the ATCN toast, the same suffix the
        // second request uses for its failures.
        if (accessToken != null) {
            SendOtpPin apiManager = new SendOtpPin(activity,accessToken.getPolice_access_token());
            apiManager.call();
        }else{
            closeProgressBar();
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The content is cast and read without a null check, so a success response must carry a
     * PINresp. The token and IP stored here are what ResetPINKaryawanApiManager later sends.
     * cancel followed by start makes the countdown run again from its full length instead of
     * resuming a running one. The resend link is hidden while the timeout row is shown.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        closeProgressBar();
        PINresp content = (PINresp) responseAPI.getContent();
        activity.tokenSend = content.getToken_change_pin_forget();
        activity.ipaddress = content.getIpaddress();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        // TIMEOUT_COUNTER is static on the activity class, so 60000 applies to every
        // ResetPINOtpActivity instance.
        ResetPINOtpActivity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        ResetPINOtpActivity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        ResetPINOtpActivity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        ResetPINOtpActivity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }
    private class SendOtpPin extends BaseManager implements ApiManager{

        ResetPINOtpActivity activity_login;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit_login;
        Context context_login;
        SharedPreferenceTimerApi preferenceTimerApi;

        /**
         * The constructor replaces the activity's sharedPrefMgr with a new SharedPreferenceManager
         * before call() reads the user name, SIM card id, phone number, employee id and password
         * from it.
         */
        public SendOtpPin(ResetPINOtpActivity activity, String policeToken) {
            super(activity);
            this.activity_login = activity;
            context_login = activity.getApplicationContext();
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, policeToken);
            memberApi = retrofit_login.create(MemberAPI.class);
            activity.sharedPrefMgr = new SharedPreferenceManager(activity_login);
        }

        @Override
        public void call() {
            activity.sharedPrefMgr.getUserName();
            activity.sharedPrefMgr.getSimcardId();
            try{
                // The police token travels with the client built in the constructor, not in this
                // body; the body carries the phone number, new PIN and stored credentials.
                PINresp pINresp = new PINresp();
                pINresp.setNohp(activity.sharedPrefMgr.getNoHp());
                pINresp.setPin(activity.pinNew);
                pINresp.setUserName(activity.sharedPrefMgr.getUserName());
                pINresp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                pINresp.setNik(activity.sharedPrefMgr.getEmployeeId());
                pINresp.setPassword(activity.sharedPrefMgr.getPassword());
                memberApi.sendOTPFromTokenForgotBind(pINresp).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;
                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        ResponseAPI<PINresp> responseAPI = response.body();
                        // Only a successful status reaches doProcessIfCallSuccessNew. A null body,
                        // a failed status and a transport failure show a toast and close the progress bar, so the
                        // countdown and resend link keep their current state.
                        if (responseAPI == null) {
                            SendOtpPINApiManager.this.closeProgressBar();
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
                        }
                        else if(responseAPI.isStatus()){
                            doProcessIfCallSuccessNew(responseAPI);
                        }
                        else {
                            SendOtpPINApiManager.this.closeProgressBar();
                            // The server message is toasted before the blocked check, so the user
                            // sees it even when logout follows.
                            Toast.makeText(activity, responseAPI.getMessage(), Toast.LENGTH_SHORT).show();

                            // A blocked user is logged out
                            if (responseAPI.getMessage() != null && responseAPI.getMessage().contains("Terblokir")){
                                activity.doSilentLogout();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        SendOtpPINApiManager.this.closeProgressBar();
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();

                    }

                });

            }catch(Exception e) {
                // An exception while building or enqueuing the request ends the chain with the
                // same ATCN toast as a transport failure.
                SendOtpPINApiManager.this.closeProgressBar();
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();

            }

        }
    }


}
