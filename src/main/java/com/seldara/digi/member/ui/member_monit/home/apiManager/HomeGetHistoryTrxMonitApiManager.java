/*
 * Loads the member's transaction history for the id in shared preferences and shows it in
 * HomeMonitActivity's history list. call() enqueues the request with fixed arguments "1" and "10".
 * A valid body goes to doProcessIfCallSuccess, while an invalid or null body, a transport failure
 * or a thrown exception show the lin_sedang_memuat_history panel. The success path shows the list
 * inside nested_scroll_view1 when there are entries, and shows lin_tidak_ada_history when the
 * content or its data list is null or empty. Every path hides the history shimmer and sets the
 * same three views, so exactly one of them is visible.
 */
package com.seldara.digi.member.ui.member_monit.home.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.adapter.AdapterListHistoryTrxMonit;
import com.seldara.digi.member.model.MonitHistory;
import com.seldara.digi.member.model.MonitHistoryList;
import com.seldara.digi.member.ui.member_monit.home.HomeMonitActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeGetHistoryTrxMonitApiManager extends BaseManager implements ApiManager {
    HomeMonitActivity activity;
    Context context;
    CommonAPI commonAPI;
    Retrofit retrofit;

    public HomeGetHistoryTrxMonitApiManager(HomeMonitActivity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {

        try {
            String absensiId = this.activity.sharedPrefMgr.getAbsensiId();

            // The two string arguments are the same on every call, so repeated calls send an
            // identical request for the same id.
            this.commonAPI.getHistoryTrxMonit(absensiId,"1","10"
            ).enqueue(new Callback<ResponseAPI<MonitHistory>>() {

                @Override
                public void onResponse(Call<ResponseAPI<MonitHistory>> call, Response<ResponseAPI<MonitHistory>> response) {

                    ResponseAPI<MonitHistory> responseAPI = response.body();

                    // response API valid
                    if (isResponseAPIValid(responseAPI))
                    {
                        doProcessIfCallSuccess(responseAPI);
                    }

                    else if (responseAPI != null) {
                        // An invalid body that exists and a null body are handled identically,
                        // with the loading panel and no dialog.
                        activity.shimmer_recycler_view_history.hideShimmerAdapter();
                        activity.lin_sedang_memuat_history.setVisibility(View.VISIBLE);
                        activity.lin_tidak_ada_history.setVisibility(View.GONE);
                        activity.nested_scroll_view1.setVisibility(View.GONE);
                    }
                    else
                    {
                        activity.shimmer_recycler_view_history.hideShimmerAdapter();
                        activity.lin_sedang_memuat_history.setVisibility(View.VISIBLE);
                        activity.lin_tidak_ada_history.setVisibility(View.GONE);
                        activity.nested_scroll_view1.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onFailure(Call<ResponseAPI<MonitHistory>> call, Throwable t) {
                    activity.shimmer_recycler_view_history.hideShimmerAdapter();
                    activity.lin_sedang_memuat_history.setVisibility(View.VISIBLE);
                    activity.lin_tidak_ada_history.setVisibility(View.GONE);
                    activity.nested_scroll_view1.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            // Only exceptions raised before the request is enqueued land here; the asynchronous
            // callback reports its own failures through onFailure.
            activity.shimmer_recycler_view_history.hideShimmerAdapter();
            activity.lin_sedang_memuat_history.setVisibility(View.VISIBLE);
            activity.lin_tidak_ada_history.setVisibility(View.GONE);
            activity.nested_scroll_view1.setVisibility(View.GONE);
        }

    }
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        MonitHistory monitHistory = (MonitHistory) responseAPI.getContent();

        try{
            // Null content, a null data list and an empty list all lead to the
            // lin_tidak_ada_history state; only a list with at least one entry shows the scroll
            // view.
            if (monitHistory  != null){

                List<MonitHistoryList> listHistoryTrxPayment = monitHistory.getData();

                if (listHistoryTrxPayment  != null){

                    if (listHistoryTrxPayment.size() > 0) {
                        activity.shimmer_recycler_view_history.hideShimmerAdapter();
                        activity.lin_sedang_memuat_history.setVisibility(View.GONE);
                        activity.lin_tidak_ada_history.setVisibility(View.GONE);
                        activity.nested_scroll_view1.setVisibility(View.VISIBLE);
                        // A new adapter is built over the returned list on every success and
                        // stored on the activity before it is attached, replacing any adapter set
                        // by an earlier call.
                        activity.adapterListHistoryTrxMonit = new AdapterListHistoryTrxMonit(activity, listHistoryTrxPayment);
                        activity.recyclerView_history.setAdapter(activity.adapterListHistoryTrxMonit);

                    } else {
                        activity.shimmer_recycler_view_history.hideShimmerAdapter();
                        activity.lin_sedang_memuat_history.setVisibility(View.GONE);
                        activity.lin_tidak_ada_history.setVisibility(View.VISIBLE);
                        activity.nested_scroll_view1.setVisibility(View.GONE);
                    }
                }else{
                    activity.shimmer_recycler_view_history.hideShimmerAdapter();
                    activity.lin_sedang_memuat_history.setVisibility(View.GONE);
                    activity.lin_tidak_ada_history.setVisibility(View.VISIBLE);
                    activity.nested_scroll_view1.setVisibility(View.GONE);
                }
            }else{
                activity.shimmer_recycler_view_history.hideShimmerAdapter();
                activity.lin_sedang_memuat_history.setVisibility(View.GONE);
                activity.lin_tidak_ada_history.setVisibility(View.VISIBLE);
                activity.nested_scroll_view1.setVisibility(View.GONE);
            }

        }catch (Exception e){
            // An exception while binding, such as one thrown by the adapter constructor, falls
            // back to the empty-history state rather than the loading panel.
            activity.shimmer_recycler_view_history.hideShimmerAdapter();
            activity.lin_sedang_memuat_history.setVisibility(View.GONE);
            activity.lin_tidak_ada_history.setVisibility(View.VISIBLE);
            activity.nested_scroll_view1.setVisibility(View.GONE);
        }
    }

}
