/*
 * Starts the change-password OTP flow by asking the server for an OTP token for the phone number
 * on the activity. The request uses the CHANGE_PASS_DIGI_OTP template with random set to "true". A
 * valid reply stores the token on the activity and then calls the send-OTP manager, which reads
 * that token to send the code. Every failure path shows a dialog whose OK button also finishes the
 * activity, so a failed token request ends the screen.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpChangePasswordApiManager extends BaseManager implements ApiManager {

    ChangePasswordOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * Created once here and reused. Its call() depends on activity.token being set first.
     */
    SendOtpChangePasswordApiManager sendOtpChangePasswordApiManager;

    public RequestTokenForOtpChangePasswordApiManager(ChangePasswordOtpActivity activity) {
        super(activity);

        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(this.activity);
        commonAPI = retrofit.create(CommonAPI.class);

        sendOtpChangePasswordApiManager = new SendOtpChangePasswordApiManager(activity);
    }

    @Override
    public void call() {
        showProgressBar();

        try {
            RequestTokenOTP request = new RequestTokenOTP();
            request.setTemplate_name("CHANGE_PASS_DIGI_OTP");
            request.setNomor(activity.no_hp);
            request.setRandom("true");

            commonAPI.getTokenOTP(request).enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();

                    ResponseAPI<RequestTokenOTP> responseAPI = response.body();

                    // isResponseAPIValid comes from BaseManager. A non-null body that fails it
                    // goes to the business-failure dialog, and a null body goes to the
                    // empty-response dialog.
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
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception ignored) { }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RequestTokenOTP responseOTP = (RequestTokenOTP) responseAPI.getContent();

        // The token must be stored before sendOtpChangePasswordApiManager.call(), which builds its
        // request from activity.token. If the content is null nothing further happens: the
        // progress bar is already closed and no dialog is shown.
        if(responseOTP != null){
            activity.token = responseOTP.getToken();
            sendOtpChangePasswordApiManager.call();

        }
    }


    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty message is replaced by a generic apology, so the dialog always has text.
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();

            // Finishing here closes the OTP screen, unlike the dialogs of the OTP check manager;
            // no code has been sent that the user could enter.
            activity.finish();
        });

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();

            activity.finish();
        });

    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();

            activity.finish();
        });

    }
}
