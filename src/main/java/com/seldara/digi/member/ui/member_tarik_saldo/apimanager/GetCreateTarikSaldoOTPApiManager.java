/*
 * Submits a TarikSaldo record for KonfirmasiTarikSaldoOTPActivity, adding the entered OTP and
 * ipaddress to the stored member data and confirmation values, then routes the CreateTarikSaldo
 * response. A valid response opens NotifTarikSaldoBerhasil. A rejected one shows the server
 * message, and if that message contains "terblokir" or "Terblokir" it also triggers the activity's
 * silent logout. A null body shows a fixed dialog and a network failure shows a connection dialog.
 * An exception while building the call only closes the progress bar.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.apimanager;

import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.TarikSaldo;
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoOTPActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.NotifTarikSaldoBerhasil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetCreateTarikSaldoOTPApiManager extends BaseManager implements ApiManager {
    KonfirmasiTarikSaldoOTPActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetCreateTarikSaldoOTPApiManager(KonfirmasiTarikSaldoOTPActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);

    }

    @Override
    public void call() {
        showProgressBar();
        try {
            TarikSaldo tarikSaldo = new TarikSaldo();
            tarikSaldo.setNik(activity.sharedPrefMgr.getEmployeeId());
            tarikSaldo.setNama(activity.sharedPrefMgr.getMemberName());
            tarikSaldo.setAbsensi_id(activity.sharedPrefMgr.getAbsensiId());
            tarikSaldo.setAmount(String.valueOf(activity.jmlh_penarikkan));
            tarikSaldo.setBiaya_admin(String.valueOf(activity.biaya_admin));
            tarikSaldo.setSimcard_id(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
            tarikSaldo.setSimcardId(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
            tarikSaldo.setNama_bank(String.valueOf(activity.nama_bank));
            tarikSaldo.setNama_rek(String.valueOf(activity.atas_nama));
            tarikSaldo.setNorek(String.valueOf(activity.no_rek));
            tarikSaldo.setStatus_sms(String.valueOf(activity.status_sms));
            // otpEntried and ipaddress are the two values this request carries on top of the
            // member and confirmation fields.
            tarikSaldo.setOtp(String.valueOf(activity.otpEntried));
            tarikSaldo.setIpaddress(String.valueOf(activity.ipaddress));
            tarikSaldo.setUserName(activity.sharedPrefMgr.getUserName());
            tarikSaldo.setWallet_id(activity.sharedPrefMgr.getWalletId());
            commonAPI.CreateTarikSaldo(tarikSaldo).enqueue(new Callback<ResponseAPI<List<TarikSaldo>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<TarikSaldo>>> call, Response<ResponseAPI<List<TarikSaldo>>> response) {
                    ResponseAPI<List<TarikSaldo>> responseAPI = response.body();

                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            String errMsg = responseAPI.getMessage();
                            doProcessIfCallReceivedBusinessFailed(errMsg);
                            // The check runs after the dialog is shown, so the logout starts while
                            // the dialog is up. Matching is case-sensitive on those two spellings
                            // only, so "TERBLOKIR" would not trigger it.
                            if (responseAPI.getMessage() != null && (responseAPI.getMessage().contains("terblokir") || responseAPI.getMessage().contains("Terblokir"))) {
                                activity.doSilentLogout();
                            }
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<TarikSaldo>>> call, Throwable t) {
                    closeProgressBar();
                    String s = t.getMessage();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            // A failure while building or enqueuing only closes the progress bar, so no dialog or
            // toast tells the user anything.
            closeProgressBar();
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        List<TarikSaldo> tariksaldo = (List<TarikSaldo>) responseAPI.getContent();
        // Any non-null list counts as success, even an empty one, and its entries are never read.
        if (tariksaldo != null) {
            Intent intent = new Intent(activity, NotifTarikSaldoBerhasil.class);
            activity.startActivity(intent);
            activity.finish();
            closeProgressBar();

        } else {
            // A valid response with null content shows a toast and keeps the OTP screen open.
            Toast.makeText(activity, "Periksa Koneksi Internet Anda..!!", Toast.LENGTH_LONG).show();
            closeProgressBar();
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String responseMessage) {
        // Null or "" from the server is replaced by a generic text before the dialog is built.
        if (responseMessage == null || responseMessage.equals("")) {
            responseMessage = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, responseMessage);
        commonDialog.show();
        closeProgressBar();

        // Pressing OK closes the dialog and finishes the OTP screen.
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // This is used for a null body, which Retrofit also returns for non-2xx statuses.
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali");
        commonDialog.show();
        closeProgressBar();

        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda");
        commonDialog.show();
        closeProgressBar();

        // Here OK only dismisses the dialog, so the OTP screen stays open after a network failure.
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
        });
    }

}
