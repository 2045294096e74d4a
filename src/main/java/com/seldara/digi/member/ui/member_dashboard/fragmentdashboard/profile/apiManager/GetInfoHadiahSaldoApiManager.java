/*
 * Fetches offices near the coordinates held in ProfileMenuFragment's static fields and shows them
 * in the fragment's rv_kantorTerdekat list. call() shows a shimmer placeholder and queues
 * getKantorTerdekat, and every outcome hides the shimmer again. A valid reply goes to
 * doProcessIfCallSuccess, which caches the list as JSON with a timestamp in preferenceTimerApi. It
 * then binds the list to a ListAdapterHadiahSaldo, or shows a message when the list is empty.
 * Invalid replies, failures and exceptions hide the list and show the CardperiksaKoneksi card
 * instead. Loading is signalled by the shimmer; no progress bar is used.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.KantorTerdekat;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ListAdapterHadiahSaldo;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetInfoHadiahSaldoApiManager extends BaseManager implements ApiManager {
    Context context;
    ProfileMenuFragment fragment;
    Retrofit retrofit;
    CommonAPI commonApi;

    public GetInfoHadiahSaldoApiManager(ProfileMenuFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        // The activity becomes the context for both the client and, later, the list adapter; the
        // assignment sits inside the argument.
        this.retrofit  = ApiDigiClient.buildClient(this.context = fragment.getActivity());
        this.commonApi = retrofit.create( CommonAPI.class);
    }

    @Override
    public void call() {
        try {
            fragment.shimmer_recycler_view_kantor.showShimmerAdapter();
            // The static latitudenya and longitudenya values are read when call() runs, so they
            // must be set before it is called.
            Call<ResponseAPI<List<KantorTerdekat>>> call = commonApi.getKantorTerdekat(ProfileMenuFragment.latitudenya,ProfileMenuFragment.longitudenya);
            call.enqueue(new Callback<ResponseAPI<List<KantorTerdekat>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<KantorTerdekat>>> call, Response<ResponseAPI<List<KantorTerdekat>>> response) {
                    fragment.shimmer_recycler_view_kantor.hideShimmerAdapter();
                    ResponseAPI<List<KantorTerdekat>> listKantorTerdekatResponseAPI = response.body();
                    if (isResponseAPIValid(listKantorTerdekatResponseAPI)) {
                        doProcessIfCallSuccess(listKantorTerdekatResponseAPI);
                    } else {
                        // Null bodies and non-null invalid bodies are handled the same way here,
                        // with no server message shown.
                        fragment.rv_kantorTerdekat.setVisibility(View.GONE);
                        fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<KantorTerdekat>>> call, Throwable t) {
                    fragment.shimmer_recycler_view_kantor.hideShimmerAdapter();
                    t.getMessage();
                    // The throwable is not reported to the user; the connection card is the only
                    // visible sign of the failure.
                    fragment.rv_kantorTerdekat.setVisibility(View.GONE);
                    fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // A synchronous error before enqueue leaves the same UI state as a failed request.
            fragment.shimmer_recycler_view_kantor.hideShimmerAdapter();//hide shimmer on exception
            fragment.rv_kantorTerdekat.setVisibility(View.GONE);
            fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // This is an unchecked cast; the adapter and the size check below assume the content is a
        // list of KantorTerdekat.
        List<KantorTerdekat>  kantorTerdekatList = (List<KantorTerdekat>) responseAPI.getContent();
        Gson gson = new Gson();
        // The list is serialized and stored before the size check, so an empty answer also
        // replaces any earlier cache.
        String jsonCartList = gson.toJson(kantorTerdekatList);
        fragment.preferenceTimerApi.setKantorTerdekatList(jsonCartList);

        // The timestamp uses a day-month-year, 24-hour pattern in the device's default locale and
        // time zone, and is stored next to the cached list.
        String MyCurrentTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        fragment.preferenceTimerApi.setKantorTerdekatTimer(MyCurrentTime);

        // For example, three offices give a new adapter over those three and make the list
        // visible. Zero offices set the message text and show the card instead.
        if(kantorTerdekatList.size() > 0) {
            fragment.itemKantorTerdekat = kantorTerdekatList;
            // The list is kept on the fragment's itemKantorTerdekat, and a new adapter is built on
            // each success rather than the old one being updated.
            fragment.rv_kantorTerdekat.setAdapter(new ListAdapterHadiahSaldo(context, fragment.itemKantorTerdekat));
            fragment.rv_kantorTerdekat.setVisibility(View.VISIBLE);
            fragment.CardperiksaKoneksi.setVisibility(View.GONE);
        }else {
            fragment.message_kantor_terdekat.setText("Tidak Ada Kantor Terdekat..!!");
            fragment.rv_kantorTerdekat.setVisibility(View.GONE);
            fragment.CardperiksaKoneksi.setVisibility(View.VISIBLE);
        }
    }
}
