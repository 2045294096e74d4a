/*
 * Bundles eight String values for one token request with get/set pairs and no checks or defaults,
 * so each stays null until set.
 */
package com.seldara.digi.member.model;

public class RequestTokenOTP {
    /**
     * Fields have package access, so classes in the same package can set them directly, bypassing
     * the setters.
     */
    String nomor;
    /**
     * random is only stored; no value is generated here, so the caller supplies it.
     */
    String random;
    String template_name;
    String token;
    String produk;
    /**
     * nominal is text, so the caller must parse an amount before any arithmetic, and nothing here
     * rejects an empty, negative or non-numeric value.
     */
    String nominal;
    String walletid_tujuan;
    String nama_tujuan;

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public String getNomor() {
        return nomor;
    }

    public void setNomor(String nomor) {
        this.nomor = nomor;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProduk() {
        return produk;
    }

    public void setProduk(String produk) {
        this.produk = produk;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getWalletid_tujuan() {
        return walletid_tujuan;
    }

    public void setWalletid_tujuan(String walletid_tujuan) {
        this.walletid_tujuan = walletid_tujuan;
    }

    public String getNama_tujuan() {
        return nama_tujuan;
    }

    public void setNama_tujuan(String nama_tujuan) {
        this.nama_tujuan = nama_tujuan;
    }
}
