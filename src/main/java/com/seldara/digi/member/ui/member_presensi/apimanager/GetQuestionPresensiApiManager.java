/*
 * Fetches the attendance questions and switches AbsenceQrPasswordActivity from the password panel
 * to the answer panel. call() hides the submit panel and enqueues the request. A valid reply goes
 * to doProcessIfCallSuccess, which shows the questions, caches them as JSON in preferenceTimerApi
 * and records the fetch time. Every failure path instead shows the password panel and restarts the
 * activity's countdown, so countDownTimer, the panels and preferenceTimerApi must exist before
 * call().
 */
package com.seldara.digi.member.ui.member_presensi.apimanager;

import android.view.View;

import com.google.gson.Gson;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.QuestionPresensi;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetQuestionPresensiApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;
    AbsenceQrPasswordActivity activity;

    public GetQuestionPresensiApiManager(AbsenceQrPasswordActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        attendanceAPI = retrofit.create(AttendanceAPI.class);
    }

    @Override
    public void call() {
        // The submit panel stays hidden until questions actually arrive.
        activity.lin_submit_jawab.setVisibility(View.GONE);
        try {
            showProgressBar();
            Call<ResponseAPI<List<QuestionPresensi>>> call = attendanceAPI.getQuestionPresensi();
            call.enqueue(new Callback<ResponseAPI<List<QuestionPresensi>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<QuestionPresensi>>> call, Response<ResponseAPI<List<QuestionPresensi>>> response) {
                    closeProgressBar();
                    ResponseAPI<List<QuestionPresensi>> body = response.body();
                    if (isResponseAPIValid(body)) {
                        doProcessIfCallSuccess(body);
                    } else {
                        // Any non-success outcome falls back to the password panel and restarts
                        // the countdown from its full length, because cancel is followed by start.
                        if (body != null) {
                            doProcessIfCallReceivedBusinessFailed(body.getMessage());
                            activity.lin_password.setVisibility(View.VISIBLE);
                            activity.countDownTimer.cancel();
                            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
                            activity.countDownTimer.start();
                        } else {
                            doProcessIfCallGetEmptyResponse();
                            activity.lin_password.setVisibility(View.VISIBLE);
                            activity.countDownTimer.cancel();
                            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
                            activity.countDownTimer.start();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<QuestionPresensi>>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                    activity.lin_password.setVisibility(View.VISIBLE);
                    activity.countDownTimer.cancel();
                    activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
                    activity.countDownTimer.start();
                }
            });
        } catch (Exception e) {
            closeProgressBar();
            activity.lin_password.setVisibility(View.VISIBLE);
            activity.countDownTimer.cancel();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            activity.countDownTimer.start();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The countdown is restarted on success as well, so the answering window begins when the
        // questions appear.
        activity.countDownTimer.cancel();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.countDownTimer.start();
        activity.lin_password.setVisibility(View.GONE);
        activity.lin_submit_jawab.setVisibility(View.VISIBLE);

        ResponseAPI<List<QuestionPresensi>> body = responseAPI;
        List<QuestionPresensi> content = body.getContent();
        // The questions are shown first, then serialized as a JSON array into preferenceTimerApi,
        // so the stored list matches what is on screen.
        activity.absenceQrShowQuestion.showQuestion(content);
        Gson gson = new Gson();
        String timerPref = gson.toJson(content);
        activity.preferenceTimerApi.setQuestionPresensiList(timerPref);
        // The fetch time is written in day-month-year 24-hour form using the device's default time
        // zone, right after the cached list, so both preferences are updated together.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date today = Calendar.getInstance().getTime();
        String currentTime = df.format(today);
        activity.preferenceTimerApi.setQuestionPresensiTimer(currentTime);
    }

}
