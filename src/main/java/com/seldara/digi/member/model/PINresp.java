/*
 * Holds the data of one PIN- or account-related exchange: identity and contact fields,
 * credentials, PIN values, several token fields and an expiry, with get/set pairs and no logic.
 * Most fields are Strings that start null, but id and login are primitives, so they start at 0 and
 * false. Two field declarations, idnOld and exp_pin, sit between methods, which does not change
 * how they behave. No field is derived from another, so callers must set each one they need.
 */
package com.seldara.digi.member.model;

public class PINresp {

    /**
     * Because id is a primitive long, an unset id reads as 0 and cannot be told apart from a real
     * 0.
     */
    private long id;
    private String userName;
    private String password;
    private String idn;
    private String phone;
    private String appVersion;
    private String simcardId;
    private String name;
    private String email;
    private String timeZone;
    /**
     * noHp, nohp and phone are three independent fields; setNoHp does not fill nohp or phone, and
     * field-based mappers bind each one to its own key.
     */
    private String noHp;
    private String memberId;
    private String absensiId;
    /**
     * login is a primitive boolean, so an absent value reads as false; its getter is isLogin,
     * which bean tools expose as a property named login.
     */
    private boolean login;
    private String entityName;
    private String groupName;
    private String dob;
    private String oldpassword;
    private String nik;
    private String walletId;
    /**
     * pin and pin_old are separate fields; nothing here compares them or checks their length or
     * digits, so the caller must enforce any such rule.
     */
    private String pin;
    private String nohp;
    private String pin_old;
    private String otp;
    private String ip_address;
    /**
     * token_change_pin, token_change_pin_forget and token_create_pin are independent; each getter
     * returns only what its own setter stored, and setting one never clears another.
     */
    private String token_change_pin;
    private String token_change_pin_forget;
    private String token_create_pin;
    /**
     * ipaddress and ip_address are also two distinct fields, so code that sets one and reads the
     * other gets null.
     */
    private String ipaddress;

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getToken_create_pin() {
        return token_create_pin;
    }

    public void setToken_create_pin(String token_create_pin) {
        this.token_create_pin = token_create_pin;
    }

    public String getToken_change_pin_forget() {
        return token_change_pin_forget;
    }

    public void setToken_change_pin_forget(String token_change_pin_forget) {
        this.token_change_pin_forget = token_change_pin_forget;
    }

    public String getToken_change_pin() {
        return token_change_pin;
    }

    public void setToken_change_pin(String token_change_pin) {
        this.token_change_pin = token_change_pin;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }


    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getPin_old() {
        return pin_old;
    }

    public void setPin_old(String pin_old) {
        this.pin_old = pin_old;
    }

    public String getNohp() {
        return nohp;
    }

    public void setNohp(String nohp) {
        this.nohp = nohp;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getIdnOld() {
        return idnOld;
    }

    public void setIdnOld(String idnOld) {
        this.idnOld = idnOld;
    }

    /**
     * This field is declared after its accessors; Java lets methods use a field declared further
     * down, so the placement has no effect.
     */
    private String idnOld;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdn() {
        return idn;
    }

    public String getExp_pin() {
        return exp_pin;
    }

    public void setExp_pin(String exp_pin) {
        this.exp_pin = exp_pin;
    }

    /**
     * exp_pin is a String, so no expiry check or date parsing happens here.
     */
    private String exp_pin;

    public void setIdn(String idn) {
        this.idn = idn;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSimcardId() {
        return simcardId;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public String getAbsensiId() {
        return absensiId;
    }

    public void setAbsensiId(String absensiId) {
        this.absensiId = absensiId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * The parameter is named entity, but the value is stored in entityName, the field that
     * getEntityName returns.
     */
    public void setEntityName(String entity) {
        entityName = entity;
    }

    public String getDob() {
        return this.dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getOldpassword() {
        return this.oldpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public String getNik() {
        return this.nik;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }


    public String getWalletId() {
        return this.walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNoHp() {
        return noHp;
    }

    public void setNoHp(String noHp) {
        this.noHp = noHp;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
