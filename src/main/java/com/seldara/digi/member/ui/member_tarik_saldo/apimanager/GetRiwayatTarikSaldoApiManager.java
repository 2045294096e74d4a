/*
 * Loads a short withdrawal history for the withdrawal home screen and binds it to the activity's
 * RecyclerView. call() shows a shimmer placeholder and requests getActiveSaldo with the employee
 * id from sharedPrefMgr and a fixed second argument. The shimmer is hidden on every callback
 * outcome. A valid response hands its list to doProcessIfCallSuccess, which creates a fresh
 * AdapterRiwayatTarikSaldo. A rejected response, a network failure or null content all switch to
 * the non_riwayat empty view.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.apimanager;

import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.adapter.AdapterRiwayatTarikSaldo;
import com.seldara.digi.member.model.TarikSaldo;
import com.seldara.digi.member.ui.member_tarik_saldo.HomeTarikSaldoActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetRiwayatTarikSaldoApiManager extends BaseManager implements ApiManager {
    HomeTarikSaldoActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * Creates one Retrofit client and one CommonAPI proxy per manager instance, using the
     * activity's context.
     */
    public GetRiwayatTarikSaldoApiManager(HomeTarikSaldoActivity activity){
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        this.commonAPI = retrofit.create(CommonAPI.class);
    }
    @Override
    public void call() {
        activity.shimmer_recycler_view.showShimmerAdapter();
        try{
            // The literal "5" is sent unchanged on every call. The full-list manager calls
            // getActiveSaldoAll without such an argument.
            commonAPI.getActiveSaldo(activity.sharedPrefMgr.getEmployeeId(),"5").enqueue(new Callback<ResponseAPI<List<TarikSaldo>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<TarikSaldo>>> call, Response<ResponseAPI<List<TarikSaldo>>> response) {
                    activity.shimmer_recycler_view.hideShimmerAdapter();
                    // Retrofit returns a null body for a non-2xx reply, which matches neither
                    // branch. Only the shimmer is hidden in that case.
                    ResponseAPI<List<TarikSaldo>> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        activity.riwayatRecyclerView.setVisibility(View.GONE);
                        activity.non_riwayat.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<TarikSaldo>>> call, Throwable t) {
                    activity.shimmer_recycler_view.hideShimmerAdapter();
                    activity.riwayatRecyclerView.setVisibility(View.GONE);
                    activity.non_riwayat.setVisibility(View.VISIBLE);
                }
            });
        }catch(Exception e){
            // Hides the shimmer if building or enqueueing the request throws, because no callback
            // will run.
            activity.shimmer_recycler_view.hideShimmerAdapter();

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        List<TarikSaldo> list = (List<TarikSaldo>) responseAPI.getContent();
        if (list != null) {
            activity.riwayatRecyclerView.setVisibility(View.VISIBLE);
            activity.non_riwayat.setVisibility(View.GONE);
            // The list is stored on the activity and given to a new adapter, replacing any earlier
            // list and adapter.
            activity.riwayatSaldo = list;
            activity.adapterRiwayatSaldo = new AdapterRiwayatTarikSaldo(activity, activity.riwayatSaldo);
            activity.riwayatRecyclerView.setAdapter(activity.adapterRiwayatSaldo);
        } else {
            activity.riwayatRecyclerView.setVisibility(View.GONE);
            activity.non_riwayat.setVisibility(View.VISIBLE);
        }
    }
}
