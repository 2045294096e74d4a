/*
 * Sends the OTP code by posting the token that the token-request step stored on the activity, then
 * prepares the OTP screen from the reply. On success it stores the expiry as a number, the IP
 * address later used by the OTP check, and the code parsed out of the parameter field. It then
 * restarts the countdown and hides the resend link. An empty response, or the exception handler,
 * starts the countdown the same way without storing anything. A network failure or business error
 * instead shows a toast and brings the resend link back.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpChangePasswordApiManager  extends BaseManager implements ApiManager {

    ChangePasswordOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public SendOtpChangePasswordApiManager(ChangePasswordOtpActivity activity) {
        super(activity);

        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(this.activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();

        try {
            RequestTokenOTP request = new RequestTokenOTP();
            request.setToken(activity.token);

            commonAPI.sendOTPFromToken(request).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();

                    ResponseAPI<OtpResp> responseAPI = response.body();

                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);

                    } else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());

                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    // A network failure is routed to the business-failure handler with a
                    // connection message, so it ends with the resend link visible instead of a
                    // running countdown. That handler also closes the progress bar.
                    doProcessIfCallReceivedBusinessFailed("Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
                }
            });

        } catch (Exception ignored) { }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp responseOTP = (OtpResp) responseAPI.getContent();

        if(responseOTP != null){
            activity.otp_expired = responseOTP.getTimeexp();
            activity.ipaddress = responseOTP.getIpaddress();

            // Strips '-', ':' and spaces so the expiry becomes one run of digits; for example
            // "12-34 56:78" becomes 12345678. Any other character makes Long.parseLong throw, and
            // the try in call() does not catch that exception, because it wraps only the enqueue.
            activity.otp_expired = activity.otp_expired.replace("-", "").replace(":", "").replace(" ", "").trim();
            activity.otp_expired_int = Long.parseLong(activity.otp_expired);

            // The server sends the parameter in a Ruby-hash-like notation; turn it into JSON
            String parameterOptOld = responseOTP.getParameter();
            // Example: {:otp=>"123456", :nomor=>"x"} becomes {"parameter":{"otp":"123456",
            // "nomor":"x"}}, which JSONObject can parse. replaceAll takes regex patterns, but
            // these contain no special characters.
            String parameterOpt = "{\"parameter\":" + parameterOptOld + "}";
            parameterOpt = parameterOpt.replaceAll(":otp", "\"otp\"");
            parameterOpt = parameterOpt.replaceAll(":template_name", "\"template_name\"");
            parameterOpt = parameterOpt.replaceAll(":nomor", "\"nomor\"");
            parameterOpt = parameterOpt.replaceAll("=>", ":");

            String otp = "";

            try {
                JSONObject mainObject = new JSONObject(parameterOpt);
                JSONObject uniObject = mainObject.getJSONObject("parameter");
                otp = uniObject.getString("otp");
                otp = otp.trim();
            } catch (Exception ex) {
                ex.getMessage();
            }

            activity.otp_value = otp;

            activity.mulaiTimer();

            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            // TIMEOUT_COUNTER is static, so this value of 60 * 1000 = 60000 is shared by every
            // instance of the activity.
            ChangePasswordOtpActivity.TIMEOUT_COUNTER = 60 * 1000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);

            // Cancelling first stops any countdown still running from an earlier send before a new
            // one starts.
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        closeProgressBar();

        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

        activity.lin_timeout.setVisibility(View.GONE);
        activity.txtKirimUlang.setVisibility(View.VISIBLE);
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();

        // An empty body is handled like a successful send for the UI. The countdown starts even
        // though no expiry, IP address or code was stored.
        activity.mulaiTimer();

        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        ChangePasswordOtpActivity.TIMEOUT_COUNTER = 60 * 1000;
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
        ChangePasswordOtpActivity.TIMEOUT_COUNTER = 60 * 1000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);

        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }
}
