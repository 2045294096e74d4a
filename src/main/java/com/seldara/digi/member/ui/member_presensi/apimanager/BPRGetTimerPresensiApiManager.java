/*
 * Reads the presence timer length from the "timer_presensi" system setting and applies it to
 * AbsenceQrPasswordActivity. On success the value, in seconds, is stored as milliseconds in the
 * activity's static TIMEOUT_COUNTER before mulaiTimer() is called. The screen then switches from
 * the mood and question sections to the password section and countDownTimer restarts. Every
 * failure path (business error, empty body, network failure, or an exception while enqueuing)
 * shows a check-your-connection toast and finishes the activity, so the password section opens
 * only with a server-supplied timer.
 */
package com.seldara.digi.member.ui.member_presensi.apimanager;

import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BPRGetTimerPresensiApiManager extends BaseManager implements ApiManager {
    AbsenceQrPasswordActivity activity;
    Retrofit retrofit;
    CommonAPI commonAPI;

    public BPRGetTimerPresensiApiManager(AbsenceQrPasswordActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientNew.buildClient(activity);
        commonAPI= retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        // Unlike the other managers, the progress bar is shown outside the try, so the catch block
        // can always close it.
        showProgressBar();
        try {
            // Looks the setting up by key; the reply's sys_val holds the number of seconds.
            commonAPI.getSystemSettingNew("timer_presensi").enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    closeProgressBar();
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                            Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda kembali..!!", Toast.LENGTH_SHORT).show();
                            // finish() closes the screen, because it cannot proceed without a
                            // timer length.
                            activity.finish();
                        } else {
                            doProcessIfCallGetEmptyResponse();
                            Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda kembali..!!", Toast.LENGTH_SHORT).show();
                            activity.finish();

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                    Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda kembali..!!", Toast.LENGTH_SHORT).show();
                    activity.finish();

                }
            });

        }catch (Exception ex){
            closeProgressBar();
            Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda kembali..!!", Toast.LENGTH_SHORT).show();
            activity.finish();

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // timer value from the server is in seconds
        String timer_presensi = ((SystemSetting)responseAPI.getContent()).getSys_val();
        // Seconds to milliseconds: a sys_val of "60" gives 60000. sys_val must be plain integer
        // text for Integer.parseInt, and the field is static, so it is shared by every instance of
        // the activity.
        AbsenceQrPasswordActivity.TIMEOUT_COUNTER =  Integer.parseInt(timer_presensi)*1000;
        activity.mulaiTimer();
        // The counter view is hidden and the timer cancelled while the sections are swapped. Both
        // are then shown and started again, so the countdown begins afresh on the password
        // section.
        activity.mTimeoutCounterView.setVisibility(View.GONE);
        activity.countDownTimer.cancel();
        activity.mProgressView.setVisibility(View.GONE);
        activity.lin_mood_answer_image.setVisibility(View.GONE);
        activity.lin_question_new.setVisibility(View.GONE);
        activity.lin_password.setVisibility(View.VISIBLE);
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.countDownTimer.start();

    }
}
