/*
 * Gets an access token and then asks the server to send the OTP for the new PIN held by
 * PINOtpActivity. call() first posts the user name, SIM card id and the url to the default client.
 * On success, the inner SendOtpPin builds a client that carries the returned token and swaps it
 * into memberApi. It then posts the PIN request. A good reply stores the create-PIN token and IP
 * address on the activity and restarts its countdown. The progress bar opens at the start of
 * call() and stays open across both requests; each end path closes it.
 */
package com.seldara.digi.member.ui.member_pin.pin_create.apimanager;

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
import com.seldara.digi.member.ui.member_pin.pin_create.PINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpPINApiManager extends BaseManager implements ApiManager {

    Retrofit retrofit;
    /**
     * Starts as the plain client, but SendOtpPin's constructor overwrites it with the token
     * client, so a later call() on this same instance sends accessTokenV1bind through that token
     * client.
     */
    MemberAPI memberApi;
    CommonAPI commonAPI;
    /**
     * Sent to the server inside the AccessToken body, not used as the request address.
     */
    String url;
    /**
     * Supplies shared preferences and pinNew, and receives the results and timer view changes.
     */
    PINOtpActivity activity;

    public SendOtpPINApiManager(PINOtpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        showProgressBar();
        // Catches only exceptions thrown while building or enqueueing the request; network errors
        // arrive later through onFailure instead.
        try{
            String UserName = this.activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(UserName);
            accessToken.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // body() is null when the response is not successful or has no body, so both
                    // cases show the ATAN toast.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if(responseAPI == null){
                        closeProgressBar();
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    }else{
                        if(responseAPI.isStatus()){
                            // No closeProgressBar here: the dialog must stay up while the second
                            // request runs.
                            doProcessIfCallSuccess(responseAPI);
                        }else{
                            closeProgressBar();
                            // A non-empty server message is shown as is; a null or empty one falls
                            // back to the generic text with code ATMN.
                            if(responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())){
                                String msg = responseAPI.getMessage();
                                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();

                }
            });
        }catch (Exception e){
            if(activity != null){
                closeProgressBar();
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A null content means no token came back, so the chain stops here and closes the progress
        // bar.
        AccessToken token_response = (AccessToken) responseAPI.getContent();
        if(token_response != null){
            //next call
            new SendOtpPin(this.activity, token_response.getPolice_access_token()).call();
        }else{
            closeProgressBar();
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        // Closed before the null check so the dialog goes away on both branches.
        closeProgressBar();
        PINresp pinReq = (PINresp) responseAPI.getContent();
        if (pinReq == null) {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
            return;
        }

        // Both values come from the OTP reply and are kept on the activity's public fields.
        this.activity.tokenSend = pinReq.getToken_create_pin();
        this.activity.ipaddress = pinReq.getIpaddress();

        // The steps below show the timeout views, hide txtKirimUlang and restart the timer.
        // cancel() before start() makes a running countdown begin again from the start rather than
        // keep its old progress.
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        // A static field, so the reset to 60000 applies to every PINOtpActivity instance.
        PINOtpActivity.TIMEOUT_COUNTER = 60000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String errorMessage) {
        closeProgressBar();

        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        PINOtpActivity.TIMEOUT_COUNTER = 60000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();

        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        PINOtpActivity.TIMEOUT_COUNTER = 60000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();

        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        PINOtpActivity.TIMEOUT_COUNTER = 60000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();
    }

    /**
     * Second step of the chain. It shares memberApi and activity with the outer manager through
     * SendOtpPINApiManager.this.
     */
    private class SendOtpPin extends BaseManager implements ApiManager {
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;
        Context context_login;
        PINOtpActivity activity_login;

        public SendOtpPin(PINOtpActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity_login.getApplicationContext();
            // Built from the application context and the token from the first step, so later
            // memberApi calls carry it.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            // replaces the outer client with one that carries the access token
            SendOtpPINApiManager.this.memberApi = retrofit_login.create(MemberAPI.class);
            // Replaces the activity's preference manager with a fresh instance, and call() reads
            // every field through it.
            SendOtpPINApiManager.this.activity.sharedPrefMgr = new SharedPreferenceManager(activity_login);
        }

        @Override
        public void call() {
            SendOtpPINApiManager.this.activity.sharedPrefMgr.getUserName();
            SendOtpPINApiManager.this.activity.sharedPrefMgr.getSimcardId();
            try {
                // The body combines the phone number, the PIN typed on the activity, and the user
                // name, SIM id, employee id and password from preferences.
                PINresp login_get = new PINresp();
                login_get.setNohp(SendOtpPINApiManager.this.activity.sharedPrefMgr.getNoHp());
                login_get.setPin(SendOtpPINApiManager.this.activity.pinNew);
                login_get.setUserName(SendOtpPINApiManager.this.activity.sharedPrefMgr.getUserName());
                login_get.setSimcardId(SendOtpPINApiManager.this.activity.sharedPrefMgr.getSimcardId());
                login_get.setNik(SendOtpPINApiManager.this.activity.sharedPrefMgr.getEmployeeId());

                login_get.setPassword(SendOtpPINApiManager.this.activity.sharedPrefMgr.getPassword());
                SendOtpPINApiManager.this.memberApi.sendOTPFromTokenCreateBind(login_get).enqueue(new Callback<ResponseAPI<PINresp>>() {

                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        // A null body stops here with the ATCN toast and does not touch the timer.
                        ResponseAPI<PINresp> datas = response.body();

                        if (datas == null) {
                            SendOtpPINApiManager.this.closeProgressBar();
                            Toast.makeText(SendOtpPINApiManager.this.activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (datas.isStatus()) {
                            // Success goes back to the outer class, which closes the progress bar
                            // and restarts the timer.
                            SendOtpPINApiManager.this.doProcessIfCallSuccessNew(datas);
                        } else {

                            SendOtpPINApiManager.this.closeProgressBar();
                            Toast.makeText(SendOtpPINApiManager.this.activity, datas.getMessage(), Toast.LENGTH_SHORT).show();
                           // A server message containing "Terblokir" also triggers the activity's
                           // silent logout, after the message toast.
                           if(datas.getMessage() != null && datas.getMessage().contains("Terblokir")){
                             SendOtpPINApiManager.this.activity.doSilentLogout();
                           }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                       // Network failures close the dialog and show the generic ATCN text, the
                       // same code the null-body path uses.
                       SendOtpPINApiManager.this.closeProgressBar();
                       Toast.makeText(SendOtpPINApiManager.this.activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception e){
                SendOtpPINApiManager.this.closeProgressBar();
                Toast.makeText(SendOtpPINApiManager.this.activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
            }
        }
    }

}
