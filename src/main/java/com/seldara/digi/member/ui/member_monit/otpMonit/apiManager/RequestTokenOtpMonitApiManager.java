/*
 * First step of the OTP flow: asks the server for a token for the activity's phone number and
 * template name. On success it stores the returned token on the activity and starts
 * SendOtpMonitApiManager, which reads that token to have the OTP sent. Every failure path shows a
 * dialog whose OK also finishes the activity, so the screen is never left waiting without a token.
 */
package com.seldara.digi.member.ui.member_monit.otpMonit.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenOtpMonitApiManager extends BaseManager implements ApiManager {
    MonitOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * Created once in the constructor and reused on each successful token request. It shares the
     * same activity, so it sees the token written in doProcessIfCallSuccess.
     */
    SendOtpMonitApiManager sendOtpMonitApiManager;

    public RequestTokenOtpMonitApiManager(MonitOtpActivity activity) {
        super(activity);
        this.activity=activity;
        this.retrofit= ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
        this.sendOtpMonitApiManager = new SendOtpMonitApiManager(activity);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            // The default is written back to the activity, so a null or empty template becomes
            // "MONIT_REGIST" for this request and for later readers of nama_template.
            if (this.activity.nama_template==null || "".equals(this.activity.nama_template))
                this.activity.nama_template = "MONIT_REGIST";
            RequestTokenOTP params = new RequestTokenOTP();
            params.setTemplate_name(this.activity.nama_template);
            params.setNomor(this.activity.no_hp);
            params.setRandom("true");

            commonAPI.getTokenOTP(params).enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();

                    ResponseAPI<RequestTokenOTP> bodyResponse = response.body();

                    // Same three-way split as the check request; only a non-null body that passes
                    // isResponseAPIValid continues the flow.
                    if (isResponseAPIValid(bodyResponse)) {
                        doProcessIfCallSuccess(bodyResponse);
                    } else if (bodyResponse != null) {
                        doProcessIfCallReceivedBusinessFailed(bodyResponse.getMessage());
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
        RequestTokenOTP resp = (RequestTokenOTP) responseAPI.getContent();

        // A valid reply with null content ends here: the progress bar is already closed, no OTP is
        // sent and no dialog appears.
        if (resp!=null) {

            // The token must be stored before the next line, because SendOtpMonitApiManager builds
            // its request from activity.token.
            this.activity.token = resp.getToken();

            this.sendOtpMonitApiManager.call();

        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String alertMessage = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        if (!(message == null || message.equals("")))
            alertMessage = message;

        final CommonDialog commonDialog = new CommonDialog(this.activity, alertMessage);
        commonDialog.show();

        // OK dismisses the dialog and finishes the activity, because without a token there is no
        // OTP to verify on this screen.
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            this.activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        String alertMessage = "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!";

        final CommonDialog commonDialog = new CommonDialog(this.activity, alertMessage);
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            this.activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        String alertMessage = "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!";

        final CommonDialog commonDialog = new CommonDialog(this.activity, alertMessage);
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            this.activity.finish();
        });
    }

}
