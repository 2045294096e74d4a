package com.seldara.digi.member.ui.member_monit.registrasi.apiManager;

import android.content.Context;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_monit.registrasi.RegisMonitSecondActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Loads the registration top-up amount from the "monit_top_up_regist" setting into the activity. A
 * missing body, status false, missing content, failure or exception all fall back to 20000.
 */
public class GetSystemSettingMonitAmountApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    Context context;
    RegisMonitSecondActivity activity;
    public GetSystemSettingMonitAmountApiManager(RegisMonitSecondActivity activity){
        super(activity);
        this.activity = activity;
        // The client is built with the application context. The activity is kept only to write its
        // fields and views.
        context = this.activity.getApplicationContext();
        retrofit = ApiDigiClientNew.buildClient(context);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            commonAPI.getSystemSettingNew("monit_top_up_regist")
                .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                        ResponseAPI<SystemSetting> responseAPI = response.body();
                        if(responseAPI == null){
                            closeProgressBar();
                            // count, amount and sys_val are set together so all three show the
                            // same value. The label uses the default locale's grouping, e.g. "Rp.
                            // 20,000,- " in an English locale.
                            activity.count = 20000;
                            activity.amount = "20000";
                            activity.sys_val = "20000";
                            activity.textISA.setText("Rp. " + String.format("%,d", activity.count) + ",- ");
                        } else{
                            // A false status is treated the same as a missing body.
                            if(responseAPI.isStatus()){
                                closeProgressBar();
                                SystemSetting systemSetting = responseAPI.getContent();
                                if(systemSetting!=null){
                                    try {
                                        // If sys_val is null or not a plain integer (e.g.
                                        // "20.000"), count becomes 10000. amount and sys_val still
                                        // keep the raw server text.
                                        activity.count = Integer.valueOf(systemSetting.getSys_val());
                                    }catch (Exception e) {
                                        activity.count = 10000;
                                    }
                                    activity.amount = systemSetting.getSys_val();
                                    activity.sys_val = systemSetting.getSys_val();
                                    activity.textISA.setText("Rp. " + Formatter.currencyFormat(activity.amount)+ ",- ");
                                } else{
                                    activity.count = 20000;
                                    activity.amount = "20000";
                                    activity.sys_val = "20000";
                                    activity.textISA.setText("Rp. " + String.format("%,d", activity.count) + ",- ");
                                }
                            } else{
                                closeProgressBar();
                                activity.count = 20000;
                                activity.amount = "20000";
                                activity.sys_val = "20000";
                                activity.textISA.setText("Rp. " + String.format("%,d", activity.count) + ",- ");
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                        closeProgressBar();
                        activity.count = 20000;
                        activity.amount = "20000";
                        activity.sys_val = "20000";
                        activity.textISA.setText("Rp. " + String.format("%,d", activity.count) + ",- ");
                    }
                });
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueueing the request reach here. Callback
            // results are handled above.
            closeProgressBar();
            activity.count = 20000;
            activity.amount = "20000";
            activity.sys_val = "20000";
            activity.textISA.setText("Rp. " + String.format("%,d", activity.count) + ",- ");
        }
    }

}
