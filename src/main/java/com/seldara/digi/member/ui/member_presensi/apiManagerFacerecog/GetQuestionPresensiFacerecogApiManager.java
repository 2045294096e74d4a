/*
 * Fetches the list of presence questions for AbsenceFRvalidasiMoodActivity and hands it to the
 * activity's questionFaceRecogPresensi for display. call() shows a progress bar, enqueues the
 * request and routes the result to the BaseManager handlers for success, business failure, empty
 * body or exception. Every outcome, including an exception thrown while enqueuing, cancels and
 * restarts the activity's countDownTimer and shows mTimeoutCounterView, so the countdown begins
 * again whether or not questions arrive.
 */
package com.seldara.digi.member.ui.member_presensi.apiManagerFacerecog;

import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.QuestionPresensi;
import com.seldara.digi.member.ui.member_presensi.fr_presensi.AbsenceFRvalidasiMoodActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetQuestionPresensiFacerecogApiManager extends BaseManager implements ApiManager {
    AbsenceFRvalidasiMoodActivity activity;
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;

    public GetQuestionPresensiFacerecogApiManager(AbsenceFRvalidasiMoodActivity activity) {
        super(activity);
        this.activity = activity;
        // Client and API proxy are built once per manager, with the activity as context.
        retrofit = ApiDigiClient.buildClient(activity);
        attendanceAPI = retrofit.create(AttendanceAPI.class);
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            attendanceAPI.getQuestionPresensi().enqueue(new Callback<ResponseAPI<List<QuestionPresensi>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<QuestionPresensi>>> call, Response<ResponseAPI<List<QuestionPresensi>>> response) {
                    closeProgressBar();
                    // Retrofit gives a null body for non-2xx HTTP replies, which sends those
                    // replies to the empty-response branch below.
                    ResponseAPI<List<QuestionPresensi>> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI != null) {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                            // Cancelling before start() makes the countdown run again from its
                            // full length instead of continuing the old one.
                            activity.countDownTimer.cancel();
                            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
                            activity.countDownTimer.start();
                        } else {
                            doProcessIfCallGetEmptyResponse();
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
                    activity.countDownTimer.cancel();
                    activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
                    activity.countDownTimer.start();
                }
            });

        } catch (Exception ex) {
            closeProgressBar();
            activity.countDownTimer.cancel();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            activity.countDownTimer.start();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The timer is restarted before the questions are shown, so the user's answering time
        // counts from the moment they appear.
        activity.countDownTimer.cancel();
        activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
        activity.countDownTimer.start();

        // Unchecked cast: the callback's generic type means content is a List of QuestionPresensi
        // when this is reached from call().
        List<QuestionPresensi> questionFaceReqPresensiList = (List<QuestionPresensi>) responseAPI.getContent();
        activity.questionFaceRecogPresensi.showQuestion(questionFaceReqPresensiList);
    }
}
