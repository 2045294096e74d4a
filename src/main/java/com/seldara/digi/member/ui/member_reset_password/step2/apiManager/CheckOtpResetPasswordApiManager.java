/*
 * Sends the OTP entered for a password reset to the server for checking and acts on the result.
 * The constructor builds a Retrofit client and the CommonAPI service. call() shows a progress bar,
 * builds an OtpResp from the activity's phone number, OTP and IP address, and queues the request.
 * A valid response opens the new-password screen. A business failure shows its message and may
 * trigger a silent logout, a null body shows an empty-response dialog, and a network failure shows
 * a connection dialog.
 */
package com.seldara.digi.member.ui.member_reset_password.step2.apiManager;

import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpActivity;
import com.seldara.digi.member.ui.member_reset_password.step3.ResetPasswordInputBaruActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpResetPasswordApiManager extends BaseManager implements ApiManager {

    ResetPasswordOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    /**
     * The activity's no_hp, otpEntriedByUser and ipaddress are read only when call() runs, so they
     * must be set before it.
     */
    public CheckOtpResetPasswordApiManager(ResetPasswordOtpActivity activity_) {
        super(activity_);
        this.activity = activity_;
        retrofit = ApiDigiClient.buildClient(activity_);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            OtpResp otpResp = new OtpResp();
            otpResp.setNohp(activity.no_hp);
            otpResp.setOtp(activity.otpEntriedByUser);
            otpResp.setIpaddress(activity.ipaddress);

            Call<ResponseAPI<OtpResp>> caller = commonAPI.checkOTP(otpResp);
            caller.enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    // The progress bar is closed first in both callbacks, so it never stays up
                    // whatever the outcome.
                    closeProgressBar();
                    ResponseAPI<OtpResp> responseFromAPI = response.body();
                    // BaseManager's isResponseAPIValid decides success; any other non-null body
                    // counts as a business failure.
                    if (isResponseAPIValid(responseFromAPI)) { doProcessIfCallSuccess(responseFromAPI); }
                    else{
                        if (responseFromAPI != null) {
                            String message = responseFromAPI.getMessage();
                            doProcessIfCallReceivedBusinessFailed(message);
                            // Only the lowercase and capitalised spellings match, so an all-caps
                            // "TERBLOKIR" would not log out; the error dialog is shown before
                            // logout starts.
                            if(message != null && (message.contains("terblokir") || message.contains("Terblokir"))) {
                                activity.doSilentLogout();
                            }
                        }
                        else{ doProcessIfCallGetEmptyResponse(); }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseMessage) {
        OtpResp tokenRegisterresp = (OtpResp) responseMessage.getContent();

        // Passes the OTP, IP address, phone number and username on under these keys; finishing
        // removes the OTP screen from the back stack.
        Intent intent = new Intent(activity, ResetPasswordInputBaruActivity.class);
        intent.putExtra("otp",activity.otpEntriedByUser);
        intent.putExtra("ip_address",activity.ipaddress);
        intent.putExtra("no_hp",activity.no_hp);
        intent.putExtra("username",activity.username);
        activity.startActivity(intent);
        activity.finish();

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty server message is replaced with a generic fallback, so the dialog is
        // never blank.
        if (message == null || message.equals("")) { message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!"; }
        final CommonDialog dialog = new CommonDialog(activity, message);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> { this.dialog.dismiss(); });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        final CommonDialog dialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> { this.dialog.dismiss(); });
    }

    @Override
    public void doProcessIfCallGetException() {
        // Reached from onFailure, when the request got no HTTP response at all.
        final CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> { this.dialog.dismiss(); });
    }
}
