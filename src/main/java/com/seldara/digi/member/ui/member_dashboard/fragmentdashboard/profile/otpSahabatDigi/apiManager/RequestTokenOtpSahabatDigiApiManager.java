/*
 * Starts sending an OTP by asking getTokenOTP for a token for the activity's phone number under
 * the "REFERRAL_AGEN_DIGI_OTP" template, with random set to "true". A valid reply with content
 * stores the token in activity.token and then calls the owned SendOtpSahabatDigiApiManager, which
 * builds its request from that field. Every failure path shows a dialog whose OK button closes the
 * activity, ending the OTP screen, since no code was sent to enter.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.SahabatDigiOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenOtpSahabatDigiApiManager extends BaseManager implements ApiManager {

    SahabatDigiOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * Created once in the constructor and reused each time a token arrives.
     */
    SendOtpSahabatDigiApiManager sendOtpSahabatDigiApiManager;

    public RequestTokenOtpSahabatDigiApiManager(SahabatDigiOtpActivity activity) {
        super(activity);
        this.activity = activity;

        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        sendOtpSahabatDigiApiManager = new SendOtpSahabatDigiApiManager(activity);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            RequestTokenOTP req = new RequestTokenOTP();
            req.setTemplate_name("REFERRAL_AGEN_DIGI_OTP");
            req.setNomor(activity.no_hp);
            // Sent as the string "true", not as a boolean.
            req.setRandom("true");

            Call<ResponseAPI<RequestTokenOTP>> call = commonAPI.getTokenOTP(req);
            call.enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();

                    ResponseAPI<RequestTokenOTP> responseAPI = response.body();
                    // Same three-way split as the other managers: valid body, rejected body with a
                    // message, or null body.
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


        // With null content nothing further happens: the progress bar is already closed, no dialog
        // appears and no OTP is sent.
        if (requestTokenOTP != null) {
            // This must come before the next call, because SendOtpSahabatDigiApiManager reads
            // activity.token when it builds its request.
            activity.token = requestTokenOTP.getToken();

            sendOtpSahabatDigiApiManager.call();
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty message falls back to the same fixed default text used by the other
        // managers.
        if (message == null || message.equals(""))
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
            // The activity closes after OK, unlike the check step, which keeps it open.
            activity.finish();

        });

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
            // Same close-on-OK handling for a null body.
            activity.finish();

        });


    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
            // Same close-on-OK handling for a transport failure.
            activity.finish();

        });
    }


}
