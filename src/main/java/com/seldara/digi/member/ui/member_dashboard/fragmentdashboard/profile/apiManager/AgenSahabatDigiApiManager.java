/*
 * Registers the logged-in member as an agent and then moves on to the referral-code screen. call()
 * fills one reusable AgenSahabatDigi request from sharedPrefMgr values and from the pin, otp and
 * ipaddress fields of SahabatDigiFirstActivity, then sends it with saveAgenSahabatDigi. A valid
 * reply reaches doProcessIfCallSuccess, which shows the server message in a CommonDialog and waits
 * for OK. It then opens SahabatDigiSecondActivity with the returned code and finishes the first
 * activity. A non-null invalid reply goes to the business-failure handler with the server message,
 * and null bodies and failures go to the BaseManager handlers.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.AgenSahabatDigi;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.SahabatDigiFirstActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.SahabatDigiSecondActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AgenSahabatDigiApiManager extends BaseManager implements ApiManager {
    Context context;
    SahabatDigiFirstActivity activity;
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;
    /**
     * One request object is created per manager and reused, so each call() overwrites the fields
     * it sets with the latest values.
     */
    AgenSahabatDigi agenSahabatDigi;

    public AgenSahabatDigiApiManager(SahabatDigiFirstActivity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        attendanceAPI = retrofit.create(AttendanceAPI.class);
        agenSahabatDigi = new AgenSahabatDigi();
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The content is read once here, and the lambdas below read its ref code only when OK is
        // pressed.
        AgenSahabatDigi agenSahabatDigi1 = (AgenSahabatDigi)responseAPI.getContent();
        if(responseAPI != null)
        {
            // The dialog text comes from the server's message for this response.
            CommonDialog commonDialog = new CommonDialog(activity, responseAPI.getMessage());
            commonDialog.show();
            // The listener is attached after show(), so navigation happens only when the user
            // confirms with OK.
            commonDialog.setCommonDialogAfterOkInterface(() -> {
                commonDialog.dismiss();
                Intent intent = new Intent(activity, SahabatDigiSecondActivity.class);
                intent.putExtra("ref_code",agenSahabatDigi1.getRef_code() );
                activity.startActivity(intent);
                // Finishing removes the registration screen from the back stack, so Back from the
                // second screen does not return to the form.
                activity.finish();
            });
        }
        else
        {
            CommonDialog commonDialog = new CommonDialog(activity, "Anda telah terdaftar menjadi Sahabat Digi.");
            commonDialog.show();
            commonDialog.setCommonDialogAfterOkInterface(() -> {
                commonDialog.dismiss();
                Intent intent = new Intent(activity, SahabatDigiSecondActivity.class);
                intent.putExtra("ref_code",agenSahabatDigi1.getRef_code() );
                activity.startActivity(intent);
                activity.finish();
            });
        }

    }

    @Override
    public void call() {
        try {
            showProgressBar();
            // Identity and login fields are copied from sharedPrefMgr on every call, so a changed
            // login is picked up without rebuilding the manager.
            agenSahabatDigi.setNik(activity.sharedPrefMgr.getEmployeeId());
            agenSahabatDigi.setAbsen_id(activity.sharedPrefMgr.getAbsensiId());
            agenSahabatDigi.setNama(activity.sharedPrefMgr.getMemberName());
            agenSahabatDigi.setNo_hp(activity.sharedPrefMgr.getNoHp());
            // The tipe field is always sent as the fixed value "Karyawan".
            agenSahabatDigi.setTipe("Karyawan");
            agenSahabatDigi.setUser_name(activity.sharedPrefMgr.getUserName());
            agenSahabatDigi.setPassword(activity.sharedPrefMgr.getPassword());
            agenSahabatDigi.setSimcard_id(activity.sharedPrefMgr.getSimcardId());
            // pin, otp and ipaddress are read from the activity's fields at call time, so the
            // activity must fill them before call() runs.
            agenSahabatDigi.setPin(activity.pin);
            agenSahabatDigi.setOtp(activity.otp);
            agenSahabatDigi.setIpaddress(activity.ipaddress);
            Call<ResponseAPI<AgenSahabatDigi>> call = attendanceAPI.saveAgenSahabatDigi(agenSahabatDigi);
            call.enqueue(new Callback<ResponseAPI<AgenSahabatDigi>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AgenSahabatDigi>> call, Response<ResponseAPI<AgenSahabatDigi>> response) {
                    // The progress bar is closed on every reply path before the result is routed.
                    closeProgressBar();
                    ResponseAPI<AgenSahabatDigi> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI != null) {
                        // A non-null body that fails validation carries the server's message,
                        // which is passed to the business-failure handler.
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                    } else {
                        // This runs when there is no body at all, for example on a non-2xx HTTP
                        // status.
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AgenSahabatDigi>> call, Throwable t) {
                    closeProgressBar();
                    // The generic exception handler runs first, then the throwable's message is
                    // shown as a long Toast.
                    doProcessIfCallGetException();
                    Toast.makeText(activity, t.getMessage(), Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            // The same cleanup as onFailure, for errors raised while the request is being filled
            // or queued.
            closeProgressBar();
            doProcessIfCallGetException();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
