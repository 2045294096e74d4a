/*
 * Starts OTP delivery for PIN creation. call() asks the common API for an OTP token, using a fixed
 * template name, the member's stored phone number and a random flag. A valid response stores the
 * token on PINOtpActivity, then runs the SendOtpPINApiManager built in the constructor for
 * "/members/request_otp_create_pin". A business failure, an empty body or a transport failure each
 * shows a CommonDialog. Pressing OK on that dialog also finishes the activity, so the user leaves
 * the OTP screen.
 */
package com.seldara.digi.member.ui.member_pin.pin_create.apimanager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_pin.pin_create.PINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpPINApiManager extends BaseManager implements ApiManager {
    PINOtpActivity activity;
    Retrofit retrofit;

    SendOtpPINApiManager SendOtpPINApiManager;
    CommonAPI commonAPI;

    public RequestTokenForOtpPINApiManager(PINOtpActivity activity) {
        super(activity);
        this.activity = activity;
        // Built with ApiDigiClient.buildClient rather than the token-bound police client, since no
        // access token is needed for this request.
        retrofit = ApiDigiClient.buildClient(activity);

        commonAPI = retrofit.create(CommonAPI.class);

        // The send manager is built once per instance, so each call() on this object reuses the
        // same sender.
        SendOtpPINApiManager =  new SendOtpPINApiManager(activity,"/members/request_otp_create_pin");
    }

    @Override
    public void call() {
        // The progress bar is closed at the start of onResponse and in onFailure, whatever the
        // outcome.
        showProgressBar();

        try {
            RequestTokenOTP tokenOTP  = new RequestTokenOTP();
            // Only the phone number comes from stored data; the template name and the random flag
            // are fixed strings.
            tokenOTP.setTemplate_name("PIN_DIGI_OTP");
            tokenOTP.setNomor(activity.sharedPrefMgr.getNoHp());
            tokenOTP.setRandom("true");
            commonAPI.getTokenOTP(tokenOTP).enqueue(
                    new Callback<ResponseAPI<RequestTokenOTP>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                            closeProgressBar();
                            ResponseAPI<RequestTokenOTP> x = response.body();
                            // isResponseAPIValid decides success. A non-null but invalid body goes
                            // to the business-failure dialog, and a null body to the
                            // unrecognised-request dialog.
                            if (isResponseAPIValid(x)) {
                                doProcessIfCallSuccess(x);
                            } else if (x != null) {
                                doProcessIfCallReceivedBusinessFailed(x.getMessage());
                            } else {
                                doProcessIfCallGetEmptyResponse();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<RequestTokenOTP>> call, Throwable t) {
                            closeProgressBar();
                            doProcessIfCallGetException();
                        }
                    }

            );
        } catch (Exception ignored) {
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // If the content is null, nothing further happens: no token is stored and no OTP send is
        // started.
        RequestTokenOTP source = (RequestTokenOTP) responseAPI.getContent();
        if (source != null) {
            // The token is written to the activity before SendOtpPINApiManager.call(), so it is
            // already in place when the send step runs.
            activity.token = source.getToken();

            SendOtpPINApiManager.call();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty message is replaced by a generic fallback, so the dialog always has
        // text.
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }
        final CommonDialog dialog = new CommonDialog(activity, message);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
            // Finishing the activity after dismissal means a failed token request sends the user
            // out of the OTP screen, not back to retry on it.
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        final CommonDialog dialog = new CommonDialog(activity, "Request tidak dikenali. Coba Beberapa Saat Lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        final CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Coba Beberapa Saat Lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
            activity.finish();
        });
    }
}
