/*
 * Requests the same "postpaid" cluster list as GetClusterApiManager and shows it in the
 * PDAMActivity region list. On a valid body the content is wrapped in a new WilayahPDAMAdapter,
 * which is stored on the activity and attached to its RecyclerView. A non-null invalid body goes
 * to BaseManager's business-failure hook. A null body and a failed call both end in the toast
 * shown by the overridden exception hook.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam;

import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.adapter.WilayahPDAMAdapter;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.WilayahPDAM;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetWilayahPDAMApiManager extends BaseManager implements ApiManager {
    /**
     * Despite its name this holds the activity. It supplies the context for the client and the
     * toast, and it owns the adapter field and the RecyclerView.
     */
    PDAMActivity fragment;
    Retrofit retrofit;
    PPOBTransactionAPI commonAPI;
    public GetWilayahPDAMApiManager(PDAMActivity fragment){
        super(fragment);
        this.fragment = fragment;
        this.retrofit = ApiDigiClient.buildClient(fragment);
        commonAPI= retrofit.create(PPOBTransactionAPI.class);
	
    }
    @Override
    public void call() {
        try{
            Call<ResponseAPI<List<WilayahPDAM>>> call = commonAPI.getCluster("postpaid");
            call.enqueue(new Callback<ResponseAPI<List<WilayahPDAM>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<WilayahPDAM>>> call, Response<ResponseAPI<List<WilayahPDAM>>> response) {
                    ResponseAPI<List<WilayahPDAM>> responseAPI = response.body();
                    if(isResponseAPIValid(responseAPI)){
                        doProcessIfCallSuccess(responseAPI);
                    }else{
                        // A null body, which includes any non-2xx reply, is handled like a failed call.
                        if(responseAPI!=null){
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        }else{
                            doProcessIfCallGetException();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<WilayahPDAM>>> call, Throwable t) {
                    doProcessIfCallGetException();
                }
            });
        }catch(Exception e) {

        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {
        List<WilayahPDAM> wilayahPDAMList = (List<WilayahPDAM>) response.getContent();
        // Each success builds a fresh adapter and stores it before attaching it, so the activity's
        // field and the list refer to the same adapter.
        fragment.wilayahPDAMAdapter = new WilayahPDAMAdapter(fragment,wilayahPDAMList);
        fragment.recyclerViewWilayah.setAdapter(fragment.wilayahPDAMAdapter);
    }

    @Override
    public void doProcessIfCallGetException() {
        // Reached from both onFailure and the null-body branch, so the user sees the same message
        // in either case.
        Toast.makeText(fragment.getApplicationContext(), "Cek koneksi internet anda!", Toast.LENGTH_SHORT).show();
    }
}
