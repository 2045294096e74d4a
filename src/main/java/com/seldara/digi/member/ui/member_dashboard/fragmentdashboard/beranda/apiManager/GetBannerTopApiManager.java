/*
 * Loads the top carousel banners for the home fragment, using the fragment's static longitude and
 * latitude, and switches the banner area between a carousel and an error panel. call() shows a
 * shimmer placeholder and enqueues the request; each callback path hides the shimmer. On success
 * the list goes into fragment.sampleImages and initBanner, and its JSON plus a sync timestamp are
 * cached in the timer preferences. Business failures, null bodies, non-SSL transport failures and
 * synchronous exceptions show one panel: status text, loading view, refresh button and spacer
 * visible, carousel and page indicator hidden. SSL failures instead open NotifErrorNotReload and
 * finish the activity.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.Banner;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetBannerTopApiManager extends BaseManager implements ApiManager{

    HomeFragment fragment;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetBannerTopApiManager(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        this.commonAPI = this.retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        // Shown before the try so the catch below can hide it if enqueuing throws.
        fragment.shimmer_recycler_view_bannerAtas.showShimmerAdapter();
        try {
            // The static fields are read when the request is built, so the coordinates sent are
            // whatever the fragment last stored, with longitude first and latitude second.
            commonAPI.getActiveBanner(HomeFragment.longitudenya, HomeFragment.latitudenya).enqueue(new Callback<ResponseAPI<List<Banner>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<Banner>>> call, Response<ResponseAPI<List<Banner>>> response) {
                    // Hidden first so that no branch below leaves the placeholder over the panel
                    // or the carousel.
                    fragment.shimmer_recycler_view_bannerAtas.hideShimmerAdapter();

                    ResponseAPI<List<Banner>> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    }
                    else if (responseAPI != null) {
                        // The base handler runs first, then the error panel, whose text asks the
                        // user to check the connection even though the server answered.
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        fragment.status_banner.setText("Periksa Kembali Koneksi Internet Anda..!!");
                        fragment.sedang_muat.setVisibility(View.VISIBLE);
                        fragment.btn_refresh_banner.setVisibility(View.VISIBLE);
                        fragment.carouselView.setVisibility(View.GONE);
                        fragment.pageIndicatorViewBannerTop.setVisibility(View.GONE);
                        fragment.view_jarak.setVisibility(View.VISIBLE);
                    }
                    else {
                        // A null body, which Retrofit gives for a non-2xx response, shows the
                        // panel without calling the base failure handler.
                        fragment.status_banner.setText("Periksa Kembali Koneksi Internet Anda..!!");
                        fragment.sedang_muat.setVisibility(View.VISIBLE);
                        fragment.btn_refresh_banner.setVisibility(View.VISIBLE);
                        fragment.carouselView.setVisibility(View.GONE);
                        fragment.pageIndicatorViewBannerTop.setVisibility(View.GONE);
                        fragment.view_jarak.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<Banner>>> call, Throwable t) {
                    fragment.shimmer_recycler_view_bannerAtas.hideShimmerAdapter();
                    try {
                        // SSL failures leave the screen entirely. A null message is treated as a
                        // non-SSL failure and shows the error view.
                        String message = t.getMessage();
                        if (message != null && (message.contains("SSL") || message.contains("ssl"))) {
                            if(fragment.getActivity() != null) {
                                Intent intent = new Intent(fragment.getActivity(), NotifErrorNotReload.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                fragment.startActivity(intent);
                                fragment.getActivity().finish();
                            }
                        }
                        else {
                            // Same panel as the failed-response branches, so the refresh button
                            // gives the user a way to retry.
                            fragment.status_banner.setText("Periksa Kembali Koneksi Internet Anda..!!");
                            fragment.sedang_muat.setVisibility(View.VISIBLE);
                            fragment.btn_refresh_banner.setVisibility(View.VISIBLE);
                            fragment.carouselView.setVisibility(View.GONE);
                            fragment.pageIndicatorViewBannerTop.setVisibility(View.GONE);
                            fragment.view_jarak.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){

                    }

                }
            });

        } catch (Exception e) {
            // A synchronous failure gets the same cleanup and panel as the asynchronous failure
            // paths.
            fragment.shimmer_recycler_view_bannerAtas.hideShimmerAdapter();


            fragment.status_banner.setText("Periksa Kembali Koneksi Internet Anda..!!");
            fragment.sedang_muat.setVisibility(View.VISIBLE);
            fragment.btn_refresh_banner.setVisibility(View.VISIBLE);
            fragment.carouselView.setVisibility(View.GONE);
            fragment.pageIndicatorViewBannerTop.setVisibility(View.GONE);
            fragment.view_jarak.setVisibility(View.VISIBLE);


        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Unchecked cast; it holds because the request is typed ResponseAPI<List<Banner>>.
        List<Banner> listAtasCampaign = (List<Banner>) responseAPI.getContent();

        // An empty but non-null list still takes this branch: the carousel is shown, initBanner
        // receives zero banners, and the empty list is cached.
        if (listAtasCampaign != null) {
            fragment.sedang_muat.setVisibility(View.GONE);
            fragment.btn_refresh_banner.setVisibility(View.GONE);
            fragment.carouselView.setVisibility(View.VISIBLE);
            fragment.pageIndicatorViewBannerTop.setVisibility(View.VISIBLE);
            fragment.view_jarak.setVisibility(View.GONE);

            // The list is stored on the fragment before initBanner, which receives the same
            // reference.
            fragment.sampleImages = listAtasCampaign;
            fragment.initBanner(fragment.sampleImages);
            //==============================================
            // Untuk Keperluan Sync bagian
            //==============================================
            Gson gson = new Gson();
            // The whole list is serialized here, unlike the popup campaign manager, which stores
            // only one banner.
            String json_banner_atas = gson.toJson(listAtasCampaign);
            fragment.preferenceTimerApi.setBannerTopList(json_banner_atas);

            //==========
            // set Shared Preference Time SYNC
            //==========
            DateFormat jam_sync = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // The timestamp is day-month-year with 24-hour time, in the device default time zone.
            String jam_sync_api1 = jam_sync.format(new Date());
            fragment.preferenceTimerApi.setBannerTopTimer(jam_sync_api1);


        } else {
            // Null content shows "Data Not Found" in the same panel layout as the failure paths,
            // so the refresh button is offered here too.
            fragment.status_banner.setText("Data Not Found");
            fragment.sedang_muat.setVisibility(View.VISIBLE);
            fragment.btn_refresh_banner.setVisibility(View.VISIBLE);
            fragment.carouselView.setVisibility(View.GONE);
            fragment.pageIndicatorViewBannerTop.setVisibility(View.GONE);
            fragment.view_jarak.setVisibility(View.VISIBLE);
        }
    }
}
