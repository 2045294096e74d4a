/*
 * Verifies the OTP the user typed for a PPOB purchase and, on success, hands the purchase details
 * back to the screen that opened the OTP activity. call() reads the phone number, typed OTP and IP
 * address from public fields of the hosting PPOBOtpActivity and sends them through
 * CommonAPI.checkOTP asynchronously. The reply is routed to one of four outcome handlers from the
 * ApiManager contract. The IP address sent here is the one SendOtpPPOBApiManager stored on the
 * activity, so that send step has to finish first. Every failure dialog here only dismisses
 * itself, leaving the screen open for another attempt.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.apiManager;

import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.PPOBOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpPPOBApiManager extends BaseManager implements ApiManager {

    PPOBOtpActivity activity;

    Retrofit retrofit;

    CommonAPI commonAPI;

    /**
     * Builds a Retrofit client for this manager alone; the activity reference is kept because
     * every handler reads or writes its fields.
     */
    public CheckOtpPPOBApiManager(PPOBOtpActivity act) {
        super(act);

        this.activity = act;
        // Init instance
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {

        // Both Retrofit callbacks close this progress bar before any handler runs, so neither a
        // received reply nor a transport failure leaves it showing.
        showProgressBar();
        try {
            OtpResp otpResp = new OtpResp();
            otpResp.setNohp(activity.no_hp);
            otpResp.setOtp(activity.otpEntriedByUser);
            otpResp.setIpaddress(activity.ipaddress);
            commonAPI.checkOTP(otpResp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();

                    ResponseAPI<OtpResp> responseAPI = response.body();
                    // Retrofit gives a null body for unsuccessful HTTP responses, which lands in
                    // the empty-response branch; a non-null body that fails isResponseAPIValid is
                    // treated as a business rejection carrying the server message.
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                            // The dialog is shown first, then the session is logged out silently
                            // when the message contains the word with a lower or upper case first
                            // letter; other spellings, such as all capitals, do not match.
                            if (responseAPI.getMessage() != null && (responseAPI.getMessage().contains("terblokir") || responseAPI.getMessage().contains("Terblokir"))) {
                                activity.doSilentLogout();
                            }
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception x) {
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp LoginPaymentResp = (OtpResp) responseAPI.getContent();
        Intent hsl = new Intent();

        hsl.putExtra("ipaddress", activity.ipaddress);
        hsl.putExtra("otp", activity.otpEntriedByUser);
        hsl.putExtra("pin", "");
        hsl.putExtra("produk_terpilih", activity.produk_terpilih);
        hsl.putExtra("nomor_pembelian", activity.walletid_tujuan);
        activity.setResult(activity.RESULT_OK,hsl);
        activity.finish();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String s;

        // A null or empty server message falls back to a generic text, so the dialog never appears
        // blank.
        if (message == null || message.equals(""))
            s = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        else
            s = message;
        final CommonDialog dialog = new CommonDialog(activity, s);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        final CommonDialog dialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        final CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
    }
}
