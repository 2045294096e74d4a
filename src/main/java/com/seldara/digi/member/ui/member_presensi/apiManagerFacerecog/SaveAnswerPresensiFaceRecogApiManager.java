/*
 * Pairs each entry of the activity's parallel arrays select_answer_questionid and
 * select_answer_answerid into a request stamped with the member's name, employee id, email, phone
 * and username from sharedPrefMgr. Completion is decided by a counter of successful replies rather
 * than by the loop. Any failed reply hides mProgressView and reports the error, leaving the
 * counter short of the total, so submitPresensi() is not reached in that round. The submit buttons
 * are re-enabled on success at once, and on a business failure only after the user dismisses the
 * error dialog.
 */
package com.seldara.digi.member.ui.member_presensi.apiManagerFacerecog;

import android.view.View;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.SaveQuestionPresensi;
import com.seldara.digi.member.ui.member_presensi.fr_presensi.AbsenceFRvalidasiMoodActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends each selected answer for AbsenceFRvalidasiMoodActivity as its own request. Once every
 * response has succeeded, it hands over to activity.submitPresensi().
 */
public class SaveAnswerPresensiFaceRecogApiManager extends BaseManager implements ApiManager {
    /**
     * Number of answers to send, taken from the answer-id array length, so
     * select_answer_questionid must be at least this long.
     */
    int tot_jawab=0;
    AbsenceFRvalidasiMoodActivity activity;
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;
    /**
     * A single request object is reused by every pass of the loop, and each pass overwrites all
     * its fields.
     */
    SaveQuestionPresensi saveQuestion;
    public int i=0;
    /**
     * Successful save replies in the current round; reset to 0 at the start of each call() that
     * sends answers.
     */
    private int saved=0;

    public SaveAnswerPresensiFaceRecogApiManager(AbsenceFRvalidasiMoodActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        attendanceAPI = retrofit.create(AttendanceAPI.class);
        saveQuestion = new SaveQuestionPresensi();
    }

    @Override
    public void call() {
        if (activity.select_answer_answerid != null){
            tot_jawab = activity.select_answer_answerid.length;
        }

        // With zero answers no request is sent, and the progress view and buttons are left
        // unchanged.
        if (tot_jawab >0){
            saved = 0;
            for (i = 0; i < tot_jawab ; i++){
                saveQuestion.setQuestion_id(activity.select_answer_questionid[i]);
                saveQuestion.setAnswer_id(activity.select_answer_answerid[i]);
                saveQuestion.setUsername(activity.sharedPrefMgr.getUserName());
                saveQuestion.setNik(activity.sharedPrefMgr.getEmployeeId());
                saveQuestion.setEmail(activity.sharedPrefMgr.getEmail());
                saveQuestion.setPhone(activity.sharedPrefMgr.getNoHp());
                saveQuestion.setName(activity.sharedPrefMgr.getMemberName());

                try {
                    attendanceAPI.saveQuestionPresensi(saveQuestion).enqueue(new Callback<ResponseAPI<SaveQuestionPresensi>>() {

                        @Override
                        public void onResponse(Call<ResponseAPI<SaveQuestionPresensi>> call, Response<ResponseAPI<SaveQuestionPresensi>> response) {
                            ResponseAPI<SaveQuestionPresensi> responseAPI = response.body();
                            if (isResponseAPIValid(responseAPI)) {
                                // Pre-increment counts this reply before comparing. For example,
                                // with 3 answers, whichever reply succeeds third makes saved 3 and
                                // triggers the hand-off, whatever order the replies arrive in.
                                if (++saved == tot_jawab) {
                                    doProcessIfCallSuccess(responseAPI);
                                }
                            } else {
                                // A failed reply does not increment saved, so with one failure out
                                // of N the count tops out at N-1 and the hand-off never fires.
                                if (responseAPI != null) {
                                    doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                                    activity.mProgressView.setVisibility(View.GONE);
                                } else {
                                    doProcessIfCallGetEmptyResponse();
                                    activity.mProgressView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<SaveQuestionPresensi>> call, Throwable t) {
                            doProcessIfCallGetException();
                            activity.mProgressView.setVisibility(View.GONE);
                        }
                    });

                } catch (Exception ex) {
                    activity.mProgressView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Both submit buttons (native and webview) are re-enabled with the primary background
        // before submitPresensi() takes over.
        activity.mProgressView.setVisibility(View.GONE);
        activity.submit_jawab_button.setEnabled(true);
        activity.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
        activity.submit_jawab_button_webview.setEnabled(true);
        activity.submit_jawab_button_webview.setBackgroundResource(R.drawable.btn_rounded_primary);
        activity.submitPresensi();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String apiMessage) {
        CommonDialog errDialog = new CommonDialog(activity, apiMessage);
        errDialog.show();
        errDialog.setCommonDialogAfterOkInterface(() -> {
            errDialog.dismiss();
            activity.submit_jawab_button.setEnabled(true);
            activity.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
            activity.submit_jawab_button_webview.setEnabled(true);
            activity.submit_jawab_button_webview.setBackgroundResource(R.drawable.btn_rounded_primary);
        });
    }



}
