/*
 * Submits a wallet withdrawal for the user in WithdrawMonitFragment and routes the outcome. call()
 * copies the fragment's entered amount, pin, OTP and IP address, plus stored profile values, into
 * one reused MonitRegis and posts it with the user key. A valid response opens
 * NotifSuksesMonitActivity with the transaction details and closes the current activity. A body
 * with a business error, a null body and a transport failure each close the progress bar and show
 * a CommonDialog with their own message, which dismisses on OK.
 */
package com.seldara.digi.member.ui.member_monit.transaksi.withdraw.apiManager;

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
import com.seldara.digi.member.ui.member_monit.transaksi.notif_transakasi.NotifSuksesMonitActivity;
import com.seldara.digi.member.ui.member_monit.transaksi.withdraw.WithdrawMonitFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WithdrawMonitApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    WithdrawMonitFragment fragment;
    Context context;
    MonitRegis monitRegis;

    public WithdrawMonitApiManager(WithdrawMonitFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        context = fragment.getContext();
        retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        commonAPI = retrofit.create(CommonAPI.class);
        // One request object per manager; call() overwrites every field it sets on each run, so a
        // retry sends the fragment's current values.
        monitRegis = new MonitRegis();
    }

    @Override
    public void call() {
        try {

            showProgressBar();

            monitRegis.setUsername(fragment.sharedPrefMgr.getUserName());
            // amount, pin, ipaddress and otp are read straight from fragment fields, so the
            // fragment must fill them before calling call().
            monitRegis.setAmount(fragment.amount);
            monitRegis.setWallet_id(fragment.sharedPrefMgr.getWalletId());
            monitRegis.setPin(fragment.pin);
            monitRegis.setIpaddress(fragment.ipaddress);
            monitRegis.setNohp(fragment.sharedPrefMgr.getNoHp());
            monitRegis.setSimcard_id(fragment.sharedPrefMgr.getSimcardId());
            monitRegis.setOtp(fragment.otp);
            monitRegis.setPassword(fragment.sharedPrefMgr.getPassword());

            String userkey = fragment.sharedPrefMgr.getAbsensiId();

            commonAPI.withdrawUserMonit(userkey, monitRegis).enqueue(new Callback<ResponseAPI<Monit>>(){

                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {
                    // Closed for every HTTP response before branching; the handlers below also
                    // close it.
                    closeProgressBar();
                    ResponseAPI<Monit> responseAPI = response.body();

                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if(responseAPI!= null){
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        } else {
                            // A null body, as Retrofit gives for an unsuccessful HTTP status, is
                            // treated as an empty response rather than a business failure.
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {
                    // Covers network errors and bodies that cannot be converted.
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            // Reached only by exceptions while building or enqueueing the request, not by ones
            // raised inside the callbacks.
            doProcessIfCallGetException();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {



        if(responseAPI != null){
            Monit userMonit = (Monit) responseAPI.getContent();

            // The reply can arrive after the user has left the screen; without this check
            // getActivity() would be null and starting the next activity would fail.
            if (!fragment.isAdded() || fragment.getActivity() == null) {
                closeProgressBar();
                return;
            }

            // Both branches open the same success screen and differ only in status_trx: the server
            // message, or "Pending" when the message is null.
            if(responseAPI.getMessage()!= null){
                closeProgressBar();
                Intent intent = new Intent(fragment.getActivity(), NotifSuksesMonitActivity.class);
                intent.putExtra("id_wallet", fragment.sharedPrefMgr.getWalletId());
                intent.putExtra("user_name_withdraw",  fragment.sharedPrefMgr.getMemberName());
                // The amount and the total carry the same value, fragment.amount.
                intent.putExtra("jmlh_withdraw", fragment.amount);
                intent.putExtra("nilai_total_withdraw", fragment.amount);
                intent.putExtra("kode_layout","SUKSESWITHDRAW");
                intent.putExtra("status_trx", responseAPI.getMessage());
                // CLEAR_TOP removes activities above an existing NotifSuksesMonitActivity in the
                // task. The host activity is finished so that back does not return to the withdraw
                // form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivity(intent);
                fragment.getActivity().finish();
            } else {
                closeProgressBar();
                Intent intent = new Intent(fragment.getActivity(), NotifSuksesMonitActivity.class);
                intent.putExtra("id_wallet", fragment.sharedPrefMgr.getWalletId());
                intent.putExtra("user_name_withdraw",  fragment.sharedPrefMgr.getMemberName());
                intent.putExtra("jmlh_withdraw", fragment.amount);
                intent.putExtra("nilai_total_withdraw", fragment.amount);
                intent.putExtra("kode_layout","SUKSESWITHDRAW");
                intent.putExtra("status_trx", "Pending");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivity(intent);
                fragment.getActivity().finish();

            }


        } else {
            // Shown when a null response reaches this method, asking the user to repeat the
            // withdrawal.
            final CommonDialog commonDialog = new CommonDialog(fragment.getActivity(),"Silahkan lakukan Withdraw kembali.");
            commonDialog.show();
            commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        closeProgressBar();

        // A null or empty server message falls back to a generic retry text, so the dialog is not
        // opened with a null or empty text.
        if (message == null || "".equals(message)){
            message = "Silahkan Coba Beberapa Saat Lagi.";
        }

        final CommonDialog commonDialog = new CommonDialog(fragment.getActivity(),message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {

        closeProgressBar();
        final CommonDialog commonDialog = new CommonDialog(fragment.getActivity(), "Gagal Terhubung ke Server. Silahkan dicoba beberapa saat lagi. Kode:TO");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {

        closeProgressBar();
        final CommonDialog commonDialog = new CommonDialog(fragment.getActivity(), "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());

    }
}
