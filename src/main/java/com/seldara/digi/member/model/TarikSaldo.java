/*
 * One class serves both directions. Setters alone exist for nik, nama, absensi_id, both SIM card
 * fields, userName, wallet_id, no_hp, otp and ipaddress. Getters alone exist for the fields from
 * tanggal to jumlah_diterima. Both exist for amount, biaya_admin, nama_bank, nama_rek, norek and
 * status_sms.
 */
package com.seldara.digi.member.model;

/**
 * Withdrawal (tarik saldo) request and history row. Requests send the SIM card id under both
 * "simcard_id" and "simcardId".
 */
public class TarikSaldo {
    private String nik;
    private String nama;
    private String absensi_id;
    /**
     * Amount and fee are text, so they pass through exactly as given, with no parsing, rounding or
     * sign check.
     */
    private String amount;
    private String biaya_admin;
    /**
     * These are two independent fields with their own setters. Setting one leaves the other null,
     * so a caller must set both for the value to appear under both keys.
     */
    private String simcard_id;
    private String simcardId;
    private String nama_bank;
    private String nama_rek;
    private String norek;
    private String status_sms;
    private String userName;
    private String wallet_id;
    private String no_hp;
    private String otp;
    private String ipaddress;
    /**
     * From here on, no field has a setter, so nothing in this class assigns them. On an object
     * built for a request they stay null and their getters return null.
     */
    private String tanggal;
    private String status;
    private String bank_reff;
    private String cust_reff;
    private String bucket_id;
    private String jumlah_penarikan;
    private String jumlah_diterima;

    public void setNik(String nik) {
        this.nik = nik;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setAbsensi_id(String absensi_id) {
        this.absensi_id = absensi_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBiaya_admin() {
        return biaya_admin;
    }

    public void setBiaya_admin(String biaya_admin) {
        this.biaya_admin = biaya_admin;
    }

    public void setSimcard_id(String simcard_id) {
        this.simcard_id = simcard_id;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public String getNama_bank() {
        return nama_bank;
    }

    public void setNama_bank(String nama_bank) {
        this.nama_bank = nama_bank;
    }

    public String getNama_rek() {
        return nama_rek;
    }

    public void setNama_rek(String nama_rek) {
        this.nama_rek = nama_rek;
    }

    public String getNorek() {
        return norek;
    }

    public void setNorek(String norek) {
        this.norek = norek;
    }

    public String getStatus_sms() {
        return status_sms;
    }

    public void setStatus_sms(String status_sms) {
        this.status_sms = status_sms;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWallet_id(String wallet_id) {
        this.wallet_id = wallet_id;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getStatus() {
        return status;
    }

    public String getBank_reff() {
        return bank_reff;
    }

    public String getCust_reff() {
        return cust_reff;
    }

    public String getBucket_id() {
        return bucket_id;
    }

    public String getJumlah_penarikan() {
        return jumlah_penarikan;
    }

    public String getJumlah_diterima() {
        return jumlah_diterima;
    }
}
