/*
 * Requests an OTP token for a forgotten-PIN reset and, once a token arrives, hands off to
 * SendOtpPINApiManager to have the OTP sent. call() posts the stored phone number with a fixed
 * template name. Its asynchronous callback sends a valid body to doProcessIfCallSuccess, a
 * rejected but present body to the business-failure handler, and a null body to the empty-response
 * handler. The success path writes the token onto the shared ResetPINOtpActivity before the
 * follow-up call starts. Each failure handler shows a dialog and finishes the activity once it is
 * confirmed.
 */
package com.seldara.digi.member.ui.member_pin.pin_reset.apimanager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_pin.pin_reset.ResetPINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpPINApiManager extends BaseManager implements ApiManager {

    ResetPINOtpActivity activity;
    CommonAPI commonAPI;
    Retrofit retrofit;

    SendOtpPINApiManager SendOtpPINApiManager;

    public RequestTokenForOtpPINApiManager(ResetPINOtpActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        // The follow-up manager is built once here with the forgotten-PIN OTP path, so every
        // call() reuses the same instance and url.
        SendOtpPINApiManager = new SendOtpPINApiManager(activity, "/members/request_otp_change_pin_forget");
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            RequestTokenOTP requestTokenOTP = new RequestTokenOTP();
            requestTokenOTP.setTemplate_name("PIN_LUPA_DIGI_OTP");
            requestTokenOTP.setNomor(activity.sharedPrefMgr.getNoHp());
            requestTokenOTP.setRandom("true");
            // call() returns right after enqueue; all results are handled in the callback, and the
            // progress bar is closed at the top of onResponse before any branch runs.
            commonAPI.getTokenOTP(requestTokenOTP).enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();
                    ResponseAPI<RequestTokenOTP> responseAPI = response.body();

                    // isResponseAPIValid decides success first, so only a body it rejects reaches
                    // the null check: a present body shows the server's message, a missing one
                    // shows the fixed empty-response dialog.
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<RequestTokenOTP>> call, Throwable t) {
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RequestTokenOTP requestTokenOTP = (RequestTokenOTP) responseAPI.getContent();
        // Null content leaves activity.token unchanged and starts no OTP send, with the progress
        // bar already closed and no dialog shown.
        if (requestTokenOTP != null) {
            activity.token = requestTokenOTP.getToken();
            // With the token stored, ask the server to send the OTP
            SendOtpPINApiManager.call();

        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String messageDefault = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        // Null and empty messages both fall back to the fixed default text, so the dialog never
        // opens blank.
        if (message == null || message.equals("")) {
            message = messageDefault;
        }

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        // Confirming the dialog finishes the activity, which ends the reset flow here instead of
        // letting the user retry on this screen.
        commonDialog.setCommonDialogAfterOkInterface(()->{

            dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Coba Beberapa Saat Lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(()->{

            dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Coba Beberapa Saat Lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(()->{

            dialog.dismiss();
            activity.finish();
        });
    }
}
