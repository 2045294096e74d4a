/*
 * Loads the member's wallet balance for the withdraw screen and writes it into
 * WithdrawMonitFragment. call() shows the progress bar and sends the stored user key
 * asynchronously. A valid body goes to doProcessIfCallSuccess. Anything else closes the bar and
 * shows a short toast. On success the balance string is truncated to whole rupiah, shown formatted
 * in walletView_wdrw and copied to walletBalance, and only a positive amount goes on to
 * getPilihanSaldo.
 */
package com.seldara.digi.member.ui.member_monit.transaksi.withdraw.apiManager;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.Monit;
import com.seldara.digi.member.ui.member_monit.transaksi.withdraw.WithdrawMonitFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CekSaldoMonitApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    WithdrawMonitFragment fragment;
    Context context;

    public CekSaldoMonitApiManager(WithdrawMonitFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        context = fragment.getContext();
        // fragment.getActivity() is read here for the client and the base manager, so create this
        // manager while the fragment is attached.
        retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        commonAPI = retrofit.create(CommonAPI.class);
    }



    @Override
    public void call() {
        try {

            showProgressBar();
            String userkey = fragment.sharedPrefMgr.getAbsensiId();

            commonAPI.getUserMonit(userkey).enqueue(new Callback<ResponseAPI<Monit>>(){

                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {
                    ResponseAPI<Monit> responseAPI = response.body();

                    // Retrofit runs these callbacks on the main thread, so the toasts are allowed
                    // here; a null body, such as Retrofit gives for an unsuccessful HTTP status,
                    // gets the generic failure text instead of a server message.
                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if(responseAPI!= null){
                            closeProgressBar();
                            Toast.makeText(context, responseAPI.getMessage(),Toast.LENGTH_SHORT).show();
                        } else {
                            closeProgressBar();
                            Toast.makeText(context, "Gagal Menampilkan Saldo.",Toast.LENGTH_SHORT).show();
                        }


                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {

                    closeProgressBar();
                    Toast.makeText(context, "Gagal Menampilkan Saldo.",Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // Only synchronous failures, such as reading preferences or enqueueing the call, land
            // here; errors inside the callbacks happen later and are not caught by this block.
            closeProgressBar();
            Toast.makeText(fragment.getActivity(), "Gagal Menampilkan Saldo.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        closeProgressBar();

        Monit userMonit = (Monit) responseAPI.getContent();

        if(userMonit != null){
            try {
                if (userMonit.getBalance()!=null && !"".equals(userMonit.getBalance())){
                    // Truncates toward zero before parsing: "150000.75" becomes "150000" and
                    // "-5.9" becomes "-5", which then falls to the zero branch. A non-numeric
                    // string, or a value above 2147483647 that Integer.parseInt cannot hold,
                    // throws and is shown as Rp. 0 by the catch.
                    String saldo = new BigDecimal(userMonit.getBalance().trim()).setScale(0, RoundingMode.DOWN).toPlainString();
                    int saldoInt= Integer.parseInt(saldo);

                    if (saldoInt > 0){
                        fragment.walletView_wdrw.setText("Rp. "+ Formatter.currencyFormat(saldo));
                        fragment.walletBalance = Integer.parseInt(saldo);
                        // Reached only for a positive balance, and only after walletBalance has
                        // been assigned.
                        fragment.getPilihanSaldo();
                    } else {
                        fragment.walletView_wdrw.setText("Rp. 0");
                        fragment.walletBalance = 0;
                    }
                } else {
                    fragment.walletView_wdrw.setText("Rp. 0");
                    fragment.walletBalance = 0;
                }
            } catch (Exception e) {
                fragment.walletView_wdrw.setText("Rp. 0");
                fragment.walletBalance = 0;
            }
        }
    }
}
