/*
 * Requests a token for a transfer OTP and then triggers the send. call() posts a fixed template
 * name, the user's number, the amount and the destination wallet id and name. A valid reply stores
 * the returned token on the activity and runs a SendOtpTransferApiManager created up front, which
 * reads that token. Every failure shows a dialog whose OK also finishes the screen, so the OTP
 * screen closes instead of waiting for a code that was never requested.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferWalletOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RequestTokenForOtpTransferApiManager extends BaseManager implements ApiManager{
TransferWalletOtpActivity activity;
Retrofit retrofit;
CommonAPI commonAPI;
/**
 * Created once in the constructor with the same activity; it reads activity.token, so it must run
 * only after the token is stored.
 */
SendOtpTransferApiManager sendOtpTransferApiManager;

public RequestTokenForOtpTransferApiManager(TransferWalletOtpActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        sendOtpTransferApiManager = new SendOtpTransferApiManager(activity);
        }

    @Override
    public void call() {
        showProgressBar();
        try{
            RequestTokenOTP requestOtp = new RequestTokenOTP();
            // Fixed template name and a random flag sent as the string "true"; the destination
            // wallet id and name travel with the amount.
            requestOtp.setTemplate_name("TF_DIGI_OTP");
            requestOtp.setNomor(activity.no_hp);
            requestOtp.setRandom("true");
            requestOtp.setNominal(activity.nominal);
            requestOtp.setWalletid_tujuan(activity.walletid_tujuan);
            requestOtp.setNama_tujuan(activity.nama_tujuan);

            commonAPI.getTokenOTP(requestOtp).enqueue(new Callback<ResponseAPI<RequestTokenOTP>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RequestTokenOTP>> call, Response<ResponseAPI<RequestTokenOTP>> response) {
                    closeProgressBar();
                    ResponseAPI<RequestTokenOTP> responseAPI = response.body(); // Ambil RequestTokenOTP dari response server
                    // A null body goes to the empty-response handler, and a non-null body that
                    // isResponseAPIValid rejects goes to the business-failure handler.
                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    }
                    else {
                        if(responseAPI != null){
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        }else{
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

        }
        catch (Exception e1){
            /*NON BLOCK*/
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RequestTokenOTP requestOTP = (RequestTokenOTP) responseAPI.getContent(); // Ambil RequestTokenOTP dari response server

        // With null content no further step runs and the screen stays as it is, with the progress
        // bar already closed.
        if(requestOTP!=null){ // Jika Response Berhasil
            // Must be set before the next line, because the send request takes its token from this
            // field.
            activity.token = requestOTP.getToken();


            sendOtpTransferApiManager.call();

        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // Null or empty messages get a generic text; unlike the check managers, dismissing here
        // also finishes the activity.
        if(message==null || message.equals("")) message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        CommonDialog dialog = new CommonDialog(activity,message);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        } );
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog dialog = new CommonDialog(activity,"Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        } );
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog dialog = new CommonDialog(activity,"Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            activity.finish();
        } );
    }
}
