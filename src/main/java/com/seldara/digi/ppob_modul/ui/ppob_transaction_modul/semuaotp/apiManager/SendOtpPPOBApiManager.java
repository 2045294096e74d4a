/*
 * Asks the server to deliver an OTP for the token that RequestTokenForOtpPPOBApiManager placed on
 * the activity, then prepares the OTP screen for entry. On success it writes three values onto the
 * activity: the expiry time reduced to a number, the IP address later sent by
 * CheckOtpPPOBApiManager, and the OTP value taken from the response's parameter text. It then
 * restarts the countdown. Transport failures and business rejections end the screen through a
 * dialog, while an empty reply restarts the countdown without setting new values. The activity's
 * fields are the only state shared with the other two managers.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.apiManager;

import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.PPOBOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpPPOBApiManager extends BaseManager implements ApiManager {

    PPOBOtpActivity activity;

    Retrofit retrofit;

    CommonAPI commonAPI;

    public SendOtpPPOBApiManager(PPOBOtpActivity act) {
        super(act);

        this.activity = act;
        // Init instance
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {

        showProgressBar();
        try {
            RequestTokenOTP requestTokenOTP = new RequestTokenOTP();
            // The token is the only field sent; it must already be set by the token request, and
            // its value is read at the moment call() runs.
            requestTokenOTP.setToken(activity.token);
            commonAPI.sendOTPFromToken(requestTokenOTP).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();

                    ResponseAPI<OtpResp> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    closeProgressBar();
                    // A transport failure is reported through the business-failure handler with no
                    // message, which shows the generic text and finishes the activity on OK.
                    doProcessIfCallReceivedBusinessFailed(null);
                }
            });

        } catch (Exception x) {
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp otpResp = (OtpResp) responseAPI.getContent();

        if (otpResp != null) {
            activity.otp_expired = otpResp.getTimeexp();
            activity.ipaddress = otpResp.getIpaddress();

            // strip separators so the expiry time parses as a number
            activity.otp_expired = activity.otp_expired.replace("-", "");
            activity.otp_expired = activity.otp_expired.replace(":", "");
            activity.otp_expired = activity.otp_expired.replace(" ", "");
            activity.otp_expired = activity.otp_expired.trim();
            // After the separators are removed, a timestamp such as "12-34 56:78" becomes
            // "12345678"; any other character left in the string makes parseLong throw
            // NumberFormatException.
            activity.otp_expired_int = Long.parseLong(activity.otp_expired);

            String parameter = otpResp.getParameter();
            // The parameter text uses arrow-style pairs; wrapping it and quoting the three known
            // keys, then turning "=>" into ":", makes it JSON, so {:otp=>"482913"} becomes
            // {"parameter":{"otp":"482913"}}.
            String JSONstring = "{\"parameter\":" + parameter + "}";
            JSONstring = JSONstring.replaceAll(":otp", "\"otp\"");
            JSONstring = JSONstring.replaceAll(":template_name", "\"template_name\"");
            JSONstring = JSONstring.replaceAll(":nomor", "\"nomor\"");
            JSONstring = JSONstring.replaceAll("=>", ":");

            // If parsing fails or the otp key is missing, the exception is caught and otp keeps
            // this initial value, which is what gets stored in otp_value.
            String otp = "";
            try {
                JSONObject reader = new JSONObject(JSONstring);
                reader = reader.getJSONObject("parameter");
                otp = reader.getString("otp");
                otp = otp.trim();
            } catch (Exception x) {
                x.getMessage();
            }

            activity.otp_value = otp;
            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            PPOBOtpActivity.TIMEOUT_COUNTER = 60 * 1000; // 60 detik
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);

            // Cancelling before starting stops any countdown still running from an earlier send,
            // so the timer always begins a fresh run after a new OTP arrives.
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String s;

        if (message == null || message.equals(""))
            s = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        else
            s = message;
        final CommonDialog dialog = new CommonDialog(activity, s);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // An empty reply does not finish the screen: the countdown restarts while the previous
        // expiry, IP address and OTP value stay unchanged on the activity.
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        PPOBOtpActivity.TIMEOUT_COUNTER = 60 * 1000; // 60 detik
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetException() {
        // Performs the same steps as the empty-response handler, restarting the countdown and
        // showing the timeout views without touching the stored OTP values.
        closeProgressBar();
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        PPOBOtpActivity.TIMEOUT_COUNTER = 60 * 1000; // 60 detik
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }
}
