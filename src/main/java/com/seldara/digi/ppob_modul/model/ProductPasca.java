/*
 * A mutable bean of bill fields, each with a plain getter and setter that do no checking or
 * conversion. The fields are package-private, so code in the same package can also read them
 * directly. String fields start as null, while biaya is the only int and starts at 0.
 */
package com.seldara.digi.ppob_modul.model;

public class ProductPasca {
    String no_pelanggan;
    String nama_pelanggan;
    String bulan_tahun;
    String lbr_tghn;
    String tagihan;
    String admin;
    String total;
    /**
     * biaya is an int while tagihan, admin and total are Strings. Nothing here derives total from
     * the other amounts or converts between them.
     */
    int biaya;
    String no_meter;
    String alamat;

    public String getStandMeter() {
        return standMeter;
    }

    public void setStandMeter(String standMeter) {
        this.standMeter = standMeter;
    }

    /**
     * standMeter is declared after its accessors. Field order in a class does not affect access,
     * so it behaves like the other fields.
     */
    String standMeter;


    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }


    public String getNo_pelanggan() {
        return no_pelanggan;
    }

    public void setNo_pelanggan(String no_pelanggan) {
        this.no_pelanggan = no_pelanggan;
    }

    public String getNama_pelanggan() {
        return nama_pelanggan;
    }

    public void setNama_pelanggan(String nama_pelanggan) {
        this.nama_pelanggan = nama_pelanggan;
    }

    public String getBulan_tahun() {
        return bulan_tahun;
    }

    public void setBulan_tahun(String bulan_tahun) {
        this.bulan_tahun = bulan_tahun;
    }

    public String getLbr_tghn() {
        return lbr_tghn;
    }

    public void setLbr_tghn(String lbr_tghn) {
        this.lbr_tghn = lbr_tghn;
    }

    public String getTagihan() {
        return tagihan;
    }

    public void setTagihan(String tagihan) {
        this.tagihan = tagihan;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getBiaya() {
        return biaya;
    }

    public void setBiaya(int biaya) {
        this.biaya = biaya;
    }

    public String getNo_meter() {
        return no_meter;
    }

    public void setNo_meter(String no_meter) {
        this.no_meter = no_meter;
    }
}
