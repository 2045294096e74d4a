/*
 * Reads the attendance countdown length from the server's system settings and then starts the
 * question flow on AbsenceQrPasswordActivity. call() enqueues the settings request. On a valid
 * reply, doProcessIfCallSuccess converts the value to milliseconds, stores it in the activity's
 * static TIMEOUT_COUNTER, starts the timer and requests the questions. On any failure the same two
 * activity calls still run, in the opposite order and without changing TIMEOUT_COUNTER.
 */
package com.seldara.digi.member.ui.member_presensi.apimanager;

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

public class GetTimerPresensiApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    AbsenceQrPasswordActivity activity;

    public GetTimerPresensiApiManager(AbsenceQrPasswordActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientNew.buildClient(activity);
        commonAPI = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {

        try {
            showProgressBar();

            // Asks for the setting named timer_presensi through the ApiDigiClientNew client rather
            // than ApiDigiClient.
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew("timer_presensi");
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    closeProgressBar();
                    ResponseAPI<SystemSetting> body = response.body();
                    if (isResponseAPIValid(body)) {
                        doProcessIfCallSuccess(body);
                    } else {
                        // Whatever the outcome, the flow continues: the question fetch and the
                        // timer still start, keeping whatever TIMEOUT_COUNTER already held.
                        if (body != null) {
                            doProcessIfCallReceivedBusinessFailed(body.getMessage());
                            activity.callQuestionPresensiApi();
                            activity.mulaiTimer();
                        } else {
                            doProcessIfCallGetEmptyResponse();
                            activity.callQuestionPresensiApi();
                            activity.mulaiTimer();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                    activity.callQuestionPresensiApi();
                    activity.mulaiTimer();
                }
            });
        } catch (Exception e) {
            closeProgressBar();
            activity.callQuestionPresensiApi();
            activity.mulaiTimer();

        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        ResponseAPI<SystemSetting> body = responseAPI;
        SystemSetting content = body.getContent();
        // sys_val must be a plain decimal count of seconds; e.g. "90" gives 90 * 1000 = 90000 ms.
        // parseInt throws on anything else, and this runs in the response callback, outside
        // call()'s try.
        String second = content.getSys_val();
        int seconds = Integer.parseInt(second);
        int milliseconds = seconds * 1000;
        // Written to a static field, so it holds for the activity class as a whole, and it is set
        // before mulaiTimer is called.
        AbsenceQrPasswordActivity.TIMEOUT_COUNTER = milliseconds;
        activity.mulaiTimer();

        activity.callQuestionPresensiApi();

    }
}
