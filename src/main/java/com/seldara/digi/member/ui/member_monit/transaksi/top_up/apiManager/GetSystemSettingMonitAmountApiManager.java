/*
 * Loads the monit top-up amount from the system setting keyed "monit_top_up_after_regist" and
 * writes it into the fragment's count, amount, sys_val and textISA label. call() shows the
 * progress bar and enqueues the request. A true status with content uses the server's sys_val. A
 * null body, a false status, null content, a failed call or an exception while sending all fall
 * back to 20000. Every one of these outcomes closes the progress bar.
 */
package com.seldara.digi.member.ui.member_monit.transaksi.top_up.apiManager;

import android.content.Context;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_monit.transaksi.top_up.TopUpMonitFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetSystemSettingMonitAmountApiManager extends BaseManager implements ApiManager {

    /**
     * The callback writes straight into this fragment's fields and textISA label, so textISA must
     * already be bound when a response arrives.
     */
    TopUpMonitFragment fragment;
    Context context;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetSystemSettingMonitAmountApiManager(TopUpMonitFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        // context is assigned inline from the fragment while the Retrofit client is built from it.
        retrofit = ApiDigiClientNew.buildClient(context = fragment.getContext());
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try {
            // The progress bar opened here is closed on each outcome below, the catch included.
            showProgressBar();
            String key_name = "monit_top_up_after_regist";
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew(key_name);
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    // Fallback value for the label; %,d groups digits by the default locale, e.g.
                    // 20000 prints as "20,000" or "20.000", giving "Rp. 20,000,- ".
                    Integer integer = 20000;
                    if(responseAPI == null){
                        closeProgressBar();
                        fragment.count = 20000;
                        fragment.amount = "20000";
                        fragment.sys_val = "20000";
                        fragment.textISA.setText("Rp. "+ String.format("%,d", integer) + ",- ");
                    } else {
                        // A body with a false status gets the same 20000 defaults as a missing
                        // body.
                        if(responseAPI.isStatus()){
                            closeProgressBar();
                            SystemSetting system = responseAPI.getContent();
                            if(system != null){
                                try {
                                    // A non-numeric sys_val, e.g. "abc", makes valueOf throw, so
                                    // count becomes 10000 while amount and sys_val below still
                                    // take the raw string.
                                    fragment.count = Integer.valueOf(system.getSys_val());
                                } catch (Exception e){
                                    fragment.count = 10000;
                                }
                                fragment.amount = system.getSys_val();
                                fragment.sys_val = system.getSys_val();
                                fragment.textISA.setText("Rp. "+ Formatter.currencyFormat(fragment.amount) + ",- ");
                            } else {
                                fragment.count = 20000;
                                fragment.amount = "20000";
                                fragment.sys_val = "20000";
                                fragment.textISA.setText("Rp. "+ String.format("%,d", integer) + ",- ");
                            }
                        } else {
                            closeProgressBar();
                            fragment.count = 20000;
                            fragment.amount = "20000";
                            fragment.sys_val = "20000";
                            fragment.textISA.setText("Rp. "+ String.format("%,d", integer) + ",- ");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    closeProgressBar();
                    fragment.count = 20000;
                    fragment.amount = "20000";
                    fragment.sys_val = "20000";
                    fragment.textISA.setText("Rp. "+String.format("%,d", 20000) + ",- ");
                }
            });
        } catch (Exception e){
            closeProgressBar();
            fragment.count = 20000;
            fragment.amount = "20000";
            fragment.sys_val = "20000";
            fragment.textISA.setText("Rp. "+String.format("%,d", 20000) + ",- ");
        }
    }
}
