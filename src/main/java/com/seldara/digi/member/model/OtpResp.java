/*
 * Holds the values of one OTP-related exchange (identity fields, phone numbers, codes, tokens,
 * timestamps and expiry) as private Strings with get/set pairs. Nothing is computed or
 * cross-filled, so each getter returns only what its own setter stored, or null. The class
 * overrides neither equals nor hashCode, so two instances holding the same values are still
 * unequal.
 */
package com.seldara.digi.member.model;

public class OtpResp {
    private String nik;
    private String simcardId;
    /**
     * kode_otp and otp are separate fields; setting one leaves the other null, so callers must
     * read the one that was actually filled.
     */
    private String kode_otp;
    private String otp;
    /**
     * no_hp and nohp are likewise independent, and field-based mappers bind them to two different
     * keys.
     */
    private String no_hp;
    private String nohp;
    private String created_at;
    private String updated_at;
    private String password;
    private String ipaddress;
    /**
     * token_registrasi and token_sid_self are two separate token fields with no link to each
     * other.
     */
    private String token_registrasi;
    private String userName;
    private String token_sid_self;
    /**
     * simcardId_new sits beside simcardId but is not derived from it, so each must be set on its
     * own.
     */
    private String simcardId_new;
    private String parameter;

    /**
     * exp and timeexp are plain strings and no expiry is checked here, so comparing either one
     * against the current time is up to the caller.
     */
    private String exp;
    private String timeexp;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken_sid_self() {
        return token_sid_self;
    }

    public void setToken_sid_self(String token_sid_self) {
        this.token_sid_self = token_sid_self;
    }

    public String getSimcardId_new() {
        return simcardId_new;
    }

    public void setSimcardId_new(String simcardId_new) {
        this.simcardId_new = simcardId_new;
    }

    public String getToken_registrasi() {
        return token_registrasi;
    }

    public void setToken_registrasi(String token_registrasi) {
        this.token_registrasi = token_registrasi;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNik() {
        return nik;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }

    public String getSimcardId() {
        return simcardId;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getTimeexp() {
        return timeexp;
    }

    public void setTimeexp(String timeexp) {
        this.timeexp = timeexp;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getKode_otp() {
        return kode_otp;
    }

    public void setKode_otp(String kode_otp) {
        this.kode_otp = kode_otp;
    }

    public String getNo_hp() {
        return no_hp;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getNohp() {
        return nohp;
    }

    public void setNohp(String nohp) {
        this.nohp = nohp;
    }

}
