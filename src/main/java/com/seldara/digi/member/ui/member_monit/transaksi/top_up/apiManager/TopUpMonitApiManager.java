/*
 * Sends the monit top-up request and turns its outcome into the next screen or an error dialog.
 * call() fills one reused MonitRegis from the fragment's amount, pin, ipaddress and otp, plus the
 * stored user name, wallet id, phone, simcard id and password. It then enqueues the request with
 * the value of getAbsensiId() as authorization. A response that passes BaseManager's
 * isResponseAPIValid opens NotifSuksesMonitActivity and finishes the host activity. A rejected
 * body shows the server message, while a missing body and a failure or exception each show their
 * own fixed dialog; every path closes the progress bar opened by call().
 */
package com.seldara.digi.member.ui.member_monit.transaksi.top_up.apiManager;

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
import com.seldara.digi.member.ui.member_monit.transaksi.top_up.TopUpMonitFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TopUpMonitApiManager extends BaseManager implements ApiManager {

    TopUpMonitFragment fragment;
    Context context;
    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * Created once and reused, so each call() overwrites the nine fields it sends rather than
     * starting from a fresh object.
     */
    MonitRegis monitRegis;

    public TopUpMonitApiManager(TopUpMonitFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        context = fragment.getContext();
            retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        commonAPI = retrofit.create(CommonAPI.class);
        monitRegis = new MonitRegis();
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            // amount, pin, ipaddress and otp are read from the fragment, so they must be filled in
            // before call(); the rest come from shared preferences.
            monitRegis.setUsername(fragment.sharedPrefMgr.getUserName());
            monitRegis.setAmount(fragment.amount);
            monitRegis.setWallet_id(fragment.sharedPrefMgr.getWalletId());
            monitRegis.setPin(fragment.pin);
            monitRegis.setIpaddress(fragment.ipaddress);
            monitRegis.setNohp(fragment.sharedPrefMgr.getNoHp());
            monitRegis.setSimcard_id(fragment.sharedPrefMgr.getSimcardId());
            monitRegis.setOtp(fragment.otp);
            monitRegis.setPassword(fragment.sharedPrefMgr.getPassword());
            // The value from getAbsensiId() goes out as the authorization argument of the top-up
            // request.
            String authorization = fragment.sharedPrefMgr.getAbsensiId();
            Call<ResponseAPI<Monit>> call = commonAPI.topupUserMonit(authorization, monitRegis);
            call.enqueue(new Callback<ResponseAPI<Monit>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {
                    ResponseAPI<Monit> serverResponse = response.body();
                    // isResponseAPIValid decides success. If it fails, a non-null body is shown as
                    // a business failure with its own message, and a null body gets the fixed
                    // empty-response dialog.
                    if (isResponseAPIValid(serverResponse)) {
                        doProcessIfCallSuccess(serverResponse);
                    } else {
                        if (serverResponse != null)
                            doProcessIfCallReceivedBusinessFailed(serverResponse.getMessage());
                        else
                            doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {
                    // Transport failures share the connection-check dialog with exceptions thrown
                    // while building the request.
                    doProcessIfCallGetException();
                }
            });
        } catch (Exception e) {
            doProcessIfCallGetException();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Both branches below open the same success screen and finish the host activity. They
        // differ only in status_trx, which carries the server message when present and "Pending"
        // otherwise.
        if (responseAPI != null) {
            final Monit monit = (Monit) responseAPI.getContent();
            if (responseAPI.getMessage() != null) {
                closeProgressBar();
                Intent intent = new Intent(fragment.getActivity(), NotifSuksesMonitActivity.class);
                intent.putExtra("id_wallet", fragment.sharedPrefMgr.getWalletId());
                intent.putExtra("user_name_topup", fragment.sharedPrefMgr.getMemberName());
                // jmlh_topup and nilai_total_topup both carry the fragment's amount, e.g. "20000"
                // in each.
                intent.putExtra("jmlh_topup", fragment.amount);
                intent.putExtra("nilai_total_topup", fragment.amount);
                intent.putExtra("kode_layout", "SUKSESTOPUP");
                intent.putExtra("status_trx", responseAPI.getMessage()); // pending Message
                // With CLEAR_TOP, if the success screen is already in the task, the activities
                // above it are closed instead of another copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivity(intent);
                // Finishing the host activity means the user cannot press back into the top-up
                // form after a submitted request.
                fragment.getActivity().finish();
            } else {
                closeProgressBar();
                Intent intent = new Intent(fragment.getActivity(), NotifSuksesMonitActivity.class);
                intent.putExtra("id_wallet", fragment.sharedPrefMgr.getWalletId());
                intent.putExtra("user_name_topup", fragment.sharedPrefMgr.getMemberName());
                intent.putExtra("jmlh_topup", fragment.amount);
                intent.putExtra("nilai_total_topup", fragment.amount);
                intent.putExtra("kode_layout", "SUKSESTOPUP");
                intent.putExtra("status_trx", "Pending");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivity(intent);
                fragment.getActivity().finish();
            }
        } else {
            // A null response gets a prompt to top up again; OK only closes the dialog and nothing
            // is resent.
            closeProgressBar();
            final CommonDialog dialog = new CommonDialog(fragment.getActivity(), "Silahkan lakukan Top Up kembali.");
            dialog.show();
            dialog.setCommonDialogAfterOkInterface(() -> {
                dialog.dismiss();
            });
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String description) {
        closeProgressBar();
        String error_message = "Silahkan Coba Beberapa Saat Lagi."; // default message
        // A null or empty description keeps the default, e.g. description "" shows "Silahkan Coba
        // Beberapa Saat Lagi.".
        if (description != null && !"".equals(description)) error_message = description;

        final CommonDialog failedDialog = new CommonDialog(fragment.getActivity(), error_message);
        failedDialog.show();
        failedDialog.setCommonDialogAfterOkInterface(() -> {
            failedDialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();
        // Fixed text for the case where the server answered with no body.
        String error_message = "Gagal Terhubung ke Server. Silahkan dicoba beberapa saat lagi. Kode:TO"; // default message

        final CommonDialog failedDialog = new CommonDialog(fragment.getActivity(), error_message);
        failedDialog.show();
        failedDialog.setCommonDialogAfterOkInterface(() -> {
            failedDialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        // Fixed text used both for transport failures and for exceptions thrown in call().
        String error_message = "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!"; // default message

        final CommonDialog failedDialog = new CommonDialog(fragment.getActivity(), error_message);
        failedDialog.show();
        failedDialog.setCommonDialogAfterOkInterface(() -> {
            failedDialog.dismiss();
        });
    }
}
