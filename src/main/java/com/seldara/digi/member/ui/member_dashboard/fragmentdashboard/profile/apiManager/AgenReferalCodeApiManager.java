/*
 * Looks up whether the logged-in member already has a referral code and opens the matching screen.
 * call() reads the employee and attendance ids from the fragment's sharedPrefMgr, shows a progress
 * bar and queues cekInfoAgen. When the reply comes, it closes the bar and routes the result. A
 * valid response goes to doProcessIfCallSuccess, which opens SahabatDigiSecondActivity when a code
 * exists and SahabatDigiFirstActivity otherwise. A non-null invalid body also opens
 * SahabatDigiFirstActivity, and a null body or a failure goes to the BaseManager handlers.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.AgenSahabatDigi;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.SahabatDigiFirstActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.SahabatDigiSecondActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AgenReferalCodeApiManager extends BaseManager implements ApiManager {
    Context context;
    /**
     * Kept to start the next activity and to check isAdded when the reply arrives.
     */
    private final ProfileMenuFragment fragment;
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;

    public AgenReferalCodeApiManager(ProfileMenuFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        // The AttendanceAPI proxy is created once here and reused by every call().
        attendanceAPI = retrofit.create(AttendanceAPI.class);
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            // Both ids are read when call() runs, not in the constructor, so each call sends the
            // values stored at that moment.
            String nikNya = fragment.sharedPrefMgr.getEmployeeId();
            String absen_idNya = fragment.sharedPrefMgr.getAbsensiId();
            Call<ResponseAPI<AgenSahabatDigi>> call = attendanceAPI.cekInfoAgen(nikNya,absen_idNya);
            // enqueue returns at once, and Retrofit on Android runs these callbacks on the main
            // thread, where the Toast and startActivity calls are made.
            call.enqueue(new Callback<ResponseAPI<AgenSahabatDigi>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AgenSahabatDigi>> call, Response<ResponseAPI<AgenSahabatDigi>> response) {
                    // The bar is closed before the isAdded check, so it is dismissed even when the
                    // fragment has gone.
                    closeProgressBar();
                    // The user left the profile screen before the answer came: no screen to open.
                    if (!fragment.isAdded()) {
                        return;
                    }
                    ResponseAPI<AgenSahabatDigi> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI != null) {
                        // Not registered as an agent yet: open the registration screen
                        Intent intent = new Intent(fragment.getActivity(), SahabatDigiFirstActivity.class);
                        fragment.startActivity(intent);
                    } else {
                        // body() is null, for example, when Retrofit gets a non-2xx HTTP status.
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AgenSahabatDigi>> call, Throwable t) {
                    closeProgressBar();
                    // The BaseManager exception handler runs first, then the throwable's own
                    // message is shown as a long Toast.
                    doProcessIfCallGetException();
                    Toast.makeText(fragment.getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            // The same cleanup as onFailure, for errors raised while the request is being built or
            // queued.
            closeProgressBar();
            doProcessIfCallGetException();
            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AgenSahabatDigi agenSahabatDigi = (AgenSahabatDigi)responseAPI.getContent();
        // A null code and an empty code both fail this test and fall to the else branch. For
        // example, "ABC" opens the second screen with extra ref_code="ABC", while "" or null opens
        // the first screen.
        if(!"".equals(agenSahabatDigi.getRef_code()) && agenSahabatDigi.getRef_code() !=null)
        {
            Intent intent = new Intent(fragment.getActivity(), SahabatDigiSecondActivity.class);
            // The same "ref_code" extra key is used by AgenSahabatDigiApiManager when it opens
            // this screen.
            intent.putExtra("ref_code", agenSahabatDigi.getRef_code());
            fragment.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(fragment.getActivity(), SahabatDigiFirstActivity.class);
            fragment.startActivity(intent);
        }
    }
}
