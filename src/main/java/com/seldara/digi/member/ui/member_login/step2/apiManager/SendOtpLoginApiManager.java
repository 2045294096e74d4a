/*
 * Sends the OTP for the token stored on LoginOtpActivity and prepares the OTP screen from the
 * reply. On success it stores a numeric expiry and the IP address, pulls the OTP out of the
 * reply's parameter text into activity.otp_value, and starts the resend countdown. Each failure
 * handler also restarts the same 60-second countdown and hides the resend text, so the screen
 * looks alike whether or not a code was delivered.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpLoginApiManager extends BaseManager implements ApiManager {

    LoginOtpActivity activity;

    Retrofit retrofit;
    CommonAPI commonAPI;

    public SendOtpLoginApiManager(LoginOtpActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
            showProgressBar();
            try {

                RequestTokenOTP requestTokenOTP = new RequestTokenOTP();
                // Only the token is sent, and it must already have been stored by the token
                // request.
                requestTokenOTP.setToken(activity.token);

                Call<ResponseAPI<OtpResp>> sendToTokenOTPCall = commonAPI.sendOTPFromToken(requestTokenOTP);

                sendToTokenOTPCall.enqueue(new Callback<ResponseAPI<OtpResp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                        closeProgressBar();
                        ResponseAPI<OtpResp> requestTokenOTP1 = response.body();
                        // A valid body counts as success, a body that fails validation as a
                        // business failure, and a null body as an empty response.
                        if (isResponseAPIValid(requestTokenOTP1)) {
                            doProcessIfCallSuccess(requestTokenOTP1);
                        } else {
                            if(requestTokenOTP1 != null) {
                                doProcessIfCallReceivedBusinessFailed(requestTokenOTP1.getMessage());
                            }else{
                                doProcessIfCallGetEmptyResponse();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                        doProcessIfCallGetException();
                    }
                });

            } catch (Exception ex) {
            }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // If content is null, nothing is updated and the countdown is not restarted.
        OtpResp content = (OtpResp) responseAPI.getContent();
        if(content != null) {

            activity.otp_expired = content.getTimeexp();
            activity.ipaddress = content.getIpaddress();

            // These three replacements strip -, : and spaces so that only digits remain; for
            // example, 1-2 3:4 becomes 1234.
            activity.otp_expired = activity.otp_expired.replace("-", "");
            activity.otp_expired = activity.otp_expired.replace(":", "");
            activity.otp_expired = activity.otp_expired.replace(" ", "");
            activity.otp_expired = activity.otp_expired.trim();
            // Any character left other than digits, or a null expiry, makes this throw out of
            // onResponse, because nothing here catches it.
            activity.otp_expired_int = Long.parseLong(activity.otp_expired);

            // Turn the "=>"-style parameter text into JSON so the OTP can be read from it
            String params = content.getParameter();
            // Parameter text {:otp=>"123456"} is wrapped as {"parameter":{:otp=>"123456"}};
            // quoting the key and turning => into : then gives {"parameter":{"otp":"123456"}}.
            params = "{\"parameter\":" + params + "}";

            params = params.replaceAll(":otp", "\"otp\"");
            params = params.replaceAll(":template_name", "\"template_name\"");
            params = params.replaceAll(":nomor", "\"nomor\"");
            params = params.replaceAll("=>", ":");

            String OTP = "";
            // A parse failure or a missing otp key goes to the business-failure handler and
            // returns, so otp_value is not set on that path.
            try {
                JSONObject jsonObject = new JSONObject(params);
                JSONObject p = jsonObject.getJSONObject("parameter");
                OTP = p.getString("otp").trim();

            } catch (Exception ex) {
                doProcessIfCallReceivedBusinessFailed(ex.getMessage());
                return;
            }
            // The OTP is stored only after parsing succeeds, with surrounding whitespace already
            // trimmed.
            activity.otp_value = OTP;

            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            // 60 * 1000 is 60000; this is a static field, so the value is shared by every
            // LoginOtpActivity instance.
            LoginOtpActivity.TIMEOUT_COUNTER = 60 * 1000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);
            // Calling cancel() first stops any run already in progress before start() begins a new
            // one.
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();

        }
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // The progress bar is closed again here so the path from onFailure, which does not close
        // it, also clears it. The countdown then restarts exactly as on success.
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        LoginOtpActivity.TIMEOUT_COUNTER = 60 * 1000;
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
        LoginOtpActivity.TIMEOUT_COUNTER = 60 * 1000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String errorMessage) {
        // The errorMessage, whether it comes from the server or from a JSON parse exception, is
        // never shown; only the countdown is restarted.
        closeProgressBar();

        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        LoginOtpActivity.TIMEOUT_COUNTER = 60 * 1000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }
}
