package com.seldara.digi.ppob_modul.model;

public class WilayahPDAM {
    private String kode;
    private String name;

    public String getKode() {
        return kode;
    }

    public String getName() {
        return name;
    }
}
