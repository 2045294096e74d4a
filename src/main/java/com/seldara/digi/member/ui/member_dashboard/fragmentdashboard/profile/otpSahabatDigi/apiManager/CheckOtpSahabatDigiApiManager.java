/*
 * Checks the OTP the user typed by sending the phone number, entered code and IP address held on
 * SahabatDigiOtpActivity to checkOTP, then routes the reply to one of four handlers. A valid reply
 * hands RESULT_OK back to the caller with the IP address and OTP as extras and closes the
 * activity. A rejected reply shows a dialog, and also logs out silently when the message contains
 * "terblokir" or "Terblokir". An empty body or a transport failure shows a dialog. The activity
 * fields must be filled before call() runs, because they are read when the request is built.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.apiManager;

import android.app.Activity;
import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.SahabatDigiOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpSahabatDigiApiManager extends BaseManager implements ApiManager {

    /**
     * Owner of the inputs that call() reads and the target of setResult and finish on success.
     */
    SahabatDigiOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public CheckOtpSahabatDigiApiManager(SahabatDigiOtpActivity activity) {
        super(activity);
        this.activity = activity;

        // A client and CommonAPI proxy are built per manager instance, bound to this activity.
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            OtpResp otpResp = new OtpResp();
            otpResp.setNohp(activity.no_hp);
            otpResp.setOtp(activity.otpEntriedByUser);
            otpResp.setIpaddress(activity.ipaddress);
            // enqueue returns at once; onResponse or onFailure runs later on Retrofit's callback
            // thread, which is the main thread on Android.
            Call<ResponseAPI<OtpResp>> call = commonAPI.checkOTP(otpResp);
            call.enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();

                    ResponseAPI<OtpResp> responseAPI = response.body();

                    // Three outcomes: a body that passes BaseManager's validity check, a body that
                    // fails it, and a null body, which Retrofit gives for non-2xx statuses.
                    if (isResponseAPIValid(responseAPI)) {

                        doProcessIfCallSuccess(responseAPI);

                    } else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());

                        // The dialog is shown before the logout; the match is case-sensitive, so
                        // only these two spellings trigger it.
                        if (responseAPI.getMessage() != null && (responseAPI.getMessage().contains("terblokir") || responseAPI.getMessage().contains("Terblokir"))) {
                            activity.doSilentLogout();
                        }
                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp otpResp = (OtpResp) responseAPI.getContent();

        Intent intent = new Intent();
        intent.putExtra("ipaddress",activity.ipaddress);
        intent.putExtra("otp",activity.otpEntriedByUser);
        // The caller always gets an empty pin extra from this screen.
        intent.putExtra("pin","");
        // The result must be set before finish so the calling activity receives RESULT_OK and
        // these extras.
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();


    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty server message is replaced with a fixed default, so the dialog never
        // shows blank text.
        if (message == null || message.equals(""))
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() ->
        {
            // Only the dialog closes; the activity stays open so the user can type the code again.
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() ->
        {
            this.dialog.dismiss();
        });
    }


}
