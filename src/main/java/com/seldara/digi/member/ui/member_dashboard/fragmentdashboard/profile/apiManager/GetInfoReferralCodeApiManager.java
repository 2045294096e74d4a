/*
 * Loads the HTML text kept in the system setting "informasi_referral_karyawan" and shows it in the
 * wv_informasi_referral WebView of SahabatDigiFirstActivity. call() shows a progress bar and
 * queues getSystemSettingNew on a client built with ApiDigiClientNew. A valid reply goes to
 * doProcessIfCallSuccess, which configures the WebView, loads the setting's value and then shows
 * lin_informasi_referral in place of sedang_muat_info_referral. On any other outcome,
 * lin_informasi_referral is hidden and sedang_muat_info_referral is made visible.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.model.AgenSahabatDigi;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.SahabatDigiFirstActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetInfoReferralCodeApiManager extends BaseManager implements ApiManager {
    Context context;
    SahabatDigiFirstActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;
    AgenSahabatDigi agenSahabatDigi;

    public GetInfoReferralCodeApiManager(SahabatDigiFirstActivity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        // This client comes from ApiDigiClientNew, not the ApiDigiClient used by the other profile
        // managers.
        this.retrofit = ApiDigiClientNew.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        agenSahabatDigi = new AgenSahabatDigi();
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            // The setting key is passed as a literal, and the returned SystemSetting carries the
            // HTML in sys_val.
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew("informasi_referral_karyawan");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    closeProgressBar();
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI != null) {
                        // An invalid reply and a missing body lead to the same visibility state,
                        // and the server message is not shown.
                        activity.lin_informasi_referral.setVisibility(View.GONE);
                        activity.sedang_muat_info_referral.setVisibility(View.VISIBLE);
                    } else {
                        activity.lin_informasi_referral.setVisibility(View.GONE);
                        activity.sedang_muat_info_referral.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    closeProgressBar();
                    // A network failure gives the same visibility state as an invalid reply.
                    activity.lin_informasi_referral.setVisibility(View.GONE);
                    activity.sedang_muat_info_referral.setVisibility(View.VISIBLE);

                }
            });
        } catch (Exception e) {
            closeProgressBar();
            activity.lin_informasi_referral.setVisibility(View.GONE);
            activity.sedang_muat_info_referral.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        SystemSetting systemSetting = (SystemSetting) responseAPI.getContent();
        // JavaScript and DOM storage are turned on so that the loaded HTML can run scripts that
        // use them; the settings are reapplied on each success.
        activity.wv_informasi_referral.getSettings().setJavaScriptEnabled(true);
        activity.wv_informasi_referral.getSettings().setDomStorageEnabled(true);
        activity.wv_informasi_referral.getSettings().setSupportZoom(false);
        activity.wv_informasi_referral.getSettings().setAllowFileAccess(true);
        activity.wv_informasi_referral.getSettings().setAllowContentAccess(true);
        activity.wv_informasi_referral.getSettings().setDatabaseEnabled(true);
        // Only vertical scrolling stays enabled, which fits the single-column layout set below.
        activity.wv_informasi_referral.setHorizontalScrollBarEnabled(false);
        activity.wv_informasi_referral.setVerticalScrollBarEnabled(true);
        // SINGLE_COLUMN asks the WebView to fit content into the view's width.
        activity.wv_informasi_referral.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Convert String to Base64
        String base64String  = Base64.encodeToString(systemSetting.getSys_val().getBytes(),
                Base64.NO_PADDING );

        // Base64 encoding to the WebView
        activity.wv_informasi_referral.loadData(base64String, "text/html", "base64");
        // The container is shown only after loadData has been called, so the loading indicator
        // stays up until content has been handed to the WebView.
        activity.lin_informasi_referral.setVisibility(View.VISIBLE);
        activity.sedang_muat_info_referral.setVisibility(View.GONE);
    }
}
