/*
 * Fetches the latest news for the home fragment and drives its news section. call shows the
 * shimmer placeholder and enqueues the request. The Retrofit callback then hides the shimmer and
 * either hands a valid reply to doProcessIfCallSuccess or reveals the connection card.
 * doProcessIfCallSuccess fills the fragment's RecyclerView. Every view and list this class touches
 * is a public field of the fragment, written directly. On a non-empty reply it also saves the list
 * as JSON, plus the fetch time, through the fragment's preferenceTimerApi.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.BeritaTerbaru;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetBeritaTerbaruApiManager extends BaseManager implements ApiManager {

    CommonAPI memberApi;
    Retrofit retrofit;
    HomeFragment fragment;
    Context context;
    /**
     * The fragment's activity at construction time becomes the context for the base class, the
     * Retrofit client and every adapter built later, so the manager should be created while the
     * fragment is attached.
     */
    public GetBeritaTerbaruApiManager(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment=fragment;
        this.context=fragment.getActivity();
        this.retrofit= ApiDigiClient.buildClient(fragment.getActivity());
        memberApi=retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try{
            fragment.shimmer_recycler_view_berita.showShimmerAdapter();

            // enqueue returns at once and the callback runs later, so the surrounding try only
            // catches exceptions raised while starting the request, not ones thrown inside
            // onResponse or onFailure.
            memberApi.getBeritaTerbaruLimit()
                    .enqueue(
                            new Callback<ResponseAPI<List<BeritaTerbaru>>>() {
                                @Override
                                public void onResponse(
                                        @NonNull Call<ResponseAPI<List<BeritaTerbaru>>> call, @NonNull Response<ResponseAPI<List<BeritaTerbaru>>> response) {

                                    fragment.shimmer_recycler_view_berita.hideShimmerAdapter();
                                    ResponseAPI<List<BeritaTerbaru>> responseAPI = response.body();
                                    if (isResponseAPIValid(responseAPI)){
                                        doProcessIfCallSuccess(responseAPI);
                                    }else {
                                        if (responseAPI!=null){
                                            fragment.message_berita_terbaru.setText("Belum Ada Data..!!");
                                            fragment.rv_berita_terbaru.setVisibility(View.GONE);
                                            fragment.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
                                        }else {
                                            fragment.rv_berita_terbaru.setVisibility(View.GONE);
                                            fragment.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // Network or conversion failures end in the same state as a null
                                // body: shimmer hidden, list hidden, card shown.
                                @Override
                                public void onFailure(@NonNull Call<ResponseAPI<List<BeritaTerbaru>>> call, @NonNull Throwable t) {
                                    fragment.shimmer_recycler_view_berita.hideShimmerAdapter();
                                    t.getMessage();
                                    fragment.rv_berita_terbaru.setVisibility(View.GONE);
                                    fragment.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
                                }
                            });
        }catch (Exception e){
            fragment.shimmer_recycler_view_berita.hideShimmerAdapter();
            fragment.rv_berita_terbaru.setVisibility(View.GONE);
            fragment.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Non-empty content replaces fragment.itemBeritaTerbaru and gets a fresh adapter. An empty
     * list leaves the saved news and timer untouched, so only non-empty fetches refresh the stored
     * copy.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseApi) {
        List<BeritaTerbaru> content = (List<BeritaTerbaru>) responseApi.getContent();
        if (content.size() > 0){
            fragment.itemBeritaTerbaru = content;
            fragment.rv_berita_terbaru.setAdapter(new ListAdapterBeritaTerbaru(context, fragment.itemBeritaTerbaru));
            fragment.rv_berita_terbaru.setVisibility(View.VISIBLE);
            fragment.CardperiksaKoneksiberitaterbaru.setVisibility(View.GONE);
            /*simpan data dan timer waktu*/
            Gson gson = new Gson();
            String news = gson.toJson(content);
            fragment.preferenceTimerApi.setNewsList(news);
            // The pattern gives day-month-year followed by 24-hour time in the device's default
            // time zone. Any reader of the stored timer value needs the same pattern to parse it
            // back.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currTime = sdf.format(new Date());
            fragment.preferenceTimerApi.setNewsTimer(currTime);
        }else {
            fragment.message_berita_terbaru.setText("Belum Ada Data..!!");
            fragment.rv_berita_terbaru.setVisibility(View.GONE);
            fragment.CardperiksaKoneksiberitaterbaru.setVisibility(View.VISIBLE);
        }
    }
}
