/*
 * Sends the OTP for the token in activity.token and, on success, fills the activity's OTP state
 * and restarts its countdown. A valid reply stores the expiry and IP address, turns the expiry
 * into a digits-only long, pulls the code out of a hash-style parameter string into otp_value,
 * then shows the timeout views and restarts countDownTimer. A null body runs the same timer steps
 * without touching the OTP fields. A transport failure shows the default error dialog and closes
 * the activity on OK. activity.token must be set before call(), which the token manager does.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.apiManager;

import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.SahabatDigiOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpSahabatDigiApiManager extends BaseManager implements ApiManager {

    SahabatDigiOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public SendOtpSahabatDigiApiManager(SahabatDigiOtpActivity activity) {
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
            // The token is filled in by RequestTokenOtpSahabatDigiApiManager just before it calls
            // this method.
            requestTokenOTP.setToken(activity.token);

            Call<ResponseAPI<OtpResp>> call = commonAPI.sendOTPFromToken(requestTokenOTP);
            call.enqueue(new Callback<ResponseAPI<OtpResp>>() {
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
                    closeProgressBar();
                    // A transport failure goes to the rejected-reply handler with null, so it
                    // shows the default message and closes the activity on OK;
                    // doProcessIfCallGetException is not reached from here.
                    doProcessIfCallReceivedBusinessFailed(null);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp otpResp = (OtpResp) responseAPI.getContent();
        if (otpResp != null) {
            activity.otp_expired = otpResp.getTimeexp();
            activity.ipaddress = otpResp.getIpaddress();

            //untuk mempercantik format jam,
            activity.otp_expired = activity.otp_expired.replace("-", "").replace(":", "").replace(" ", "").trim();

            // After stripping '-', ':' and spaces, a value shaped like "YYYY-MM-DD hh:mm:ss"
            // becomes 14 digits; any other character left over makes Long.parseLong throw
            // NumberFormatException.
            activity.otp_expired_int = Long.parseLong(activity.otp_expired);

            //reformatting response otp, jadi bisa di jsonkan
            String jsonOtp = otpResp.getParameter();
            // Turns the hash-style text into JSON, e.g. {:otp=>"123456"} becomes
            // {"parameter":{"otp"=>"123456"}} after wrapping and quoting the keys, then
            // {"parameter":{"otp":"123456"}}. replaceAll treats its patterns as regexes, and "=>"
            // is replaced everywhere, including inside values.
            jsonOtp = "{" + "\"" + "parameter" + "\"" + ":" + jsonOtp + "}";
            jsonOtp = jsonOtp.replaceAll(":otp","\"otp\"");
            jsonOtp = jsonOtp.replaceAll(":template_name","\"template_name\"");
            jsonOtp = jsonOtp.replaceAll(":nomor","\"nomor\"");
            jsonOtp = jsonOtp.replaceAll("=>",":");
            try {
                JSONObject jsonObjMain = new JSONObject(jsonOtp);
                // Only the otp key is read; template_name and nomor are quoted only so the object
                // parses.
                jsonOtp = jsonObjMain.getJSONObject("parameter").getString("otp").trim();
            } catch (Exception ex) {
                // If anything in the parsing fails, otp_value ends up as an empty string instead
                // of stopping the flow.
                jsonOtp = "";
                ex.getMessage();
            }

            activity.otp_value = jsonOtp;

            activity.mulaiTimer();

            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            // The static field is shared by all instances of the activity and is reset to 60000 on
            // each successful send.
            SahabatDigiOtpActivity.TIMEOUT_COUNTER = 60000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            // The resend link is hidden while the countdown is shown.
            activity.txtKirimUlang.setVisibility(View.GONE);
            // Cancelling first stops any countdown still running before it starts again from the
            // beginning.
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // Null or empty becomes the default text; unlike the check step, OK here closes the
        // activity.
        if (message == null || message.equals(""))
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
            activity.finish();

        });

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // A null body shows no message; it restarts the countdown as on success, while
        // otp_expired, ipaddress and otp_value keep whatever values they held before.
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        SahabatDigiOtpActivity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();

    }

    @Override
    public void doProcessIfCallGetException() {
        // Runs the same steps as the null-body handler.
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        SahabatDigiOtpActivity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }


}
