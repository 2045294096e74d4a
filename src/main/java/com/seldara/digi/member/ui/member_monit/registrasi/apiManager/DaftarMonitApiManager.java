/*
 * Sends the monitoring-card registration request from the second registration screen and turns
 * each outcome into a dialog. call() fills a MonitRegis from the activity's fields and its
 * shared-preference manager, shows the progress bar and enqueues saveAgenMonit. The Retrofit
 * callback then routes to one of four handlers: success, business failure, empty response or
 * failure/exception. Every handler closes the progress bar before showing a CommonDialog. Only the
 * success path leaves the screen, once OK is tapped.
 */
package com.seldara.digi.member.ui.member_monit.registrasi.apiManager;

import android.content.Context;
import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.Monit;
import com.seldara.digi.member.model.MonitRegis;
import com.seldara.digi.member.ui.member_monit.notif.MonitNotifSuksesRegisActivity;
import com.seldara.digi.member.ui.member_monit.registrasi.RegisMonitSecondActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DaftarMonitApiManager extends BaseManager implements ApiManager {

    Retrofit retrofit;
    CommonAPI commonAPI;
    Context context;
    /**
     * A single MonitRegis is created with the manager and refilled on every call(), so repeated
     * calls overwrite the same object.
     */
    MonitRegis monitRegis;
    RegisMonitSecondActivity activity;

    /**
     * The activity's amount, pin, ipaddress, otp, card_name and limitHarianDesc are read when
     * call() runs, not here, so they must be set before call().
     */
    public DaftarMonitApiManager(RegisMonitSecondActivity activity){
        super(activity);
        this.activity = activity;
        context = this.activity;
        retrofit = ApiDigiClient.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        monitRegis = new MonitRegis();
    }

    @Override
    public void call() {

        try {
            // The progress bar is shown before the request is built; if any getter or setter
            // throws, the catch below still reaches a handler that closes it.
            showProgressBar();
            monitRegis.setUsername(activity.sharedPrefMgr.getUserName());
            monitRegis.setNik(activity.sharedPrefMgr.getEmployeeId());
            monitRegis.setAbsensi_id(activity.sharedPrefMgr.getAbsensiId());
            monitRegis.setAmount(activity.amount);
            monitRegis.setWallet_id(activity.sharedPrefMgr.getWalletId());
            monitRegis.setPin(activity.pin);
            monitRegis.setIpaddress(activity.ipaddress);
            monitRegis.setNohp(activity.sharedPrefMgr.getNoHp());
            monitRegis.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
            monitRegis.setOtp(activity.otp);
            monitRegis.setCard_name(activity.card_name);
            // The limit is the activity's daily-limit description, and the period is always DAILY.
            monitRegis.setLimit(activity.limitHarianDesc);
            monitRegis.setPeriod("DAILY");
            monitRegis.setPassword(activity.sharedPrefMgr.getPassword());

            // enqueue is asynchronous, so call() returns at once and the outcome arrives only
            // through the callback below.
            commonAPI.saveAgenMonit(monitRegis).enqueue(new Callback<ResponseAPI<Monit>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {
                    ResponseAPI<Monit> responseAPI = response.body();
                    // A body that isResponseAPIValid rejects counts as a business failure carrying
                    // the server message. A null body, which Retrofit also gives for non-2xx
                    // statuses, counts as an empty response.
                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    }else if(responseAPI != null){
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                    }else{
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {
                    // Network errors and failures to convert the response body arrive here instead
                    // of onResponse.
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            doProcessIfCallGetException();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        Monit monit = (Monit) responseAPI.getContent();
        if(responseAPI != null){
            // A server message is shown as-is, and a fixed text is shown when there is none;
            // either way, tapping OK leads to the same success screen.
            if(responseAPI.getMessage() != null){
                closeProgressBar();
                CommonDialog dialog = new CommonDialog(activity, responseAPI.getMessage());
                dialog.show();
                dialog.setCommonDialogAfterOkInterface(()->{
                    dialog.dismiss();
                    Intent intent = new Intent(activity, MonitNotifSuksesRegisActivity.class);
                    activity.startActivity(intent);
                    // Finishing the activity takes the registration screen off the back stack, so
                    // Back from the success screen does not return to it.
                    activity.finish();
                });
            }else{
                closeProgressBar();
                CommonDialog dialog = new CommonDialog(activity, "Berhasil Daftar.");
                dialog.show();
                dialog.setCommonDialogAfterOkInterface(()->{
                    dialog.dismiss();
                    Intent intent = new Intent(activity, MonitNotifSuksesRegisActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                });
            }
        } else {
            // The dialog only dismisses here, leaving the user on the registration screen.
            closeProgressBar();
            CommonDialog dialog = new CommonDialog(activity, "Silahkan lakukan aktivasi kembali.");
            dialog.show();
            dialog.setCommonDialogAfterOkInterface(()->{
                dialog.dismiss();
            });
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String errMsg) {
        closeProgressBar();
        // A null or empty server message is replaced by a fixed prompt to register again, so the
        // dialog never shows blank text.
        if(errMsg == null || "".equals(errMsg)) errMsg = "Silahkan Lakukan Registrasi Ulang.";
        CommonDialog dialog = new CommonDialog(activity, errMsg);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(()->{
            dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();
        // The dialog only dismisses, so the user stays on the screen and can send the request
        // again.
        CommonDialog dialog = new CommonDialog(activity, "Gagal Terhubung ke Server. Silahkan dicoba beberapa saat lagi. Kode:TO");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(()->{
            dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        // This message is shown both for onFailure and for exceptions thrown while building or
        // enqueueing the request.
        CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(()->{
            dialog.dismiss();
        });
    }
}
