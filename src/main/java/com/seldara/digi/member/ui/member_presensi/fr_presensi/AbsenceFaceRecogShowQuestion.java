/*
 * Fills the question section of the mood screen from a list of QuestionPresensi and wires its
 * submit button, reading and writing the activity's fields directly. The first question decides
 * the mode: type "2" with no answers is shown as HTML in the WebView, and anything else goes to a
 * list adapter. Both submit paths disable their button, hide the section, start the activity's
 * countdown and call gotToPasswordPresensi. An empty list shows nothing and sets no listener.
 */
package com.seldara.digi.member.ui.member_presensi.fr_presensi;

import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.member.adapter.AdapterQuestionFaceRecogPresensi;
import com.seldara.digi.member.model.QuestionPresensi;

import java.util.List;

public class AbsenceFaceRecogShowQuestion {

    /**
     * The activity whose views, answer arrays and timer this class uses.
     */
    AbsenceFRvalidasiMoodActivity activity;

    public AbsenceFaceRecogShowQuestion(AbsenceFRvalidasiMoodActivity activity){
        this.activity = activity;
    }

    public void showQuestion(final List<QuestionPresensi> questionPresensi){
        if (questionPresensi.size()!=0){

            // Only element 0 is inspected, so a type-"2" first question hides the whole list, even
            // when the list has more questions.
            if(questionPresensi.get(0).getQuestion_type().equals("2") && questionPresensi.get(0).getAnswer().size()==0){
                activity.lin_htmlquestion.setVisibility(View.VISIBLE);
                activity.lin_question_new.setVisibility(View.GONE);
                activity.lin_submit_jawab.setVisibility(View.GONE);

                activity.wv.getSettings().setJavaScriptEnabled(true);
                activity.wv.getSettings().setDomStorageEnabled(true);
                activity.wv.getSettings().setSupportZoom(false);
                activity.wv.getSettings().setAllowFileAccess (true);
                activity.wv.getSettings().setAllowContentAccess (true);
                activity.wv.getSettings().setDatabaseEnabled(true);
                activity.wv.setHorizontalScrollBarEnabled(false);
                activity.wv.setVerticalScrollBarEnabled(true);
                activity.wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // The HTML is loaded as base64 so that characters such as '#' or '%' are not taken
                // as URL syntax by loadData.
                String question = Base64.encodeToString(questionPresensi.get(0).getQuestion().getBytes(), Base64.NO_PADDING);
                activity.wv.loadData(question, "text/html", "base64");

                // This path passes the activity's get_select_answer arrays unchanged; nothing in
                // this method fills them for HTML questions.
                activity.submit_jawab_button_webview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // disable submit button
                        activity.submit_jawab_button_webview.setEnabled(false);
                        activity.submit_jawab_button_webview.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                        activity.lin_htmlquestion.setVisibility(View.GONE);

                        // start countdown timer
                        activity.countDownTimer.start();

                        // go to password presensi
                        activity.gotToPasswordPresensi(
                                activity.get_select_answer_questionid,
                                activity.get_select_answer_answerid);

                    }
                });
            }else{
                activity.lin_question_new.setVisibility(View.VISIBLE);
                activity.lin_submit_jawab.setVisibility(View.VISIBLE);
                activity.lin_htmlquestion.setVisibility(View.GONE);

                // The adapter is expected to record each chosen answer in the activity's
                // question_id and answer_id arrays, which the submit handler reads.
                activity.adapterQuestionFaceRecogPresensi= new AdapterQuestionFaceRecogPresensi(activity, questionPresensi);
                activity.pertanyaan_scroll.setAdapter(activity.adapterQuestionFaceRecogPresensi);

                final int tot_pertanyaan = questionPresensi.size();
                // A one-element array, because the anonymous listener cannot reassign a captured
                // local variable.
                final boolean[] cek_jawaban = {false};

                activity.submit_jawab_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cek jawaban jgn ada yang kosong
                        for (int i=0;i<activity.answer_id.length;i++){
                            if(activity.answer_id[i]==null){
                                cek_jawaban[0] =true;
                                break;
                            }else{
                                cek_jawaban[0]=false;
                            }
                        }

                        if(cek_jawaban[0]){
                            Toast.makeText(activity.getApplicationContext(), "Pilih Jawaban Terlebih Dahulu Untuk Melanjutkan",Toast.LENGTH_SHORT).show();
                        }else{
                            // disable submit button
                            activity.submit_jawab_button.setEnabled(false);
                            activity.submit_jawab_button.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
                            activity.lin_question_new.setVisibility(View.GONE);

                            // start countdown timer
                            activity.countDownTimer.start();

                            // membagi pertanyaan dn jawaban ke bentuk array dari string
                            activity.get_select_answer_questionid = new String[tot_pertanyaan];
                            activity.get_select_answer_answerid = new String[tot_pertanyaan];
                            for(int i=0;i<tot_pertanyaan;i++){
                                activity.get_select_answer_questionid[i] = activity.question_id[i];
                                activity.get_select_answer_answerid[i] = activity.answer_id[i];
                            }

                            // go to password presensi
                            activity.gotToPasswordPresensi(
                                    activity.get_select_answer_questionid,
                                    activity.get_select_answer_answerid);

                        }
                    }
                });
            }
        }
    }

}
