/*
 * Loads the wallet for the stored wallet id and shows its balance on KonfirmasiTarikSaldoActivity.
 * call() enqueues MemberAPI.getWalletInfo. A valid response writes the formatted balance into
 * prepaid_ewallet_saldo and the parsed number into walletBalance. A rejected response goes to
 * doProcessIfCallReceivedBusinessFailed, which this class inherits unchanged from BaseManager, and
 * a network failure shows a connection toast.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.apimanager;

import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetKonfirmasiSaldoApiManager extends BaseManager implements ApiManager {
    KonfirmasiTarikSaldoActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;

    public GetKonfirmasiSaldoApiManager(KonfirmasiTarikSaldoActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        memberApi = retrofit.create(MemberAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            memberApi.getWalletInfo(activity.sharedPrefMgr.getWalletId()).enqueue(new Callback<ResponseAPI<Wallet>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                    // The progress bar is closed first on every response. A null body then ends
                    // here with no message.
                    closeProgressBar();
                    ResponseAPI<Wallet> responseAPI = response.body();

                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            String errMsg = responseAPI.getMessage();
                            doProcessIfCallReceivedBusinessFailed(errMsg);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                    closeProgressBar();
                    String s = t.getMessage();
                    Toast.makeText(activity, "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // An error before the request is sent only closes the progress bar. The exception's
            // message is read but never shown.
            String s = e.getMessage();
            closeProgressBar();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        closeProgressBar();
        Wallet data = (Wallet) responseAPI.getContent();
        // Null content leaves both the label and walletBalance at their earlier values.
        if (data != null) {
            // The label and walletBalance come from the same getBalance() string, so they show the
            // same amount.
            activity.prepaid_ewallet_saldo.setText("Rp. " + Formatter.currencyFormat(data.getBalance()));
            String str_walletBalance = data.getBalance();
            // Integer.parseInt needs a plain whole-number string: "150000" gives 150000. A value
            // like "150000.00", a null balance, or anything above 2147483647 throws, and this
            // method does not catch it.
            activity.walletBalance = Integer.parseInt(str_walletBalance);
        }
    }
}
