/*
 * Submits a TarikSaldo record for KonfirmasiTarikSaldoActivity and routes the outcome. call()
 * shows the progress bar, fills the record from sharedPrefMgr's stored member data and the
 * activity's confirmation fields, and enqueues CommonAPI.CreateTarikSaldo. A valid response goes
 * to doProcessIfCallSuccess, and a non-null response that fails isResponseAPIValid goes to the
 * business-failure dialog. A null body, or an exception while building the call, goes to the
 * empty-response dialog, and a network failure goes to the exception dialog. Each of these paths
 * closes the progress bar.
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
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.NotifTarikSaldoBerhasil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetCreateTarikSaldoApiManager extends BaseManager implements ApiManager {
    KonfirmasiTarikSaldoActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetCreateTarikSaldoApiManager(KonfirmasiTarikSaldoActivity activity) {
        super(activity);
        this.activity = activity;
        // The client is built once per manager, so every call() on this instance reuses the same
        // CommonAPI.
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
            // If a field is an object type, String.valueOf turns null into the text "null", so an
            // unset value is sent as that text rather than left out.
            tarikSaldo.setAmount(String.valueOf(activity.jmlh_penarikkan));
            tarikSaldo.setBiaya_admin(String.valueOf(activity.biaya_admin));
            // The SIM card id is written twice, through setSimcard_id and setSimcardId, with the
            // same value.
            tarikSaldo.setSimcard_id(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
            tarikSaldo.setSimcardId(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
            tarikSaldo.setNama_bank(String.valueOf(activity.nama_bank));
            tarikSaldo.setNama_rek(String.valueOf(activity.atas_nama));
            tarikSaldo.setNorek(String.valueOf(activity.no_rek));
            tarikSaldo.setStatus_sms(String.valueOf(activity.status_sms));
            tarikSaldo.setUserName(activity.sharedPrefMgr.getUserName());
            tarikSaldo.setWallet_id(activity.sharedPrefMgr.getWalletId());
            commonAPI.CreateTarikSaldo(tarikSaldo).enqueue(new Callback<ResponseAPI<List<TarikSaldo>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<TarikSaldo>>> call, Response<ResponseAPI<List<TarikSaldo>>> response) {
                    // body() is null for a non-2xx status too, so such replies take the
                    // doProcessIfCallGetEmptyResponse path.
                    ResponseAPI<List<TarikSaldo>> responseAPI = response.body();

                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            String errMsg = responseAPI.getMessage();
                            doProcessIfCallReceivedBusinessFailed(errMsg);
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<TarikSaldo>>> call, Throwable t) {
                    String s = t.getMessage();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            // This is reached only when building or enqueuing fails before anything is sent, and
            // it reuses the empty-response dialog.
            doProcessIfCallGetEmptyResponse();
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
            // A valid response with null content shows a toast and leaves the confirmation screen
            // open.
            Toast.makeText(activity, "Periksa Koneksi Internet Anda..!!", Toast.LENGTH_LONG).show();
            closeProgressBar();
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String responseMessage) {
        // Null or "" from the server falls back to a generic text, so a rejection with an empty
        // message still shows readable words.
        if (responseMessage == null || responseMessage.equals("")) {
            responseMessage = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, responseMessage);
        commonDialog.show();
        closeProgressBar();

        // The OK listener is attached after show(). Pressing OK dismisses the dialog and finishes
        // the confirmation screen.
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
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

        // Unlike the business-failure and empty-response dialogs, OK here only dismisses, so the
        // confirmation screen stays open.
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
        });
    }

}
