/*
 * Asks the server to send the OTP for the token stored on the activity, then starts the activity's
 * resend countdown. On success it stores the expiry as a digits-only long, the IP address, and the
 * OTP value parsed from the server's parameter string before restarting the timer views. A null
 * body restarts the timer without storing anything. A body that fails validation shows a dialog
 * whose OK closes the activity, and so does a network failure. Must run after activity.token is
 * set, as RequestTokenOtpMonitApiManager does.
 */
package com.seldara.digi.member.ui.member_monit.otpMonit.apiManager;

import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpMonitApiManager extends BaseManager implements ApiManager {
    MonitOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;


    public SendOtpMonitApiManager(MonitOtpActivity activity) {
        super(activity);
        this.activity=activity;
        this.retrofit= ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            RequestTokenOTP params = new RequestTokenOTP();
            // Only the token is sent; it comes from the preceding token request.
            params.setToken(this.activity.token);

            commonAPI.sendOTPFromToken(params).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();

                    ResponseAPI<OtpResp> bodyResponse = response.body();

                    if (isResponseAPIValid(bodyResponse)) {
                        doProcessIfCallSuccess(bodyResponse);
                    } else if (bodyResponse != null) {
                        doProcessIfCallReceivedBusinessFailed(bodyResponse.getMessage());
                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    closeProgressBar();
                    // Passing null makes the failure handler show its generic apology text, and OK
                    // then finishes the activity.
                    doProcessIfCallReceivedBusinessFailed(null);
                }

            });
        } catch (Exception e) {

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp resp = (OtpResp) responseAPI.getContent();

        if (resp!=null) {
            this.activity.otp_expired = resp.getTimeexp();
            this.activity.ipaddress=resp.getIpaddress();

            // Strips dashes, colons and spaces before parsing; for example "1-2 3:4" becomes
            // "1234" and then 1234L. Any other non-digit left in the value makes parseLong throw
            // NumberFormatException.
            this.activity.otp_expired = this.activity.otp_expired.replace("-", "").replace(":", "").replace(" ", "").trim();
            this.activity.otp_expired_int = Long.parseLong(this.activity.otp_expired);

            try {
                // Wraps the server's hash-style parameter as the value of a "parameter" key. For
                // example, {:otp=>"123456"} becomes {"parameter":{"otp":"123456"}} after the
                // replacements below. The patterns hold no regex metacharacters, so replaceAll
                // matches them literally.
                String json = "{\"parameter\":" + resp.getParameter() + "}";

                // the server sends the parameter as a hash-style string; rewrite it into JSON
                json = json.replaceAll(":otp", "\"otp\"");
                json = json.replaceAll(":template_name", "\"template_name\"");
                json = json.replaceAll(":nomor", "\"nomor\"");
                json = json.replaceAll("=>", ":");
                JSONObject jsonObj = new JSONObject(json);

                JSONObject parameterObj = jsonObj.getJSONObject("parameter");
                this.activity.otp_value = parameterObj.getString("otp").trim();
            } catch (Exception e) {
                e.getMessage();
                this.activity.otp_value="";
            }

            // Starts the countdown: shows the counter and timeout row, resets TIMEOUT_COUNTER to
            // 60000 and hides the resend link. cancel before start makes a countdown that is
            // already running begin again from the full length.
            this.activity.mulaiTimer();
            this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            activity.TIMEOUT_COUNTER = 60000;
            this.activity.lin_timeout.setVisibility(View.VISIBLE);
            this.activity.txtKirimUlang.setVisibility(View.GONE);
            this.activity.countDownTimer.cancel();
            this.activity.countDownTimer.start();

        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String alertMessage = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        if (!(message == null || message.equals("")))
            alertMessage = message;

        final CommonDialog commonDialog = new CommonDialog(this.activity, alertMessage);
        commonDialog.show();

        // OK dismisses the dialog and finishes the activity, leaving the OTP screen.
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            this.activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // Closes the progress bar itself and treats the empty body as if the OTP had been sent. It
        // starts the same countdown without storing an expiry, IP address or OTP value.
        closeProgressBar();
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.TIMEOUT_COUNTER = 60000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetException() {
        // Repeats the countdown restart from the empty-response case without showing any dialog.
        closeProgressBar();
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.TIMEOUT_COUNTER = 60000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();
    }

}
