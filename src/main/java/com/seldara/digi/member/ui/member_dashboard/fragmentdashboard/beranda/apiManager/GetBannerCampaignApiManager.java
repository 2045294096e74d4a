/*
 * Loads the active "popup" banner campaign and decides whether the home fragment should show it.
 * call() shows a progress bar and enqueues the request. Valid responses go to
 * doProcessIfCallSuccess, business failures with a body go to the base failure handler, and
 * transport failures whose message mentions SSL replace the screen with NotifErrorNotReload. Only
 * the first banner is used: its id is checked against the id saved in the fragment's preferences,
 * and the popup is shown unless the ids match and the saved status is "1". The banner JSON and a
 * sync timestamp are then saved to the fragment's timer preferences.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Intent;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.member.model.Banner;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetBannerCampaignApiManager  extends BaseManager implements ApiManager {

    HomeFragment fragment;
    Retrofit retrofit;
    CommonAPI commonAPI;

    SharedPreferenceTimerApi preferenceTimerApi;

    public GetBannerCampaignApiManager(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        this.commonAPI = this.retrofit.create(CommonAPI.class);

        this.preferenceTimerApi = new SharedPreferenceTimerApi(fragment.getActivity());
    }

    @Override
    public void call() {
        // Shown outside the try so the catch below can close it if building or enqueuing the
        // request throws.
        showProgressBar();
        try {
            commonAPI.getActiveBannerCampaign("popup").enqueue(new Callback<ResponseAPI<List<Banner>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<Banner>>> call, Response<ResponseAPI<List<Banner>>> response) {
                    // Closed first so that every response branch below, including the silent
                    // null-body case, leaves no bar behind.
                    closeProgressBar();

                    ResponseAPI<List<Banner>> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    }
                    else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<Banner>>> call, Throwable t) {
                    closeProgressBar();
                    try {
                        // The match is case-sensitive, so "SSL" and "ssl" match but "Ssl" does
                        // not; a null message throws NullPointerException, which the empty catch
                        // swallows, so nothing is shown.
                        if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                            // The fragment may be detached by the time the callback runs, and
                            // getActivity() is then null.
                            if(fragment.getActivity() != null) {
                                Intent intent = new Intent(fragment.getActivity(), NotifErrorNotReload.class);
                                // The activity is started as a new task with CLEAR_TOP, and the
                                // host activity is finished so back navigation cannot return to
                                // the failed screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                fragment.startActivity(intent);
                                fragment.getActivity().finish();
                            }
                        }
                    }catch (Exception e){

                    }

                }
            });

        } catch (Exception e) {
            closeProgressBar();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Unchecked cast; it holds because the request is typed ResponseAPI<List<Banner>>.
        List<Banner> popup_camp = (List<Banner>) responseAPI.getContent();

        if (popup_camp != null) {

            // Every step below reads popup_camp.get(0), so an empty list throws
            // IndexOutOfBoundsException, which the empty catch swallows: no popup is shown and
            // nothing is stored.
            try {
                /**
                 * untuk pop Up Banner Campaign
                 * 1. jika BannerCampngID == null --> setBannerCampaign();
                 *
                 * 2. jika BannerCampaignID != kunjungan (bukan double kunjungan) --> setBannerCampaign();
                 * */

                //1.
                if(fragment.sharedPrefMgr.getBannerCampaignId() != null){
                    //2.
                    if(String.valueOf(popup_camp.get(0).getId()).equals(fragment.sharedPrefMgr.getBannerCampaignId())){

                            // Same id as before. The popup is suppressed only when the saved
                            // status is exactly "1". Example: saved id "12", banner id 12, status
                            // "1" gives no popup; status "0" or null shows it again.
                            if(fragment.sharedPrefMgr.getBannerCampaignStatus() != null){
                                if(!fragment.sharedPrefMgr.getBannerCampaignStatus().equals("1")){
                                    // The id is saved before the popup is shown so the next load
                                    // compares against this banner; the status is not written
                                    // here.
                                    fragment.sharedPrefMgr.setBannerCampaignId(String.valueOf(popup_camp.get(0).getId()));
                                    fragment.getBannerCampaign(fragment.getActivity(),
                                            popup_camp.get(0).getTitle(),
                                            popup_camp.get(0).getUrl(),
                                            popup_camp.get(0).getNilai(),
                                            popup_camp.get(0).getTipe());
                                }

                            }else{
                                fragment.sharedPrefMgr.setBannerCampaignId(String.valueOf(popup_camp.get(0).getId()));
                                fragment.getBannerCampaign(fragment.getActivity(),
                                        popup_camp.get(0).getTitle(),
                                        popup_camp.get(0).getUrl(),
                                        popup_camp.get(0).getNilai(),
                                        popup_camp.get(0).getTipe());
                            }

                    }else{
                        // A different id counts as a new campaign. Example: saved "12", banner 15
                        // shows the popup and the saved id becomes "15".
                        fragment.sharedPrefMgr.setBannerCampaignId(String.valueOf(popup_camp.get(0).getId()));
                        fragment.getBannerCampaign(fragment.getActivity(),
                                popup_camp.get(0).getTitle(),
                                popup_camp.get(0).getUrl(),
                                popup_camp.get(0).getNilai(),
                                popup_camp.get(0).getTipe());
                    }
                }else{
                    fragment.sharedPrefMgr.setBannerCampaignId(String.valueOf(popup_camp.get(0).getId()));
                    fragment.getBannerCampaign(fragment.getActivity(),
                            popup_camp.get(0).getTitle(),
                            popup_camp.get(0).getUrl(),
                            popup_camp.get(0).getNilai(),
                            popup_camp.get(0).getTipe());
                }

                //==============================================
                // Untuk Keperluan Sync bagian
                //==============================================
                Gson gson2 = new Gson();
                // Only the first banner is serialized, as a single JSON object rather than a list.
                String json_banner3 = gson2.toJson(popup_camp.get(0));
                fragment.preferenceTimerApi.setBannerPopUpList(json_banner3);
                //==========
                // set Shared Preference Time SYNC
                //==========
                DateFormat jam_sync = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                // The timestamp is day-month-year with 24-hour time, in the device default time
                // zone.
                String jam_sync_api1 = jam_sync.format(new Date());
                fragment.preferenceTimerApi.setBannerPopUpTimer(jam_sync_api1);
            }catch (Exception e){

            }

        }


    }
}
