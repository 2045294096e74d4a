/*
 * Checks the one-time code the user typed on the wallet-transfer OTP screen against the server and
 * hands the outcome back to that screen. call() builds an OtpResp from the activity's phone
 * number, entered code and IP address and enqueues it, and the Retrofit callback then routes to
 * exactly one handler. Success closes the screen with RESULT_OK. A rejected reply or an empty body
 * shows a dialog and leaves the screen open for another try, and a transport failure shows a
 * connection dialog. A rejection whose message mentions a block also logs the user out.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager;

import android.app.Activity;
import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferWalletOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpTransferApiManager extends BaseManager implements ApiManager {

    /**
     * Source of every request field and the target of setResult and finish; no_hp,
     * otpEntriedByUser and ipaddress must be filled before call().
     */
    TransferWalletOtpActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public CheckOtpTransferApiManager(TransferWalletOtpActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        // Every callback path closes the progress bar before any handler runs.
        showProgressBar();
        try{
            OtpResp otpResp = new OtpResp();
            otpResp.setNohp(activity.no_hp);
            otpResp.setOtp(activity.otpEntriedByUser);
            otpResp.setIpaddress(activity.ipaddress);
            commonAPI.checkOTP(otpResp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                @Override
                public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                    closeProgressBar();
                    ResponseAPI<OtpResp> responseAPI = response.body();
                    // isResponseAPIValid comes from BaseManager; a non-null body it rejects is
                    // treated as a business failure, and a null body as an empty response.
                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    }
                    else {
                        if(responseAPI != null){
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                            String message = responseAPI.getMessage();
                            // The dialog is shown first, then a message containing "terblokir"
                            // with either a lower- or upper-case first letter triggers
                            // doSilentLogout, e.g. "Akun Terblokir" matches.
                            if(message != null && (message.contains("terblokir") || message.contains("Terblokir"))){
                                activity.doSilentLogout();
                            }
                        }else{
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
        }
        catch (Exception e){/*NON BLOCK*/}
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        OtpResp otpResp = (OtpResp) responseAPI.getContent();

        // Puts the same three extras the PIN manager in this package returns, but here pin is
        // empty, while in the PIN flow ipaddress and otp are the empty ones.
        Intent intent = new Intent();
        intent.putExtra("ipaddress",activity.ipaddress);
        intent.putExtra("otp",activity.otpEntriedByUser);
        intent.putExtra("pin","");
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // Falls back to a generic message when the server sends null or an empty string; the
        // dialog's OK only dismisses, so the user can enter the code again.
        if(message==null || message.equals("")) message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        CommonDialog dialog = new CommonDialog(activity,message);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
        } );

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog dialog = new CommonDialog(activity,"Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
        } );

    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog dialog = new CommonDialog(activity,"Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
        } );

    }
}
