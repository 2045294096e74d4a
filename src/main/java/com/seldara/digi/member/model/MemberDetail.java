package com.seldara.digi.member.model;

/**
 * Member data that the login answer carries. The server may name the phone number "noHp" or
 * "nohp"; both keys have a field, and callers read each through its own getter.
 */
public class MemberDetail {
    private String userName;
    private String name;
    private String nik;
    private String noHp;
    private String nohp;
    private String simcardId;

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getNik() {
        return nik;
    }

    public String getNoHp() {
        return noHp;
    }

    public String getNohp() {
        return nohp;
    }

    public String getSimcardId() {
        return simcardId;
    }
}
