/*
 * Asks the server to send an OTP to the member's phone number, reformatted by
 * Formatter.ReFormatNoHpTarikSaldo. On success it stores the first response item's expiry, ip
 * address and OTP code on the OTP confirmation activity. It then restarts the activity's countdown
 * and hides the resend link. Server errors and null bodies show dialogs that finish the activity.
 * Transport failures show a dialog that only closes itself, so a resend can be tried.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.apimanager;

import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.TarikSaldo;
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoOTPActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendOtpApiManager extends BaseManager implements ApiManager {
    KonfirmasiTarikSaldoOTPActivity activity;

    public SendOtpApiManager(KonfirmasiTarikSaldoOTPActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    Retrofit retrofit;
    CommonAPI commonAPI;

    @Override
    public void call() {
        // The progress bar is shown before the try block, so every path below closes it before
        // calling a handler; for that reason the handlers here never close it themselves.
        showProgressBar();
        try {
            TarikSaldo tarikSaldo = new TarikSaldo();
            tarikSaldo.setNo_hp(Formatter.ReFormatNoHpTarikSaldo(activity.sharedPrefMgr.getNoHp()));

            Call<ResponseAPI<List<OtpResp>>> otpResponse = commonAPI.sendOtpForMobileNumber(tarikSaldo);
            otpResponse.enqueue(new Callback<ResponseAPI<List<OtpResp>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<OtpResp>>> call, Response<ResponseAPI<List<OtpResp>>> response) {
                    closeProgressBar();
                    ResponseAPI<List<OtpResp>> result = response.body();
                    if (isResponseAPIValid(result)) {
                        doProcessIfCallSuccess(result);
                    } else {
                        if (result != null) {
                            doProcessIfCallReceivedBusinessFailed(result.getMessage());
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<OtpResp>>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });
        } catch (Exception e) {
            closeProgressBar();
            // Passing null makes the business-failure handler use its generic message.
            doProcessIfCallReceivedBusinessFailed(null);
        }
    }

    /**
     * Only element 0 of the returned list is read; a null list leaves the activity's timer and
     * fields unchanged.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        List<OtpResp> otpResp = (List<OtpResp>) responseAPI.getContent();
        if (otpResp != null) {
            activity.otp_expired = otpResp.get(0).getTimeexp();
            // This ip address is later sent with the withdrawal request by the token-based
            // manager.
            activity.ipaddress = otpResp.get(0).getIpaddress();
            activity.otp_value = otpResp.get(0).getKode_otp();

            //start count down timer
            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            // The counter is reset to 60000 after mulaiTimer has been called, and the resend link
            // is hidden until the countdown ends.
            activity.TIMEOUT_COUNTER = 60000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);
            // Cancelling before starting restarts the countdown from its full length when an OTP
            // is requested again while a previous countdown is still running.
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }
    }

    /**
     * Null or empty messages fall back to the generic text; OK finishes the activity.
     */
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String msg = message;
        if (message == null || message.equals("")) {
            msg = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, msg);
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            activity.finish();
        });
    }

    /**
     * Called when the body is null; OK finishes the activity.
     */
    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali");
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            activity.finish();
        });
    }

    /**
     * The activity is not finished here, so the user stays on the OTP screen after a connection
     * error.
     */
    @Override
    public void doProcessIfCallGetException() {

        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda");
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });
    }
}
