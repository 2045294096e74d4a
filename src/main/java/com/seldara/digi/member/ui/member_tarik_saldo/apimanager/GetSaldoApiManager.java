/*
 * Fetches the wallet for the stored wallet id and shows its balance on the withdrawal home screen.
 * call() shows the base progress bar, enqueues getWalletInfo, and closes the bar on every callback
 * outcome. A valid response reaches doProcessIfCallSuccess, which writes the formatted balance to
 * prepaid_ewallet_saldo and the numeric balance to activity.walletBalance. A rejected response
 * goes to the base business-failure handler.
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
import com.seldara.digi.member.ui.member_tarik_saldo.HomeTarikSaldoActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetSaldoApiManager extends BaseManager implements ApiManager {
    HomeTarikSaldoActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    public GetSaldoApiManager(HomeTarikSaldoActivity activity){
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        // Uses MemberAPI rather than CommonAPI, but builds it through the same client factory as
        // the history managers.
        this.memberApi = retrofit.create(MemberAPI.class);
    }
    @Override
    public void call() {
        showProgressBar();
        try{
            memberApi.getWalletInfo(activity.sharedPrefMgr.getWalletId()).enqueue(new Callback<ResponseAPI<Wallet>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                    closeProgressBar();
                    // A null body from a non-2xx reply skips both branches, and the progress bar
                    // has already been closed.
                    ResponseAPI<Wallet> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                    String msg = t.getMessage();
                    closeProgressBar();
                    Toast.makeText(activity, "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                }
            });

        }catch(Exception e){
            String msg = e.getMessage();
            closeProgressBar();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        closeProgressBar();
        Wallet wallet = (Wallet) responseAPI.getContent();
        if(wallet!=null){
            // The balance arrives as a string. It is formatted for display here and parsed
            // separately below.
            activity.prepaid_ewallet_saldo.setText("Rp. "+ Formatter.currencyFormat(wallet.getBalance()));
            String Balance = wallet.getBalance();
            // Integer.parseInt needs a plain base-10 integer within int range, so "150000" becomes
            // 150000.
            activity.walletBalance = Integer.parseInt(Balance);

        }

    }
}
