/*
 * Looks up the user's monit record for the wallet fragment and switches between three fragment
 * views: lin_infoBeforeAktif, lin_infoAfterAktif and sedang_muat_info_monit. call hides all three,
 * shows the progress bar and sends the absensi id from the fragment's shared preferences. On the
 * asynchronous reply it either hands a valid response to doProcessIfCallSuccess or picks a view
 * itself. Exactly one view ends up visible on every path, and the progress bar is closed on each
 * of them.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.Monit;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.WalletMenuFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CekUserMonitApiManager extends BaseManager implements ApiManager {
    private final WalletMenuFragment fragment;
    Retrofit retrofit;
    CommonAPI commonAPI;
    Context context;
    /**
     * The context, Retrofit client and CommonAPI are taken from the fragment once at construction,
     * and every later call reuses them.
     */
    public CekUserMonitApiManager(WalletMenuFragment walletMenuFragment) {
        super(walletMenuFragment.getActivity());
        this.fragment = walletMenuFragment;
        this.context = fragment.getContext();
        retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        commonAPI = retrofit.create(CommonAPI.class);
    }
    @Override
    public void call() {
        try {
            // Hiding all three views first means only the progress bar shows while the request is
            // in flight.
            fragment.lin_infoBeforeAktif.setVisibility(View.GONE);
            fragment.lin_infoAfterAktif.setVisibility(View.GONE);
            fragment.sedang_muat_info_monit.setVisibility(View.GONE);
            showProgressBar();
            String absensi_id = fragment.sharedPrefMgr.getAbsensiId();
            Call<ResponseAPI<Monit>> call = commonAPI.getUserMonit(absensi_id);
            call.enqueue(new Callback<ResponseAPI<Monit>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {
                    closeProgressBar();
                    ResponseAPI<Monit> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                            doProcessIfCallSuccess(responseAPI);
                    } else {
                        // A body that failed validation still means the server answered, so the
                        // not-yet-active view is shown. A null body, which Retrofit gives for an
                        // unsuccessful HTTP status, shows sedang_muat_info_monit instead, the same
                        // view used for network failures.
                        if (responseAPI!=null) {
                            fragment.lin_infoBeforeAktif.setVisibility(View.VISIBLE);
                            fragment.lin_infoAfterAktif.setVisibility(View.GONE);
                            fragment.sedang_muat_info_monit.setVisibility(View.GONE);
                        }else{
                            fragment.lin_infoBeforeAktif.setVisibility(View.GONE);
                            fragment.lin_infoAfterAktif.setVisibility(View.GONE);
                            fragment.sedang_muat_info_monit.setVisibility(View.VISIBLE);
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {
                    closeProgressBar();
                    fragment.lin_infoBeforeAktif.setVisibility(View.GONE);
                    fragment.lin_infoAfterAktif.setVisibility(View.GONE);
                    fragment.sedang_muat_info_monit.setVisibility(View.VISIBLE);

                }
            });
        }catch (Exception e){
            // This covers exceptions thrown before the request is queued, such as while reading
            // the id or building the call, and uses the same fallback view as a network failure.
            closeProgressBar();
            fragment.lin_infoBeforeAktif.setVisibility(View.GONE);
            fragment.lin_infoAfterAktif.setVisibility(View.GONE);
            fragment.sedang_muat_info_monit.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Content is checked again here, so a valid response without Monit content still counts as
        // not active.
        Monit monit = (Monit) responseAPI.getContent();
        if (monit==null){
            fragment.lin_infoBeforeAktif.setVisibility(View.VISIBLE);
            fragment.lin_infoAfterAktif.setVisibility(View.GONE);
            fragment.sedang_muat_info_monit.setVisibility(View.GONE);
        }else{
            fragment.lin_infoBeforeAktif.setVisibility(View.GONE);
            fragment.lin_infoAfterAktif.setVisibility(View.VISIBLE);
            fragment.sedang_muat_info_monit.setVisibility(View.GONE);



            // The timestamp uses the device's default time zone and a day-month-year
            // hours:minutes:seconds pattern. It is stored only when a Monit record exists, so this
            // timer marks the last lookup that found one.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date dateobj = new Date();
            String currentDateandTime = df.format(dateobj);

            fragment.preferenceTimerApi.setCekUserMonitTimer(currentDateandTime);


        }

    }

}
