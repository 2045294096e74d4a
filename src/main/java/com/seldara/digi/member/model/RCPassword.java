/*
 * Holds the values of one request in nine string fields. Each field has only a setter, which
 * stores its argument unchanged, and there are no getters, so nothing in this class reads the
 * values back and any field not set stays null.
 */
package com.seldara.digi.member.model;

public class RCPassword {
    private String userName;
    private String password;
    private String simcardId;
    /**
     * Kept apart from password, so one object carries both values side by side; nothing here
     * compares them.
     */
    private String oldPassword;
    private String nik;
    private String otp;
    private String ipaddress;
    private String nohp;
    private String pin;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setNohp(String nohp) {
        this.nohp = nohp;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
