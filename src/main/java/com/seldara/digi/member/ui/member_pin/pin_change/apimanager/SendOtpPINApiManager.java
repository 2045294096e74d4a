/*
 * Sends the PIN-change OTP through two chained requests. First, an access token bound to the given
 * url is fetched with the stored user name and SIM card id. Then an inner manager builds a client
 * from that token and posts the old PIN, the new PIN and the stored credentials. On success, the
 * change-PIN token and IP address returned are stored on the activity, and its resend countdown
 * restarts with TIMEOUT_COUNTER set to 60 * 1000. Refusals show the server's message, and a
 * message containing "Terblokir" logs the user out silently.
 */
package com.seldara.digi.member.ui.member_pin.pin_change.apimanager;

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
import com.seldara.digi.member.ui.member_pin.pin_change.ChangePINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpPINApiManager extends BaseManager implements ApiManager {

    ChangePINOtpActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    String url;
    CommonAPI commonAPI;

    /**
     * The client comes from the shared helper without a token, because no token exists until the
     * first request returns.
     */
    public SendOtpPINApiManager(ChangePINOtpActivity checkPINActivity, String url) {
        super(checkPINActivity);
        this.activity = checkPINActivity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    // Requests an access token bound to the url first; the OTP is sent once it arrives.
    @Override
    public void call() {
        try {
            // If the activity's preference manager is not ready, the exception lands in the catch
            // below and shows the ATAE toast.
            String userName = this.activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // Enqueued, so call() returns at once. The codes mark the stage: ATAN for no body,
            // ATMN for a refusal without text, ATAF for a transport failure, ATAE for a local
            // exception and ATCN for a success without content.
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if (responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI.getMessage() == null || "".equals(responseAPI.getMessage())) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                    } else {
                        String str = responseAPI.getMessage();
                        Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            if (this.activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A success status with no AccessToken content stops here with the ATCN toast.
        AccessToken accs = (AccessToken) responseAPI.getContent();
        if (accs != null) {
            // The police access token seeds a new inner manager, whose call() sends the OTP
            // request right away.
            new SendOtpPINApiManager.SendOtpPin(activity, accs.getPolice_access_token()).call();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called from the inner manager's callback once the OTP request succeeds. The change-PIN token
     * and IP address are kept on the activity for the later step.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        PINresp aintro = (PINresp) responseAPI.getContent();
        this.activity.tokenSend = aintro.getToken_change_pin();
        activity.ipaddress = aintro.getIpaddress();

        // The countdown view and timeout row become visible, and the resend link is hidden while
        // the countdown shows.
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);

        // The field is static, so the value 60 * 1000 = 60000 is shared by every
        // ChangePINOtpActivity instance; it is set before the countdown restarts.
        ChangePINOtpActivity.TIMEOUT_COUNTER = 60 * 1000;

        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        // Cancelling first stops any countdown still running, so the new one starts from its full
        // length.
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();

    }

    /**
     * Closes the progress bar and restarts the countdown exactly as success does, but stores no
     * token, so tokenSend keeps whatever value it held before.
     */
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {

        this.closeProgressBar();
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);

        ChangePINOtpActivity.TIMEOUT_COUNTER = 60 * 1000;

        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();

    }

    /**
     * An empty response gets the same progress-bar close and countdown restart.
     */
    @Override
    public void doProcessIfCallGetEmptyResponse() {
        this.closeProgressBar();

        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);

        ChangePINOtpActivity.TIMEOUT_COUNTER = 60 * 1000;

        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();

    }

    /**
     * An exception gets the same progress-bar close and countdown restart, so the user can ask for
     * a new code once the countdown ends.
     */
    @Override
    public void doProcessIfCallGetException() {

        this.closeProgressBar();
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);

        ChangePINOtpActivity.TIMEOUT_COUNTER = 60 * 1000;

        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();

    }

    /**
     * Non-static, so its callback can hand a success to the outer doProcessIfCallSuccessNew; a new
     * instance is made for each token received.
     */
    private class SendOtpPin extends BaseManager implements ApiManager {
        Context context_login;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit_login;
        ChangePINOtpActivity activity_login;
        SharedPreferenceTimerApi preferenceTimerApi;

        public SendOtpPin(ChangePINOtpActivity context, String token_access) {
            super(context);
            this.activity_login = context;
            this.context_login = context.getApplicationContext();
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberApi = retrofit_login.create(MemberAPI.class);
            // Gives the activity a fresh preference manager before the request reads the
            // credentials from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(context);
        }

        @Override
        public void call() {
            String userName = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();

            try {
                PINresp aintro = new PINresp();
                aintro.setNohp(activity.sharedPrefMgr.getNoHp());
                // Both the new PIN and the old PIN come from the activity, while the nik field is
                // filled from the stored employee id.
                aintro.setPin(activity.pinNew);
                aintro.setUserName(activity.sharedPrefMgr.getUserName());
                aintro.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                aintro.setNik(activity.sharedPrefMgr.getEmployeeId());
                aintro.setPassword(activity.sharedPrefMgr.getPassword());
                aintro.setPin_old(activity.pinOld);
                // This step neither shows nor closes a progress bar, so the callbacks only report
                // through toasts or the outer success handler.
                memberApi.sendOTPFromTokenBind(aintro).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        // A null body and a refusal without a message both give the ATCN toast.
                        // Any other refusal shows the server's text and, if that text contains
                        // "Terblokir", logs the user out silently.
                        ResponseAPI<PINresp> pejabatReports = response.body();
                        if (pejabatReports == null) {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
                        } else if (pejabatReports.isStatus()) {
                            doProcessIfCallSuccessNew(pejabatReports);
                        } else if (pejabatReports.getMessage() == null) {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, pejabatReports.getMessage(), Toast.LENGTH_SHORT).show();
                            if (pejabatReports.getMessage().contains("Terblokir")){
                                activity.doSilentLogout();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                // A local exception while building or enqueuing the request also ends with the
                // ATCN toast.
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
            }
        }
    }
}
