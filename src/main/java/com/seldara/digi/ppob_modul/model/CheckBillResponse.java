/*
 * Read-only holder of a bill-check answer with getters only and no setters or constructor, so each
 * field keeps its default (0 for the int fields, null for the strings) unless something fills it
 * by reflection.
 */
package com.seldara.digi.ppob_modul.model;

public class CheckBillResponse {
    private int id;
    private int status;
    private String nama;
    private String noPelanggan;
    private String periode;
    /**
     * The amounts are plain ints, so an absent value reads as 0, not null; totalTagihan is a field
     * of its own and nothing here derives it from tagihan and admin.
     */
    private int tagihan;
    private int admin;
    private int totalTagihan;
    private String keterangan;
    private String statusBiller;
    private String tarif;
    private String daya;
    private String product;
    private String stan;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getNama() {
        return nama;
    }

    public String getNoPelanggan() {
        return noPelanggan;
    }

    public String getPeriode() {
        return periode;
    }

    public int getTagihan() {
        return tagihan;
    }

    public int getAdmin() {
        return admin;
    }

    public int getTotalTagihan() {
        return totalTagihan;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getStatusBiller() {
        return statusBiller;
    }

    public String getTarif() {
        return tarif;
    }

    public String getDaya() {
        return daya;
    }

    public String getProduct() {
        return product;
    }

    public String getStan() {
        return stan;
    }
}
