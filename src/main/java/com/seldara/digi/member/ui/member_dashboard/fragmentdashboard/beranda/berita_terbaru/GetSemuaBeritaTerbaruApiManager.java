/*
 * Loads the full news list through CommonAPI.getBeritaTerbaru and updates
 * SemuaBeritaTerbaruActivity's views, using the same flow as the home-screen manager but without
 * saving anything. call shows the shimmer and enqueues the request. The callback hides the shimmer
 * and routes a valid reply to doProcessIfCallSuccess; otherwise it reveals the connection card.
 * All state lives in the activity's public fields, which are written directly, so the activity
 * must have run initComponent before call.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.BeritaTerbaru;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetSemuaBeritaTerbaruApiManager extends BaseManager implements ApiManager {

    CommonAPI memberApi;
    Retrofit retrofit;
    SemuaBeritaTerbaruActivity activity;
    Context context;
    /**
     * The activity serves as the context for the base class, the Retrofit client and the adapter,
     * and it also holds every view this class touches.
     */
    public GetSemuaBeritaTerbaruApiManager(SemuaBeritaTerbaruActivity lihatSemuaBeritaActivty) {
        super(lihatSemuaBeritaActivty);
        this.activity=lihatSemuaBeritaActivty;
        this.context=lihatSemuaBeritaActivty;
        this.retrofit= ApiDigiClient.buildClient(lihatSemuaBeritaActivty);
        memberApi=retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try{
            activity.shimmer_recycler_view.showShimmerAdapter();

            // The catch below only covers failures while starting the request, since onResponse
            // and onFailure run later, after enqueue has returned.
            memberApi.getBeritaTerbaru()
                    .enqueue(
                            new Callback<ResponseAPI<List<BeritaTerbaru>>>() {
                                @Override
                                public void onResponse(
                                        @NonNull Call<ResponseAPI<List<BeritaTerbaru>>> call, @NonNull Response<ResponseAPI<List<BeritaTerbaru>>> response) {

                                    activity.shimmer_recycler_view.hideShimmerAdapter();
                                    ResponseAPI<List<BeritaTerbaru>> responseAPI = response.body();
                                    if (isResponseAPIValid(responseAPI)){
                                        doProcessIfCallSuccess(responseAPI);
                                    }else {
                                        // A non-null but invalid body shows the no-data message. A
                                        // null body, as Retrofit returns for non-2xx responses,
                                        // only shows the card and leaves its text as it was.
                                        if (responseAPI!=null){
                                            activity.message_berita_terbaru.setText("Belum Ada Data..!!");
                                            activity.rv_berita_terbaru.setVisibility(View.GONE);
                                            activity.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
                                        }else {
                                            activity.rv_berita_terbaru.setVisibility(View.GONE);
                                            activity.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // Failures end in the same state as a null body: shimmer hidden,
                                // list hidden, card shown.
                                @Override
                                public void onFailure(@NonNull Call<ResponseAPI<List<BeritaTerbaru>>> call, @NonNull Throwable t) {
                                    activity.shimmer_recycler_view.hideShimmerAdapter();
                                    t.getMessage();
                                    activity.rv_berita_terbaru.setVisibility(View.GONE);
                                    activity.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
                                }
                            });
        }catch (Exception e){
            activity.shimmer_recycler_view.hideShimmerAdapter();
            activity.rv_berita_terbaru.setVisibility(View.GONE);
            activity.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Nothing is cached here, unlike the home manager. A non-empty list becomes
     * activity.itemBeritaTerbaru with a new ListAdapterSemuaBeritaTerbaru, and an empty one shows
     * the no-data message.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseApi) {
        List<BeritaTerbaru> content = (List<BeritaTerbaru>) responseApi.getContent();
        if (content.size() > 0){
            activity.itemBeritaTerbaru = content;
            activity.rv_berita_terbaru.setAdapter(new ListAdapterSemuaBeritaTerbaru(context, activity.itemBeritaTerbaru));
            activity.rv_berita_terbaru.setVisibility(View.VISIBLE);
            activity.CardperiksaKoneksiberitaterbaru.setVisibility(View.GONE);

        }else {
            activity.message_berita_terbaru.setText("Belum Ada Data..!!");
            activity.rv_berita_terbaru.setVisibility(View.GONE);
            activity.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
        }
    }
}
