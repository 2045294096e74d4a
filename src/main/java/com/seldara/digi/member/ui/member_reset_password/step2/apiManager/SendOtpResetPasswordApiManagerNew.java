/*
 * Requests a one-time password for the reset-password step using the token already held by the
 * activity, then shows the outcome on that activity's screen. call shows a progress bar and
 * enqueues the request, and the Retrofit callback picks one handler: a body that passes the
 * base-class check goes to the success handler, any other body to the business-failure handler
 * with the server message, a null body to the empty-response handler, and a transport failure to
 * the business-failure handler with a fixed message. The success handler writes expiry, IP address
 * and OTP into the activity's public fields and restarts its countdown. The handlers touch the
 * activity's views and countDownTimer directly, so these must exist by the time a response
 * arrives.
 */
package com.seldara.digi.member.ui.member_reset_password.step2.apiManager;

import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpNewActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpResetPasswordApiManagerNew extends BaseManager implements ApiManager {
    ResetPasswordOtpNewActivity activity;
    CommonAPI commonAPI;
    Retrofit retrofit;

    public SendOtpResetPasswordApiManagerNew(ResetPasswordOtpNewActivity activity) {
        super(activity);
        this.activity = activity;
        // A separate Retrofit client and CommonAPI proxy are built for each manager instance.
        this.retrofit = ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
    }


    @Override
    public void call() {
        // Every callback path closes this bar again, directly or through a handler.
        showProgressBar();
        try {

            RequestTokenOTP requestTokenOTP = new RequestTokenOTP();
            // The token comes from the activity, so it must be set before call runs.
            requestTokenOTP.setToken(activity.token);

            commonAPI.sendOTPFromToken(requestTokenOTP).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();
                    ResponseAPI<OtpResp> responseAPI = response.body();
                    // The body is null when the HTTP status is not successful, which leads to the
                    // empty-response branch.
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if(responseAPI != null) {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    // The fixed message reaches the same toast-and-resend path as a server-side
                    // rejection.
                    doProcessIfCallReceivedBusinessFailed("Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
                }
            });

        }catch (Exception e){

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        // The raw ResponseAPI is cast, so content of any other type throws ClassCastException
        // here.
        OtpResp otpResp = (OtpResp)responseAPI.getContent();

        if (otpResp != null) {
            activity.otp_expired = otpResp.getTimeexp();
            activity.ipaddress = otpResp.getIpaddress();

            // Dashes, colons and spaces are removed so the expiry parses as one long, e.g. "1-2
            // 3:4" gives "1234" and then 1234L; any other character makes Long.parseLong throw,
            // and this line is outside the try below.
            activity.otp_expired = activity.otp_expired.replace("-", "").replace(":", "").replace(" ", "").trim();
            activity.otp_expired_int = Long.parseLong(activity.otp_expired);

            // The parameter text is wrapped so it can be parsed as a JSON object under the key
            // "parameter".
            String data_params = "{\"parameter\":" + otpResp.getParameter() +"}";
            String otp = "";
            try {
                // Symbol-style keys are quoted and "=>" becomes ":", e.g. {:otp=>"12"} turns into
                // {"otp":"12"}, which JSONObject can read.
                data_params = data_params.replaceAll(":otp", "\"otp\"");
                data_params = data_params.replaceAll(":template_name", "\"template_name\"");
                data_params = data_params.replaceAll(":nomor", "\"nomor\"");
                data_params = data_params.replaceAll("=>",":");

                JSONObject jsnobject = new JSONObject(data_params);

                JSONObject parameter = jsnobject.getJSONObject("parameter");
                // If parsing fails or the key is absent, otp stays empty and that empty value is
                // stored on the activity.
                otp = parameter.getString("otp").trim();
            } catch (Exception e) {
                e.getMessage();
            }
            activity.otp_value = otp;

            // menampilkan timeout
            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            activity.TIMEOUT_COUNTER = 60000;
            activity.lin_timeout.setVisibility(View.VISIBLE);

            activity.txtKirimUlang.setVisibility(View.GONE);
            // Cancelling first means a countdown already running is restarted rather than left
            // alone.
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String messageFromServer) {
        closeProgressBar();
        Toast.makeText(activity, messageFromServer, Toast.LENGTH_LONG).show();
        activity.lin_timeout.setVisibility(View.GONE);

        activity.txtKirimUlang.setVisibility(View.VISIBLE);
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();
        // menampilkan timeout
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);

        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        // menampilkan timeout
        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.TIMEOUT_COUNTER = 60000;
        activity.lin_timeout.setVisibility(View.VISIBLE);

        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }
}
