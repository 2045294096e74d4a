/*
 * Write-only data: fourteen fields, each with a setter and none with a getter. They cover the
 * identity, wallet and verification values plus the card name, limit and period chosen for the
 * card. amount, limit and period are strings, so callers turn numbers into text before setting
 * them.
 */
package com.seldara.digi.member.model;

public class MonitRegis {
    private String username;
    private String nik;
    private String absensi_id;
    private String amount;
    private String wallet_id;
    private String pin;
    private String ipaddress;
    private String nohp;
    private String simcard_id;
    private String otp;
    private String card_name;
    /**
     * Takes the limit as text; a nominal string such as "5000000" can be passed without
     * conversion.
     */
    private String limit;
    private String period;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }

    public void setAbsensi_id(String absensi_id) {
        this.absensi_id = absensi_id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setWallet_id(String wallet_id) {
        this.wallet_id = wallet_id;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setNohp(String nohp) {
        this.nohp = nohp;
    }

    public void setSimcard_id(String simcard_id) {
        this.simcard_id = simcard_id;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
