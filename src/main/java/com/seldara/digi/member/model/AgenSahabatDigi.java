/*
 * Carries agent data out and a reference code back. Eleven fields can only be written, through
 * setters, and ref_code can only be read, through its getter. The same class therefore serves as
 * the outgoing data and as the object whose ref_code the caller reads afterwards.
 */
package com.seldara.digi.member.model;

public class AgenSahabatDigi {
    private String nik;
    private String absen_id;
    private String nama;
    private String no_hp;
    private String tipe;
    private String user_name;
    private String password;
    private String simcard_id;
    private String pin;
    private String otp;
    private String ipaddress;
    /**
     * Has no setter, so its value can only come from filling the object by some means other than
     * its methods, such as reading an answer.
     */
    private String ref_code;

    public void setNik(String nik) {
        this.nik = nik;
    }

    public void setAbsen_id(String absen_id) {
        this.absen_id = absen_id;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSimcard_id(String simcard_id) {
        this.simcard_id = simcard_id;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getRef_code() {
        return ref_code;
    }
}
