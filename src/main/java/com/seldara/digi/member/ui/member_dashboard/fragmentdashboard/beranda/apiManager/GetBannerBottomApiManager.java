/*
 * Holds a bottom-banner manager for the home fragment whose call and doProcessIfCallSuccess have
 * empty bodies, so calling it sends no request and changes nothing on screen; only its constructor
 * runs real code, handing the fragment's activity to BaseManager.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;

import retrofit2.Retrofit;

public class GetBannerBottomApiManager extends BaseManager implements ApiManager{

    HomeFragment fragment;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public GetBannerBottomApiManager(HomeFragment fragment) {
        super(fragment.getActivity());
    }

    @Override
    public void call() {
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
    }
}
