package com.seldara.digi.ppob_modul.model;

public class TransactionTransfer {
    private String userName;
    private String walletSource;
    private String walletDestination;
    private int nominal;
    private String password;
    private String ipaddress;
    private String nohp;
    private String pin;
    private String simcardId;
    private String otp;
    private String transId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWalletSource(String walletSource) {
        this.walletSource = walletSource;
    }

    public void setWalletDestination(String walletDestination) {
        this.walletDestination = walletDestination;
    }

    public void setNominal(int nominal) {
        this.nominal = nominal;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getTransId() {
        return transId;
    }
}
