/*
 * Verifies the one-time code the user typed on the change-password OTP screen. call() sends the
 * phone number, the entered code and the IP address held on the activity to the OTP check
 * endpoint, and a valid reply hands control to the password validation manager. The IP address is
 * filled in by the send-OTP step, so this check is meant to run after a code has been sent. Each
 * failure shows a dialog whose OK button only dismisses it, which leaves the screen open for
 * another try. A failure message that mentions a block also logs the user out silently.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpChangePasswordApiManager extends BaseManager implements ApiManager {

    ChangePasswordOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * Created once in the constructor and reused, so every successful check calls call() on the
     * same validation manager instance.
     */
    ValidasiChangePasswordApiManager validasiChangePasswordApiManager;

    public CheckOtpChangePasswordApiManager(ChangePasswordOtpActivity activity) {
        super(activity);

        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(this.activity);
        commonAPI = retrofit.create(CommonAPI.class);

        validasiChangePasswordApiManager = new ValidasiChangePasswordApiManager(activity);
    }

    @Override
    public void call() {
        showProgressBar();

        try {
            OtpResp request = new OtpResp();
            request.setNohp(activity.no_hp);
            request.setOtp(activity.otpEntriedByUser);
            request.setIpaddress(activity.ipaddress);

            commonAPI.checkOTP(request).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();

                    ResponseAPI<OtpResp> responseAPI = response.body();

                    // isResponseAPIValid comes from BaseManager. A body that exists but fails it
                    // is treated as a business failure below, and a null body as an empty
                    // response.
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);

                    } else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());

                        // The check is case-sensitive, so both the lowercase and the capitalized
                        // spelling are tested. The logout runs right after the dialog is shown,
                        // without waiting for OK.
                        if (responseAPI.getMessage() != null &&
                                (responseAPI.getMessage().contains("terblokir") ||
                                responseAPI.getMessage().contains("Terblokir"))

                        ) {
                            activity.doSilentLogout();

                        }

                    } else {
                        doProcessIfCallGetEmptyResponse();

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception ignored) { }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp responseOTP = (OtpResp) responseAPI.getContent();

        validasiChangePasswordApiManager.call();
    }


    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty server message falls back to a generic apology, so the dialog is never
        // blank.
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });

    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });

    }
}
