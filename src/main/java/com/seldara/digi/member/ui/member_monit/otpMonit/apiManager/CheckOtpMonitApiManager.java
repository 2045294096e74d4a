/*
 * Sends the phone number, the OTP the user typed and the stored IP address to the server's check
 * endpoint, then routes the asynchronous reply to one of the handlers below. A valid reply closes
 * the activity with RESULT_OK and an intent carrying the IP address, the OTP and an empty pin. A
 * reply with a message shows that message in a dialog, and a message containing "terblokir" or
 * "Terblokir" also triggers the activity's silent logout. A null body shows a fixed alert, and so
 * does a network failure. The activity's no_hp, otpEntriedByUser and ipaddress must be set before
 * call().
 */
package com.seldara.digi.member.ui.member_monit.otpMonit.apiManager;

import android.app.Activity;
import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpMonitApiManager extends BaseManager implements ApiManager {
    MonitOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    /**
     * Builds the Retrofit client from the activity and creates the CommonAPI proxy from it. The
     * activity is kept so the callbacks can read its fields and close it.
     */
    public CheckOtpMonitApiManager(MonitOtpActivity activity) {
        super(activity);
        this.activity=activity;
        this.retrofit= ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            OtpResp params = new OtpResp();
            params.setNohp(this.activity.no_hp);
            params.setOtp(this.activity.otpEntriedByUser);
            params.setIpaddress(activity.ipaddress);

            // enqueue returns at once and delivers onResponse or onFailure later, so call()
            // finishes before any result is known.
            commonAPI.checkOTP(params).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();

                    ResponseAPI<OtpResp> bodyResponse = response.body();

                    // isResponseAPIValid decides success. A non-null body that fails it counts as
                    // a business failure with the server's message. A null body counts as an empty
                    // response; Retrofit's body() is null, for example, on a non-2xx status.
                    if (isResponseAPIValid(bodyResponse)) {
                        doProcessIfCallSuccess(bodyResponse);
                    } else if (bodyResponse != null) {
                        doProcessIfCallReceivedBusinessFailed(bodyResponse.getMessage());
                        // Both capitalisations are checked because contains is case-sensitive. The
                        // failure dialog from the line above is already showing when the logout
                        // runs.
                        if (bodyResponse.getMessage() != null
                                && (bodyResponse.getMessage().contains("terblokir") || bodyResponse.getMessage().contains("Terblokir"))) {
                            CheckOtpMonitApiManager.this.activity.doSilentLogout();
                        }
                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    doProcessIfCallGetException();
                }

            });
        } catch (Exception e) {

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp resp = (OtpResp) responseAPI.getContent();


        Intent intent = new Intent();
        intent.putExtra("ipaddress",this.activity.ipaddress);
        intent.putExtra("otp",this.activity.otpEntriedByUser);
        intent.putExtra("pin","");
        // The activity that started this screen receives RESULT_OK with these extras; "pin" is
        // always the empty string here.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty message falls back to the generic text; any other message is shown as
        // the server sent it.
        String alertMessage = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        if (!(message == null || message.equals("")))
            alertMessage = message;

        final CommonDialog commonDialog = new CommonDialog(this.activity, alertMessage);
        commonDialog.show();

        // OK only dismisses the inherited dialog, so the user stays on the OTP screen and can
        // enter the code again.
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        String alertMessage = "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!";

        final CommonDialog commonDialog = new CommonDialog(this.activity, alertMessage);
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        String alertMessage = "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!";

        final CommonDialog commonDialog = new CommonDialog(this.activity, alertMessage);
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }
}
