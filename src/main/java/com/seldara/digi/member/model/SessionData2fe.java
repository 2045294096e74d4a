package com.seldara.digi.member.model;

public class SessionData2fe {
    private String id;
    private String nama;
    private String token;
    private String otp;
    private Long time;

    public String getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public String getToken() {
        return token;
    }

    public String getOtp() {
        return otp;
    }

    public Long getTime() {
        return time;
    }
}
