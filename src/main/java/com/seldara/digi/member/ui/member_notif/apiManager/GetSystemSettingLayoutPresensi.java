/*
 * Asks the server for the "layout_after_presensi" system setting and uses its value to decide
 * which area NotifPresensiBerhasil shows. One choice is the banner area, filled through
 * showActiveBanner with the activity's stored latitude and longitude. The other is the
 * notification area, whose image is then fetched by a chained GetSystemSettingUrlRandomImage call.
 * The request is asynchronous, and the callbacks write straight into the activity's public views,
 * so those views must be bound before call() runs. A null body, a false status, missing content, a
 * blank value, a network failure and a synchronous exception all fall back to the banner.
 */
package com.seldara.digi.member.ui.member_notif.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.ui.member_notif.NotifPresensiBerhasil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetSystemSettingLayoutPresensi extends BaseManager implements ApiManager {

    NotifPresensiBerhasil activity;
    Context context;
    /**
     * Holds getStatus() from the most recent response that carried content. It keeps its previous
     * value on the fallback paths.
     */
    int MODULE_STATUS;
    Retrofit retrofit;
    CommonAPI commonAPI;
    GetSystemSettingUrlRandomImage systemSettingUrlRandomImage;

    public GetSystemSettingLayoutPresensi(NotifPresensiBerhasil activity) {
        super(activity);
        this.activity = activity;
        this.context= activity;
        // Each manager builds its own Retrofit client and CommonAPI from the activity context.
        retrofit = ApiDigiClientNew.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
        // Created up front so the notification branch can start the image request immediately,
        // within the same callback.
        systemSettingUrlRandomImage= new GetSystemSettingUrlRandomImage(activity);
    }

    @Override
    public void call(){
        try {
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew("layout_after_presensi");

            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {

                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // Retrofit returns a null body for non-2xx responses or an empty body, and
                    // that case is handled like a failure: banner shown.
                    ResponseAPI<SystemSetting> moduleStatus = response.body();
                    if (moduleStatus == null){
                        activity.lin_banner.setVisibility(View.VISIBLE);
                        activity.lin_notif.setVisibility(View.GONE);
                        activity.showActiveBanner(activity.latitudenya, activity.longitudenya);
                    }else {
                        if (moduleStatus.isStatus()) {
                            SystemSetting subS = moduleStatus.getContent();
                            if (subS != null) {
                                MODULE_STATUS = subS.getStatus();
                                String status = subS.getSys_val();
                                // A null or empty value falls to the banner branch below. For
                                // non-empty values, "digidor" is tested first, so a value
                                // containing both words, such as "digidor_banner", selects the
                                // notification area. Any non-empty value containing neither word
                                // also selects it, so only a value containing "banner" without
                                // "digidor" picks the banner from this block.
                                if (status != null && !"".equals(status)) {

                                    if (status.contains("digidor")) {
                                        activity.lin_banner.setVisibility(View.GONE);
                                        activity.lin_notif.setVisibility(View.VISIBLE);
                                        // The second request starts only after the notification
                                        // area is made visible, so its image lands in a shown
                                        // view.
                                        systemSettingUrlRandomImage.call();
                                    } else if (status.contains("banner")) {
                                        activity.lin_banner.setVisibility(View.VISIBLE);
                                        activity.lin_notif.setVisibility(View.GONE);
                                        activity.showActiveBanner(activity.latitudenya, activity.longitudenya);
                                    }else{
                                        activity.lin_banner.setVisibility(View.GONE);
                                        activity.lin_notif.setVisibility(View.VISIBLE);
                                        systemSettingUrlRandomImage.call();
                                    }

                                } else {
                                    activity.lin_banner.setVisibility(View.VISIBLE);
                                    activity.lin_notif.setVisibility(View.GONE);
                                    activity.showActiveBanner(activity.latitudenya, activity.longitudenya);
                                }
                            } else {
                                activity.lin_banner.setVisibility(View.VISIBLE);
                                activity.lin_notif.setVisibility(View.GONE);
                                activity.showActiveBanner(activity.latitudenya, activity.longitudenya);
                            }

                        }else{
                            activity.lin_banner.setVisibility(View.VISIBLE);
                            activity.lin_notif.setVisibility(View.GONE);
                            activity.showActiveBanner(activity.latitudenya, activity.longitudenya);
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    activity.lin_banner.setVisibility(View.VISIBLE);
                    activity.lin_notif.setVisibility(View.GONE);
                    activity.showActiveBanner(activity.latitudenya, activity.longitudenya);
                }
            });
        }catch (Exception e){
            activity.lin_banner.setVisibility(View.VISIBLE);
            activity.lin_notif.setVisibility(View.GONE);
            activity.showActiveBanner(activity.latitudenya, activity.longitudenya);
        }

    }

}
