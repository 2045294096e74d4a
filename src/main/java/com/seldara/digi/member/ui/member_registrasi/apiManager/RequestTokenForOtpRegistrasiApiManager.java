/*
 * Gets an OTP token for the phone number in activity.no_hp, using the REGIS_DIGI_OTP template, and
 * then triggers sending the OTP. On success it stores the token in activity.token and calls the
 * SendOtpRegistrasiApiManager it created in its constructor. That manager reads activity.token, so
 * the token must be assigned before its call. Business failure, an empty body and a transport
 * failure each show a CommonDialog whose OK button dismisses the dialog, logs out silently and
 * finishes the activity.
 */
package com.seldara.digi.member.ui.member_registrasi.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_registrasi.SignUpOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpRegistrasiApiManager extends BaseManager implements ApiManager {

    SignUpOtpActivity activity;

    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * Created once in the constructor with the same activity and reused for every successful token
     * reply.
     */
    SendOtpRegistrasiApiManager sendOtpRegistrasiApiManager;

    public RequestTokenForOtpRegistrasiApiManager(SignUpOtpActivity activity) {
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        this.commonAPI = retrofit.create(CommonAPI.class);
        this.sendOtpRegistrasiApiManager = new SendOtpRegistrasiApiManager(activity);
    }

    @Override
    public void call() {
        // The progress bar is shown before the try block. Each callback closes it first thing.
        showProgressBar();
        try {
            RequestTokenOTP requestTokenOTP = new RequestTokenOTP();
            requestTokenOTP.setTemplate_name("REGIS_DIGI_OTP");
            requestTokenOTP.setNomor(activity.no_hp);
            requestTokenOTP.setRandom("true");

            commonAPI.getTokenOTP(requestTokenOTP).enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();
                    ResponseAPI<RequestTokenOTP> responseAPI = response.body();
                    // There are three outcomes. A response passing isResponseAPIValid goes to the
                    // success handler. A body that fails the check goes to the business-failure
                    // handler with the server message. A missing body goes to the empty-response
                    // handler.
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
                public void onFailure(Call<ResponseAPI<RequestTokenOTP>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RequestTokenOTP requestTokenOTP = (RequestTokenOTP) responseAPI.getContent();
        // A valid reply with null content does nothing further: no dialog is shown and the OTP is
        // not sent, while the progress bar is already closed.
        if (requestTokenOTP != null) {
            // The assignment must come before sendOtpRegistrasiApiManager.call(), which builds its
            // request from activity.token.
            activity.token = requestTokenOTP.getToken();
            sendOtpRegistrasiApiManager.call();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // Default text used when the server message is null or empty. For example, a message of ""
        // keeps this default.
        String msgErr = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        if (message != null && !message.equals("")) {
            msgErr = message;
        }

        CommonDialog commonDialog = new CommonDialog(activity, msgErr);
        commonDialog.show();
        // The OK action ends the registration screen: dismiss, then a silent logout, then finish.
        // The dialogs for empty responses and exceptions repeat it with their own fixed text.
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.doSilentLogout();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.doSilentLogout();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.doSilentLogout();
            activity.finish();
        });
    }
}
