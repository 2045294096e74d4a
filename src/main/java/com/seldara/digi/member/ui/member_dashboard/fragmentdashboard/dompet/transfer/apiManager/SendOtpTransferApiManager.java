/*
 * Sends the OTP for the token from the previous step and drives the resend countdown on the OTP
 * screen. call() posts only activity.token. A valid reply stores the expiry and IP address, tries
 * to pull the code out of the reply's parameter text and restarts the countdown. An empty body
 * also restarts the countdown. A rejected reply or a transport failure hides the countdown and
 * shows the resend link with a toast.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager;

import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferWalletOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpTransferApiManager extends BaseManager implements ApiManager{
    TransferWalletOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    public SendOtpTransferApiManager(TransferWalletOtpActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {

        showProgressBar();
        try{
            RequestTokenOTP requestOtp = new RequestTokenOTP();
            // Reads the token stored by RequestTokenForOtpTransferApiManager, so that request must
            // have succeeded first.
            requestOtp.setToken(activity.token);

            commonAPI.sendOTPFromToken(requestOtp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();
                    ResponseAPI<OtpResp> responseAPI = response.body(); // Ambil OtpResp dari response server
                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    }
                    else {
                        if(responseAPI != null){
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        }else{
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    // Transport failures go to the business-failure handler with a connection
                    // message; that handler closes the progress bar itself and shows the resend
                    // link.
                    doProcessIfCallReceivedBusinessFailed("Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
                }
            });

        }
        catch (Exception e1){
            /*NON BLOCK*/
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp otpResp = (OtpResp) responseAPI.getContent(); // Ambil OtpResp dari response server

        if(otpResp!=null){ // Jika Response Berhasil

            activity.otp_expired = otpResp.getTimeexp();
            activity.ipaddress = otpResp.getIpaddress();

            // Strips dashes, colons and spaces so that only digits remain for parseLong, e.g.
            // "12-34 56:78" becomes "12345678" and then 12345678L; any other character left in the
            // text makes parseLong throw.
            activity.otp_expired = activity.otp_expired.replace("-", "").replace(":", "").replace(" ", "").trim();
            activity.otp_expired_int = Long.parseLong(activity.otp_expired);
            // Reset first, so a reply whose parameter cannot be parsed leaves the value empty.
            activity.otp_value = "";
            // Turns a key=>value text with :symbol keys into JSON, e.g. parameter {:otp=>"1234"}
            // becomes {"parameter":{"otp":"1234"}}; only the otp, template_name and nomor keys get
            // quoted.
            String raw_otp = "{\"parameter\":"+otpResp.getParameter()+"}";
            raw_otp = raw_otp.replaceAll(":otp", "\"otp\"");
            raw_otp = raw_otp.replaceAll(":template_name", "\"template_name\"");
            raw_otp = raw_otp.replaceAll(":nomor", "\"nomor\"");
            raw_otp = raw_otp.replaceAll("=>", ":");
            try {
                JSONObject obj = new JSONObject(raw_otp);
                JSONObject parameterJsonObject = obj.getJSONObject("parameter");
                String otp_nya = parameterJsonObject.getString("otp");
                activity.otp_value = otp_nya.trim();
            }catch (Exception e){
                String message = e.getMessage();
            }
            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            // The counter is set to 60 000 ms, and the timer is cancelled before start so a
            // running countdown begins again instead of continuing.
            activity.TIMEOUT_COUNTER = 60 * 1000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // Reached from both the rejected-reply and the transport-failure paths, so it closes the
        // progress bar here.
        closeProgressBar();

        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        // Hides the countdown and shows the resend link, letting the user ask for a new code at
        // once.
        activity.lin_timeout.setVisibility(View.GONE);
        activity.txtKirimUlang.setVisibility(View.VISIBLE);

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // An empty body is treated like a send that went out: the countdown restarts with 60 000
        // ms and the resend link stays hidden.
        closeProgressBar();

        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.TIMEOUT_COUNTER = 60 * 1000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }

    @Override
    public void doProcessIfCallGetException() {
        // Follows the same steps as the empty-response handler, restarting the countdown and
        // keeping the resend link hidden.
        closeProgressBar();

        activity.mulaiTimer();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.TIMEOUT_COUNTER = 60 * 1000;
        activity.lin_timeout.setVisibility(View.VISIBLE);
        activity.txtKirimUlang.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.countDownTimer.start();
    }
}
