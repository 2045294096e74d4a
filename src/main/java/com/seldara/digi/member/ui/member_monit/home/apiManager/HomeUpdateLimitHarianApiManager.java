/*
 * Sends a daily limit change for the member and reports the result in a dialog. call() shows the
 * progress bar and builds a MonitRegis from two sources: values the activity must already hold
 * (limitHarianDesc, pin, otp, ipaddress) and the phone, username, password and SIM id from shared
 * preferences. It then enqueues the update for the stored id. A valid body leads to a success
 * dialog whose OK button sends the user to BottomActivity and finishes this activity. An invalid
 * body, a null body, and a transport failure or exception each show their own dialog and leave the
 * user on this screen; every route closes the progress bar before any dialog appears.
 */
package com.seldara.digi.member.ui.member_monit.home.apiManager;

import android.content.Context;
import android.content.Intent;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.ui.CommonDialogAfterOkInterface;
import com.seldara.digi.member.model.Monit;
import com.seldara.digi.member.model.MonitRegis;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_monit.home.HomeMonitActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeUpdateLimitHarianApiManager extends BaseManager implements ApiManager {

    HomeMonitActivity activity;
    Context context;
    CommonAPI commonAPI;
    Retrofit retrofit;

    public HomeUpdateLimitHarianApiManager(HomeMonitActivity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
    }


    @Override
    public void call() {
        try {

            showProgressBar();

            String absensiId = this.activity.sharedPrefMgr.getAbsensiId();

            MonitRegis monitRegis = new MonitRegis();

            // These activity fields are read when call() runs, so they must be set before it is
            // invoked.
            monitRegis.setLimit(this.activity.limitHarianDesc);
            // The period is always sent as "DAILY"; this manager changes no other period.
            monitRegis.setPeriod("DAILY");
            monitRegis.setPin(this.activity.pin);
            monitRegis.setOtp(this.activity.otp);
            monitRegis.setIpaddress(this.activity.ipaddress);

            // The remaining credentials come from shared preferences rather than the activity, so
            // they reflect the last values stored there.
            monitRegis.setNohp(this.activity.sharedPrefMgr.getNoHp());
            monitRegis.setUsername(this.activity.sharedPrefMgr.getUserName());
            monitRegis.setPassword(this.activity.sharedPrefMgr.getPassword());
            monitRegis.setSimcard_id(this.activity.sharedPrefMgr.getSimcardId());

            this.commonAPI.updateLimitHarianMOnit(absensiId, monitRegis
            ).enqueue(new Callback<ResponseAPI<Monit>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {
                    ResponseAPI<Monit> responseAPI = response.body();

                    if (isResponseAPIValid(responseAPI))
                    {
                        doProcessIfCallSuccess(responseAPI);
                    }
                    else
                    {
                        // Only the failure branch closes the progress bar here, because
                        // doProcessIfCallSuccess closes it itself.
                        closeProgressBar();

                        if (responseAPI != null) {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        }else{
                            doProcessIfCallGetEmptyResponse();
                        }

                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            closeProgressBar();
            doProcessIfCallGetException();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        try {
            closeProgressBar();

            Monit monit  = (Monit) responseAPI.getContent();

            String strmsg;

            // A non-empty server message takes priority over the fixed success text.
            if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                strmsg = responseAPI.getMessage();
            } else {
                strmsg = "Berhasil Ubah Limit";
            }


            final CommonDialog commonDialog = new CommonDialog(activity, strmsg);

            commonDialog.show();

            // Navigation waits for the OK tap. The dialog is dismissed, BottomActivity is started
            // with targetfragment set to walletmenu and FLAG_ACTIVITY_CLEAR_TOP, which closes the
            // activities above an existing BottomActivity in the task, and then this activity
            // finishes.
            commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
                @Override
                public void afterOkClicked() {

                    commonDialog.dismiss();

                    Intent intent = new Intent(activity, BottomActivity.class);
                    intent.putExtra("targetfragment", "walletmenu");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });

        }

        catch (Exception e)
        {
            // If building or showing the success dialog throws, only the progress bar is closed;
            // no message appears and the user stays on this screen.
            closeProgressBar();
        }

    }
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String text) {

        String msg = text;

        // A null or empty server message is replaced with a fixed fallback text before the dialog
        // is built.
        if ( msg == null  || msg.equals("")){

            msg = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }


        CommonDialog commonDialog = new CommonDialog(this.activity, msg);

        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                commonDialog.dismiss();
            }
        });
    }
    @Override
    public void doProcessIfCallGetEmptyResponse() {

        // Used when the response has no body; the OK button only dismisses the dialog.
        CommonDialog commonDialog = new CommonDialog(this.activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");

        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                commonDialog.dismiss();
            }
        });
    }
    @Override
    public void doProcessIfCallGetException() {

        // Used for a transport failure or an exception raised before enqueuing; dismissing the
        // dialog leaves the entered values on the activity for another attempt.
        CommonDialog commonDialog = new CommonDialog(this.activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");

        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                commonDialog.dismiss();
            }
        });
    }

}
