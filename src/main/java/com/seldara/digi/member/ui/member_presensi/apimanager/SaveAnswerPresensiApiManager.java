/*
 * Uploads the user's selected answers, one request per answer, and restores
 * AbsenceQrPasswordActivity's controls as the replies arrive. call() reads the parallel
 * question-id and answer-id arrays from the activity and fills the shared SaveQuestionPresensi
 * with each pair plus the user details from sharedPrefMgr. It enqueues every request without
 * waiting for the previous one. Each successful reply re-enables both submit buttons and shows the
 * password panel. A business failure shows the server message in a dialog, and other failures hide
 * progress and show the password panel.
 */
package com.seldara.digi.member.ui.member_presensi.apimanager;

import android.view.View;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.SaveQuestionPresensi;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SaveAnswerPresensiApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;
    AbsenceQrPasswordActivity activity;
    /**
     * A single request object is shared by every iteration of the loop in call(); its fields are
     * overwritten for each answer.
     */
    SaveQuestionPresensi saveQuestion;
    int tot_jawab = 0;
    /**
     * Public field used as call()'s loop index; after the loop it equals tot_jawab.
     */
    public int i = 0;

    public SaveAnswerPresensiApiManager(AbsenceQrPasswordActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        attendanceAPI = retrofit.create(AttendanceAPI.class);
        this.saveQuestion = new SaveQuestionPresensi();
    }

    @Override
    public void call() {
        // tot_jawab starts at 0 and is set only when answer ids exist, so a null array sends
        // nothing; select_answer_questionid must be at least as long as the answer array.
        if (activity.select_answer_answerid != null) {
            tot_jawab = activity.select_answer_answerid.length;
        }
        if (tot_jawab > 0) {
            // Requests are all enqueued back to back, so replies can arrive in any order and each
            // success or failure runs its own handler.
            for (i = 0; i < tot_jawab; i++) {
                saveQuestion.setQuestion_id(activity.select_answer_questionid[i]);
                saveQuestion.setAnswer_id(activity.select_answer_answerid[i]);
                saveQuestion.setUsername(activity.sharedPrefMgr.getUserName());
                saveQuestion.setNik(activity.sharedPrefMgr.getEmployeeId());
                saveQuestion.setEmail(activity.sharedPrefMgr.getEmail());
                saveQuestion.setPhone(activity.sharedPrefMgr.getNoHp());
                saveQuestion.setName(activity.sharedPrefMgr.getMemberName());

                try {
                    Call<ResponseAPI<SaveQuestionPresensi>> call = attendanceAPI.saveQuestionPresensi(saveQuestion);
                    call.enqueue(new Callback<ResponseAPI<SaveQuestionPresensi>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SaveQuestionPresensi>> call, Response<ResponseAPI<SaveQuestionPresensi>> response) {
                            ResponseAPI<SaveQuestionPresensi> body = response.body();
                            if (isResponseAPIValid(body)) {
                                doProcessIfCallSuccess(body);
                            } else {
                                if (body != null) {
                                    doProcessIfCallReceivedBusinessFailed(body.getMessage());
                                    // A failed answer hides the progress view and brings back the
                                    // password panel, but it does not stop the other answers
                                    // already enqueued.
                                    activity.mProgressView.setVisibility(View.GONE);
                                    activity.lin_password.setVisibility(View.VISIBLE);
                                } else {
                                    doProcessIfCallGetEmptyResponse();
                                    activity.mProgressView.setVisibility(View.GONE);
                                    activity.lin_password.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<SaveQuestionPresensi>> call, Throwable t) {
                            doProcessIfCallGetException();
                            activity.mProgressView.setVisibility(View.GONE);
                            activity.lin_password.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    activity.mProgressView.setVisibility(View.GONE);
                    activity.lin_password.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // This runs once per successful answer, so with several answers the same controls are
        // reset repeatedly; it hides both progress views and re-enables both submit buttons.
        activity.mProgressView1.setVisibility(View.GONE);
        activity.mProgressView.setVisibility(View.GONE);
        activity.submit_jawab_button.setEnabled(true);
        activity.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
        activity.submit_jawab_button_webview.setEnabled(true);
        activity.submit_jawab_button_webview.setBackgroundResource(R.drawable.btn_rounded_primary);
        activity.lin_password.setVisibility(View.VISIBLE);
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String errMessage) {
        CommonDialog commonDialog = new CommonDialog(this.activity, errMessage);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            activity.submit_jawab_button.setEnabled(true);
            activity.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary);
            activity.submit_jawab_button_webview.setEnabled(true);
            activity.submit_jawab_button_webview.setBackgroundResource(R.drawable.btn_rounded_primary);
        });
    }
}
