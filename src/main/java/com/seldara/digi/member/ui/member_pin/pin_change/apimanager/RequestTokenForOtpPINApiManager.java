/*
 * Requests an OTP token for the PIN-change template, addressed to the phone number in the
 * activity's preferences. On success it stores the token on the activity and starts a
 * SendOtpPINApiManager bound to the change-PIN OTP path. Each kind of failure shows a CommonDialog
 * whose OK finishes the activity, so the user leaves the OTP screen instead of waiting for a code.
 */
package com.seldara.digi.member.ui.member_pin.pin_change.apimanager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.ui.CommonDialogAfterOkInterface;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_pin.pin_change.ChangePINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpPINApiManager extends BaseManager implements ApiManager {

    ChangePINOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    SendOtpPINApiManager SendOtpPINApiManager;

    public RequestTokenForOtpPINApiManager(ChangePINOtpActivity activity) {
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
        // The send manager is built up front with its url, but its call() runs only after a token
        // has arrived.
        SendOtpPINApiManager = new SendOtpPINApiManager(activity, "/members/request_otp_change_pin");
    }

    @Override
    public void call() {
        // Shown before the request and closed as soon as any response body, or the lack of one,
        // arrives.
        showProgressBar();
        try {
            RequestTokenOTP aintro = new RequestTokenOTP();
            aintro.setTemplate_name("PIN_GANTI_DIGI_OTP");
            aintro.setNomor(activity.sharedPrefMgr.getNoHp());
            aintro.setRandom("true");
            commonAPI.getTokenOTP(aintro).enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();
                    ResponseAPI<RequestTokenOTP> responseAPI = response.body();
                    // There are three outcomes. A body that isResponseAPIValid accepts goes to
                    // success. Any other body goes to the business-failure dialog with the
                    // server's message. A null body, which Retrofit gives for non-2xx replies,
                    // goes to the empty-response dialog.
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
                    // A transport failure shows the connection dialog.
                    doProcessIfCallGetException();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RequestTokenOTP account_settings = (RequestTokenOTP) responseAPI.getContent();
        if (account_settings != null) {
            // The token is stored on the activity before the OTP is sent. A response without
            // content stops silently here, with the progress bar already closed.
            activity.token = account_settings.getToken();
            SendOtpPINApiManager.call();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty server message is replaced by the generic apology, so the dialog never
        // shows blank text.
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }
        final CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                // OK dismisses the manager's dialog and finishes the activity, ending the
                // PIN-change flow from this screen.
                RequestTokenForOtpPINApiManager.this.dialog.dismiss();
                activity.finish();
            }
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        String message = "Request tidak dikenali. Coba Beberapa Saat Lagi..!!";
        final CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                // The same close-and-finish applies when no body came back.
                RequestTokenForOtpPINApiManager.this.dialog.dismiss();
                activity.finish();
            }
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        String message = "Cek Koneksi Anda. Coba Beberapa Saat Lagi..!!"; //default message
        final CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                // The same close-and-finish applies after a connection failure.
                RequestTokenForOtpPINApiManager.this.dialog.dismiss();
                activity.finish();
            }
        });
    }
}
