/*
 * Requests a one-time login token for the phone number held by LoginOtpActivity. Once the token
 * arrives, it is stored on the activity and SendOtpLoginApiManager is started, which reads
 * activity.token to send the code. The two managers share only the activity as state, so the token
 * has to be written before the send call. Each failure handler shows a dialog whose OK button
 * dismisses it, logs the user out silently and closes the activity.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpLoginApiManager extends BaseManager implements ApiManager {

    LoginOtpActivity activity;

    Retrofit retrofit;
    CommonAPI commonAPI;
    SendOtpLoginApiManager sendOtpLoginApiManager;


    public RequestTokenForOtpLoginApiManager(LoginOtpActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        // Created once here and reused for every send this manager triggers; it is bound to the
        // same activity.
        sendOtpLoginApiManager = new SendOtpLoginApiManager(activity);
    }

    @Override
    public void call() {
            showProgressBar();
            try {
                RequestTokenOTP requestTokenOTP = new RequestTokenOTP();
                // The request carries a fixed template name, the number from activity.no_hp (which
                // must be set before call()), and random passed as the string true.
                requestTokenOTP.setTemplate_name("LOGIN_DIGI_OTP");
                requestTokenOTP.setNomor(activity.no_hp);
                requestTokenOTP.setRandom("true");

                Call<ResponseAPI<RequestTokenOTP>> getTokenOTPCall = commonAPI.getTokenOTP(requestTokenOTP);
                getTokenOTPCall.enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                        closeProgressBar();
                        ResponseAPI<RequestTokenOTP> requestTokenOTP1 = response.body();
                        // isResponseAPIValid decides success. Otherwise a present body is treated
                        // as a business failure with its message, and a null body as an empty
                        // response.
                        if (isResponseAPIValid(requestTokenOTP1)) {
                            doProcessIfCallSuccess(requestTokenOTP1);
                        } else {
                            if(requestTokenOTP1 != null) {
                                doProcessIfCallReceivedBusinessFailed(requestTokenOTP1.getMessage());
                            }else{
                                doProcessIfCallGetEmptyResponse();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<RequestTokenOTP>> call, Throwable t) {
                        doProcessIfCallGetException();
                    }
                });

            } catch (Exception ex) {
            }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RequestTokenOTP content = (RequestTokenOTP) responseAPI.getContent();
        // With null content nothing follows: no token is stored, no send starts, and no dialog
        // appears, because onResponse has already closed the progress bar.
        if(content != null) {
            // This must come before sendOtpLoginApiManager.call(), which reads activity.token when
            // it builds its request.
            activity.token = content.getToken();
            sendOtpLoginApiManager.call();
        }
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            // After the dialog closes, the user is logged out silently and the OTP screen is
            // finished, so a token failure ends this login attempt.
            activity.doSilentLogout();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            activity.doSilentLogout();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String errorMessage) {

        // A null or empty server message is replaced by a generic apology so the dialog always has
        // text.
        if(errorMessage == null || errorMessage.equals("")){
            errorMessage = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, errorMessage);
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            activity.doSilentLogout();
            activity.finish();
        });
    }
}
