/*
 * Does the same token request as the older manager, but for ResetPasswordOtpNewActivity. It sends
 * the activity's phone number with the FORGOT_DIGI_OTP template and random "true". On success it
 * stores the token on that activity and starts SendOtpResetPasswordApiManagerNew to send the code.
 * Each error path shows a CommonDialog, and pressing OK on it finishes the activity.
 */
package com.seldara.digi.member.ui.member_reset_password.step2.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpNewActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpApiManagerNew extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    ResetPasswordOtpNewActivity activity;
    /**
     * Created once in the constructor against the same activity; every successful token reply
     * calls into this single instance.
     */
    SendOtpResetPasswordApiManagerNew sendOtpResetPasswordApiManager;

    public RequestTokenForOtpApiManagerNew(ResetPasswordOtpNewActivity activity){
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        sendOtpResetPasswordApiManager = new SendOtpResetPasswordApiManagerNew(activity);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            RequestTokenOTP otpReq = new RequestTokenOTP();
            otpReq.setTemplate_name("FORGOT_DIGI_OTP");
            // no_hp is read from the activity when the request is built, so it must already be
            // set.
            otpReq.setNomor(activity.no_hp);
            otpReq.setRandom("true");

            commonAPI.getTokenOTP(otpReq)
                    .enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                            // Hiding the bar first means each branch starts with it hidden; the
                            // send manager shows it again for its own request.
                            closeProgressBar();
                            ResponseAPI<RequestTokenOTP> body = response.body();
                            // Valid bodies proceed, non-null rejected bodies show the server
                            // message, and a null body shows the empty-response dialog.
                            if(isResponseAPIValid(body)){
                                doProcessIfCallSuccess(body);
                            } else if(body!=null) {
                                doProcessIfCallReceivedBusinessFailed(body.getMessage());
                            } else {
                                doProcessIfCallGetEmptyResponse();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<RequestTokenOTP>> call, Throwable t) {
                            closeProgressBar();
                            doProcessIfCallGetException();
                        }
                    });

        } catch (Exception e) {}
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RequestTokenOTP reqTokenOTP = (RequestTokenOTP) responseAPI.getContent();
        if(reqTokenOTP != null){
            // Order matters: the send manager takes the token from activity.token, so it is stored
            // before call(). When content is null, nothing further happens and no message is
            // shown.
            this.activity.token = reqTokenOTP.getToken(); // Token dari Response
            sendOtpResetPasswordApiManager.call();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String dialog_message = "";
        // Null or empty messages fall back to the generic apology text.
        if(message == null || message == "" || message.equals("")){
            dialog_message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";

        }else{
            dialog_message = message;
        }
        CommonDialog dialog = new CommonDialog(activity, dialog_message);
        dialog.show();
        // Every failure dialog here ends the screen on OK rather than leaving the user on it
        // without a token.
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog dialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }
}
