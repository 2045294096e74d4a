/*
 * Sends the amount entered on TarikSaldoActivity, with the stored member identity, to
 * CommonAPI.KonfirmasiTarikSaldo. On a valid reply it opens KonfirmasiTarikSaldoActivity, passing
 * the server's first returned record as extras, and finishes the form. A rejected reply, a null
 * body and a network failure each show a CommonDialog. On the first two, OK finishes
 * TarikSaldoActivity, while on the network-failure dialog OK leaves it open.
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
import com.seldara.digi.member.ui.member_tarik_saldo.TarikSaldoActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetKonfirmasiTarikSaldoApiManager extends BaseManager implements ApiManager {
    TarikSaldoActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetKonfirmasiTarikSaldoApiManager(TarikSaldoActivity activity) {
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
            // Only the identity and the amount go out. The reply supplies every other value that
            // is passed on to the next screen.
            tarikSaldo.setAmount(String.valueOf(activity.amount));
            commonAPI.KonfirmasiTarikSaldo(tarikSaldo).enqueue(new Callback<ResponseAPI<List<TarikSaldo>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<TarikSaldo>>> call, Response<ResponseAPI<List<TarikSaldo>>> response) {
                    // The progress bar is closed before routing, so the dialogs and the next
                    // screen appear without it.
                    closeProgressBar();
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
            // This only closes the progress bar and shows no message.
            closeProgressBar();
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
              List<TarikSaldo> tariksaldo = (List<TarikSaldo>) responseAPI.getContent();
              // Only the first entry of the list is read, so the extras need at least one item to
              // be present.
              if (tariksaldo != null){
                  Intent intent = new Intent(activity, KonfirmasiTarikSaldoActivity.class);
                  intent.putExtra("jmlh_penarikkan", tariksaldo.get(0).getAmount());
                  intent.putExtra("biaya_admin", tariksaldo.get(0).getBiaya_admin());
                  // The extra keys do not all match the getter names: getNama_bank goes under
                  // "bank" and getNama_rek goes under "atas_nama".
                  intent.putExtra("bank", tariksaldo.get(0).getNama_bank());
                  intent.putExtra("no_rek", tariksaldo.get(0).getNorek());
                  intent.putExtra("atas_nama", tariksaldo.get(0).getNama_rek());
                  intent.putExtra("jmlh_diterima", tariksaldo.get(0).getJumlah_diterima());
                  intent.putExtra("status_sms", tariksaldo.get(0).getStatus_sms());
                  activity.startActivity(intent);
                  // Because the form is finished, Back from the confirmation screen does not
                  // return to it.
                  activity.finish();
              }else{
                  // A valid reply with null content keeps the form open and shows a long toast.
                  Toast.makeText(activity, "Periksa Data Anda Kembali", Toast.LENGTH_LONG).show();
              }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String responseMessage) {
        // responseMessage is used as it arrives, with no fallback text for null or empty input.
        CommonDialog commonDialog = new CommonDialog(activity, responseMessage);
        commonDialog.show();

        // dismisses the dialog held by BaseManager
        commonDialog.setCommonDialogAfterOkInterface(()->{
            this.dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali");
        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(()->{
            this.dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        // Any exception while building or showing the dialog is swallowed, so in that case nothing
        // is shown.
        try {
            CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda");
            commonDialog.show();

            // OK does not finish TarikSaldoActivity here, unlike the other two dialog handlers.
            commonDialog.setCommonDialogAfterOkInterface(() -> {
                this.dialog.dismiss();
            });
        }catch (Exception ex){}
    }

}
