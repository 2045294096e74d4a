/*
 * Holds one question_id and answer_id pair together with the answering user's details, all as
 * strings. There are setters and no getters, so values only go in, and any field left unset stays
 * null.
 */
package com.seldara.digi.member.model;

public class SaveQuestionPresensi {
    private String question_id;
    private String answer_id;
    private String username;
    private String nik;
    private String email;
    private String phone;
    private String name;

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }
}
