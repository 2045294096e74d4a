package com.seldara.digi.ppob_modul.model;

public class Product {
    private String kode;
    private String name;
    private int nominal;
    private int hargaJual;
    private int biaya;

    public String getKode() {
        return kode;
    }

    public String getName() {
        return name;
    }

    public int getNominal() {
        return nominal;
    }

    public int getHargaJual() {
        return hargaJual;
    }

    public int getBiaya() {
        return biaya;
    }

    public void setBiaya(int biaya) {
        this.biaya = biaya;
    }
}
