/*
 * Loads the offices nearest to the position held in HomeFragment's static coordinates and shows
 * them in the fragment's list. call() shows a shimmer placeholder and sends the request. The
 * response callback then either hands a valid body to doProcessIfCallSuccess or switches to the
 * connection-check card. On success the whole list is saved as JSON in the timer preferences,
 * together with a fetch timestamp, and then bound to a ListAdapterKantorTerdekat.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.kantor_terdekat;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.KantorTerdekat;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetKantorPNMTerdekatApiManager extends BaseManager implements ApiManager {
    Context context;
    HomeFragment fragment;
    Retrofit retrofit;
    CommonAPI commonApi;

    public GetKantorPNMTerdekatApiManager(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        context = fragment.getActivity();
        // Uses the plain ApiDigiClient built from the fragment's activity, so getActivity() must
        // be non-null when this manager is constructed.
        retrofit = ApiDigiClient.buildClient(context);
        commonApi = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try {
            // The shimmer is started before enqueueing, and every exit path (response, failure,
            // exception) hides it again.
            fragment.shimmer_recycler_view_kantor.showShimmerAdapter();
            commonApi
                    .getKantorTerdekat(HomeFragment.latitudenya, HomeFragment.longitudenya)
                    .enqueue(new Callback<ResponseAPI<List<KantorTerdekat>>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<List<KantorTerdekat>>> call, Response<ResponseAPI<List<KantorTerdekat>>> response) {
                            fragment.shimmer_recycler_view_kantor.hideShimmerAdapter();
                            ResponseAPI<List<KantorTerdekat>> bodyResponse = response.body();
                            // Validity is decided by BaseManager.isResponseAPIValid; an invalid
                            // body with content shows the fixed no-office text, while a null body
                            // only hides the list.
                            if (isResponseAPIValid(bodyResponse)) {
                                doProcessIfCallSuccess(bodyResponse);
                            } else {
                                if (bodyResponse != null) {
                                    fragment.message_kantor_terdekat.setText("Tidak Ada Kantor Terdekat..!!");
                                    fragment.rv_kantorTerdekat.setVisibility(View.GONE);
                                    fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                                } else {
                                    fragment.rv_kantorTerdekat.setVisibility(View.GONE);
                                    fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<List<KantorTerdekat>>> call, Throwable t) {
                            fragment.shimmer_recycler_view_kantor.hideShimmerAdapter();
                            String msgResponse = t.getMessage();
                            fragment.rv_kantorTerdekat.setVisibility(View.GONE);
                            fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (Exception e) {
            fragment.shimmer_recycler_view_kantor.hideShimmerAdapter();
            fragment.rv_kantorTerdekat.setVisibility(View.GONE);
            fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {
        // The content is cast to the list type that the callback declared.
        List<KantorTerdekat> apiResponse = (List<KantorTerdekat>) response.getContent();

        // The list is cached before the emptiness check, so an empty result also overwrites the
        // stored JSON and refreshes the timestamp.
        String jsonListKantorPNM = new Gson().toJson(apiResponse);
        fragment.preferenceTimerApi.setKantorTerdekatList(jsonListKantorPNM);

        // Timestamp pattern dd-MM-yyyy HH:mm:ss, in the default locale and time zone, is stored
        // next to the list so its age can be judged later.
        String currentDateandTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        fragment.preferenceTimerApi.setKantorTerdekatTimer(currentDateandTime);

        // A non-empty list replaces the fragment's item list and gets a new adapter; an empty one
        // reuses the no-office message and the connection-check card.
        if (apiResponse.size() > 0) {
            fragment.itemKantorTerdekat = apiResponse;
            fragment.rv_kantorTerdekat.setAdapter(new ListAdapterKantorTerdekat(context, fragment.itemKantorTerdekat));
            fragment.rv_kantorTerdekat.setVisibility(View.VISIBLE);
            fragment.CardperiksaKoneksi.setVisibility(View.GONE);
        } else {
            fragment.message_kantor_terdekat.setText("Tidak Ada Kantor Terdekat..!!");
            fragment.rv_kantorTerdekat.setVisibility(View.GONE);
            fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
        }

    }


}
