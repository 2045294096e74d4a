/*
 * Fetches the "url_digidor_image" system setting and loads that value as an image URL into the
 * activity's notification ImageView with Glide. GetSystemSettingLayoutPresensi calls it after
 * choosing the notification layout. The outcome is always some image: a null body, a false status,
 * missing content, a blank value, a request failure or a synchronous exception each set the
 * bundled presence banner drawable instead. The response callback does nothing once the activity
 * is destroyed.
 */
package com.seldara.digi.member.ui.member_notif.apiManager;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldara.digi.R;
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

public class GetSystemSettingUrlRandomImage extends BaseManager implements ApiManager {

    NotifPresensiBerhasil activity;
    Context context;
    /**
     * Holds getStatus() from the latest response that carried content. It is left unchanged on the
     * fallback paths.
     */
    int MODULE_STATUS;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetSystemSettingUrlRandomImage(NotifPresensiBerhasil activity) {
        super(activity);
        this.activity = activity;
        this.context= activity;
        retrofit = ApiDigiClientNew.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call(){
        try {
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew("url_digidor_image");

            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {

                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // The response can arrive after the user has left. Glide.with throws for a
                    // destroyed activity, and the view would no longer be on screen, so the
                    // callback stops here.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    ResponseAPI<SystemSetting> moduleStatus = response.body();
                    if (moduleStatus == null){
                        activity.img_notif.setImageResource(R.drawable.zi_banner_digidor_presensi);
                    }else {
                        if (moduleStatus.isStatus()) {
                            SystemSetting subS = moduleStatus.getContent();
                            if (subS != null) {
                                MODULE_STATUS = subS.getStatus();
                                String status = subS.getSys_val();
                                if (status != null && !"".equals(status)) {

                                    // The setting value is passed to Glide as the URL. If that
                                    // load fails, Glide shows the header colour instead of the
                                    // bundled drawable.
                                    Glide.with(activity)
                                            .load(status) // image url
                                            .error(R.color.blue_header_pnmdigi)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE) // ALL, AUTOMATIC, DATA, NONE, RESOURCE, SOURCE
                                            .into(activity.img_notif);

                                } else {
                                    activity.img_notif.setImageResource(R.drawable.zi_banner_digidor_presensi);
                                }
                            } else {
                                activity.img_notif.setImageResource(R.drawable.zi_banner_digidor_presensi);
                            }

                        }else{
                            activity.img_notif.setImageResource(R.drawable.zi_banner_digidor_presensi);
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    // A network or parsing failure still leaves the bundled banner visible rather
                    // than an empty ImageView.
                    activity.img_notif.setImageResource(R.drawable.zi_banner_digidor_presensi);
                }
            });
        }catch (Exception e){
            // Catches only exceptions from building or enqueueing the request. Failures inside the
            // callbacks are not caught here.
            activity.img_notif.setImageResource(R.drawable.zi_banner_digidor_presensi);
        }

    }

}
