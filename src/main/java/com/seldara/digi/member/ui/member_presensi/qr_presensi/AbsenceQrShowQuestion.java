/*
 * Shows the attendance questions for the QR password flow inside AbsenceQrPasswordActivity and
 * sets up the submit buttons that move the user on to the password step. If the first question has
 * type "2" and no answer options, its text is rendered as HTML in the activity's WebView;
 * otherwise every question is listed through AdapterQuestionPresensi. Both submit paths hide the
 * question area, show the password area, start the activity's countdown timer and call
 * gotToPasswordPresensi with question and answer id arrays. All state lives in the activity's
 * fields, which this class reads and writes directly.
 */
package com.seldara.digi.member.ui.member_presensi.qr_presensi;

import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.member.adapter.AdapterQuestionPresensi;
import com.seldara.digi.member.model.QuestionPresensi;

import java.util.List;

public class AbsenceQrShowQuestion {
    /**
     * Every view, array and timer used here belongs to this activity; nothing is kept locally.
     */
    AbsenceQrPasswordActivity activity;

    public AbsenceQrShowQuestion(AbsenceQrPasswordActivity absenceQrPasswordActivity) {
        activity = absenceQrPasswordActivity;
    }

    public void showQuestion(final List<QuestionPresensi> questionPresensi) {
        // An empty list leaves every view as it was and sets no listeners.
        if (questionPresensi.size() != 0) {
            // Only the first question decides the mode: for example, a list whose first item has
            // type "2" and zero answers goes to the WebView even if later items have answers.
            if (questionPresensi.get(0).getQuestion_type().equals("2") && questionPresensi.get(0).getAnswer().size() == 0) {
                activity.lin_htmlquestion.setVisibility(View.VISIBLE);
                activity.lin_question_new.setVisibility(View.GONE);
                activity.lin_submit_jawab.setVisibility(View.GONE);
                activity.wv.getSettings().setJavaScriptEnabled(true);
                activity.wv.getSettings().setDomStorageEnabled(true);
                activity.wv.getSettings().setSupportZoom(false);
                activity.wv.getSettings().setAllowFileAccess(true);
                activity.wv.getSettings().setAllowContentAccess(true);
                activity.wv.getSettings().setDatabaseEnabled(true);
                activity.wv.setHorizontalScrollBarEnabled(false); //Set to false to hide horizontal scroll bars
                activity.wv.setVerticalScrollBarEnabled(true); //Set to true to show vertical scroll bars
                activity.wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                // The question text is Base64-encoded so that loadData can be given it with the
                // "base64" encoding instead of as raw markup; getBytes uses the platform default
                // charset.
                String encodedHtml = Base64.encodeToString(questionPresensi.get(0).getQuestion().getBytes(), Base64.NO_PADDING);
                activity.wv.loadData(encodedHtml, "text/html", "base64");

                activity.submit_jawab_button_webview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled and greyed first, so a second tap cannot start
                        // another timer and another password request.
                        activity.submit_jawab_button_webview.setEnabled(false);
                        activity.submit_jawab_button_webview.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                        activity.lin_htmlquestion.setVisibility(View.GONE);
                        activity.lin_password.setVisibility(View.VISIBLE);
                        activity.countDownTimer.start();
                        // This branch does not fill the two selection arrays; it passes whatever
                        // the activity currently holds in them.
                        activity.gotToPasswordPresensi(activity.get_select_answer_questionid, activity.get_select_answer_answerid);
                    }
                });

            } else {
                activity.lin_question_new.setVisibility(View.VISIBLE);
                activity.lin_submit_jawab.setVisibility(View.VISIBLE);
                activity.lin_htmlquestion.setVisibility(View.GONE);

                // The adapter is stored on the activity, and the click handler below reads
                // activity.answer_id and activity.question_id, which must hold the user's picks by
                // the time submit is tapped.
                activity.questionPresensiAdapter = new AdapterQuestionPresensi(activity,questionPresensi);
                activity.pertanyaan_scroll.setAdapter(activity.questionPresensiAdapter);
                final int tot_pertanyaan = questionPresensi.size();

                // A one-element array lets the anonymous listener change the flag, since captured
                // locals must be final; the scan below sets it again on every tap.
                final boolean cek_jawaban[] = {false};

                activity.submit_jawab_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any unanswered question blocks submission
                        for(int i =0; i< activity.answer_id.length; i++) {
                            // The first null answer sets the flag and stops the scan; for example,
                            // answers {"a", null, "c"} stop at index 1 with the flag true.
                            if(activity.answer_id[i] == null) {
                                cek_jawaban[0] = true;
                                break;
                            } else {
                                cek_jawaban[0] = false;
                            }
                        }

                        if(cek_jawaban[0]) {
                            Toast.makeText(activity.getApplicationContext(), "Pilih Jawaban Terlebih Dahulu Untuk Melanjutkan", Toast.LENGTH_SHORT).show();
                        } else {
                            activity.submit_jawab_button.setEnabled(false);
                            activity.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                            activity.lin_question_new.setVisibility(View.GONE);
                            activity.lin_password.setVisibility(View.VISIBLE);
                            activity.countDownTimer.start();

                            // Fresh arrays sized to the question count are copied from the
                            // activity's working arrays, so question_id and answer_id must each
                            // have at least tot_pertanyaan entries or the copy throws
                            // ArrayIndexOutOfBoundsException.
                            activity.get_select_answer_questionid = new String[tot_pertanyaan];
                            activity.get_select_answer_answerid = new String[tot_pertanyaan];
                            for (int i = 0; i < tot_pertanyaan; i ++) {
                                activity.get_select_answer_questionid[i] = activity.question_id[i];
                                activity.get_select_answer_answerid[i] = activity.answer_id[i];
                            }
                            activity.gotToPasswordPresensi(activity.get_select_answer_questionid, activity.get_select_answer_answerid);
                        }
                    }

                });
            }

        }
    }
}
