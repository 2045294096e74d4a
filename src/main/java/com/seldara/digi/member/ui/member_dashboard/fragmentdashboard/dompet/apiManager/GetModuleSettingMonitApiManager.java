/*
 * Fetches the server-side setting for the monit_apps_new module and uses it to choose between the
 * wallet fragment's maintenance view and its active monit menu. call shows the progress bar and
 * queues the request. A reply with a true response status caches the setting and its fetch time in
 * the fragment's preferenceTimerApi, then branches on the setting's own status. Only the active
 * branch goes on to fragment.cekUserMonit, so the user lookup starts only after the module is
 * confirmed available.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.WalletMenuFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetModuleSettingMonitApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    WalletMenuFragment fragment;
    Context context;
    public GetModuleSettingMonitApiManager(WalletMenuFragment walletMenuFragment) {
        super(walletMenuFragment.getActivity());
        fragment = walletMenuFragment;
        context = fragment.getContext();
        // The client is built with ApiDigiClientNew from the fragment's context, not with the
        // ApiDigiClient used for the user lookup.
        retrofit = ApiDigiClientNew.buildClient(context);
        commonAPI = retrofit.create(CommonAPI.class);
    }
    @Override
    public void call() {
        try {

            showProgressBar();
            String modul = "monit_apps_new";
            Call<ResponseAPI<ModuleSetting>> call = commonAPI.getModuleSettingnew(modul);
            call.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    // status 0 shows the maintenance view, any other status shows the monit menu
                    ResponseAPI<ModuleSetting> responseAPI = response.body();
                    // A null body, as for an unsuccessful HTTP status, is treated like
                    // maintenance, so the screen is never left with neither view shown.
                    if (responseAPI == null) {
                        closeProgressBar();
                        fragment.lin_menu_monit_maintenance.setVisibility(View.VISIBLE);
                        fragment.lin_menu_monit_aktif.setVisibility(View.GONE);
                    } else if (responseAPI.isStatus()) {
                            // This branch expects a true status to carry ModuleSetting content,
                            // since getStatus is read from it directly.
                            ModuleSetting moduleSetting = responseAPI.getContent();
                            int status = moduleSetting.getStatus();
                            String message = moduleSetting.getMessage();
                            // The setting is cached as Gson JSON together with a dd-MM-yyyy
                            // HH:mm:ss timestamp before its status is checked, so a maintenance
                            // setting is stored just as an active one is.
                            Gson gson = new Gson();
                            String jsonData = gson.toJson(moduleSetting);
                            fragment.preferenceTimerApi.setModuleMonitList(jsonData);
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            Date dateobj = new Date();
                            String currentDateandTime = df.format(dateobj);
                            fragment.preferenceTimerApi.setModuleMonitTimer(currentDateandTime);
                            if (status==0){
                                closeProgressBar();
                                fragment.lin_menu_monit_maintenance.setVisibility(View.VISIBLE);
                                fragment.lin_menu_monit_aktif.setVisibility(View.GONE);
                            } else {
                                // In this branch the progress bar closes and the menu is shown
                                // before the chain continues into fragment.cekUserMonit; every
                                // maintenance path ends without that call.
                                closeProgressBar();
                                fragment.lin_menu_monit_maintenance.setVisibility(View.GONE);
                                fragment.lin_menu_monit_aktif.setVisibility(View.VISIBLE);
                                fragment.cekUserMonit();
                            }
                    } else {
                        closeProgressBar();
                        fragment.lin_menu_monit_maintenance.setVisibility(View.VISIBLE);
                        fragment.lin_menu_monit_aktif.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    // Network and conversion failures also land on maintenance, so once the call
                    // settles exactly one of the two views is visible.
                    closeProgressBar();
                    fragment.lin_menu_monit_maintenance.setVisibility(View.VISIBLE);
                    fragment.lin_menu_monit_aktif.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            // This catches exceptions raised while building or queuing the request and applies the
            // same maintenance fallback.
            closeProgressBar();
            fragment.lin_menu_monit_maintenance.setVisibility(View.VISIBLE);
            fragment.lin_menu_monit_aktif.setVisibility(View.GONE);
        }
    }
}
