/*
 * Sends the OTP using the token that RequestTokenForOtpApiManager stored on the activity. On a
 * valid reply it copies the expiry time, IP address and OTP value onto the activity, then starts
 * the 60-second resend countdown. An empty reply also starts the countdown. A rejected body or
 * transport failure instead shows a toast and the resend link. The activity's timer, views and
 * static TIMEOUT_COUNTER are shared state changed here.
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
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpResetPasswordApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    ResetPasswordOtpActivity activity;

    public SendOtpResetPasswordApiManager(ResetPasswordOtpActivity activity){
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            RequestTokenOTP reqOtp = new RequestTokenOTP();
            // activity.token must already hold the token from the token request.
            reqOtp.setToken(activity.token);
            commonAPI.sendOTPFromToken(reqOtp)
                    .enqueue(new Callback<ResponseAPI<OtpResp>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                            closeProgressBar();
                            ResponseAPI<OtpResp> body = response.body();
                            // Valid bodies start the timer with parsed data, rejected non-null
                            // bodies show their message, and a null body still starts the timer.
                            if(isResponseAPIValid(body)){
                                doProcessIfCallSuccess(body);
                            } else if(body!=null) {
                                doProcessIfCallReceivedBusinessFailed(body.getMessage());
                            } else {
                                doProcessIfCallGetEmptyResponse();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                            // Transport failures reuse the business-failure path, so they show the
                            // connection text and the resend link rather than starting the timer.
                            doProcessIfCallReceivedBusinessFailed("Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
                        }
                    });

        } catch (Exception e) {}
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp otpResult = (OtpResp) responseAPI.getContent();
        if(otpResult != null){
            this.activity.otp_expired = otpResult.getTimeexp();
            this.activity.ipaddress = otpResult.getIpaddress();
            // Buang pemisah tanggal/waktu agar bisa diparse sebagai angka
            this.activity.otp_expired = this.activity.otp_expired.replace("-","");
            this.activity.otp_expired = this.activity.otp_expired.replace(":","");
            this.activity.otp_expired = this.activity.otp_expired.replace(" ","");
            this.activity.otp_expired = this.activity.otp_expired.trim();
            this.activity.otp_expired_int = Long.parseLong(this.activity.otp_expired);
            // Turns the parameter text into JSON. For example, {:otp=>"123456", :nomor=>"0812"}
            // becomes {"parameter":{"otp":"123456", "nomor":"0812"}}, once the keys are quoted and
            // => is replaced by a colon.
            String g = "{\"parameter\":"+otpResult.getParameter()+"}";
            g = g.replaceAll(":otp", "\"otp\"");
            g = g.replaceAll(":template_name", "\"template_name\"");
            g = g.replaceAll(":nomor", "\"nomor\"");
            g = g.replaceAll("=>", ":");
            String otp_value = "";
            try {
                JSONObject mainObject = new JSONObject(g);
                JSONObject uniObject = mainObject.getJSONObject("parameter");
                String uri = uniObject.getString("otp");
                otp_value = uri.trim();
            } catch (Exception e) {
                e.getMessage();
            }
            this.activity.otp_value = otp_value;
            this.activity.mulaiTimer();
            this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            // TIMEOUT_COUNTER is static on the activity class, so this value of 60 × 1000 = 60000
            // is shared by every instance.
            ResetPasswordOtpActivity.TIMEOUT_COUNTER = 60*1000;
            this.activity.lin_timeout.setVisibility(View.VISIBLE);
            this.activity.txtKirimUlang.setVisibility(View.GONE);
            // Cancelling before starting makes a resend restart the countdown.
            this.activity.countDownTimer.cancel();
            this.activity.countDownTimer.start();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // Shows the message, hides the timeout area and brings back the resend link, so the user
        // can ask for a new code.
        closeProgressBar();
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
        this.activity.lin_timeout.setVisibility(View.GONE);
        this.activity.txtKirimUlang.setVisibility(View.VISIBLE);
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();
        // Tetap Menjalankan Timernya Tanpa Melihat Hasilnya apakah balikannya Gagal atau Tidak
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        ResetPasswordOtpActivity.TIMEOUT_COUNTER = 60*1000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        // Tetap Menjalankan Timernya Tanpa Melihat Hasilnya apakah balikannya Gagal atau Tidak
        this.activity.mulaiTimer();
        this.activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        ResetPasswordOtpActivity.TIMEOUT_COUNTER = 60*1000;
        this.activity.lin_timeout.setVisibility(View.VISIBLE);
        this.activity.txtKirimUlang.setVisibility(View.GONE);
        this.activity.countDownTimer.cancel();
        this.activity.countDownTimer.start();
    }
}
