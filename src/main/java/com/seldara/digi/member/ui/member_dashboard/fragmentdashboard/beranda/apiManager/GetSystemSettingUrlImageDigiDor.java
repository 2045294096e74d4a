/*
 * Fetches the system setting "url_digidor_icon" through CommonAPI and caches it as JSON, with a
 * fetch timestamp, in the fragment's preferenceTimerApi. It then downloads the GIF at the
 * setting's sys_val URL and sets it as the background of the fragment's gif_img_digi_dor view.
 * When the response body is missing, its status is false, its content is null, or the call fails
 * without an SSL message, the bundled zi_digidor_icon_dashboard GIF is shown instead. An SSL
 * failure opens NotifErrorNotReload and finishes the host activity. If the remote GIF cannot be
 * opened or decoded, no background is set at all.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each instance handles one request, and every result is written straight into the HomeFragment's
 * fields. The fragment must therefore have preferenceTimerApi and gif_img_digi_dor ready before
 * call() runs.
 */
public class GetSystemSettingUrlImageDigiDor extends BaseManager implements ApiManager {
    HomeFragment fragment;
    Context context;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetSystemSettingUrlImageDigiDor(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        // The context is assigned inline here. The fallback branches in onResponse read their
        // resources from this field, so it must be set before call() is used.
        retrofit = ApiDigiClientNew.buildClient(context = fragment.getContext());
        commonAPI = retrofit.create(CommonAPI.class);
    }

    /**
     * Holds the status of the last setting that was fetched, set on each successful response with
     * non-null content; nothing in this class reads it.
     */
    int MODULE_STATUS;

    @Override
    public void call() {
        try {
            // Retrofit's enqueue is asynchronous, so call() returns at once and all view updates
            // happen later in one of the callbacks.
            commonAPI.getSystemSettingNew("url_digidor_icon").enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> body = response.body();
                    GifDrawable picture = null;
                    if (body != null) {
                        if (body.isStatus()) {
                            SystemSetting systemSetting = body.getContent();

                            // save data digi doors list
                            Gson gson = new Gson();
                            // The content is serialized even when it is null; Gson then writes the
                            // string "null", so the cache and timer are both updated on every
                            // status-true response.
                            String json_digi_doors = gson.toJson(systemSetting);
                            fragment.preferenceTimerApi.setModuleDigidorImageList(json_digi_doors);
                            // save timer
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            String currentDateandTime = sdf.format(new Date());
                            fragment.preferenceTimerApi.setModuleDigidorImageTimer(currentDateandTime);

                            if (systemSetting!=null) {
                                MODULE_STATUS = systemSetting.getStatus();
                                // sys_val carries the image URL; the setting's status is stored
                                // separately in MODULE_STATUS.
                                String urlImg = systemSetting.getSys_val();
                                Formatter.getInputStreamFromURL(fragment.getActivity(), urlImg);

                                URL url = null;
                                InputStream is;
                                // A malformed URL or an unreachable host raises an IOException
                                // here, and the code continues with a null stream.
                                try {
                                    url = new URL(urlImg);
                                    is = url.openStream();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    is = null;
                                }
                                // The stream is wrapped with a 60-byte buffer before being handed
                                // to GifDrawable.
                                InputStream bis = new BufferedInputStream(is,60);
                                try {
                                    // Any exception while decoding, including one from a null
                                    // stream, is caught below and leaves picture null.
                                    picture = new GifDrawable(bis);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }catch (Exception e){}

                                // Only a decoded GIF is started and applied; otherwise the view
                                // keeps whatever background it already had, and the bundled icon
                                // is not used.
                                if (picture!=null) {
                                    picture.start();
                                    fragment.gif_img_digi_dor.setBackground(picture);
                                }
                            } else {
                                // Status true with no content: this branch uses the bundled GIF
                                // through the context field set in the constructor.
                                try {
                                    picture = new GifDrawable(context.getResources(), R.drawable.zi_digidor_icon_dashboard);
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                                if (picture!=null) {
                                    picture.start();
                                    fragment.gif_img_digi_dor.setBackground(picture);
                                }
                            }
                        } else {
                            // The server reported status false, so the bundled GIF is shown.
                            try {
                                picture = new GifDrawable(context.getResources(), R.drawable.zi_digidor_icon_dashboard);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            if (picture!=null) {
                                picture.start();
                                fragment.gif_img_digi_dor.setBackground(picture);
                            }
                        }
                    } else {
                        // Retrofit returns a null body for non-2xx responses and for empty
                        // content, and both cases fall back to the bundled GIF.
                        try {
                            picture = new GifDrawable(context.getResources(), R.drawable.zi_digidor_icon_dashboard);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        if (picture!=null) {
                            picture.start();
                            fragment.gif_img_digi_dor.setBackground(picture);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    try {
                        // A null message is handled as a non-SSL failure. An SSL failure replaces
                        // the dashboard with NotifErrorNotReload and finishes the host activity
                        // instead of showing the fallback icon.
                        if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {
                            if (fragment.getActivity()!=null) {
                                Intent intent = new Intent(fragment.getActivity(), NotifErrorNotReload.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                fragment.startActivity(intent);
                                fragment.getActivity().finish();
                            }
                        } else {
                            GifDrawable picture = null;
                            try {
                                // Unlike onResponse, this branch reads resources from
                                // fragment.getActivity(). If the fragment has detached, the
                                // resulting exception is swallowed by the catch below.
                                picture = new GifDrawable(fragment.getActivity().getResources(), R.drawable.zi_digidor_icon_dashboard);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            if (picture!=null) {
                                picture.start();
                                fragment.gif_img_digi_dor.setBackground(picture);
                            }
                        }
                    } catch (Exception e){
                    }
                }
            });
        } catch (Exception e) {
            // This runs if building or enqueuing the call throws synchronously, and the fallback
            // is applied only while the fragment is still attached to an activity.
            if (fragment.getActivity() !=null) {
                GifDrawable picture = null;
                try {
                    picture = new GifDrawable(fragment.getActivity().getResources(), R.drawable.zi_digidor_icon_dashboard);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (picture!=null) {
                    picture.start();
                    fragment.gif_img_digi_dor.setBackground(picture);
                }
            }
        }
    }

}
