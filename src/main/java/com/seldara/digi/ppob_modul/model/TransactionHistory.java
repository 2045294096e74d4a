package com.seldara.digi.ppob_modul.model;

public class TransactionHistory {
    private int id;
    private String walletId;
    private String modul;
    private String operator;
    private String product;
    private String noPelanggan;
    private int hargaJual;
    private String sn;
    private String channel;
    private int status;
    private String createdAt;
    private String updatedAt;

    public int getId() {
        return id;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getModul() {
        return modul;
    }

    public String getOperator() {
        return operator;
    }

    public String getProduct() {
        return product;
    }

    public String getNoPelanggan() {
        return noPelanggan;
    }

    public int getHargaJual() {
        return hargaJual;
    }

    public String getSn() {
        return sn;
    }

    public String getChannel() {
        return channel;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
