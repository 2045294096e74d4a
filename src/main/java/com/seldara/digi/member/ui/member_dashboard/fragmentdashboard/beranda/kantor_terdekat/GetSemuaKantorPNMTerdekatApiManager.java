/*
 * Fetches nearby offices for the coordinates held by SemuaKantorTerdekatActivity and shows them
 * with ListAdapterSemuaKantorTerdekat. call() shows a shimmer placeholder and sends the request.
 * The response callback then either passes a valid body to doProcessIfCallSuccess or shows the
 * connection-check card. Unlike the home-screen manager, nothing is cached in preferences, and an
 * invalid body shows the server's own message.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.kantor_terdekat;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.KantorTerdekat;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetSemuaKantorPNMTerdekatApiManager extends BaseManager implements ApiManager {
    Context context;
    SemuaKantorTerdekatActivity activity;
    Retrofit retrofit;
    CommonAPI commonApi;

    public GetSemuaKantorPNMTerdekatApiManager(SemuaKantorTerdekatActivity activity) {
        super(activity);
        this.activity = activity;
        context = activity;
        // The client is built from the activity itself, so the activity's latitude and longitude
        // must be set before call().
        retrofit = ApiDigiClient.buildClient(activity);
        commonApi = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try {
            // The shimmer is shown before the request starts; the response, failure and exception
            // paths each hide it.
            activity.shimmer_recycler_view.showShimmerAdapter();
            commonApi
                    .getKantorTerdekat(activity.latitude, activity.longitude)
                    .enqueue(new Callback<ResponseAPI<List<KantorTerdekat>>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<List<KantorTerdekat>>> call, Response<ResponseAPI<List<KantorTerdekat>>> response) {
                            activity.shimmer_recycler_view.hideShimmerAdapter();
                            ResponseAPI<List<KantorTerdekat>> bodyResponse = response.body();
                            // When BaseManager rejects the body but one exists, its message is put
                            // in the activity's message view; a null body only toggles visibility.
                            if (isResponseAPIValid(bodyResponse)) {
                                doProcessIfCallSuccess(bodyResponse);
                            } else {
                                if (bodyResponse != null) {
                                    activity.message.setText(bodyResponse.getMessage());
                                    activity.rv_kantorTerdekat.setVisibility(View.GONE);
                                    activity.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                                } else {
                                    activity.rv_kantorTerdekat.setVisibility(View.GONE);
                                    activity.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<List<KantorTerdekat>>> call, Throwable t) {
                            activity.shimmer_recycler_view.hideShimmerAdapter();
                            String msgResponse = t.getMessage();
                            activity.rv_kantorTerdekat.setVisibility(View.GONE);
                            activity.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (Exception e) {
            activity.shimmer_recycler_view.hideShimmerAdapter();
            activity.rv_kantorTerdekat.setVisibility(View.GONE);
            activity.CardperiksaKoneksi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {
        // Content is cast to the callback's declared list type.
        List<KantorTerdekat> apiResponse = (List<KantorTerdekat>) response.getContent();
        // A non-empty list replaces activity.itemKantorTerdekat and gets a new adapter; an empty
        // list shows a fixed no-data message and the connection-check card instead.
        if (apiResponse.size() > 0) {
            activity.itemKantorTerdekat = apiResponse;
            activity.rv_kantorTerdekat.setAdapter(new ListAdapterSemuaKantorTerdekat(context, activity.itemKantorTerdekat));
            activity.rv_kantorTerdekat.setVisibility(View.VISIBLE);
            activity.CardperiksaKoneksi.setVisibility(View.GONE);
        } else {
            activity.message.setText("Data Belum Ditemukan");
            activity.rv_kantorTerdekat.setVisibility(View.GONE);
            activity.CardperiksaKoneksi.setVisibility(View.VISIBLE);
        }
    }


}
