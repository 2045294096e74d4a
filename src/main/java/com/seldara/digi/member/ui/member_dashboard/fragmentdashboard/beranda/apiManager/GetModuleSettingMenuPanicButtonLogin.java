/*
 * Decides whether the fragment's floating_panic_button is shown, using the server's module setting
 * for "panic_button_show". call() enqueues the request through a client from ApiDigiClientNew, and
 * the callback does all the processing, so doProcessIfCallSuccess stays empty. A status-true
 * response is saved as Gson JSON, with a timestamp, in the fragment's preferenceTimerApi, and the
 * button is shown unless the status is 0. Null bodies, failed statuses, non-SSL failures and
 * enqueue exceptions hide it; a failure mentioning SSL replaces the dashboard with
 * NotifErrorNotReload.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Context;
import android.content.Intent;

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

public class GetModuleSettingMenuPanicButtonLogin extends BaseManager implements ApiManager{

    /**
     * Host fragment. It owns floating_panic_button and the preferenceTimerApi where the setting
     * and its fetch time are cached.
     */
    HomeFragment fragment;
    CommonAPI commonAPI;
    Retrofit retrofit;
    Context context;

    public GetModuleSettingMenuPanicButtonLogin(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.retrofit = ApiDigiClientNew.buildClient(context);
        this.commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try{
            commonAPI.getModuleSettingnew("panic_button_show").enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> responseAPI = response.body();
                    // A null body hides the button without touching the previously cached setting.
                    if (responseAPI == null){
                        fragment.floating_panic_button.hide();
                    }
                    else {
                        if (responseAPI.isStatus()){

                            ModuleSetting moduleSetting = responseAPI.getContent();

                            int status = moduleSetting.getStatus();
                            String message = moduleSetting.getMessage();

                            // The cache and timer are written only for status-true responses,
                            // before the show/hide decision, so a status of 0 is cached too.
                            Gson gson = new Gson();
                            String response_status = gson.toJson(moduleSetting);

                            fragment.preferenceTimerApi.setModulePanicButtonList(response_status);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            Date date = new Date();
                            String dateString = dateFormat.format(date);

                            fragment.preferenceTimerApi.setModulePanicButtonTimer(dateString);

                            // Only 0 hides the button; any other value, such as 1 or 3, shows it.
                            if (status == 0){
                               fragment.floating_panic_button.hide();
                            }
                            else{
                                fragment.floating_panic_button.show();
                            }

                        }else{
                            fragment.floating_panic_button.hide();
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    try{
                        // Failure handling: a null message or one without "SSL"/"ssl" only hides
                        // the button. For example, "SSL peer shut down" opens NotifErrorNotReload
                        // and finishes the host Activity if the fragment is attached.
                        if (t.getMessage() == null || (!t.getMessage().contains("SSL") && !t.getMessage().contains("ssl"))){
                            fragment.floating_panic_button.hide();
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
            // Covers exceptions thrown while building or enqueueing the request; callback
            // exceptions are not caught here.
            fragment.floating_panic_button.hide();
        }
    }

    /**
     * Empty because onResponse processes the result inline.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {

    }
}
