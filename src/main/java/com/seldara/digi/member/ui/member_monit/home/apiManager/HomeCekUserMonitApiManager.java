/*
 * Loads the member's balance and limit figures for the id in shared preferences and switches
 * HomeMonitActivity's balance area between its loading panel and its loaded view. call() enqueues
 * the request without showing a progress bar. A valid body goes to doProcessIfCallSuccess, while
 * an invalid or null body, a transport failure or a thrown exception all hide the shimmer and show
 * lin_sedang_memuat_saldo. On success the balance text and the activity's string fields
 * limit_kartu, limit_terpakai and limit_sisa are written, and then saldo_off is shown. Amounts are
 * stored as whole-number strings with any decimal part removed.
 */
package com.seldara.digi.member.ui.member_monit.home.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.Monit;
import com.seldara.digi.member.ui.member_monit.home.HomeMonitActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeCekUserMonitApiManager extends BaseManager implements ApiManager {

    HomeMonitActivity activity;
    Context context;
    CommonAPI commonAPI;
    Retrofit retrofit;

    /**
     * Creates its own Retrofit client and CommonAPI proxy from the activity, the same way the
     * other managers on this screen do.
     */
    public HomeCekUserMonitApiManager(HomeMonitActivity activity) {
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

            this.commonAPI.getUserMonit(absensiId
            ).enqueue(new Callback<ResponseAPI<Monit>>() {

                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {

                    closeProgressBar();

                    ResponseAPI<Monit> responseAPI = response.body();

                    // response API valid
                    if (isResponseAPIValid(responseAPI))
                    {
                        doProcessIfCallSuccess(responseAPI);
                    }else if (responseAPI != null) {
                        activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                        activity.saldo_on.setVisibility(View.GONE);
                        activity.saldo_off.setVisibility(View.GONE);
                        activity.lin_sedang_memuat_saldo.setVisibility(View.VISIBLE);
                    } else {
                        activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                        activity.saldo_on.setVisibility(View.GONE);
                        activity.saldo_off.setVisibility(View.GONE);
                        activity.lin_sedang_memuat_saldo.setVisibility(View.VISIBLE);
                    }

                }
                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {
                    activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                    activity.saldo_on.setVisibility(View.GONE);
                    activity.saldo_off.setVisibility(View.GONE);
                    activity.lin_sedang_memuat_saldo.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
            // Only exceptions raised before the request is enqueued land here; later failures
            // arrive through onFailure.
            activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
            activity.saldo_on.setVisibility(View.GONE);
            activity.saldo_off.setVisibility(View.GONE);
            activity.lin_sedang_memuat_saldo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        Monit content = (Monit) responseAPI.getContent();
        String limit;

        try {
            // Null content shows the loading panel, the same as a failed request, and leaves the
            // activity's limit fields untouched.
            if (content == null) {
                activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                activity.saldo_on.setVisibility(View.GONE);
                activity.saldo_off.setVisibility(View.GONE);
                activity.lin_sedang_memuat_saldo.setVisibility(View.VISIBLE);
            } else {
                if (content.getBalance() != null && !"".equals(content.getBalance())) {
                    // The regex removes a trailing decimal point and its digits, for example
                    // "150000.00" becomes "150000". A value with grouping separators, or one above
                    // 2147483647, makes Integer.parseInt throw, and control passes to the catch
                    // below.
                    limit = content.getBalance().replaceAll("\\.\\d*$","");

                    // Zero or negative amounts are shown as "Rp. 0" instead of being formatted,
                    // for example "-5000.00" becomes "-5000", which fails the > 0 test.
                    if( Integer.parseInt(limit) > 0){
                        this.activity.txt_saldo_monit.setText("Rp. "+ Formatter.currencyFormat(limit));
                    }else{
                        this.activity.txt_saldo_monit.setText("Rp. 0");
                    }
                } else {
                    this.activity.txt_saldo_monit.setText("Rp. 0");
                }


                //limit kartu
                if (content.getLimit().getAmount() != null && !"".equals(content.getLimit().getAmount())) {
                    limit = content.getLimit().getAmount().replaceAll("\\.\\d*$","");

                    if( Integer.parseInt(limit) > 0){
                        this.activity.limit_kartu=limit;
                    }else{
                        this.activity.limit_kartu="0";

                    }
                } else {
                    this.activity.limit_kartu="0";
                }

                //terpakai
                if (content.getBalance() != null && !"".equals(content.getBalance())) {
                    // limit_terpakai comes from the same balance field as the text above and uses
                    // the same strip-and-parse rule, so the two agree.
                    limit = content.getBalance().replaceAll("\\.\\d*$","");

                    if( Integer.parseInt(limit) > 0){
                        this.activity.limit_terpakai=limit;
                    }else{
                        this.activity.limit_terpakai="0";

                    }
                } else {
                    this.activity.limit_terpakai="0";
                }


                //sisa
                if (content.getLimit().getAvailable_balance() != null && !"".equals(content.getLimit().getAvailable_balance())) {
                    // limit_sisa comes from the limit object's available balance; values that
                    // parse to zero or less are stored as "0".
                    limit = content.getLimit().getAvailable_balance().replaceAll("\\.\\d*$","");

                    if( Integer.parseInt(limit) > 0){
                        this.activity.limit_sisa=limit;
                    }else{
                        this.activity.limit_sisa="0";
                    }
                } else {
                    this.activity.limit_sisa="0";
                }

                // Reached only when every parse succeeded; the shimmer is hidden and saldo_off is
                // shown, while saldo_on and the loading panel stay gone.
                activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                activity.saldo_on.setVisibility(View.GONE);
                activity.saldo_off.setVisibility(View.VISIBLE);
                activity.lin_sedang_memuat_saldo.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Resets only the balance text and limit_kartu; limit_terpakai and limit_sisa keep
            // whatever was assigned before the exception, and the loading panel is shown instead
            // of saldo_off.
            this.activity.txt_saldo_monit.setText("Rp. 0");
            this.activity.limit_kartu="0";
            activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
            activity.saldo_on.setVisibility(View.GONE);
            activity.saldo_off.setVisibility(View.GONE);
            activity.lin_sedang_memuat_saldo.setVisibility(View.VISIBLE);
        }

    }
}
