/*
 * Fetches the "postpaid" cluster list of WilayahPDAM records from PPOBTransactionAPI and routes
 * the outcome into the handler hooks inherited from BaseManager. The constructor builds the
 * Retrofit client and API proxy from the activity. call() enqueues the request, so the result
 * arrives later in the callback. There the body is checked with isResponseAPIValid and sent to the
 * success, business-failure or empty-response hook, while calls that reach onFailure go to the
 * exception hook.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.WilayahPDAM;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetClusterApiManager extends BaseManager implements ApiManager {
    PDAMActivity activity;
    Retrofit retrofit;
    PPOBTransactionAPI ppobTransactionAPI;
    public GetClusterApiManager(PDAMActivity activity){
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        ppobTransactionAPI= retrofit.create(PPOBTransactionAPI.class);
    }
    @Override
    public void call() {
        try{
            Call<ResponseAPI<List<WilayahPDAM>>> call = ppobTransactionAPI.getCluster("postpaid");
            call.enqueue(new Callback<ResponseAPI<List<WilayahPDAM>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<WilayahPDAM>>> call, Response<ResponseAPI<List<WilayahPDAM>>> response) {
                    ResponseAPI<List<WilayahPDAM>> responseAPI = response.body();
                    // response.body() is null for non-2xx replies, so a null here covers both an
                    // empty body and an HTTP error status.
                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    }else{
                        if(responseAPI!=null){
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        }else{
                            doProcessIfCallGetEmptyResponse();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<WilayahPDAM>>> call, Throwable t) {
                    doProcessIfCallGetException();
                }
            });
        }catch(Exception e) {
            e.getMessage();
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Unchecked cast of the raw content, matching the List type declared by getCluster.
        List<WilayahPDAM> cluster = (List<WilayahPDAM>) responseAPI.getContent();
    }
}
