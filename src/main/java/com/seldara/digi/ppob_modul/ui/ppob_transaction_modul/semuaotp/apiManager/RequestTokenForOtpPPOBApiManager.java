/*
 * Starts the PPOB OTP sequence by asking the server for a one-time token and then having the OTP
 * sent for that token. call() builds a RequestTokenOTP from the activity's phone number, nominal,
 * target wallet and product plus a fixed template name, and posts it through
 * CommonAPI.getTokenOTP. On a valid reply the token is stored in activity.token and the owned
 * SendOtpPPOBApiManager is invoked, which reads that field. Any failure shows a dialog whose OK
 * button dismisses it and finishes the activity, since no OTP can be sent without a token.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.PPOBOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpPPOBApiManager extends BaseManager implements ApiManager {

    PPOBOtpActivity activity;

    Retrofit retrofit;

    CommonAPI commonAPI;

    SendOtpPPOBApiManager sendOtpPPOBApiManager;

    public RequestTokenForOtpPPOBApiManager(PPOBOtpActivity act) {
        super(act);

        this.activity = act;
        // Init instance
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        // The send manager is created once here and shares the same activity, so the token written
        // to the activity on success is exactly what its call() reads.
        sendOtpPPOBApiManager = new SendOtpPPOBApiManager(activity);

    }

    @Override
    public void call() {

        showProgressBar();
        try {
            RequestTokenOTP requestTokenOTP =new RequestTokenOTP();
            // The template name and the random flag are constants; only the fields copied from the
            // activity vary between calls.
            requestTokenOTP.setTemplate_name("PPOB_DIGI_OTP");
            requestTokenOTP.setNomor(activity.no_hp);
            requestTokenOTP.setRandom("true");
            requestTokenOTP.setNominal(activity.nominal);
            requestTokenOTP.setWalletid_tujuan(activity.walletid_tujuan);
            requestTokenOTP.setProduk(activity.produk);

            commonAPI.getTokenOTP(requestTokenOTP).enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();

                    ResponseAPI<RequestTokenOTP> responseAPI = response.body();
                    // A valid body goes to the success handler, a non-null invalid body to the
                    // business-failure dialog with the server message, and a null body to the
                    // empty-response dialog.
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<RequestTokenOTP>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception x) {
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // When the content is null nothing further happens: no token is stored, no OTP is sent and
        // no dialog appears, so the screen stays as it was once the progress bar closes.
        RequestTokenOTP requestTokenOTP = (RequestTokenOTP) responseAPI.getContent();

        if(requestTokenOTP != null){
            activity.token=requestTokenOTP.getToken();
            sendOtpPPOBApiManager.call();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String s;

        if (message == null || message.equals(""))
            s = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        else
            s = message;
        final CommonDialog dialog = new CommonDialog(activity, s);
        dialog.show();
        // Unlike the check step, OK here ends the OTP screen, because the flow cannot continue
        // without a token.
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        final CommonDialog dialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        final CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }
}
