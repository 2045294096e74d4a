package com.seldara.digi.member.model;

/**
 * One authenticator entry of the 2FA screen (Main2FE): its id, display name, secret key (token),
 * the code last computed from it (otp) and when that code was computed (time, epoch ms). Stored as
 * JSON by SharedPreference2fe.
 */
public class SessionData2fe {
    private String id;
    private String nama;
    private String token;
    private String otp;
    private Long time;

    public SessionData2fe() {
    }

    public SessionData2fe(String id, String nama, String token, String otp, Long time) {
        this.id = id;
        this.nama = nama;
        this.token = token;
        this.otp = otp;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
