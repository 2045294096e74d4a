/*
 * Shows or hides the fragment's lin_digi_dor layout based on the server's module setting for
 * "digidor". When the result is visible, it also starts a follow-up image-URL fetch. A status-true
 * response is cached as Gson JSON with a timestamp in the fragment's preferenceTimerApi. A status
 * of 0 then hides the layout; any other value shows it and calls GetSystemSettingUrlImageDigiDor.
 * Null bodies, failed statuses, non-SSL failures and enqueue exceptions hide it, and an SSL
 * failure replaces the dashboard with NotifErrorNotReload. Every hide pairs GONE with
 * setEnabled(false), and the show pairs VISIBLE with setEnabled(true).
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetModuleSettingMenuDigiDor extends BaseManager implements ApiManager{

    HomeFragment fragment;
    CommonAPI commonAPI;
    Retrofit retrofit;
    Context context;
    /**
     * Created once in the constructor, so each call() that ends visible reuses the same follow-up
     * manager.
     */
    GetSystemSettingUrlImageDigiDor systemSettingUrlImageDigiDor;

    public GetModuleSettingMenuDigiDor(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.retrofit = ApiDigiClientNew.buildClient(context);
        this.commonAPI = retrofit.create(CommonAPI.class);
        this.systemSettingUrlImageDigiDor = new GetSystemSettingUrlImageDigiDor(fragment);
    }

    @Override
    public void call() {
        try{
            commonAPI.getModuleSettingnew("digidor").enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> responseAPI = response.body();
                    // A null body hides and disables the layout, leaving the cached setting as it
                    // was.
                    if (responseAPI == null){
                        fragment.lin_digi_dor.setVisibility(View.GONE);
                        fragment.lin_digi_dor.setEnabled(false);
                    }
                    else {
                        if (responseAPI.isStatus()){

                            ModuleSetting moduleSetting = responseAPI.getContent();

                            int status = moduleSetting.getStatus();
                            String message = moduleSetting.getMessage();

                            Gson gson = new Gson();
                            String response_status = gson.toJson(moduleSetting);

                            // The cache and timestamp are written before visibility is decided, so
                            // a status of 0 is cached as well.
                            fragment.preferenceTimerApi.setModuleDigidorList(response_status);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            Date date = new Date();
                            String dateString = dateFormat.format(date);

                            fragment.preferenceTimerApi.setModuleDigidorTimer(dateString);

                            // Status 0 hides the layout. Any other value, such as 1, shows it and
                            // only then fetches the image URL, so no image request is made while
                            // the layout is hidden.
                            if (status == 0){
                                fragment.lin_digi_dor.setVisibility(View.GONE);
                                fragment.lin_digi_dor.setEnabled(false);
                            }
                            else{
                               fragment.lin_digi_dor.setVisibility(View.VISIBLE);
                               fragment.lin_digi_dor.setEnabled(true);

                               systemSettingUrlImageDigiDor.call();
                            }

                        }else{
                            fragment.lin_digi_dor.setVisibility(View.GONE);
                            fragment.lin_digi_dor.setEnabled(false);
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    try{
                        // A null message counts as non-SSL and hides the layout. A message
                        // containing "SSL" or "ssl" opens NotifErrorNotReload and finishes the
                        // host Activity, provided the fragment is still attached.
                        if (t.getMessage() == null || (!t.getMessage().contains("SSL") && !t.getMessage().contains("ssl"))){
                            fragment.lin_digi_dor.setVisibility(View.GONE);
                            fragment.lin_digi_dor.setEnabled(false);
                        }else{
                            if (fragment.getActivity() != null){
                                Intent intent = new Intent(fragment.getActivity(), NotifErrorNotReload.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                fragment.startActivity(intent);
                                fragment.getActivity().finish();
                            }

                        }
                    }catch (Exception x){

                    }
                }
            });
        }catch (Exception x){
            // Reached when building or enqueueing the call throws; the layout is hidden and
            // disabled, the same as for the other failures.
            fragment.lin_digi_dor.setVisibility(View.GONE);
            fragment.lin_digi_dor.setEnabled(false);
        }
    }

}
