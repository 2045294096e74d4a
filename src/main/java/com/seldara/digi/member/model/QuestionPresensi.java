/*
 * Read-only question with a type string and its answer options as a list of
 * QuestionPresensiDetail; answer is null when not filled.
 */
package com.seldara.digi.member.model;

import java.util.List;

public class QuestionPresensi {
    private String id;
    private String question;
    private String question_type;
    private List<QuestionPresensiDetail> answer;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public List<QuestionPresensiDetail> getAnswer() {
        return answer;
    }
}
